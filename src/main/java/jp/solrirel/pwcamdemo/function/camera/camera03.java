/*
 * Drives one camera type through HTTP GET requests. It picks stream and snapshot paths by density
 * index, turns screen taps into 640 by 480 centre coordinates, sends zoom and preset commands, and
 * reads pan and tilt replies to place a position marker on the screen. movieSetup starts a movie
 * thread that finds the content-length header and the frame start in the first part of the stream.
 * The thread learns the header layout from the first two frames, then reads each later frame at
 * those fixed offsets and publishes it through movie_data. movieClose and the thread share the
 * volatile loop and about_flg flags, which decide whether a read error leads to a reconnect or to
 * shutdown.
 */
package jp.solrirel.pwcamdemo.function.camera;

import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import jp.solrirel.pwcamdemo.function.App;
import jp.solrirel.pwcamdemo.function.Point;
import jp.solrirel.pwcamdemo.function.Size;
import jp.solrirel.pwcamdemo.function.density;
import jp.solrirel.pwcamdemo.function.marker.marker_points;
import jp.solrirel.pwcamdemo.function.movie_data;
import jp.solrirel.pwcamdemo.function.respons_data;
import jp.solrirel.pwcamdemo.one.R;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 *　カメラタイプ3の処理クラス<br>
 *
 */
public class camera03 extends camera {
	// 画質別の動画取得パス
	private static final String[] movie_density = {
		"/cgi-bin/mjpeg?framerate=32&resolution=192x144",
		"/cgi-bin/mjpeg?framerate=32&resolution=192x144",
		"/cgi-bin/mjpeg?framerate=32&resolution=192x144",
		"/cgi-bin/mjpeg?framerate=32&resolution=320x240",
		"/cgi-bin/mjpeg?framerate=32&resolution=320x240",
		"/cgi-bin/mjpeg?framerate=32&resolution=320x240",
		"/cgi-bin/mjpeg?framerate=32&resolution=640x480",
		"/cgi-bin/mjpeg?framerate=32&resolution=640x480",
		"/cgi-bin/mjpeg?framerate=32&resolution=640x480"
	};
	// 画質別のサムネイル取得パス
	private static final String[] thumbnail_density = {
		"/cgi-bin/camera?resolution=192",
		"/cgi-bin/camera?resolution=192",
		"/cgi-bin/camera?resolution=192",
		"/cgi-bin/camera?resolution=320",
		"/cgi-bin/camera?resolution=320",
		"/cgi-bin/camera?resolution=320",
		"/cgi-bin/camera?resolution=640",
		"/cgi-bin/camera?resolution=640",
		"/cgi-bin/camera?resolution=640"
	};

	/**
	 * Set by movieSetup; movieClose and isMovieLive read it from the caller's thread while the
	 * movie thread runs.
	 */
	private movie movie_thread = null;
	/**
	 * Created on the first getMarkerPoints call and kept afterwards; its parsed fields are never
	 * cleared, so each reply overwrites only the keys it contains.
	 */
	private markerBase marker_info = null;

	/**
	 * The thumbnail table holds three entries per resolution, in the same order as the list built
	 * by densitys, so the same density index selects the matching size.
	 */
	private static final String thumbnail_path() {
		return thumbnail_density[getDensityIndex(App.shared().thumbnail_density_type)];
	}
	
	/**
	 * move replaces both placeholder tokens with the computed coordinates before sending the
	 * request.
	 */
	private static final String move_path() {
		return "/cgi-bin/camctrl?" +
			"center_x=!-XPOINT-!&" +
			"center_y=!-YPOINT-!&" +
			"resolution=640";
	}
	
	public static final String home_path() {
		return "/cgi-bin/camctrl?" +
			"preset=0";
	}
	
	private static final String zoom_in_path() {
		return "/cgi-bin/camctrl?times=up";
	} // private
	
	private static final String zoom_out_path() {
		return "/cgi-bin/camctrl?times=down";
	} // private
	
	
	//Point
	private static final String[] point_path() {
		// getMarkerPoints reads index 0 as the pan request and index 1 as the tilt request, so the
		// order matters.
		return new String[] {"/Get?Func=Pan&Kind=1","/Get?Func=Tilt&Kind=1"};
	} // private static final String[]
   
	private final static String func_path() {
		return "/Get?Func=Model&Kind=1";
	} // private

	private final static String func_pathsub() {
		return "/Top/image/pad.gif";
	} // private
	
	/**
	 * getMovie_density returns -1 when this camera has no density of its own, and the app-wide
	 * movie density is used instead.
	 */
	private final String movie_path() {
		int _density = getMovie_density();
		if (_density == -1)
			_density = App.shared().movie_density_type;
		return movie_density[camera.getDensityIndex(_density)];
	} // private final
	
