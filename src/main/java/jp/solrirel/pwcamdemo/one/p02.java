/*
 * Runs a live view of one stored camera inside a movie_parts view, with a movie_tool_parts strip
 * that drives home, touch lock, zoom, snapshot, positioning, play/stop, image density and close.
 * onResume chooses which camera to load (from the intent extra,
 * App.shared().movie_cuurent_camera_id and the camera's update code) and whether to rebuild the
 * view, then hands off to setMovieFream. setMovieFream replaces or keeps current_parts, refreshes
 * the status icons, attaches a listener whose UI work is posted through handler, and starts the
 * live view. The flag current_parts.through is set to true while the tool strip, menu or a
 * snapshot is busy, and reset to false afterwards.
 */
package jp.solrirel.pwcamdemo.one;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore.Images.Media;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

import jp.solrirel.pwcamdemo.function.App;
import jp.solrirel.pwcamdemo.function.Size;
import jp.solrirel.pwcamdemo.function.StringUtility;
import jp.solrirel.pwcamdemo.function.camera.camera;
import jp.solrirel.pwcamdemo.function.db.dao.camera_dao;
import jp.solrirel.pwcamdemo.function.fps_data;
import jp.solrirel.pwcamdemo.function.movie_data;
import jp.solrirel.pwcamdemo.parts.density_parts;
import jp.solrirel.pwcamdemo.parts.fps_parts;
import jp.solrirel.pwcamdemo.parts.movie_parts;
import jp.solrirel.pwcamdemo.parts.movie_tool_parts;

public class p02 extends Activity {
	
	/**
	 * Index values that movieToolPartsSwitchView accepts: TOOLGONE hides the tool strip and shows
	 * its open button; TOOLVIEW does the reverse.
	 */
	private static final int TOOLGONE = 0;
	private static final int TOOLVIEW = 1;
	/**
	 * Created with the activity, so it belongs to the main looper; the movie_parts callbacks post
	 * their view changes through it.
	 */
	private final Handler handler = new Handler();

