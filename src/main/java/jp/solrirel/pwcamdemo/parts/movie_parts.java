/*
 * Shows a camera's live picture on a SurfaceView and forwards taps, zoom and home requests to the
 * camera object. Once the camera reports it is ready, a Timer decodes the shared movie_data frame
 * at a fixed period and draws it into image_size, with an optional marker overlay on top. A second
 * Timer reports frames per second to the listener. The loop flag gates every camera command
 * thread, and separate timestamps throttle repeated taps, zoom, home and position start/stop. Most
 * paths call eventListener without a null check, so a listener must be registered before a camera
 * is set or the stream starts.
 */
package jp.solrirel.pwcamdemo.parts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import jp.solrirel.pwcamdemo.function.App;
import jp.solrirel.pwcamdemo.function.Point;
import jp.solrirel.pwcamdemo.function.Size;
import jp.solrirel.pwcamdemo.function.camera.camera;
import jp.solrirel.pwcamdemo.function.marker.marker_points;
import jp.solrirel.pwcamdemo.function.movie_data;
import jp.solrirel.pwcamdemo.one.R;

/**
 * リアルタイム画像表示クラス
 */
public class movie_parts extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * ステータス
	 */
	 //ステータス:停止
	public static final int STS_STOP = 0;
	//ステータス:待機中
	public static final int STS_WAIT = 1;
	//ステータス:生存中
	public static final int STS_PLAY = 2;
	/**
	 * ステータス格納
	 */
	public int state = STS_STOP;
	/**
	 * スルーステータス
	 */
	public boolean through = false;
	/**
	 * イベントリスナー呼び出し用
	 */
	private onEventListener eventListener = null;
	/**
	 * カメラクラス
	 */
	private camera cam = null;

	/**
	 * スレッドLoopフラグ
	 */
	private boolean loop = false;

	/**
	 * 画面サイズ
	 */
	private Rect screen_size = null;
	/**
	 * 画像サイズ
	 */
	private Rect image_size = null;
	/**
	 * 画像矩形
	 */
	private Rect src = null;
	/**
	 * ポジション毎の描画座標保存
	 */
	private Bitmap podition_image = null;
	/**
	 * トラッキングイメージ
	 */
	public Bitmap podition_marker_img = null;
	/**
	 * エラーイメージ
	 */
	public Bitmap error_img = null;
	/**
	 * 現在のZoom率(1-6)
	 */
	private float current_zoom_level = 1.0f;
	/**
	 * ホームポジション時間
	 */
	private long home_time = System.currentTimeMillis();
	/**
	 * ズーム呼び出し時間
	 */
	private long zoom_time = System.currentTimeMillis();
	/**
	 * 移動呼び出し時間
	 */
	private long move_time = System.currentTimeMillis();
	/**
	 * ハンドラー
	 */
	private final Handler handler = new Handler();
	/**
	 * SurfaceHolderを取得
	 */
	private final SurfaceHolder holder = getHolder();
	/**
	 * fps
	 */
	private int fps_count = 0;
	/**
	 * fps描画
	 */
	private ArrayList<Timer> fpsDraws = null;
	/**
	 * 画像更新
	 */
	private ArrayList<Timer> imageDraws = null;

	/**
	 * ポジション制御
	 */
	private Timer marker_timer = null;
	/**
	 * ポジション処理クリック防止用
	 */
	private long position_time = System.currentTimeMillis();

	/**
	 * コンストラクタ
	 */
	public movie_parts(Context aContext) {
		super(aContext);
		getHolder().addCallback(this);
		setFocusable(true);
		// loop starts true, so move, zoom and home threads can send commands before live_start.
		// Only live_stop, finishDraw, a failed setup or a draw error clear it.
		setLoop(true, "movie_parts");
        // SurfaceView繁張のおまじない
        holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
		// Each list holds at most one Timer, because every start method cancels whatever is listed
		// before adding a new one.
		fpsDraws = new ArrayList<Timer>();
		imageDraws = new ArrayList<Timer>();
	}

	/**
	 * コンストラクタ
	 */
	public movie_parts(Context aContext, AttributeSet aAttrs) {
		super(aContext, aAttrs);
		getHolder().addCallback(this);
		setFocusable(true);

		setLoop(true, "movie_parts");
		state = STS_STOP;
		fpsDraws = new ArrayList<Timer>();
		imageDraws = new ArrayList<Timer>();
	}

	/**
	 * fps処理描画開始
	 */
	private void startFpsDraw() {
		// Cancelling first keeps a single fps timer. It fires every 1000 ms and reads and resets
		// fps_count, so each report counts the frames posted in the last second.
		stopFpsDraw();
		Timer timer = new Timer("fpsDrawTimer");
		timer.schedule(new fpsDrawTimer(), 0, 1000);
		fpsDraws.add(timer);
	}

	/**
	 * fps処理描画停止
	 */
	private void stopFpsDraw() {
		// Removes the head dcount times, which empties the list. A cancelled Timer runs no further
		// tasks, but a task already running finishes.
		int dcount = fpsDraws.size();
		for (int count = 0; count < dcount; count++) {
			Timer timer = fpsDraws.remove(0);
			timer.cancel();
		}
	}

	/**
	 * 画像描画開始
	 */
	private void startImageDraws() {
		stopImageDraws();
		// The fix_fps value is used as the timer period in milliseconds, so a larger value gives
		// fewer draw attempts per second.
		int fps = App.shared().fix_fps.getFps();
		Timer timer = new Timer("imageDrawTimer");
		timer.schedule(new imageDrawTimer(), 0, fps);
		imageDraws.add(timer);
	}

	/**
	 * 画像描画停止
	 */
	private void stopImageDraws() {
		int dcount = imageDraws.size();
		for (int count = 0; count < dcount; count++) {
			Timer timer = imageDraws.remove(0);
			timer.cancel();
		}
	}


	/**
	 * フラグメント時のデータ引き継ぎ
	 */
	public void takingOver(movie_parts aParts) {
		// Only references are copied, so both views share the same Rect objects. image_size.set
		// during zoom changes both until one view assigns a fresh Rect.
		if (aParts != null) {
			podition_marker_img = aParts.podition_marker_img;
			error_img = aParts.error_img;
			screen_size = aParts.screen_size;
			image_size = aParts.image_size;
		}
	}

	/**
	 * ループスイッチ
	 *
	 * @param aFlg loopフラグ
	 */
	private void setLoop(boolean aFlg, String aRoot) {
		loop = aFlg;
	}

	/**
	 * SurfaceHolderが作成される際に呼び出される
	 */
	@Override
	public void surfaceCreated(SurfaceHolder aHolder) {

	}

	/**
	 * サイズ変更イベントをハンドル
	 */
	@Override
	protected void onSizeChanged(int aWidth, int aHeight, int aOldWidth, int aOldHeight) {
		// Without a camera the call is ignored completely, including the super call, and the sizes
		// stay unchanged.
		if (isCamera()) {
			setSize(new Size(aWidth, aHeight));
			// Layout params are forced to the aspect-corrected size, so the view shrinks to the
			// picture's ratio instead of filling the given area.
			getLayoutParams().width = screen_size.width();
			getLayoutParams().height = screen_size.height();
			eventListener.onSizeChanged(screen_size.width(), screen_size.height());
			super.onSizeChanged(screen_size.width(), screen_size.height(), aOldWidth, aOldHeight);
		}
	}

	/**
	 * SurfaceHolderの情報が変更されたときに呼び出される
	 */
	@Override
	public void surfaceChanged(SurfaceHolder aHolder, int aFormat, int aWidth, int aHeight) {
	}

	/**
	 * SurfaceHolderが無効になった際に呼び出される
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder aHolder) {
	}

	/**
	 * タッチイベント
	 */
	@Override
	public boolean onTouchEvent(MotionEvent aEvent) {
		// Every action returns true so the view keeps receiving the gesture, but only ACTION_DOWN
		// does anything.
		switch (aEvent.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (isAlive() && cam != null && cam.isMove()) {
					// A touch lock of 1 blocks moves. move_time is stamped before the bounds
					// check, so a tap outside the picture still uses up the wait window.
					if (cam.getTouch_lock() != 1) {
						long diff_time = System.currentTimeMillis() - App.WAITTIME;
						if (move_time < diff_time) {
							move_time = System.currentTimeMillis();
							float x = aEvent.getX();
							float y = aEvent.getY();

							if (screen_size.contains((int) x, (int) y)) {
								// The camera command runs on its own thread instead of the
								// touch-dispatch thread.
								new moveRunnable(new Point((int) x, (int) y)).start();
							}
						}
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
				break;
		}
		return true;
	}

	/**
	 * カメラセット
	 */
	public void setCamera(camera aCam) {
		// Clears the previous frame and marker overlay, so nothing from an earlier camera is
		// drawn.
		movie_data.reset();
		podition_image = null;
		// 初期表示時に黒くする
		SurfaceHolder holder = getHolder();
		// Any exception while blacking out the view is swallowed, such as a null canvas or a
		// screen_size not yet computed. A locked canvas is still posted.
		Canvas canvas = holder.lockCanvas();
		try {
			synchronized (holder) {
				Paint paint = new Paint();
				paint.setColor(Color.BLACK);
				canvas.drawRect(0, 0, screen_size.width(), screen_size.height(), paint);
			}
		} catch (Exception e) {
		} finally {
			if (canvas != null) {
				holder.unlockCanvasAndPost(canvas);
			}
		}

		cam = aCam;
		if (cam != null) {
			// Camera callbacks drive the lifecycle: onOk starts drawing, onFinish stops it,
			// onError shows an icon, and onErrorRetry reports a retry.
			cam.setOnMovieListener(new camera.OnMovieListener() {
				@Override
				public void onOk() {
					// Both timers start, the error icon is dropped, and the state becomes STS_PLAY
					// before the listener hears standby completion.
					startFpsDraw();
					error_img = null;
					startImageDraws();
					state = STS_PLAY;
					eventListener.onStandbyCompletion();
				}

				@Override
				public void onSourceFPS(int aFps) {
				}

				@Override
				public void onFinish() {
					stopImageDraws();
					stopFpsDraw();
					// finishDraw is posted to the Handler, so it runs on the looper thread where
					// this view was constructed, not on the camera's calling thread.
					handler.post(new Runnable() {
						public void run() {
							finishDraw();
						}
					});
				}

				@Override
				public void onErrorRetry() {
					handler.post(new Runnable() {
						public void run() {
							// A level of -99 with fps 0 is how a retry is signalled to the
							// listener.
							eventListener.onFps(0, -99);
						}
					});
				}

				@Override
				public void onError(int aSts) {
					stopImageDraws();
					// Frame drawing stops even when already stopped, but the icon and onError only
					// happen while not in STS_STOP. The fps timer keeps running.
					if (state != STS_STOP) {
						// The icon is scaled to 150x150 here, and finishDraw later paints it at
						// (10,10).
						Bitmap _error_img = BitmapFactory.decodeResource(getResources(), R.drawable.error2);
						error_img = Bitmap.createScaledBitmap(_error_img, 150, 150, false);
						eventListener.onError(aSts);
					}
				}
			});
		}
	}

	/**
	 * カメラID取得
	 */
	public String getCamera_id() {
		// Returns null when no camera is set.
		String code = null;
		if (cam != null) {
			code = cam.getCamera_id();
		}
		return code;
	}

	/**
	 * カメラ
	 */
	public camera getCamera() {
		return cam;
	}

	/**
	 * カメラ状況確認
	 */
	public boolean isCamera() {
		return cam != null;
	}

	/**
	 * viewサイズにアスペクト比を補正して画面比率をセット
	 */
	private void setSize(Size aSize) {
		int window_width = aSize.getWidth(); // 画面の幅
		int window_height = aSize.getHeight(); // 画面の高さ

		// Defaults to a 4:3 base of 320x240 when there is no camera, otherwise the camera's
		// base_size gives the ratio.
		int base_width = 320;
		int base_heigh = 240;
		if (cam != null) {
			base_width = cam.base_size.getWidth();
			base_heigh = cam.base_size.getHeight();
		}

		Size size = new Size();
		// Landscape fits the width and portrait fits the height; the two checks below shrink the
		// other side if it overflows.
		if (window_width > window_height) {
			size.setWidth(window_width);
			size.setHeight((base_heigh * window_width) / base_width);
		} else {
			size.setWidth((base_width * window_height) / base_heigh);
			size.setHeight(window_height);
		}

		// Example, 1920x1080 window with 320x240 base: width 1920 gives height 1440 > 1080, so
		// this resets to 1440x1080.
		if (size.getHeight() > window_height) {
			size.setWidth((base_width * window_height) / base_heigh);
			size.setHeight(window_height);
		}

		// Example, 1080x1920 window: height 1920 gives width 2560 > 1080, so this resets to
		// 1080x810.
		if (size.getWidth() > window_width) {
			size.setWidth(window_width);
			size.setHeight((base_heigh * window_width) / base_width);
		}

		// image_size starts as a copy of screen_size, which means no digital zoom.
		screen_size = new Rect(0, 0, size.getWidth(), size.getHeight());
		image_size = new Rect(screen_size);
	}

	/**
	 * 状態確認
	 */
	public boolean isAlive() {
		return cam != null && cam.isMovieLive();
	}

	/**
	 * 描画終了
	 */
	public void finishDraw() {
		// loop is cleared first so poditionStop below bypasses its throttle and queued camera
		// commands are skipped.
		setLoop(false, "finishDraw");
		if (cam != null && state != STS_STOP) {
			poditionStop(); // ポジション処理終了
			cam.movieClose();

			Bitmap image = null;
			// The last frame is copied and movie_data.data cleared, so the image timer sees null
			// and cannot draw over the final still.
			if (movie_data.isData()) {
				byte[] data = new byte[movie_data.content_length];
				System.arraycopy(movie_data.data, 0, data, 0, movie_data.content_length);
				movie_data.data = null;
				image = BitmapFactory.decodeByteArray(data, 0, movie_data.content_length, null);
			}
			Rect src = null;

			if (image != null) {
				src = new Rect(0, 0, image.getWidth(), image.getHeight());
			}

			SurfaceHolder holder = getHolder();
			Canvas canvas = holder.lockCanvas();
			// Without a decoded frame the view is painted black before the error icon is drawn.
			boolean drow_flg = false;
			try {
				synchronized (holder) {
					if (image != null) {
						canvas.drawBitmap(image, src, image_size, null);
						drow_flg = true;
					}
					if (error_img != null) {
						if (!drow_flg) {
							Paint paint = new Paint();
							paint.setColor(Color.BLACK);
							canvas.drawRect(0, 0, screen_size.width(), screen_size.height(), paint);
						}
						canvas.drawBitmap(error_img, 10, 10, null);
					}
				}
			} catch (Exception e) {
			} finally {
				if (canvas != null) {
					holder.unlockCanvasAndPost(canvas);
				}
			}

		}
		// These resets and onStop happen on every call, even without a camera or when already
		// stopped.
		podition_image = null;
		error_img = null;
		state = STS_STOP;
		eventListener.onStop();
	}

	/**
	 * ズームイン
	 */
	public void zoom_in() {
		if (isAlive()) {
			// A camera that zooms itself gets a throttled request in a thread, ZOOMIN from zoom_in
			// and ZOOMOUT from zoom_out; otherwise the view zooms digitally in 0.2 steps.
			if (cam.isZoom()) {
				new zoomRunnable(App.ZOOMIN).start();
			} else {
				// Digital zoom enlarges image_size around the centre of screen_size, so the frame
				// overflows the view equally on each side.
				float zoom_level = current_zoom_level + App.ZOOM_STEP;
				if (zoom_level <= App.MAX_ZOOM) {
					int left = screen_size.left;
					int top = screen_size.top;
					int right = screen_size.right;
					int bottom = screen_size.bottom;

					int after_right = (int) (right * zoom_level);
					int after_bottom = (int) (bottom * zoom_level);
					// Example: zoom_level 1.2 on a 1000x750 screen gives after_right 1200 and
					// diff_right -100, so image_size becomes (-100,-75,1100,825).
					int diff_right = (right - after_right) / 2;
					int diff_bottom = (bottom - after_bottom) / 2;

					image_size.set((left + diff_right), (top + diff_bottom), right - diff_right, bottom - diff_bottom);

					current_zoom_level = zoom_level;
				} else {
					// Past the limit only the level is clamped; image_size keeps its last zoomed
					// value.
					current_zoom_level = App.MAX_ZOOM;
				}
			}
		}
	}

	/**
	 * ズームアウト
	 */
	public void zoom_out() {
		if (isAlive()) {
			if (cam.isZoom()) {
				new zoomRunnable(App.ZOOMOUT).start();
			} else {
				float zoom_level = current_zoom_level - App.ZOOM_STEP;
				// At or below 1 the picture returns to the unzoomed screen_size copy.
				if (zoom_level > 1f) {
					int left = screen_size.left;
					int top = screen_size.top;
					int right = screen_size.right;
					int bottom = screen_size.bottom;

					int after_right = (int) (right * zoom_level);
					int after_bottom = (int) (bottom * zoom_level);
					int diff_right = (right - after_right) / 2;
					int diff_bottom = (bottom - after_bottom) / 2;

					image_size.set((left + diff_right), (top + diff_bottom), right - diff_right, bottom - diff_bottom);

					current_zoom_level = zoom_level;
				} else {
					image_size = new Rect(screen_size);
					current_zoom_level = 1f;
				}
			}
		}
	}

	/**
	 * ホームポジション
	 */
	public void home() {
		if (isAlive()) {
			// Digital zoom resets at once, while the camera's home command is throttled inside the
			// thread.
			image_size = new Rect(screen_size);
			current_zoom_level = 1f;
			new homeRunnable().start();
		}
	}

	/**
	 * FPS取得
	 */
	public int getFps() {
		// Reading resets the counter, so each call returns the frames posted since the previous
		// call.
		int fps = fps_count;
		fps_count = 0;
		return fps;
	}

	/**
	 * ストップ
	 */
	public void live_stop() {
		// through=true stops the image timer from drawing at once. The camera is closed and
		// position tracking stopped before finishDraw cleans up.
		through = true;
		setLoop(false, "live_stop");
		if (isCamera()) {
			cam.movieClose();
			poditionStop();
			finishDraw();
		}
	}

	/**
	 * スタート
	 */
	public void live_start() {
		// Clearing through lets the image timer draw again once frames arrive.
		through = false;
		fps_count = 0;
		// Without a camera, the state is reset and the listener, if registered, hears onStop.
		if (cam == null) {
			state = STS_STOP;
			if (eventListener != null) {
				eventListener.onStop();
			}
		} else if (!isAlive()) {
			// The listener hears onStart before setup. A failed setup is reported with onStop, the
			// state goes back to stopped, and loop is cleared so camera commands are skipped.
			// Nothing is done while the stream is already live.
			eventListener.onStart();
			state = STS_WAIT;
			setLoop(true, "live_start");
			try {
				cam.movieSetup();
			} catch (Exception e) {
				state = STS_STOP;
				eventListener.onStop();
				setLoop(false, "live_start");
			}
		}
	}

	/**
	 * オプション取得
	 */
	private BitmapFactory.Options getOptions() {
		BitmapFactory.Options read_option = new BitmapFactory.Options();
		// Reads only the frame dimensions, without decoding pixels.
		read_option.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(movie_data.data, 0, movie_data.content_length, read_option);
		int width = read_option.outWidth;
		int height = read_option.outHeight;
		int max_size = Math.max(width, height);
		int this_max_size = Math.max(getWidth(), getHeight());

		int scale = 1;
		// Example: a 1280x720 frame in a 640x480 view gives scale 1280/640 = 2. A zero-sized view
		// makes the division throw, which is caught, and scale stays 1.
		if (max_size > this_max_size) {
			try {
				scale = (int) Math.floor(max_size / this_max_size);
			} catch (Exception e) {

			}
		}

		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inSampleSize = scale;
		option.outMimeType = "image/jpeg";
		option.inInputShareable = true;
		option.inPurgeable = true; // 次の画像が読み込まれた時にメモリからクリア
		return option;
	}

	/**
	 * ポジションスレッド処理
	 */
	public boolean isPoditionAlive() {
		// A non-null marker_timer means tracking is running.
		return marker_timer != null;
	}

	/**
	 * ポジション停止
	 */
	public void poditionStop() {
		// Start and stop share position_time, so either call within 1500 ms of the last accepted
		// one is ignored, except a stop once loop is cleared (live_stop, finishDraw), which always
		// takes effect.
		long diff_time = System.currentTimeMillis() - App.WAITTIME;
		if (position_time < diff_time || !loop) {
			position_time = System.currentTimeMillis();
			// The camera's marker stop and onPositionStop happen on every accepted call, even when
			// no timer is running.
			cam.stopMarkerPoints(); // marker通信停止
			if (marker_timer != null) {
				marker_timer.cancel();
				marker_timer = null;
			}
			podition_image = null;
			eventListener.onPositionStop();
		}
	}

	/**
	 * ポジション開始
	 */
	public void poditionStart() {
		long diff_time = System.currentTimeMillis() - App.WAITTIME;
		// An accepted call stamps position_time even if tracking is already running, in which case
		// nothing else happens.
		if (position_time < diff_time) {
			position_time = System.currentTimeMillis();
			if (!isPoditionAlive()) {
				// マーカー描画
				marker_timer = new Timer("movie_parts@podition_timer");
				poditionRunnable marker = new poditionRunnable();
				// One task runs once at once and a second repeats from time 0, so two updates
				// happen near start, each with its own retry_count.
				marker_timer.schedule(marker, 0);
				marker = new poditionRunnable();
				marker_timer.schedule(marker, 0, App.PODITIONTIME);
				eventListener.onPositionStart();
				eventListener.onPositionStandbyCompletion();
			}
		}
	}

	/**
	 * ポジション用ビットマップ作成
	 */
	private void setPoditionBitmap() {
		marker_points points = marker_points.getInstance();
		int x = points.x;
		int y = points.y;
		// A coordinate of -1 means no marker, and the overlay is left as it was.
		if (x != -1 && y != -1) {
			if (podition_marker_img == null) {
				podition_marker_img = BitmapFactory.decodeResource(getResources(), R.drawable.point);
			}

			// A transparent overlay the size of screen_size, drawn later at (0,0) over the frame
			// and not scaled by digital zoom.
			Bitmap return_img = Bitmap.createBitmap(screen_size.width(), screen_size.height(), Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(return_img);
			Paint paint = new Paint();
			paint.setColor(Color.WHITE);
			canvas.drawLines(points.getLine_X(screen_size.height()), paint);
			canvas.drawLines(points.getLine_Y(screen_size.width()), paint);
			canvas.drawBitmap(podition_marker_img, points.getMarkerDiff_X(podition_marker_img.getWidth()), points.getMarkerDiff_Y(podition_marker_img.getHeight()), null);

			paint.setAntiAlias(true);
			paint.setTextSize(9);
			String value = points.getPointString();
			Point point = points.getMarkerStringPoint(screen_size, value, paint, new Size(podition_marker_img.getWidth(), podition_marker_img.getHeight()));
			canvas.drawText(value, point.getX(), point.getY(), paint);
			// Published only while tracking runs, so a stop during the build does not bring the
			// overlay back.
			if(isPoditionAlive()){
				podition_image = return_img;
			}
		}
	}

	/**
	 * イベントリスナ登録
	 */
	public void setOnEventListener(onEventListener aEventListener) {
		eventListener = aEventListener;
	}

	/**
	 * イベントリスナ
	 */
	public interface onEventListener {
		public void onStandbyCompletion();

		public void onSizeChanged(int aWidth, int aHeight);

		public void onError(int sts);

		public void onStart();

		public void onStop();

		public void onTouch(int x, int y, Rect screen_size);

		public void onFps(int fps, int level);

		public void onPositionStop();

		public void onPositionStart();

		public void onPositionError();

		public void onPositionStandbyCompletion();
	}

	/**
	 * fps描画スレッド
	 */
	class fpsDrawTimer extends TimerTask {
		public fpsDrawTimer() {
			super();
		}

		@Override
		public void run() {
			// The level is capped at 5 when the measured fps exceeds the camera's max_fps. A
			// camera and a listener must be set.
			camera cam = getCamera();
			int fps = getFps();
			int level = (int) Math.ceil((fps * 5) / cam.max_fps());
			if (cam.max_fps() < fps) {
				level = 5;
			}
			eventListener.onFps(fps, level);
		}
	}

	/**
	 * 画像描画スレッド
	 */
	class imageDrawTimer extends TimerTask {
		/**
		 * Each new task starts with no remembered frame and no decode options, so restarting
		 * drawing recomputes both.
		 */
		private int current_hash = -1;
		private BitmapFactory.Options option = null;

		public imageDrawTimer() {
			super();
		}

		@Override
		public void run() {
			// The frame is read once, as finishDraw may clear movie_data.data meanwhile.
			byte[] data = movie_data.data;
			if (!through && data != null) {
				// Options come from the first frame and the view size at that moment, and are
				// reused for every later frame.
				if (option == null) {
					option = getOptions();
				}
				// Arrays use identity hash codes, so a new frame array gives a new value and the
				// same array is not redrawn.
				int hash = data.hashCode();
				if (current_hash != hash) {
					current_hash = hash;
					Bitmap image = BitmapFactory.decodeByteArray(data, 0,
							movie_data.content_length, option);

					// A frame that does not decode is skipped.
					Canvas canvas = (image != null) ? holder.lockCanvas() : null;
					if (canvas != null) {
						try {
							synchronized (holder) {
								// src is a private field never assigned in this class, so it is
								// null and the whole bitmap is scaled into image_size.
								canvas.drawBitmap(image, src, image_size, null);
								if (podition_image != null) {
									canvas.drawBitmap(podition_image, 0, 0, null);
								}
							}
						} catch (Exception e) {
							// A drawing failure clears loop, which blocks camera commands, but the
							// timer keeps running.
							setLoop(false, "imageDrawTimer$run");
						} finally {
							if (canvas != null) {
								holder.unlockCanvasAndPost(canvas);
							}
						}
						// Only frames actually posted are counted, so skipped or undecodable
						// frames lower the fps.
						fps_count++;
					}
				}
			}
		}
	}

	/**
	 * Ｘ軸、Ｙ軸に対応するスレッド
	 */
	class moveRunnable extends Thread implements Runnable {
		private Point point = null;

		public moveRunnable(Point aPoint) {
			point = aPoint;
			setName("wocam_move thread");
		}

		@Override
		public void run() {
			// activity側に通知
			eventListener.onTouch(point.getX(), point.getY(), screen_size);
			try {
				if (loop) {
					// Both the view size and the zoomed image size are passed so the camera can
					// map the tap through the digital zoom.
					cam.move(point.getX(), point.getY(),
							new Size(screen_size.width(), screen_size.height()),
							new Size(image_size.width(), image_size.height()));
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * ズームイン、ズームアウトに対応するスレッド
	 */
	class zoomRunnable extends Thread implements Runnable {
		private int status = 0;

		public zoomRunnable(int aStatus) {
			status = aStatus;
			setName("wocam_zoom thread");
		}

		@Override
		public void run() {
			// The throttle is checked inside the thread. zoom_time is shared, so a zoom in and a
			// zoom out within the window count as one.
			long diff_time = System.currentTimeMillis() - App.WAITTIME;
			if (zoom_time < diff_time) {
				zoom_time = System.currentTimeMillis();
				try {
					if (loop) {
						cam.zoom(status);
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * ホームに対応するスレッド
	 */
	class homeRunnable extends Thread implements Runnable {
		public homeRunnable() {
			setName("wocam_home thread");
		}

		@Override
		public void run() {
			long diff_time = System.currentTimeMillis() - App.WAITTIME;
			// Repeated home requests within the wait window are dropped here, after the digital
			// zoom was already reset.
			if (home_time < diff_time) {
				home_time = System.currentTimeMillis();
				try {
					if (loop) {
						cam.home();
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * マーカー位置更新
	 */
	class poditionRunnable extends TimerTask {
		private int retry_count = 0;

		public poditionRunnable() {
			super();
		}

		@Override
		public void run() {
			// The points are read back from the marker_points singleton after this request, sized
			// to screen_size.
			cam.getMarkerPoints(new Size(screen_size.width(), screen_size.height()));

			marker_points points = marker_points.getInstance();
			if (points != null) {
				// Status 0 draws the overlay and clears retries, 1 stops tracking, and 2 counts a
				// retry. Any other status is ignored.
				switch (points.sts) {
					case 0:
						setPoditionBitmap();
						retry_count = 0;
						break;
					case 1:
						poditionStop();
						break;
					case 2:
						// The post-increment compares the old count, so the fifth consecutive
						// status 2 (4 > 3) stops tracking. A stop inside the wait window is
						// ignored, but onPositionError is still sent.
						if (retry_count++ > 3) {
							poditionStop();
							eventListener.onPositionError();
						}
						break;
				}
			} else {
				// A missing instance stops tracking and reports an error on every run until the
				// stop is accepted.
				poditionStop();
				eventListener.onPositionError();
			}
		}
	}
}