	public camera03() {
		// Every instance, including copies, reports TYPE03 so callers can tell the camera kind
		// apart.
		this.setCamera_type(App.TYPE03);
	} // public
 
	public camera03(final camera03 aObject) {
		super(aObject);
		this.setCamera_type(App.TYPE03);
	} // public

	@Override
	public camera clone() {
		return new camera03(this);
	} // public

	@Override
	public Thread thumbnail(final Thread aThread,final int aType) {
		// Delegates the threading and request work to getThumbnailData and only supplies the
		// resolution-specific path.
		return this.getThumbnailData(camera03.thumbnail_path(),aThread,aType);
	} // public

	@Override
	public void move(final int aX, final int aY,final Size aScreenSize,final Size aImageSize) throws Exception {
		float base_width = aScreenSize.getWidth();
		float base_height = aScreenSize.getHeight();
		float mod_width = aImageSize.getWidth();
		float mod_height = aImageSize.getHeight();

        // Centres the screen inside the larger displayed image and adds the tap offset. Example:
        // screen 320x240, image 400x300, tap (100,50) gives diff_x 140 and diff_y 80.
        float diff_x = ((mod_width - base_width) / 2) + aX;
		float diff_y = ((mod_height - base_height) / 2) + aY;

		// Scales to the camera's 640x480 grid; continuing the example, x = 640*140/400 = 224 and y
		// = 480*80/300 = 128.
		float x = 640 * (diff_x) / mod_width;
		float y = 480 * (diff_y) / mod_height;

		// The float values are widened to double, so the query carries text such as 224.0 rather
		// than an integer.
		String path = camera03.move_path().replaceAll("!-XPOINT-!", Double.toString(x));
				path = path.replaceAll("!-YPOINT-!", Double.toString(y));

		super.get(path);
	} // public

	@Override
	public void zoom(final int aType) throws Exception { 
		 String path = null;

		 // Only ZOOMOUT and ZOOMIN select a path; the request is sent in the same call.
		 switch (aType) {
		 case App.ZOOMOUT:
			 path = camera03.zoom_out_path();
			 break;
		 case App.ZOOMIN:
			 path = camera03.zoom_in_path();
			 break;
		 } // switch
		 
		 super.get(path);
	} // public

	@Override
	public void home() throws Exception {
		 // Sends the preset 0 command built by home_path.
		 super.get(camera03.home_path());
	} // public

	@Override
	public void movieSetup() throws Exception {
		try {
	  	// Each call builds and starts a new thread with the path for the current density; the
	  	// catch passes any exception on unchanged.
	  	movie_thread = new movie(movie_path());
	  	movie_thread.start();
		} catch (Exception e) {
			throw e;
		} // try - catch
	} // public

	@Override
	public void movieClose() {
		// Clearing loop first makes the read loop and skip stop at their next check.
		// connectionClose(true) marks the stop as deliberate, so a read error that follows does
		// not trigger a reconnect.
		if (movie_thread != null && movie_thread.isAlive()) {
			movie_thread.loop = false;
			movie_thread.connectionClose(true);
		} // if
	} // public
	
	@Override
	public boolean isMovieLive() {
		// The thread counts as live until run has returned, including while it retries a
		// connection.
		return ((movie_thread != null && movie_thread.isAlive()));
	} // public

	@Override
	public boolean setInfo() throws Exception {
		// No request is sent: move and zoom are always reported as available and point as off.
		this.setMove_status(1);
		this.setZoom_status(1);
		this.setPoint_status(0);
		
		return true;
	} // public

	/**
	 * Holds the request in flight so stopMarkerPoints, called from another thread, can abort it;
	 * getMarkerPoints replaces it when it moves from the pan request to the tilt request.
	 */
	private HttpGet positionHttpGet = null;
	
	/**
	 * <pre>
	 * マーカーポイントの停止処理
	 * </pre>
	 */
	@Override
	public void stopMarkerPoints() {
		// Aborting and then clearing the field lets a later getMarkerPoints start from a fresh
		// request.
		if (positionHttpGet != null) {
			positionHttpGet.abort();
		} // if
		positionHttpGet = null;
	} // public