	/**
	 * Pixel size of the touch drawable, measured once in onCreate and used in onTouch to centre
	 * the marker on the touched point.
	 */
	private Size touch_size = null;
	/**
	 * Last App.shared().update_serial that onResume used when it reloaded the camera in case 4; it
	 * starts as null.
	 */
	private String update_serial = null;
	/**
	 * Fades from 1 to 1, so the opacity never changes. With its 500 ms duration it works as a
	 * timer whose end hides the touch marker.
	 */
	private AlphaAnimation alpha = null;
	/**
	 * The movie view now in P02FreamView; it stays null until the first setMovieFream.
	 */
	private movie_parts current_parts = null;
	private TextView fpsTextView = null;
	private ImageView icon_level = null;
	/**
	 * Not started here; it is posted to handler as a Runnable, so run executes on the main thread.
	 * One instance is reused, so if onFps fires twice before the post runs, the latest values are
	 * the ones shown.
	 */
	public class fpsDraw extends Thread  {
		public String fps = null;
		public int res_number = -1;
		public void setValue(int aFps ,int aRes ) {
			fps = String.valueOf(aFps);
			res_number = aRes;
		}
		@Override
		public void run() {
			// fpsTextView and icon_level are assigned in onCreate, before any movie_parts exists
			// that could post this.
			fpsTextView.setText(fps);
			icon_level.setBackgroundResource(res_number);
		}
	};
	/**
	 * Created in onCreate and reused by every onFps call.
	 */
	private fpsDraw fps = null;
	@Override
	public void onCreate(Bundle aBundle) {
		
		super.onCreate(aBundle);
		
		//---------------------------------------------
		//画面の向きをもとにタイトルバーの表示を変更
		//---------------------------------------------
		final Window  window = getWindow();
		// Window features must be requested before setContentView, or Android throws; the
		// landscape no-title request below has the same constraint.
		window.requestFeature(Window.FEATURE_LEFT_ICON);
		Resources res = this.getResources();
		Configuration config = res.getConfiguration();
		// Landscape hides the title bar; portrait keeps it, and with it the left icon set at the
		// end of onCreate.
		switch(config.orientation){
		case Configuration.ORIENTATION_LANDSCAPE:
			//タイトルバー非表示
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			break;
		case Configuration.ORIENTATION_PORTRAIT:
			break;
		}
		
		fps = new fpsDraw();
		
		// The bitmap is decoded only to read its width and height; it is not kept.
		Bitmap touch = BitmapFactory.decodeResource(getApplicationContext().getResources() , R.drawable.touch);
		touch_size = new Size(touch.getWidth(),touch.getHeight());
		// The findViewById calls below depend on this layout being set first.
		setContentView(R.layout.p02);


        
        // Opens the tool strip; movieToolPartsSwitchView does nothing while current_parts is still
        // null.
        findViewById(R.id.MovieToolViewButton).setOnClickListener(
            	new View.OnClickListener() {
            		public void onClick(View v) {
            					movieToolPartsSwitchView(TOOLVIEW , "onClick");
            					
            		}
            	
        	}
	    );

        

        final ImageView touch_image = (ImageView)findViewById(R.id.touchImageView01);
        alpha = new AlphaAnimation(1,1);
		alpha.setDuration(500);
		alpha.setInterpolator(new CycleInterpolator(1f));
		alpha.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation aAnimation) {
			}
			@Override
			public void onAnimationRepeat(Animation aAnimation) {
			}
			@Override
			public void onAnimationEnd(Animation aAnimation) {
				touch_image.setVisibility(View.GONE);
			}
		});
		
		fpsTextView = (TextView)findViewById(R.id.P02FpsTextView);
		icon_level = (ImageView)findViewById(R.id.P02icon_level);
		


        
		// Sets up shared App state once per creation, before the first onResume reads
		// App.shared().
		App.shared().setDefaultDensity(this);
		App.shared().getSetFps_data(this);
		App.shared().setCam_update_code(getApplicationContext());
		
		// Sets the icon for the FEATURE_LEFT_ICON requested at the start of onCreate; this is done
		// after setContentView.
		window.setFeatureDrawableResource(
			Window.FEATURE_LEFT_ICON,
			R.drawable.pwcom_title_icon
		);
	}
	@Override
    public void onResume() {
    	super.onResume();
		//アクティビティが復元された時に呼び出される
    	if(App.isDemo()) App.shared().DEMOPeriod(this);

    	// The strip is hidden directly because the switch call after it does nothing until a movie
    	// view exists, as on the first resume.
    	movie_tool_parts _tool  = (movie_tool_parts) findViewById(R.id.P02ToolParts);
		_tool.setToolHide();
		movieToolPartsSwitchView(TOOLGONE,"onResume");
		
		// Camera of the movie view already on screen, if any; the checks below compare the request
		// against it.
		camera _cam = null;
		
		// ID 1=>初期化 2=>同一カメラIDで処理中のタスクあり
		// 3=>設定が変更されたこと 4=>DBが更新されたこと 5=>別のカメラID
		// 6=> DBが更新されていること
		
    	Intent intent = getIntent();
    	String request_camera_id = intent.getStringExtra(App.INTENTCAMID);    	
    	// The extra is removed once it has been read. A later onResume on the same intent then
    	// falls through to the movie_cuurent_camera_id branch instead of being treated as a new
    	// camera request (sts 5).
    	intent.removeExtra(App.INTENTCAMID);
    	if(current_parts != null ) _cam = current_parts.getCamera();
  	
    	// Whole values come from a requested camera id and fractional ones from the stored id
    	// alone. Example: no extra, a stored id, and current_parts null gives 2.1, so case 2
    	// fetches the stored id and rebuilds the view.
    	float sts = -1;  
    	if(StringUtility.isString(request_camera_id) ) {
    		if(_cam != null){
    			// The view exists and the request matches the stored id, so the camera's update
    			// code picks between reload from first row (6), reload by id (3) and update check
    			// (4).
    			if(request_camera_id.equals(App.shared().movie_cuurent_camera_id)) {
		    		//同一カメラIDでの再表示
		    		switch(App.shared().containsCam_update_code(_cam)) {
			    		case 0://DBが更新されていること
			    			//設定が変更されたこと
			        		sts = 6 ;
			        		break;
			    		case 1:
			    			//設定が変更されたこと
			        		sts = 3 ;
			    			break;
			    		case 2:
			    			//DBが更新されたこと
			        		sts = 4 ;
			        		break;
			    		default:
			    			break;
		    		}//switch ends
		    	}else {
		    		// A different camera was requested, so it is fetched by the requested id and
		    		// the view is rebuilt.
		    		sts = 5;
		    	}
    		}else {
	    		// No view exists yet, so the requested id is loaded directly.
	    		sts = 5;
	    	}//if(_cam != null) ends
    	}else if(StringUtility.isString(App.shared().movie_cuurent_camera_id)){
    		if(_cam != null){
    			//同一カメラIDでの再表示
	    		switch(App.shared().containsCam_update_code(_cam)) {
		    		case 0://DBが更新されていること
		    			//設定が変更されたこと
		        		sts = 6.1f ;
		        		break;
		    		case 1:
		    			//設定が変更されたこと
		        		sts = 3.1f ;
		    			break;
		    		case 2:
		    			//DBが更新されたこと
		        		sts = 4.1f ;
		        		break;
		    		default:
		    			break;
	    		}//switch ends
    		}else {
    			//初期化
        		sts = 2.1F ;
    		}//if(_cam != null) ends    		
    	}else {
    		//初期化
    		sts = 1 ;
    	}//if(StringUtility.isString(request_camera_id) ) {ends
    	
    	//----------------------
    	//カメラIDで選択されたカメラをセットアップ
    	//----------------------
        camera e_cam = null;
    	// The cast truncates toward zero, so the sub-cases collapse onto the main ones: 6.1
    	// becomes 6, 3.1 becomes 3, 4.1 becomes 4 and 2.1 becomes 2. If sts is still -1, because
    	// containsCam_update_code returned something other than 0, 1 or 2, no case matches. Then
    	// e_cam stays null and the movie view is rebuilt empty.
    	switch((int)sts){
    	// Nothing is known yet, so the first camera row is loaded.
    	case 1:
    		e_cam = new camera_dao(getApplicationContext()).fetchFirst( "p02#onResume");
    		break;
    	case 2:
    		e_cam = new camera_dao(getApplicationContext()).fetch(App.shared().movie_cuurent_camera_id,  "p02#onResume");	
    		break;
    	case 3:
    		e_cam = new camera_dao(getApplicationContext()).fetch(App.shared().movie_cuurent_camera_id,  "p02#onResume");
    		break;
    	case 4:
        	// If the serial shows no new update for this activity, the current view's camera is
        	// reloaded from the database and the serial is remembered. Otherwise the in-memory
        	// camera object is reused.
        	if(!App.shared().isUpdate_serial(update_serial) ){
        			// sts 4 is reached only when _cam came from current_parts, so current_parts is
        			// non-null here.
        			String set_cam_id = current_parts.getCamera_id();
        		
        			e_cam = new camera_dao(getApplicationContext()).fetch(set_cam_id,"p02#onResume");
                    update_serial = App.shared().update_serial ;
       			
        	}else {
        		
        		e_cam = current_parts.getCamera();
        	}
        	break;
    	case 5:
    		e_cam = new camera_dao(getApplicationContext()).fetch(request_camera_id,"p02#onResume");
    		break;
    	// Update code 0 loads the first camera row, not the stored id.
    	case 6:
    		e_cam = new camera_dao(getApplicationContext()).fetchFirst( "p02#onResume");
    		
    		break;
    	}
    	// Only case 4 keeps the current movie view. Every other value, including an unmatched -1,
    	// leaves the flag true and rebuilds the view.
    	boolean movie_parts_flg = true;
    	switch((int)sts){
    		case 1:
    			movie_parts_flg = true;
    			break;
    		case 2:
    			movie_parts_flg = true;
    			break;
    		case 3:
    			movie_parts_flg = true;
    			break;
    		case 4:
    			movie_parts_flg = false;
    			break;
    		case 5:
    			movie_parts_flg = true;
    			break;
    		case 6:
    			movie_parts_flg = true;
    			break;
    	}
    	setMovieFream(movie_parts_flg,e_cam,"onResume");
    	
    	// An empty listener makes the overlay consume clicks, so taps on it do nothing while the
    	// strip is open.
    	findViewById(R.id.P02ToolPartsScreen).setOnClickListener(
            	new View.OnClickListener() {
            		public void onClick(View v) {
            			//クリックを受け止めるだけで何もしない
            		}
            	
        	}
        );
    }


    
 	@Override
 	public void onPause() {
		super.onPause();
		//アクティビティが中断された時に呼び出される
		
		if(current_parts != null && current_parts.isCamera() ) {
	  		// Live view is stopped on every pause; onResume then rebuilds or restarts it through
	  		// setMovieFream.
	  		current_parts.live_stop();
	  	}
		// FPS表示用アイコンのリセット
		ImageView iv = (ImageView)findViewById(R.id.P02icon_level);
		// Clears the FPS level icon so that a stale level is not shown on return.
		iv.setBackgroundResource(R.drawable.icon_level00);	


 	}
 	@Override
 	public void onDestroy() {
		super.onDestroy();
		//終了された時に呼び出される
		App.close_dialog();
	}
	
	/**
	 * Returns this activity itself.
	 */
	public p02 getInstance() {
		return this;
	}

	/**
	 * Sets the touch, point, zoom, density and FPS icons from the camera's status fields. A null
	 * camera resets the first four to their 00 images. It always clears the FPS text.
	 */
	private void standbyView(camera aCam,String aRoot) {
		View icon_density = findViewById(R.id.P02icon_density);
		View icon_point =findViewById(R.id.P02icon_point);
		View icon_touch = findViewById(R.id.P02icon_touch);
		View icon_zoom =findViewById(R.id.P02icon_zoom);

 		if(aCam != null) {
 			
 			int move_status = aCam.getMove_status();
 			int point_status = aCam.getPoint_status();
 			int zoom_status = aCam.getZoom_status();
 			int density_status = aCam.getDensityHierarchyIndex();
 			
 	 		// A nonzero move status shows touch icon 01. A touch lock of 1 then overrides it with
 	 		// 02, whatever the move status.
 	 		if(move_status != 0) {
 	 			//動いている状態
 	  			icon_touch.setBackgroundResource(R.drawable.icon_touch01);
 	 		}else {
 	 			//動いていない
 	  			icon_touch.setBackgroundResource(R.drawable.icon_touch00);
 	 		}
 	 		//タッチロック中
 	 		if(aCam.getTouch_lock() == 1) {
 	 			icon_touch.setBackgroundResource(R.drawable.icon_touch02);
 	 		}
 	 		
 			
 	 		if(point_status != 0) {
 	 			//動いている状態
 	 			icon_point.setBackgroundResource(R.drawable.icon_point01);
 	 		}else {
 	 			//動いていない
 	 			icon_point.setBackgroundResource(R.drawable.icon_point00);
 	 		}
 	 		if(zoom_status != 0) {
 	 			//動いている状態
 	 			icon_zoom.setBackgroundResource(R.drawable.icon_zoom01);
 	 		}else {
 	 			//動いていない
 	 			icon_zoom.setBackgroundResource(R.drawable.icon_zoom00);
 	 		}
 	 	 	//---------------------
 			//画質アイコン
 	 		//---------------------

 			switch(density_status) {
 			case 1:
  	 			icon_density.setBackgroundResource(R.drawable.icon_density01);
  	 			break;
 			case 2:
  	 			icon_density.setBackgroundResource(R.drawable.icon_density02);
  	 			break;
 			case 3:
  	 			icon_density.setBackgroundResource(R.drawable.icon_density03);
  	 			break;
 			}
 		}else {
 	 		//カメラがセットされていない場合
  			icon_touch.setBackgroundResource(R.drawable.icon_touch00);
  			icon_point.setBackgroundResource(R.drawable.icon_point00);
  			icon_zoom.setBackgroundResource(R.drawable.icon_zoom00);
  			icon_density.setBackgroundResource(R.drawable.icon_density00);
 		}

		TextView fps_text = (TextView)findViewById(R.id.P02FpsTextView);
		fps_text.setText("");
			
		//---------------
		//FPS用アイコンの状態をセットする
		//---------------
		ImageView icon_fps = (ImageView)findViewById(R.id.P02icon_fps);
		// The FPS icon follows App.shared().fix_fps ids 1 to 5; other ids leave it unchanged.
		switch(App.shared().fix_fps.getId()) {
		case 1:
			icon_fps.setBackgroundResource(R.drawable.fps1);
		break;
		case 2:
			icon_fps.setBackgroundResource(R.drawable.fps2);
		break;
		case 3:
			icon_fps.setBackgroundResource(R.drawable.fps3);
		break;
		case 4:
			icon_fps.setBackgroundResource(R.drawable.fps4);
		break;
		case 5:
			icon_fps.setBackgroundResource(R.drawable.fps5);
		break;
		}
	}
	@Override
	protected void onActivityResult(int aRequestCode, int aResultCode ,Intent aData) {
		switch(aRequestCode) {
		// Request code P04 is the one item02 uses to start p04. Other request codes, such as HELP,
		// are ignored.
		case App.P04:
			switch (aResultCode) {
				case Activity.RESULT_OK:
					// Records an update in App before reloading. onActivityResult runs before the
					// onResume that follows, so onResume then chooses its own case on top of this
					// rebuild.
					App.shared().setUpdate_serial();
					
					// Reloads the current camera by its stored id, because p04 may have changed
					// its settings, and rebuilds the movie view with it.
					camera tmp_cam = new camera_dao(getApplicationContext()).fetch(
						App.shared().movie_cuurent_camera_id ,"p02#onActivityResult"
					);
					
			    	setMovieFream( true, tmp_cam, "onActivityResult" );

					
					break;
			}
			break;
		}
		
	}
	/**
	 * Takes current_parts out of the frame layout; a null reference is skipped by the loop check.
	 */
	private void remove_movie_parts() {
		movie_parts _parts = current_parts;
		RelativeLayout _freameView = (RelativeLayout)findViewById(R.id.P02FreamView);
		final View _movie_ids[] = {
				_parts
		};
		for(View v :_movie_ids ) {
			if(v != null) _freameView.removeView(v);
		}
	}
	/**
	 * Rebuilds the movie view when aFlg is true or none exists; otherwise the view is kept and
	 * aCamera is not set on it. Example: FPS dialog cancel passes false with the current camera,
	 * which keeps the view, refreshes the icons, re-attaches the listener and restarts live view.
	 */
	private void setMovieFream(boolean aFlg ,  camera aCamera , String aRootName) {
		if(aFlg || current_parts == null) {
			final movie_parts old_parts = current_parts;
			// The old view's live view is stopped before it is removed from the layout.
			if(old_parts != null) old_parts.live_stop();
			
			remove_movie_parts();
			
			current_parts = new movie_parts(getApplicationContext());
			RelativeLayout _freameView = (RelativeLayout)findViewById(R.id.P02FreamView);
			
			// Index 0 puts the movie view first among the frame's children, so any views added
			// after it draw on top.
			_freameView.addView( current_parts,0);
			if(aCamera != null) current_parts.setCamera(aCamera);
		}
		// current_parts is non-null here, because the branch above creates one when none exists;
		// standbyMovieToolParts reads its camera.
		standbyMovieToolParts(current_parts,"setMovieFream");
		if(aCamera != null) {

			standbyView(aCamera,"setMovieFream aCamera != null");
			// Every callback below compares its captured camera with this id. Events from a
			// listener built for an earlier camera are dropped after a switch.
			App.shared().movie_cuurent_camera_id = aCamera.getCamera_id();
			
			final ImageView image = (ImageView)findViewById(R.id.touchImageView01);
			final camera cam = aCamera;
			current_parts.setOnEventListener(
			new movie_parts.onEventListener() {
	 			@Override
				public void onSizeChanged(int width, int height) {
				}
	 			@Override
				public void onStart() {
					if(cam.getCamera_id().equals(App.shared().movie_cuurent_camera_id)) {
						// The view changes run on the main thread through handler: the play icon
						// turns on, the standby frame is shown and the tool strip is rebound.
						handler.post(new Runnable() {
						    public void run() {
						    	findViewById(R.id.P02icon_play).setBackgroundResource(R.drawable.icon_play01);
					    		
						    	findViewById(R.id.P02StandbyFrame).setVisibility(View.VISIBLE);						    	
						    	standbyMovieToolParts(current_parts,"movie_parts#onEventListener@onStandbyCompletion");
						   }
						});
					}					
				}
	 			@Override
				public void onStandbyCompletion() {
					if(cam.getCamera_id().equals(App.shared().movie_cuurent_camera_id)) {
						handler.post(new Runnable() {
						    public void run() {
						    	// The standby frame is hidden once standby has finished; the strip
						    	// is rebound to reflect the new state.
						    	findViewById(R.id.P02StandbyFrame).setVisibility(View.GONE);
						      standbyMovieToolParts(current_parts,"movie_parts#onEventListener@onStandbyCompletion");
						   }
						});
					}
				};
	 			@Override
				public void onStop() {
					if(cam.getCamera_id().equals(App.shared().movie_cuurent_camera_id)) {
						handler.post(new Runnable() {
						    public void run() {
						    	// Resets the play icon, FPS text, standby frame and level icon,
						    	// and rebinds the strip.
						    	findViewById(R.id.P02icon_play).setBackgroundResource(R.drawable.icon_play00);
								TextView fps_text = (TextView)findViewById(R.id.P02FpsTextView);
								fps_text.setText("");
								
								findViewById(R.id.P02StandbyFrame).setVisibility(View.GONE);
								
								ImageView iv = (ImageView)findViewById(R.id.P02icon_level);
				                iv.setBackgroundResource(R.drawable.icon_level00);						      
						      standbyMovieToolParts(current_parts,"movie_parts#onEventListener@onStandbyCompletion");
						   }
						});
					}	
				}
	 			@Override
				public void onError(int aValue){
					// Clears the FPS text and level icon; unlike the callbacks above, it runs
					// without a camera id check.
					handler.post(new Runnable() {
					    public void run() {
							TextView fps_text = (TextView)findViewById(R.id.P02FpsTextView);
							fps_text.setText("");
							
							ImageView iv = (ImageView)findViewById(R.id.P02icon_level);
			                iv.setBackgroundResource(R.drawable.icon_level00);
						   }
						});
					
				};
	 			@Override
				public void onTouch(final int x ,final int y, Rect receipe) {
						handler.post(new Runnable() {
						    public void run() {
							    // Centres the marker on the touch. Example: a 40×40 drawable
							    // touched at (100,60) gets lp at (80,40). The marker is then
							    // shown, and the alpha animation's end hides it again.
							    AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams)image.getLayoutParams();           	
								int touch_x = touch_size.getWidth();
							    int touch_y = touch_size.getHeight();
							    
							    int num_x = touch_x/2;
							    int num_y = touch_y/2;
							    lp.x = x - num_x;
							    lp.y = y - num_y;
							    image.setVisibility(View.VISIBLE);
								image.startAnimation(alpha);
						   }
					});
				}
	 			@Override
				public void	onPositionStart() {
					// Switches the strip into its positioning state; this callback calls the strip
					// without going through handler.
					movie_tool_parts tool_p = (movie_tool_parts) findViewById(R.id.P02ToolParts);
					tool_p.positioningShow();
				}
	 			@Override
				public void	onPositionStop() {
					handler.post(new Runnable() {
					    public void run() {
							movie_tool_parts tool_p = (movie_tool_parts) findViewById(R.id.P02ToolParts);
							tool_p.positionShow();
					   }
					});
				}
	 			@Override
				public void onPositionStandbyCompletion() {
				}
	 			@Override
				public void onPositionError() {
					handler.post(new Runnable() {
					    public void run() {
				        	Toast.makeText(p02.this, R.string.point_error_message, Toast.LENGTH_LONG).show();
					   }
					});
				}
	 			@Override
				public void onFps(int aFps, int aLevel) {
					// Levels -99 and 1 to 5 map to their icons, and any other level falls back to
					// icon_level00. The result is then posted through the shared fps runnable.
					int tmp_res = R.drawable.icon_level00;

					 switch(aLevel) {
						 case -99:
							 tmp_res = R.drawable.icon_level99;
							 break;
						 case 1:
							 tmp_res = R.drawable.icon_level01;
							 break;
						 case 2:
							 tmp_res = R.drawable.icon_level02;
							 break;
						 case 3:
							 tmp_res = R.drawable.icon_level03;
							 break;						 
						 case 4:
							 tmp_res = R.drawable.icon_level04;
							 break;
						 case 5:
							 tmp_res = R.drawable.icon_level05;
							 break;
						 
					 }
					 fps.setValue(aFps,tmp_res);
					 handler.post(fps);
				}
				
			});
		}else  {
			// Without a camera the icons are reset and the view is hidden; its listener is not
			// set.
			standbyView(null,"setMovieFream");
			if(current_parts != null )current_parts.setVisibility(View.GONE);
		}
		// Live view starts only when the view holds a camera.
		if(current_parts !=null && current_parts.isCamera()) current_parts.live_start();
	}
	/**
	 * Sets through around the change and clears it afterwards. An index other than the two
	 * constants only resets the strip.
	 */
	public void movieToolPartsSwitchView(int aIndex ,String aCall) {
		if(current_parts != null) {
			current_parts.through = true;
			
			movie_tool_parts _tool  = (movie_tool_parts) findViewById(R.id.P02ToolParts);
			_tool.reset();
			View tool_view_button = findViewById(R.id.MovieToolViewButton);
			
			switch(aIndex) {
			case TOOLGONE:
				_tool.setToolHide();
				tool_view_button.setVisibility(View.VISIBLE);
				break;
			case TOOLVIEW:
				_tool.setToolShow();
				tool_view_button.setVisibility(View.GONE);
	
				break;
			}
			current_parts.through = false;
		}
		
	}
	/**
	 * Binds the tool strip to the camera of aParts and routes each tool index to an action. parts
	 * is captured, so most actions act on the view given here; SHOT and DENSITY read current_parts
	 * instead.
	 */
	private void standbyMovieToolParts(movie_parts aParts , String aCall) {
		
		final movie_parts parts = aParts;
		final movie_tool_parts _tool  = (movie_tool_parts) findViewById(R.id.P02ToolParts);
		_tool.setCamera(parts.getCamera(),parts.isPoditionAlive());
		_tool.setOnEventListener(
			new movie_tool_parts.onEventListener() {
				@Override
				public void onToolClick(int aIndex) {
					switch (aIndex) {
						case movie_tool_parts.HOME:
							parts.home();
							break;
						case movie_tool_parts.LOCK:{
							
							//-----------------------
							//disable touch events.
							//DBにも設定する機種は対応する
							//-----------------------
		            		Context context = getApplicationContext();
		            		
		            		// The lock is written to the database and to the in-memory camera.
		            		// standbyView then shows touch icon 02.
		            		camera_dao dao = new camera_dao(context);
		            		dao.update4(parts.getCamera_id(),1,"p02$movie_tool_parts#setOnEventListener");
							parts.getCamera().setTouch_lock(1);
							
							standbyView(parts.getCamera() , "onEventListener$onTouchLock");
							_tool.lockShow();
							break;
						}
						case movie_tool_parts.UNLOCK:{
							
							//-----------------------
							//enable touch events.
							//DBにも設定する機種は対応する
							//-----------------------
		            		Context context = getApplicationContext();
		            		camera_dao dao = new camera_dao(context);
		            		// Unlock stores 0 in both places, so standbyView returns the touch
		            		// icon to its move-status image.
		            		dao.update4(parts.getCamera_id(),0,"p02$movie_tool_parts#setOnEventListener");
							parts.getCamera().setTouch_lock(0);
							
							standbyView(parts.getCamera() , "onEventListener$onTouchLock");
							_tool.unlockShow();
							break;
					
						}
						case movie_tool_parts.ZOOMIN:
							parts.zoom_in();
							break;
						case movie_tool_parts.ZOOMOUT:
							parts.zoom_out();
							break;
						case movie_tool_parts.SHOT:{
							Resources r = getApplicationContext().getResources();
							String status = Environment.getExternalStorageState();
							String message = "";

							// Saving needs mounted external storage; otherwise the second error
							// message is shown.
							if (status.equals(Environment.MEDIA_MOUNTED)) {
	
								
								camera cam = current_parts.getCamera();
								boolean make_dir_flg = false;
			            		String path = Environment.getExternalStorageDirectory().getPath() + "/" + App.SHOT_SDPATH;
			            		File dir = new File(path);

			            		// The folder is reused if present and created otherwise; if
			            		// creation fails, the first error message is shown.
			            		if(dir.exists()) make_dir_flg = true;
			            		if(!make_dir_flg) {
									if(dir.mkdirs()) make_dir_flg = true;
			            		}
			            		if(make_dir_flg) {
			            			String file_name = null;
			            	        //まだ使われていないファイル名を探す
			                        int count  = 1;
			                        boolean chck_name_flg = true;
			                        // Tries counts 1, 2, 3… and keeps the first
			                        // camera-name-plus-count .jpg name that does not exist yet.
			                        // The width passed is 4, or one more than the digit count once
			                        // the count has more than four digits.
			                        while(chck_name_flg) {
				                        String cnt_str = String.valueOf(count++);
				                        int max = 4;
				                        if(cnt_str.length() > max)  max = cnt_str.length()+1;
				                        cnt_str = StringUtility.repeatAddString(cnt_str,"0",max);
				                        
	
				                        File f = new File(
					                        dir.getPath(), 
					                        cam.getCamera_name() + cnt_str + ".jpg" 
				                        );
				                        file_name = cam.getCamera_name() + cnt_str + ".jpg" ;
				                        chck_name_flg = f.exists();				                        
	
			                        }//while(chck_name_flg) ends
			                        
			                        //インジケータの発動を中止
			        					current_parts.through = true;
			                        
		                			File file = new File(
			                            dir.getPath(), 
			                            file_name 
			                        );
	         
	                    	        //保存するパスを指定する
	                    	        String filePath = file.getPath() ;
	                    	        
	                    	        try
	                    	        {
	                                // Copies the first content_length bytes of movie_data.data
	                                // into a new array and writes them unchanged under the .jpg
	                                // name.
	                                byte[] data = new byte[movie_data.content_length];
	                                System.arraycopy(
		                                    movie_data.data, 0, data, 0,
		                                movie_data.content_length);

		                            	FileOutputStream out = null;    						
                					    // If the stream cannot be opened, out stays null and close
                					    // throws inside the inner catch. The original exception
                					    // then reaches the outer catch and the error message.
                					    try {
                				    		out=new FileOutputStream(filePath);
                				    		out.write(data);
                				    		out.flush(); 
                					    } finally {
                					        try {
                					            out.close();
                					        } catch (Exception e) {
                					        }
                					    }
                    	        		//You can publish the specified file to the gallery.
	        	    					    ContentResolver cr = getContentResolver();
											// Registers the file with MediaStore: its path, a
											// date-only title from the current time, the camera
											// name as display name, and image/jpeg as MIME type.
											ContentValues values =
	        	    						new ContentValues();
											long dateTaken =  System.currentTimeMillis();
											values.put(Media.DATA, filePath);
											values.put(Media.TITLE,
												DateFormat.format(
													"yyyy-MM-dd",
	        	    							dateTaken
	        	    					    ).toString()
	        	    				    );
	        	    				    values.put(Media.DISPLAY_NAME, cam.getCamera_name());
	        	    				    values.put(Media.DATE_TAKEN, dateTaken);
	        	    				    values.put(Media.MIME_TYPE, "image/jpeg");
	        	    				    cr.insert(Media.EXTERNAL_CONTENT_URI, values);
	                    	        	
				    					message = r.getString(R.string.save_sd_message);
				    					// The <-NAME-> token in the success message is replaced
				    					// with the saved file name.
				    					message = message.replaceAll("<-NAME->", file_name);
	                    	        } catch (Exception e) {
	                                	message = r.getString(R.string.save_sd_error_message1);
	
	                    	        } finally {
	                    	        	// through is cleared in finally, so it is restored after
	                    	        	// both success and failure.
	                    	        	current_parts.through = false;
	                    	        }
			            		} else {
			                        message = r.getString(R.string.save_sd_error_message1);
		                        }
							} else {
		                        message = r.getString(R.string.save_sd_error_message2);
		                    }
						
	
		                	Toast.makeText(p02.this, message, Toast.LENGTH_LONG).show();
							break;					
						}
						case movie_tool_parts.POSITION:
							parts.poditionStart();
							break;
						case movie_tool_parts.POSITIONING:
							parts.poditionStop();
							break;
						case movie_tool_parts.PLAY:
							parts.live_start();
							break;
						case movie_tool_parts.STOP:
							parts.live_stop();
							break;
						case movie_tool_parts.DENSITY:{
							//-----------------------
							//ダイアログを表示させるために
							//再生停止
							//-----------------------
							App.close_dialog();
							// Live view is stopped while the density dialog is open; both buttons
							// restart it through setMovieFream.
							if(current_parts != null && current_parts.isCamera()) current_parts.live_stop();
									
							final density_parts dparts = new density_parts(parts.getCamera(),p02.this);
							App.view_dialog = (new AlertDialog.Builder(p02.this))
			                    .setView( 
			                        dparts.density_layout
			                    )
			                    .setPositiveButton(
			                        R.string.cancel_button_label,
			                        new DialogInterface.OnClickListener() {
			                            @Override
			                            public void onClick(
			                                DialogInterface dialog, 
			                                int which
			                            ) {
											// Cancel reloads the camera without saving and keeps
											// the existing view (flag false).
											camera_dao dao = new camera_dao(getApplicationContext());

			                            	camera cam = dao.fetch(
			                					dparts.camera_id,
			                					"p02$AlertDialog#setPositiveButton"
		                					);
			                            	setMovieFream(false,cam,"setPositiveButton");

			                            }
			                        }
			                    )
			                    .setNeutralButton( 
			                        R.string.ok_button_label,
			                        new DialogInterface.OnClickListener( ) {
			                            @Override
			                            public void onClick(
			                                DialogInterface dialog, 
			                                int which
			                            ) {
											// OK saves the chosen density, reloads the camera and
											// rebuilds the view (flag true) so that the new
											// density takes effect.
											int density_type = dparts.getDensity_type( );
											if(density_type == App.shared().movie_density_type) density_type = -1;
			                				//-----------------------
			                				//標準の画質と同じ場合は-1で保存し、
			                				//カメラを読み直して再生する
			                				//-----------------------
											camera_dao dao = new camera_dao(getApplicationContext());
		                					dao.update3(
	                							dparts.camera_id ,
	                							density_type, 
	                							"p02$AlertDialog#setNeutralButton"
	                						);
		                					camera cam = dao.fetch(
			                					dparts.camera_id,
			                					"p02$AlertDialog#setNeutralButton"
		                					);
	                			    		setMovieFream(true, cam , "movie_tool_parts.DENSITY");
	
			                			}
			                        }
			                    )
			                    .setCancelable(false)
			                    .create();
							App.view_dialog.show();
							break;
						}
						case movie_tool_parts.CLOSE:
							// Hides the strip; onClose below then restores the open button and the
							// overlay.
							_tool.setToolHide();
							break;
					}
					
				}

				@Override
				public void onOpen() {
					// While the strip is open, its open button is hidden and the click-swallowing
					// overlay is shown; the strip is rebound to the current camera state.
					findViewById(R.id.MovieToolViewButton).setVisibility(View.GONE);
					findViewById(R.id.P02ToolPartsScreen).setVisibility(View.VISIBLE);
					_tool.setCamera(parts.getCamera(),parts.isPoditionAlive());
					
				}
				@Override
				public void onClose() {
					findViewById(R.id.MovieToolViewButton).setVisibility(View.VISIBLE);
					findViewById(R.id.P02ToolPartsScreen).setVisibility(View.GONE);
					
				}
	    		
			}
		);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu aMenu) {
		// リソースからメニューを生成して
	    // メニューアイテムの表示を設定
	    MenuInflater inflater = getMenuInflater();
	    // Makes the first four menu items visible and the fifth visible only in demo mode; the
	    // menu resource must have at least five items.
	    inflater.inflate(R.menu.menu_option, aMenu);
	    int index = 0;
	    aMenu.getItem(index++).setVisible(true);
	    aMenu.getItem(index++).setVisible(true);
	    aMenu.getItem(index++).setVisible(true);
	    aMenu.getItem(index++).setVisible(true);
	    aMenu.getItem(index++).setVisible(App.isDemo());

	    return super.onCreateOptionsMenu(aMenu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu aMenu)  {
		//インジケータの発動を中止
		if(current_parts != null) current_parts.through = true;
		return super.onPrepareOptionsMenu(aMenu);
	}
	@Override
	public boolean onMenuOpened (int featureId, Menu aMenu) {
		if(current_parts != null) current_parts.through = false;
		return super.onMenuOpened(featureId, aMenu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case R.id.item01:

	    	App.about(this);
	        break;	    	
	    case R.id.item02:
	    	// Opens p04 for the current camera; a RESULT_OK reply reloads it in onActivityResult.
	    	Intent intent = new Intent(getApplicationContext(),p04.class);
	    	intent.putExtra(App.INTENTCAMID, App.shared().movie_cuurent_camera_id);
	        startActivityForResult(intent, App.P04);
	    	
	        break;	    	
	    case R.id.item03:
	    	intent = new Intent(getApplicationContext(),local_help02.class);
	        // The help screen is started for a result, but onActivityResult ignores its request
	        // code.
	        startActivityForResult(intent, App.HELP);
	    	
	        break;
	    case R.id.item04:{
			//-----------------------
			//ダイアログを表示させるために
			//再生停止
			//-----------------------
			if(current_parts !=null && current_parts.isCamera()) current_parts.live_stop();
					
			final fps_parts fparts = new fps_parts(this);
			App.view_dialog = (new AlertDialog.Builder(this))
            .setView( 
                fparts.fps_layout
            )
            .setPositiveButton(
                R.string.cancel_button_label,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(
                        DialogInterface dialog, 
                        int which
                    ) {
                    	// Cancel restarts the kept view only if it holds a camera.
                    	if(current_parts != null && current_parts.isCamera()) {
                    		setMovieFream(false,current_parts.getCamera(),"setPositiveButton");
                    	}
                    }
                }
            )
            .setNeutralButton( 
                R.string.ok_button_label,
                new DialogInterface.OnClickListener( ) {
                    @Override
                    public void onClick(
                        DialogInterface dialog, 
                        int which
                    ) {
                    	//FPSの設定を保存
                    	fps_data new_fps = fparts.getFps_data();
                    	// The new FPS setting is saved first. Then either the kept view is
                    	// refreshed and restarted, or, with no camera, the icons are reset and the
                    	// FPS icon is redrawn from fix_fps.
                    	App.shared().setFps_data(new_fps,p02.this);
                    	
                    	
                    	if(current_parts != null && current_parts.isCamera()) {
                    		setMovieFream(false,current_parts.getCamera(),"setPositiveButton");
                    	}else {
                    		standbyView(null,"R.id.item07");
                    	}
    			    									
                	}
                }
            )
            .setCancelable(false)
            .create();
			App.view_dialog.show();

			}
	        break;
	    case R.id.item05:
	    	// Opens the market URL from resources in whatever app handles ACTION_VIEW.
	    	String market_url = getApplicationContext().getResources().getString(R.string.market_url);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(market_url));
            startActivity(intent);

	        break;	    	
	    }
		// The superclass is called for every item, handled or not.
		return super.onOptionsItemSelected(item);
	}
	

	@Override
	public void onOptionsMenuClosed(Menu aMenu) {
		// Clears through also when the menu closes without an item being chosen.
		if(current_parts != null) current_parts.through = false;
	}

}