	/**
	 * <pre>
	 * マーカーポイントの取得
	 * </pre>
	 * @param aSize 表示サイズ
	 */
	@Override
	public void getMarkerPoints(final Size aSize) {
		String pan_path = null;
		String tilt_path = null;
        // The marker object is shared through getInstance, so reset clears the previous result
        // before any request is made.
        marker_points marker = marker_points.getInstance();
        marker.reset();
		if (marker_info == null)
			marker_info = new markerBase();
		
		String[] path = camera03.point_path();
		pan_path = path[0];
		tilt_path = path[1];

		boolean set_flg = true;
        respons_data respons;
		// The request is built here rather than inside getData so that the same object is
		// reachable for abort.
		positionHttpGet = new HttpGet(url() + pan_path);
		try {
	        // setPan throws when a required key is missing or a value is not an integer, and that
	        // lands in the catch below.
	        respons = this.getData(pan_path,positionHttpGet);
	        if (respons.isOK()) {
	        	String pan = new String(respons.getObject());
	        	marker_info.setPan(pan);
	        } else {
	        	// sts 1 marks a non-OK reply and sts 2 marks an exception; either one skips the
	        	// tilt request and the marker math.
	        	marker.sts = 1;
	        	set_flg = false;
	        } // if - else
		} catch (Exception e) {
        	marker.sts = 2;
        	set_flg = false;
		} // try - catch

		// The tilt request is sent only after the pan values were parsed.
		if (set_flg) {		
	        positionHttpGet = new HttpGet(url() + tilt_path);
			try {
				respons = this.getData(tilt_path,positionHttpGet);
		        if (respons.isOK()) {
		        	String tilt = new String(respons.getObject());
		        	marker_info.setTilt(tilt);
		        } else {
		        	marker.sts = 1;
		        	set_flg = false;
		        } // if - else
			} catch (Exception e) {
	        	marker.sts = 2;
	        	set_flg = false;
			} // try - catch
		} // if

		if (set_flg) {
			// +マイナス±が最大の桁の数
			int max_pan = Math.abs(marker_info.PanRM) + Math.abs(marker_info.PanRP);
			// Each axis maps its reported range onto the view size, measured from the RP end.
			// Example: PanRM -17500, PanRP 17500 gives max_pan 35000; PanDeg 0 gives _x 17500 and
			// marker X at width/2, while PanDeg 17500 gives _x 0, the left edge.
			int max_tilt = Math.abs(marker_info.TiltRM) + Math.abs(marker_info.TiltRP);

			// マーカポイント位置設定
			// マーカ幅
			marker.x = (marker_info.PanDeg / 100);
			// scale幅設定
			int _x = Math.abs(marker_info.PanDeg * -1 + Math.abs(marker_info.PanRP));
			// scaleMax台適用
			marker.setMarker_X((aSize.getWidth() * _x)/  max_pan);

			// マーカ幅
			marker.y = (marker_info.TiltDeg / 100);
			// scale幅設定
			int _y = Math.abs(marker_info.TiltDeg * -1 + Math.abs(marker_info.TiltRP));
			// scaleMax台適用
			marker.setMarker_Y((aSize.getHeight() * _y) / max_tilt);
			
			//ホーム位置設定
	        if (!marker.isSetLine()) {
	        	// The home line uses the same mapping with the home values, and it is set only
	        	// when the marker has no line yet.
	        	Point point_line = new Point();
				int _Hx = Math.abs(marker_info.PanHome * -1 + Math.abs(marker_info.PanRP));
				point_line.setX((aSize.getWidth() * _Hx)/  max_pan);
	        	int _Hy = Math.abs( marker_info.TiltHome * -1 + Math.abs(marker_info.TiltRP));
	        	point_line.setY((aSize.getHeight() * _Hy)/  max_tilt);
	        	marker.setLine(point_line);
	        } // if
		} // if
 	} // public
	
	@Override
	public camera camera_clone() {
		// Makes the same copy as clone.
		return new camera03(this);
	} // public

	@Override
	public int max_fps() {
		// Fixed value reported for this camera type; nothing here measures it.
		return 8;
	} // public

	@Override
	public density[] densitys(final Resources aRes) {
		// The resource array must hold at least three names, which are used as the quality labels
		// for each of the three resolutions.
		String[] density_name = aRes.getStringArray(R.array.camera_density);
		String motion = density_name[0];
		String standard = density_name[1];
		String clarity = density_name[2];

		density[] list = {
			new density("192 x 144",motion,DENSITY0,false),
			new density("192 x 144",standard,DENSITY1,false),
			new density("192 x 144",clarity,DENSITY2,false),
			new density("320 x 240",motion,DENSITY3,false),
			new density("320 x 240",standard,DENSITY4,false),
			new density("320 x 240",clarity,DENSITY5,false),
			new density("640 x 480",motion,DENSITY6,false),
			new density("640 x 480",standard,DENSITY7,false),
			new density("640 x 480",clarity,DENSITY8,false)
		};
		// Entry order and DENSITY0 to DENSITY8 match the index order of the movie and thumbnail
		// path tables.
		return list;
	} // public - densitys

/**
 * Holds capability flags parsed from a setup reply; move counts as available when either pan or
 * tilt is set.
 */
public class camFunc {
		
		private boolean Pan = false;
		private boolean Tilt = false;
		private boolean Zoom = false;
		
		public boolean isMove() {
			return (this.Pan || this.Tilt);
		} // public
		
		public boolean isZoom() {
			return this.Zoom;
		} // public
		
		/**
		 * <pre>
		 * Setup文字列のセット
		 * </pre>
		 * @param aValue
		 */
		public camFunc(final String aValue) {
			// Lines are split on CRLF and parsing stops at the first FUNCTION line, so later
			// FUNCTION lines are ignored.
			String[] list = aValue.split("\r\n");
			for (int count = 0;count < list.length;count++) {
				if (setFunc(list[count])) {
					break;
				} // if
			} // for
		} // public

		/**
		 * <pre>
		 * カメラFunctionを内部へセットする
		 * FUNCTION行が見つかった場合は、trueを返す
		 * </pre>
		 * @param aValue
		 * @return
		 */
		public boolean setFunc(final String aValue) {
			boolean flg = false;
			// The prefix test is case-insensitive and must match at position 0, so a line with
			// text before the key is not taken.
			if(aValue.toUpperCase().indexOf("FUNCTION:") == 0) {
				String[] info = aValue.split(":");
				// Keeps the first two characters after the first colon, which fails when fewer
				// than two follow it.
				String data = info[1].substring(0,2);
				this.setFunction(data);
				flg = true;
			} // if
			return flg;
		} // public

		/**
		 * <pre>
		 * カメラFunctionをセットする
		 * </pre>
		 * @param aValue
		 */
		private void setFunction(final String aValue) {
			// The value is two characters long, so each endsWith acts as an equality test; the
			// test is case-sensitive, and several codes may add flags but never clear them.
			if (aValue.endsWith("00")) {
				
			} // if
			if (aValue.endsWith("19")) {
				this.Pan = true;
				this.Tilt = true;
			} // if
			if (aValue.endsWith("04")) {
				this.Zoom = true;
			} // if
			if (aValue.endsWith("1f")) {
				this.Pan = true;
				this.Tilt = true;
				this.Zoom = true;
			} // if
			if (aValue.endsWith("08")) {
				this.Tilt = true;
			} // if
			if (aValue.endsWith("01")) {
				this.Pan = true;
				this.Tilt = true;
			} // if
			if (aValue.endsWith("02")) {
				this.Zoom = true;
			} // if
			if (aValue.endsWith("07")) {
				this.Pan = true;
				this.Tilt = true;
				this.Zoom = true;
			} // if
			if (aValue.endsWith("1d")) {
				this.Pan = true;
				this.Tilt = true;
				this.Zoom = true;
			} // if
		} // private
		
	} // public camFunc

	/**
	 * Stores pan and tilt position, range ends and home values parsed from the camera's key:value
	 * replies.
	 */
	public class markerBase {

		private Integer PanDeg = null;
		private Integer TiltDeg = null;
		
		private Integer PanRM = null;
		private Integer PanRP = null;
		private Integer PanHome = null;
		
		private Integer TiltRM = null;
		private Integer TiltRP = null;
		private Integer TiltHome = null;

		public markerBase() {
			
		} // public

		/**
		 * Every line is offered to pan; a missing PANRM, PANRP or PANHOME value makes this throw
		 * after all lines are read.
		 */
		public void setPan(final String aValue) throws Exception {
			String[] list = aValue.split("\r\n");
			for (int count = 0;count < list.length;count++) {
				this.pan(list[count]);
			}
			// These checks run after parsing, so a value already set by an earlier call also
			// satisfies them.
			if (this.PanRM == null)
				throw new Exception("null PanRM"); 
			if (this.PanRP == null)
				throw new Exception("null PanRP"); 
			if (this.PanHome == null)
				throw new Exception("null PanHome"); 
		} // public
		
		public void setTilt(final String aValue) throws Exception {
			String[] list = aValue.split("\r\n");
			for (int count = 0;count < list.length;count++) {
				this.tilt(list[count]);
			}
			if (this.TiltRM == null)
				throw new Exception("null TiltRM"); 
			if (this.TiltRP == null)
				throw new Exception("null TiltRP"); 
			if (this.TiltHome == null)
				throw new Exception("null TiltHome"); 
		} // public
		
		/**
		 * <pre>
		 * マーカー情報Panの処理
		 * </pre>
		 * @param aValue
		 */
		private void pan(final String aValue) {
			// Keys are matched case-insensitively at the start of the line, and the text between
			// the first and second colon must be a plain integer or Integer.valueOf throws.
			if(aValue.toUpperCase().indexOf("PANRM:") == 0) {
				String[] info = aValue.split(":");
				PanRM = Integer.valueOf(info[1]);
			} // if

			if(aValue.toUpperCase().indexOf("PANHOME:") == 0) {
				String[] info = aValue.split(":");
				PanHome = Integer.valueOf(info[1]);
			} // if
			
			if(aValue.toUpperCase().indexOf("PANRP:") == 0) {
				String[] info = aValue.split(":");
				PanRP = Integer.valueOf(info[1]);
			} // if

			// DEG has no axis prefix; it is stored as the pan angle because this method only sees
			// the pan reply.
			if(aValue.toUpperCase().indexOf("DEG:") == 0) {
				String[] info = aValue.split(":");
				PanDeg = Integer.valueOf(info[1]);
			} // if
		} // private

		/**
		 * <pre>
		 * マーカー情報Tiltの処理
		 * </pre>
		 * @param aValue
		 */
		private void tilt(final String aValue) {
			if(aValue.toUpperCase().indexOf("TILTRM:") == 0) {
				String[] info = aValue.split(":");
				TiltRM = Integer.valueOf(info[1]);
			} // if

			if(aValue.toUpperCase().indexOf("TILTHOME:") == 0) {
				String[] info = aValue.split(":");
				TiltHome = Integer.valueOf(info[1]);
			} // if
			
			if(aValue.toUpperCase().indexOf("TILTRP:") == 0) {
				String[] info = aValue.split(":");
				TiltRP = Integer.valueOf(info[1]);
			} // if

			if(aValue.toUpperCase().indexOf("SETUPTYPE:") == 0) {
			} // if
			
			// The same DEG key in the tilt reply sets the tilt angle.
			if(aValue.toUpperCase().indexOf("DEG:") == 0) {
				String[] info = aValue.split(":");
				TiltDeg = Integer.valueOf(info[1]);
			} // if
		} // private
		
	} // public markerBase

	/**
	 * <pre>
	 * カメラ動画処理用のスレッド<br>
	 * カメラのＨＴＴＰ接続をすべて担当する<br> 
	 * maxデータサイズの正確な値はでないため、<br>
	 * １回で全データの読み込みができない<br> 
	 * バッファリングとして数回はbyte配列か数で取得する。<br>
	 * </pre>
	 *
	 */
	public class movie extends Thread {

		/**
		 * While set, run counts loop passes in buffering_count; when cleared, the count is set
		 * back to zero on each pass.
		 */
		public boolean fps_count_up = true;
		
		private HttpClient connection = null;
		private HttpGet httpGet = null;
		private HttpEntity entity = null;
		private InputStream stream = null;
		private DataInputStream buffer_stream = null;
		/**
		 * True when the stream was stopped deliberately; it blocks the reconnect path in run.
		 */
		private volatile boolean about_flg = false;

		private String path = null;
		//
		private volatile boolean loop = false;
		//描画FPS判定用
		private int buffering_count = 0;
		// 躯体処理段階
		// 1:接続
		// 2:Content-length取得前
		// 3:Content-length取得後(データ取得後)
		// 4:次Content-length取得後
		// 5:ループ処理
		private int conection_step = 1;

		/**
		 * Digit count of the first frame's content-length, fixed after step 3; later header shifts
		 * are measured against it.
		 */
		private int size_length = 0;
		/**
		 * Set by every cl_size call as the scanned length minus size_length; a negative value
		 * means the header is shorter than the learned layout, and a positive value means it is
		 * longer.
		 */
		private int diff_size_length = 0;
		
		/**
		 * loop starts true so run proceeds; connectionClose or movieClose clears it.
		 */
		public movie(String aPath) {
			this.path = aPath;
			this.setName("camera#movie(thread)");
			this.loop = true;
		} // public

		/**
		 * Clears the connection objects and counters and sets loop to false; run does not reset
		 * these fields by itself.
		 */
		public void init() {
			this.connection = null;
			this.httpGet = null;
			this.entity = null;
			this.stream = null;
			this.buffer_stream = null;
			this.path = null;
			this.loop = false;
			this.buffering_count = 0;
  	} // public

		/**
		 * <pre>
		 * 接続処理
		 * </pre>
		 * @return
		 * @throws Exception
		 */
	  public int conection() throws Exception {
		  try {
	  		// The outer class's url and connection setup are used, so this runs against the
	  		// current camera address.
	  		httpGet = new HttpGet(camera03.super.url() + this.path);
	  		connection = camera03.super.getConectionHeader(httpGet,MOVIE_EVENT);
			  HttpResponse httpResponse = connection.execute(httpGet); 
			  int responseCode = httpResponse.getStatusLine().getStatusCode();
				if (responseCode == HttpStatus.SC_OK) {
					this.entity = httpResponse.getEntity();
					this.stream = entity.getContent();
					this.buffer_stream = new DataInputStream(stream);
					// onOk is skipped if the movie was closed while the request was being made.
					if (this.loop) {
						onMovieListener.onOk();
					} // if
				} else {
					onMovieListener.onError(responseCode);
				} // if - else
				return responseCode;
		  } catch (Exception e) {
			  throw e;
		  } // try - catch
	  } // public

	  /**
	   * skipBytes may skip fewer bytes than asked, so the loop repeats until the full count is
	   * skipped or loop is cleared.
	   */
	  private void skip(int aLength) throws Exception {
	  	int res = 0;
	  	do {
	  		res = this.buffer_stream.skipBytes(aLength);
	  		aLength -= res;
	  	} while (aLength != 0 && this.loop);
	  } // private

	  /**
			* <pre>
			* 接続処理とデータ取得ループ
			* ループ中に読み込みエラーになった場合は、
			* 自動的に再接続する
			* </pre>
			*/
		@Override
		public void run() {
			// 200 bytes is assumed to be enough to hold a part header and the start of its frame
			// data.
			int retry_count = 0;
			int sampling_size = 200;
			// 600 is only a starting value that differs from SC_OK; if conection throws, it stays
			// and every later step is skipped.
			int status = 600;
			int contentlength_podition = -1;
			int data_podition = -1;
			//	1:接続
			this.conection_step = 1;
	  	try {
	  		status = this.conection();
		  } catch (Exception e) {
		  } // try - catch
      
		  //先頭の200バイトを読み取る
		  //	2:Content-length取得前
		  this.conection_step = 2;
      byte[] buffer = new byte[sampling_size];
      if (status == HttpStatus.SC_OK && this.loop) {
	      try {
	      	// Both positions are relative to this first 200-byte buffer.
	      	this.buffer_stream.readFully(buffer);
	      	contentlength_podition = cl_podition(buffer);
	      	data_podition = dt_index(contentlength_podition,buffer);
	      } catch (Exception e) {
	      } // try_catch
        // Either position missing, including an exception thrown while searching, marks the stream
        // as unusable.
        if (contentlength_podition == -1) {
        	status = 902;
        } // if
        if (data_podition == -1) {
        	status = 902;
        } // if
	    } // if
      //	3:Content-length取得後
	    this.conection_step = 3;
      if (status == HttpStatus.SC_OK && this.loop) {
      	// Example: content_length 5000 and data_podition 80 leave 120 frame bytes in the buffer,
      	// so diff_size is 4880.
      	int content_length =
      		cl_size(contentlength_podition,buffer);
      	//content_lengthからデータ経度内までの差分の取得
      	int diff_size = content_length - (sampling_size - data_podition);
      	// A negative result means an overflowed length or a frame shorter than the bytes already
      	// read; both stop the stream.
      	if (content_length < 0 || diff_size < 0) {
      		status = 902;
      	} else {
      		byte[] diff_data = new byte[diff_size];
      		try {
      			// 次の分を取得
      			this.buffer_stream.readFully(diff_data);
      		} catch (Exception e) {
      			//読み取りエラーはステータスに保持
      			status = 903;
      		} // try - catch

      		//成果物
      		byte[] data = new byte[content_length];
      		// The frame is assembled from the buffered tail starting at data_podition, followed by
      		// the extra bytes read from the stream.
      		System.arraycopy(buffer,data_podition,data,0,buffer.length - data_podition);
      		System.arraycopy(diff_data,0,data,buffer.length - data_podition,diff_data.length);
      		
      		// The data is cloned before publishing so the local array is not shared.
      		movie_data.data = data.clone();
      		movie_data.content_length = content_length;
      		// Example: 5000 has four digits, so size_length becomes 4.
      		this.size_length = String.valueOf(content_length).length();
      	} // if - else
      } // if

	    //次の配列データ問い合わせ整理
      //	4:次Content-length取得後
	    this.conection_step = 4;
      // The stream now sits just after the first frame; this step measures the gap to the next
      // part's header and reads the second frame.
      if (status == HttpStatus.SC_OK && this.loop) {
        int index = 0;
        int endIndex = 0;
        
        buffer = new byte[sampling_size];
	      try {
	        this.buffer_stream.readFully(buffer);
	        // index ends at the first pair of bytes with value 45, which is taken as the start of
	        // the next part.
	        for (int count = 0;count < buffer.length;count++) {
	        	byte value01 = buffer[count];
	        	byte value02 = buffer[count + 1];
	        	if (value01 == 45 && value02 == 45) {
	        		break;
	        	} // if
	        	index++;
	        } // for
	      } catch (Exception e) {
	      	status = 904;
	      } // try - catch
	    	endIndex += index;
	      //次のデータセットを行う
      	contentlength_podition += endIndex;
        // The header offsets learned from the first part are shifted by that gap, which assumes
        // the next header has the same layout.
        data_podition += endIndex;
      	int content_length =
      		cl_size(contentlength_podition,buffer);
          try {
        		//content_lengthからデータ経度内までの差分の取得
        		int diff_size = content_length - (sampling_size - data_podition);
        		// The second frame is read only to keep the stream aligned, and is discarded.
        		byte[] diff_data = new byte[diff_size];
        		// 次の分を取得
        		this.buffer_stream.readFully(diff_data);
        		//捨てる前提(次のデータで上書きされるデータのため)
  	      		byte[] data = new byte[content_length];
  	      		System.arraycopy(buffer,data_podition,data,0,buffer.length - data_podition);
  	      		System.arraycopy(diff_data,0,data,buffer.length - data_podition,diff_data.length);
            } catch (Exception e) {
            	status = 905;
            } // try - catch
      	} // if
	    //回転準備（初回に実行したbufferを破棄）
      int content_length = 0;
      //	5:ループ処理
      this.conection_step = 5;
      // Any failure from steps 1 to 4 is reported once with -1 and the read loop is not entered.
      if (status != HttpStatus.SC_OK) {
      	camera03.this.onMovieListener.onError(-1);
      } // if
      if (status == HttpStatus.SC_OK && this.loop) {
        // From here each part is read as exactly data_podition header bytes, then the frame, using
        // the offsets learned above.
        byte[] headdata = new byte[data_podition];
     		byte[] data_value = null;
     		ByteArrayOutputStream out = new ByteArrayOutputStream();
      	// Tracks the largest frame seen; data_value is reallocated only when a frame is larger.
      	int max_length = 0;
      	while (this.loop) {
      		try {
      			this.buffer_stream.readFully(headdata,0,data_podition);

      			//STEP00:現在値情報で再取得
      			content_length =
      				cl_size(contentlength_podition,headdata);
      			// Example: frames of 4000 then 6000 bytes grow data_value once, to 6000; a later
      			// 5000-byte frame reuses it.
      			if (max_length < content_length) {
      				max_length = content_length;
      				data_value = new byte[max_length];
      			} // if

      			int diff = 0;
      			// Example with size_length 4: a 980-byte frame has three digits, so diff is 1; the
      			// last header byte already belongs to the frame, it is copied first, and 979 more
      			// bytes are read. A 12000-byte frame gives +1, so one extra header byte is skipped
      			// before the full frame is read.
      			if (diff_size_length != 0) {
      				if (diff_size_length < 0) {
      					diff = diff_size_length * -1;
      					out.write(headdata,headdata.length - diff,diff);
      				} else {
      					this.skip(diff_size_length);
      				} // if - else
      			} // if
      			// Together with any bytes carried from headdata, this makes exactly content_length
      			// bytes in out.
      			this.buffer_stream.readFully(data_value,0,content_length - diff);

      			//STEP00:書き出し処理
      			out.write(data_value,0,content_length - diff);
      			
      			// Each frame replaces the shared movie_data contents, and out is reset so the next
      			// frame starts empty.
      			movie_data.data = out.toByteArray();
      			movie_data.content_length = content_length;

      			out.reset();
      		} catch (Exception error) {
      			// An aborted request shows up as this exception text; it is treated as a
      			// deliberate stop, so no retry follows.
      			if (error.toString().indexOf("Request already aborted") != -1) {
      				about_flg = true;
      			} // if
            if (!this.about_flg) {
            	this.connectionClose(false);

            	// retry_count is never reset after a successful frame, so the fifth failure over
            	// the thread's life ends it with -3.
            	if (retry_count++ > 3) {
            		camera03.this.onMovieListener.onError(-3);
            		this.loop = false;
            	} else {
            		camera03.this.onMovieListener.onErrorRetry();
            		try {
            			Thread.sleep(1000L);
            		} catch (Exception e) {
            		} // try - catch
            		try {
            			// The old client is shut down before reconnecting; the loop then resumes
            			// with the offsets learned earlier.
            			this.connection.getConnectionManager().shutdown();
            		} catch (Exception e) {
            		} // try - catch
            		// connectionClose(false) cleared loop; it is set again unless the movie was
            		// closed meanwhile.
            		this.loop = !this.about_flg;
            		// A failed reconnect is ignored here; the next read fails and uses up another
            		// retry.
            		try {
            			this.conection();
            		} catch (Exception e) {
            		} // try - catch
            	} // if - else
            } else {
            	this.loop = false;
            } // if - else
      		} // try - catch
      		//描画FPS判定用のカウント
      		if (this.fps_count_up) {
      			// buffering_count is left for callers to read when they judge the drawing rate.
      			this.buffering_count++;
      		} else {
      			this.buffering_count = 0;
      		} // if - else
      	} // while(loop)
      } // if

      // Each close runs in its own try so that a failure in one does not skip the rest; a null
      // field simply throws and is ignored.
      try {
      	this.stream.close();
      } catch (Exception e) {
      } // try - catch
      try {
      	this.buffer_stream.close();
      } catch (Exception e) {
      } // try - catch
      try {
      	this.entity.consumeContent();
      } catch (Exception e) {
      } // try - catch
      try {
        this.connection.getConnectionManager().shutdown();
      } catch (Exception e) {
      } // try - catch

      // Marks the end as deliberate before onFinish is called.
      this.connectionClose(true);
      //終了処理
		onMovieListener.onFinish();
	} // public

	/**
	 * <pre>
	 * httpGetを解放する
	 * </pre>
	 */
	public void connectionClose(final boolean aFlg) {
		// Only while connecting (step 1) is the request aborted directly; in later steps stopping
		// relies on loop being cleared and on the blocking read ending.
		this.about_flg = aFlg;
		this.loop = false;
		switch (this.conection_step) {
		case 1:
			//接続中の場合は直接中断をかける
			try {
				this.httpGet.abort();
			} catch (Exception etc) {
				// 無視
			} // try - catch
			break;
		} //
	} // public

	  /**
	   * Returns the index of the first digit after a case-insensitive content-length: header, or
	   * -1 when no header is found.
	   */
	  public int cl_podition(final byte[] aBuffer) throws Exception {
		  String cl = "content-length:";
		  int podition = -1;
		  byte[] scl = cl.getBytes();
		  byte[] bcl = cl.toUpperCase().getBytes();
		  
		  for (int count = 0;count < aBuffer.length;count++) {
			  byte value = aBuffer[count];
		  	for (int count2 = 0;count2 < cl.length();count2++) {
		  		// Each byte is compared against the lowercase and the uppercase form of the same
		  		// character, so mixed case also matches.
		  		if (!(scl[count2] == value || bcl[count2] == value)) {
		  			break;
		  		} // if

		  		value = aBuffer[count + (count2 + 1)];
		  		if ((count2 + 1) >= cl.length()) {
		  			// Points just past the colon. Example: a header starting at offset 30 gives
		  			// podition 45.
		  			podition = count + ((count2 + 1));
		  			break;
		  		} // if
		  	} // for
		  	if (podition != -1) {
		  		break;
		  	} // if
		  } // for
		  // ポジションに空白があったらホジションを後ずらし
		  int diff_count = 0;
		  // Moves past spaces to the first digit; in the example, a space at 45 and a digit at 46
		  // give 46.
		  for (int count = podition;count < aBuffer.length;count++) {
			  byte value = aBuffer[count];
			  if (value >= 48 && value <= 57) {
				  podition += diff_count;
				  break;
			  } // if
			  diff_count++;
		  } // for
		  return podition;
	  } // public

	  /**
	   * Parses a decimal number starting at aIndex and stops at the first non-digit after at least
	   * one digit; it returns 0 if no digit is found, or if loop is cleared first.
	   */
	  public int cl_size(final int aIndex,final byte[] aBuffer) {
		  int content_length = 0;
		  boolean get = false;
		  // 配置取得＋size（空きを含める）
		  int length = 0;
		  for (int count = aIndex;count < aBuffer.length && this.loop;count++) {
			  byte data = aBuffer[count];
			  if (data >= 48 && data <= 57) {
				  // Returns -1 before multiplying if the next digit could push the value past
				  // Integer.MAX_VALUE.
				  if (content_length > (Integer.MAX_VALUE - 9) / 10) {
					  content_length = -1;
					  break;
				  } // if
				  content_length *= 10;
				  switch (data) {
				  case 48: // 0
					  break;
				  case 49: // 1
					  content_length += 1;
					  break;
				  case 50: // 2
					  content_length += 2;
					  break;
				  case 51: // 3
					  content_length += 3;
					  break;
				  case 52: // 4
					  content_length += 4;
					  break;
				  case 53: // 5
					  content_length += 5;
					  break;
				  case 54: // 6
					  content_length += 6;
					  break;
				  case 55: // 7
					  content_length += 7;
					  break;
				  case 56: // 8
					  content_length += 8;
					  break;
				  case 57: // 9
					  content_length += 9;
					  break;
				  } // switch
				  get = true;
			  } else {
				  if (get)
					  break;
			  } // if - else

			  length += 1;
		  } // for
		  // ベースのサイズ単位差分設定(３桁、４桁　など)
		  this.diff_size_length = length - size_length;
		  // length counts the bytes scanned up to the digits' end, so the difference stored above
		  // is the header shift in bytes.
		  return content_length;
	  } // public

	  /**
	   * Returns the index where the two-byte sequence below first appears at or after aIndex, or
	   * -1; the frame data copied by run begins at that index.
	   */
	  public int dt_index(final int aIndex,final byte[] aBuffer) {
		  int position = -1;
		  // データー位置の取得
		  for (int count = aIndex;count < aBuffer.length;count++) {
			  byte value01 = aBuffer[count];
			  byte value02 = aBuffer[count + 1];
			  // Bytes are signed in Java, so these two values are compared as signed bytes.
			  if (value01 == -1 && value02 == -40) {
				  position = count;
				  break;
			  } // if
		  } // for
		  return position;
	  } // public

	} // class movie
	
} // public
