/*
 * Drives one kind of network camera over HTTP: it builds the camera's query paths, sends move,
 * zoom and home commands through the base class's get, asks which functions the camera reports,
 * and reads pan and tilt position replies into the shared marker. Live video runs on a separate
 * movie thread that opens a stream of parts separated by a boundary line, reads each part's length
 * header to cut out one frame, and publishes it to movie_data while reporting status through
 * onMovieListener. movieSetup creates that thread, and movieClose and isMovieLive act on it
 * afterwards. movieClose and stopMarkerPoints abort requests that other code is running.
 */
package jp.solrirel.pwcamdemo.function.camera;

import android.content.res.Resources;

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
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class camera01 extends camera {

	/**
	 * The current stream thread. Each movieSetup replaces it, and movieClose and isMovieLive read
	 * it, treating null as no stream.
	 */
	private movie       movie_thread  = null;
	/**
	 * Created on the first getMarkerPoints call and kept afterwards, so values parsed on an
	 * earlier call stay here until a later reply overwrites them.
	 */
	private markerBase    marker_info = null;
	/**
	 * Holds the request getMarkerPoints is running so stopMarkerPoints can abort it; an exception
	 * from the request there sets marker status 2.
	 */
	private HttpGet positionHttpGet   = null;
	
	/**
	 * Every instance sets its camera type to App.TYPE01 after the base constructor runs.
	 */
	public camera01() {
		super();
		super.setCamera_type(App.TYPE01);
	}
	
	public camera01(camera01 aObject) {
		super(aObject);
		super.setCamera_type(App.TYPE01);
	}

	/*******************************************************************
	 * thumbnail直url取得
	 *******************************************************************/
	private final static String[] thumbnail_density = {
		"/SnapshotJPEG?&Quality=Motion&Resolution=192x144",
		"/SnapshotJPEG?&Quality=Standard&Resolution=192x144",
		"/SnapshotJPEG?&Quality=Clarity&Resolution=192x144",
		"/SnapshotJPEG?&Quality=Motion&Resolution=320x240",
		"/SnapshotJPEG?&Quality=Standard&Resolution=320x240",
		"/SnapshotJPEG?&Quality=Clarity&Resolution=320x240",
		"/SnapshotJPEG?&Quality=Motion&Resolution=640x480",
		"/SnapshotJPEG?&Quality=Standard&Resolution=640x480",
		"/SnapshotJPEG?&Quality=Clarity&Resolution=640x480",
	};
	/**
	 * Picks one of nine snapshot paths, ordered by resolution and then by quality, at the index
	 * getDensityIndex returns for the app-wide thumbnail setting; an index outside 0 to 8 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final String thumbnail_path(){
		return thumbnail_density[getDensityIndex(App.shared().thumbnail_density_type)];
	}
	
	/*******************************************************************
	 * moveページurl取得
	 *******************************************************************/
	private final static String move_path() {
		// move replaces both placeholders with coordinates on the 320x240 grid named in the query.
		return "/nphControlCamera?Width=320&Height=240&Direction=Direct&NewPosition.x=!-XPOINT-!&NewPosition.y=!-YPOINT-!";
	}
	
	/*******************************************************************
	 * Homeページurl取得
	 *******************************************************************/
	public final static String home_path() {
		return "/nphControlCamera?Direction=HomePosition";
	}
	
	/*******************************************************************
	 * ZoomIn直url取得
	 *******************************************************************/
	private final static String zoom_in_path() {
		return "/nphControlCamera?Direction=ZoomTele";
	}
	
	/*******************************************************************
	 * ZoomOut直url取得
	 *******************************************************************/
	private final static String zoom_out_path() {
		return "/nphControlCamera?Direction=ZoomWide";
	}
	
	/*******************************************************************
	 * 座標取得url取得
	 *******************************************************************/
	private final static String[] point_path() {
		// Index 0 is the pan query and index 1 the tilt query; getMarkerPoints relies on that
		// order.
		String[] value = new String[2];
		value[0] = "/Get?Func=Pan&Kind=1";
		value[1] = "/Get?Func=Tilt&Kind=1";
		return value;
	}
	
	/*******************************************************************
	 * Function取得
	 *******************************************************************/
	private final static String func_path() {
		// setInfo parses this reply with camFunc; func_pathsub is requested only when this reply
		// is not OK.
		return "/Get?Func=Model&Kind=1";
	}
	private final static String func_pathsub() {
		return "/Top/image/pad.gif";
	}
	
	/*******************************************************************
	 * movie直url取得
	 *******************************************************************/
	private final static String[] movie_density = {
		"/nphMotionJpeg?&Quality=Motion&Resolution=192x144",
		"/nphMotionJpeg?&Quality=Standard&Resolution=192x144",
		"/nphMotionJpeg?&Quality=Clarity&Resolution=192x144",
		"/nphMotionJpeg?&Quality=Motion&Resolution=320x240",
		"/nphMotionJpeg?&Quality=Standard&Resolution=320x240",
		"/nphMotionJpeg?&Quality=Clarity&Resolution=320x240",
		"/nphMotionJpeg?&Quality=Motion&Resolution=640x480",
		"/nphMotionJpeg?&Quality=Standard&Resolution=640x480",
		"/nphMotionJpeg?&Quality=Clarity&Resolution=640x480",
	};
	/**
	 * A per-instance movie density of -1 means none is set, so the app-wide movie setting is used;
	 * the table keeps the same nine-entry order as the snapshot table.
	 */
	private final String movie_path(){
		int _movie_density = getMovie_density();
		if(_movie_density == -1) _movie_density = App.shared().movie_density_type;
		return movie_density[getDensityIndex(_movie_density)];
	}
	
	@Override
	public camera clone() {
		// clone and camera_clone both return a copy made by the copy constructor.
		return new camera01(this);
	}
	
	@Override
	public Thread thumbnail(Thread aThread, int aType) {
		// The Thread and type go straight to the base class's getThumbnailData; only the path is
		// chosen here.
		return getThumbnailData(thumbnail_path(),aThread,aType);
	}
	
	@Override
	public void move(int aX, int aY, Size aScreenSize, Size aImageSize) throws Exception{
		// Adds half the size difference between image and screen, turning a screen tap into a
		// position on an image centred on the screen.
		double diff_x = aX + ( (aImageSize.getWidth()  - aScreenSize.getWidth())  / 2 );
		double diff_y = aY + ( (aImageSize.getHeight() - aScreenSize.getHeight()) / 2 );
		
		// Converts a tap to the 320x240 grid the move URL declares. With aX 100, screen width 320
		// and image width 640: diff_x = 100 + 160 = 260, x = 320 * 260 / 640 = 130.0, sent as
		// "130.0".
		double x = 320 * diff_x / aImageSize.getWidth();
		double y = 240 * diff_y / aImageSize.getHeight();
		
		// replaceAll reads the placeholder as a regex, which matches it literally because it has
		// no special characters, and Double.toString output has no $ or backslash to disturb the
		// replacement.
		String path = move_path().replaceAll("!-XPOINT-!", Double.toString(x));
		path = path.replaceAll("!-YPOINT-!", Double.toString(y));
		super.get(path);
	}

	@Override
	public void zoom(int aType) throws Exception{
		String path =null;
		switch(aType) {
		case App.ZOOMOUT : path = zoom_out_path(); break;
		case App.ZOOMIN  : path = zoom_in_path();  break;
		}
		super.get(path);
	}
	
	@Override
	public void home() throws Exception{
		super.get(home_path());
	}
	
	@Override
	public void movieSetup() throws Exception{
		try { 
			// The thread is started at once and connects inside run, so connection failures reach
			// onMovieListener rather than this method.
			movie_thread = new movie(movie_path());
			movie_thread.start();
		} catch(Exception e) {
			throw e;
		}
	}

	@Override
	public void movieClose() {
		// Only a running thread is signalled: clearing loop ends the read loop, and
		// connectionClose(true) marks the stop as an abort so run's error handler does not
		// reconnect.
		if(movie_thread != null) {
			if(movie_thread.isAlive()) {
				movie_thread.loop = false;
				movie_thread.connectionClose(true);
			}
		}
	}
	
	@Override
	public boolean isMovieLive() {
		return (movie_thread != null) ? movie_thread.isAlive() : false ;
	}

	
	@Override
	public boolean setInfo() throws Exception {
		// Returns true when either query answers OK and false when both fail; an exception from
		// either query propagates to the caller.
		boolean flg = false;
		respons_data data = null;
		
		data = getData(func_path(), null);
		if(data.isOK()) {
			camFunc func = new camFunc( new String(data.getObject()) );
			
			// Move is enabled when the reported code sets pan or tilt, and point status copies
			// move status.
			setMove_status( (func.isMove()) ? 1 : 0 );
			setZoom_status( (func.isZoom()) ? 1 : 0 );
			setPoint_status(getMove_status());
			data = null;
			flg  = true;
		}
		
		if(flg != true) {
			// When the Model query is not OK, an OK reply here sets a fixed status: move 1, zoom
			// 0, point 0.
			data = getData(func_pathsub(), null);
			if(data.isOK()) {
				setMove_status(1);
				setZoom_status(0);
				setPoint_status(0);
				data = null;
				flg  = true;
			}
		}

		return flg;
	}
	
	@Override
	public void stopMarkerPoints() {
		if(positionHttpGet != null) positionHttpGet.abort();
		// Clearing the field makes a second call do nothing.
		positionHttpGet = null;
	}
	
	@Override
	public void getMarkerPoints(Size aSize) {
		//マーカーを作成する為の情報を保持させる所
		marker_points marker = marker_points.getInstance();
			  // The shared marker is reset before any request, so a failed call leaves it reset
			  // with only sts set.
			  marker . reset();
			  
		if(marker_info == null) 
			marker_info = new markerBase();
		
		String _pan = null;
		String _tilt = null;
		
		
		boolean set_flg = false;
		
		String[] path = point_path();
			 _pan     = path[0];
			 _tilt    = path[1];
			 
		// The request is built with the full URL, stored so stopMarkerPoints can abort it, and
		// passed to getData with the relative path.
		positionHttpGet = new HttpGet(url()+_pan);
		try {
			set_flg = true;
			// setPan throws when PanRM, PanRP or PanHome is still null after parsing, or when a
			// value is not a number, which lands in the catch below as sts 2.
			respons_data data = getData(_pan, positionHttpGet);
			if(data.isOK()) {
				_pan = new String( data.getObject() );
				marker_info.setPan(_pan);
			} else {
				set_flg = false;
				marker.sts = 1;
			}
		}catch(Exception e) {
			set_flg = false;
			marker.sts = 2;
		}

		
		// The tilt query is skipped when the pan step threw (sts 2) or had a non-OK reply (sts 1).
		if(set_flg) {
			positionHttpGet = new HttpGet(url()+_tilt); 
			try {
				respons_data data = getData(_tilt, positionHttpGet);
				
				if(data.isOK()) {
					_tilt = new String( data.getObject() );
					marker_info.setTilt(_tilt);
					set_flg = true;
				} else {
					//error
					set_flg = false;
					marker.sts = 1;
				}
				
			}catch(Exception e) {
				marker.sts = 2;
				set_flg = false;
			}
		}
		// With both replies parsed, each axis spans |RM| + |RP| units and a position p maps to |
		// |RP| - p | of them, scaled to the view. With PanRM -100, PanRP 100, PanDeg 50 and width
		// 200: max_pan 200, _panDeg |100 - 50| = 50, marker X = 200 * 50 / 200 = 50.
		if(set_flg) {
			int max_pan  = 0;
			int max_tilt = 0;
			max_pan  = Math.abs(marker_info.PanRM.intValue()  ) + Math.abs(marker_info.PanRP.intValue());
			max_tilt = Math.abs(marker_info.TiltRM.intValue() ) + Math.abs(marker_info.TiltRP.intValue());

			// Integer division truncates toward zero, so PanDeg 150 gives x 1 and -150 gives -1.
			marker.x = marker_info.PanDeg.intValue() / 100 ;
			int _panDeg  = Math.abs(Math.abs(marker_info.PanRP.intValue()) + marker_info.PanDeg.intValue()  * -1);
			marker.setMarker_X((aSize.getWidth() * _panDeg) / max_pan);

			marker.y = marker_info.TiltDeg.intValue() / 100 ;
			int _tiltDeg = Math.abs(Math.abs(marker_info.TiltRP.intValue()) + marker_info.TiltDeg.intValue() * -1);
			marker.setMarker_Y((aSize.getHeight() * _tiltDeg) / max_tilt);

			// The home line uses the same mapping applied to PanHome and TiltHome, and is set only
			// when the marker has no line yet.
			if(marker.isSetLine() == false) {
				Point point_line = new Point();
					_panDeg  = Math.abs(Math.abs(marker_info.PanRP.intValue()) + marker_info.PanHome.intValue()  * -1);
					point_line.setX((aSize.getWidth() * _panDeg) / max_pan);
					_tiltDeg = Math.abs(Math.abs(marker_info.TiltRP.intValue()) + marker_info.TiltHome.intValue() * -1);
					point_line.setY((aSize.getHeight() * _tiltDeg) / max_tilt);
					marker.setLine(point_line);
			}
		}

	}
	
	@Override
	public camera camera_clone() {
		return new camera01(this);
	}

	@Override
	public int max_fps() {
		return 8;
	}

	@Override
	public density[] densitys(Resources aRes){
		// The resource array needs at least three entries, read as the motion, standard and
		// clarity labels; the nine entries follow the order of the path tables, paired with
		// DENSITY0 to DENSITY8.
		String[] density_name = aRes.getStringArray(R.array.camera_density);
		String motion   = density_name[0];
		String standard = density_name[1];
		String clarity  = density_name[2];
		density[] list = {
			new density("192 x 144", motion  , DENSITY0, false ), 
			new density("192 x 144", standard, DENSITY1, false ),
			new density("192 x 144", clarity , DENSITY2, false ), 
			new density("320 x 240", motion  , DENSITY3, false ), 
			new density("320 x 240", standard, DENSITY4, false ), 
			new density("320 x 240", clarity , DENSITY5, false ),
			new density("640 x 480", motion  , DENSITY6, false ), 
			new density("640 x 480", standard, DENSITY7, false ),
			new density("640 x 480", clarity , DENSITY8, false ),
		};
		return list;
	}
	
	/**
	 * Fields stay null until a reply line sets them; setPan and setTilt each parse one reply line
	 * by line, split on CRLF.
	 */
	public class markerBase {
		private Integer PanDeg   = null;
		private Integer TiltDeg  = null;
		private Integer PanRM    = null;
		private Integer PanRP    = null;
		private Integer PanHome  = null;
		private Integer TiltRM   = null;
		private Integer TiltRP   = null;
		private Integer TiltHome = null;
		
	
		public void setPan(String aValue) throws Exception{
			String[] list = aValue.split("\r\n");
			for(int i = 0; i<list.length;i++) 
				pan(list[i]);
			
			if(PanRM == null)   throw new Exception("null PanRM");
			if(PanRP == null)   throw new Exception("null PanRP");
			if(PanHome == null) throw new Exception("null PanHome");
		}
		
		public void setTilt(String aValue) throws Exception{
			String[] list = aValue.split("\r\n");
			for(int i = 0; i<list.length; i++) 
				tilt(list[i]);
			
			if(TiltRM == null)   throw new Exception("null TiltRM");
			if(TiltRP == null)   throw new Exception("null TiltRP");
			if(TiltHome == null) throw new Exception("null TiltHome");
		}
		
		/**
		 * A line matches when its upper-cased form starts with the key, so keys are
		 * case-insensitive. The value is the text between the first and second colon, and
		 * Integer.valueOf throws NumberFormatException on non-numeric text. DEG: goes to PanDeg
		 * here and to TiltDeg in tilt, because each reply is parsed on its own.
		 */
		private void pan(String aValue) {
			if(aValue.toUpperCase().indexOf("PANRM:") == 0)   
				PanRM = Integer.valueOf( aValue.split(":")[1] );

			if(aValue.toUpperCase().indexOf("PANHOME:") == 0) 
				PanHome = Integer.valueOf( aValue.split(":")[1] );
			if(aValue.toUpperCase().indexOf("PANRP:") == 0) 
				PanRP = Integer.valueOf( aValue.split(":")[1] );
			if(aValue.toUpperCase().indexOf("DEG:")  == 0)
				PanDeg = Integer.valueOf( aValue.split(":")[1] );
		}
		
		private void tilt(String aValue) {
			if(aValue.toUpperCase().indexOf("TILTRM:")  == 0) 
				TiltRM = Integer.valueOf( aValue.split(":")[1] );

			if(aValue.toUpperCase().indexOf("TILTHOME:") == 0)
				TiltHome = Integer.valueOf( aValue.split(":")[1] );

			if(aValue.toUpperCase().indexOf("TILTRP:") == 0)
				TiltRP = Integer.valueOf( aValue.split(":")[1] );

			if(aValue.toUpperCase().indexOf("SETUPTYPE:") == 0){
			}
			
			
			if(aValue.toUpperCase().indexOf("DEG:") == 0)
				TiltDeg = Integer.valueOf( aValue.split(":")[1] );
		}
		
	}
	
	/**
	 * Parses the Model reply, stopping at the first line that starts with FUNCTION: in any case
	 * and ignoring the lines after it.
	 */
	public class camFunc {
		private boolean Pan  = false;
		private boolean Tilt = false;
		private boolean Zoom = false;
		
		public camFunc(String aValue) {
			String[] list = aValue.split("\r\n");
			for(int i=0;i<list.length;i++) {
				boolean flg = setFunc(list[i]);
				if(flg == true) break;
			}
		}
		public boolean isMove() {
			return (Pan || Tilt);
		}
		public boolean isZoom() {
			return Zoom;
		}
		
		public boolean setFunc(String aValue) {
			boolean flg = false;
			if(aValue.toUpperCase().indexOf("FUNCTION:")  == 0) {
				// Only the first two characters after the colon are kept; fewer than two makes
				// substring throw, and that exception leaves setInfo.
				setFunction( aValue.split(":")[1].substring(0,2) );
				flg = true;
			}
			return flg;
		}
		
		/**
		 * The value has two characters, so each endsWith acts as an equality test. Matching is
		 * case-sensitive because the value is taken as received, not upper-cased. Flags only ever
		 * turn true, and a code that matches none leaves all three false.
		 */
		private void setFunction(String aValue) {
			if(aValue.endsWith("00")) {
			}
			if(aValue.endsWith("19")) {
				Pan  = true;
				Tilt = true;
			}
			if(aValue.endsWith("04")) {
				Zoom = true;
			}
			if(aValue.endsWith("1f")) {
				Pan  = true;
				Tilt = true;
				Zoom = true;
			}
			if(aValue.endsWith("08")) {
				Tilt  = true; //簡易上下
			}
			if(aValue.endsWith("01")) {
				Pan  = true;
				Tilt = true;
			}
			if(aValue.endsWith("02")) {
				Zoom = true;
			}
			if(aValue.endsWith("07")) {
				Pan  = true;
				Tilt = true;
				Zoom = true;
			}
			if(aValue.endsWith("1d")) {
				Pan  = true;
				Tilt = true;
				Zoom = true;
			}
		}
	}

	
	public class movie extends Thread {
		private HttpClient connection         = null;
		private HttpGet    httpGet            = null;
		private HttpEntity entity             = null;
		private InputStream stream   		  = null;
		private DataInputStream buffer_stream = null;
		

		private String     path               = null;
		/**
		 * loop keeps run going; about_flg marks a deliberate close so errors end the thread
		 * instead of reconnecting. Both are written from other threads, so they are volatile.
		 */
		private volatile boolean loop         = false;
		private volatile boolean about_flg    = false;

		
		/**
		 * 0      1      2      3      4      5      6      7      8      9      10    11 
		 * 0x2D 0x2D 0x6D 0x79 0x62 0x6F 0x75 0x6E 0x64 0x61 0x72 0x79 ...--myboundary.\r\n Length:12
		 */
		private final byte[] BOUNDARY_SEQUENCE = {
				(byte)0x2D, //0
				(byte)0x2D, //1
				(byte)0x6D, //2 m
				(byte)0x79, //3 y
				(byte)0x62, //4 b
				(byte)0x6F, //5 o
				(byte)0x75, //6 u
				(byte)0x6E, //7 n
				(byte)0x64, //8 d
				(byte)0x61, //9 a
				(byte)0x72, //10 r
				(byte)0x79  //11 y
		};
		
		/**
		 * 0      1      2      3      4      5      6      7      8      9      10    11    12    13    14    15 
		 * 0x43 0x6F 0x6E 0x74 0x65 0x6E 0x74 0x2D 0x6C 0x65 0x6E 0x67 0x74 0x68 0x3A 0x20 ..Content-length:\r\n Length:16
		 */
		private final byte[] CONTENT_LENGTH_SEQUENCE = {
				(byte)0x43, //0 C
				(byte)0x6F, //1 o
				(byte)0x6E, //2 n
				(byte)0x74, //3 t
				(byte)0x65, //4 e
				(byte)0x6E, //5 n
				(byte)0x74, //6 t 
				(byte)0x2D, //7 -
				(byte)0x6C, //8 l
				(byte)0x65, //9 e
				(byte)0x6E, //10 n
				(byte)0x67, //11 g
				(byte)0x74, //12 t
				(byte)0x68, //13 h
				(byte)0x3A, //14 :
				(byte)0x20  //15 (space)
		};
		
		/**
		 * 0      1      2      3      4      5      6      7      8      9      10    11    12    13    14    15    16    17    18    19    20    21    22    23
		 * 0x43 0x6F 0x6E 0x74 0x65 0x6E 0x74 0x2D 0x74 0x79 0x70 0x65 0x3A 0x20 0x69 0x6D 0x61 0x67 0x65 0x2F 0x6A 0x70 0x65 0x67 ..Content-type: image/jpeg Length:24
		 */
		private final byte[] CONTENT_TYPE_SEQUENCE = {
				(byte)0x43, //C 0
				(byte)0x6F, //o 1
				(byte)0x6E, //n 2
				(byte)0x74, //t 3 
				(byte)0x65, //e 4
				(byte)0x6E, //n 5
				(byte)0x74, //t 6
				(byte)0x2D, //- 7
				(byte)0x74, //t 8
				(byte)0x79, //y 9 
				(byte)0x70, //p 10
				(byte)0x65, //e 11 
				(byte)0x3A, //: 12 
				(byte)0x20, //  13 
				(byte)0x69, //i 14
				(byte)0x6D, //m 15 
				(byte)0x61, //a 16
				(byte)0x67, //g 17 
				(byte)0x65, //e 18 
				(byte)0x2F, /// 19
				(byte)0x6A, //j 20
				(byte)0x70, //p 21
				(byte)0x65, //e 22
				(byte)0x67  //g 23  
		};
		
		/**
		 * The two-byte line end; skip1Length and skip2Length count it, and run skips it after each
		 * frame.
		 */
		private final byte[] RETURN_SEQUENCE = {
				(byte)0xD, //\r 0
				(byte)0xA  //\n 1
		};
		
		public movie(String aPath) {
			super();
			
			// loop is set true here, and run's while loop ends once it is cleared.
			path        = aPath;
			loop        = true;
			setName("wocam_movie thread");
		}
		/**
		 * Returns the HTTP status. The stream fields are set only for 200, so callers must check
		 * the status before reading.
		 */
		public int conection() throws Exception {
			int sts  = 200;
			try {
				httpGet    = new HttpGet(camera01.super.url()+path);
				connection = getConectionHeader(httpGet,MOVIE_EVENT);
				HttpResponse  response  = connection.execute(httpGet);
				sts = response.getStatusLine().getStatusCode();
				
				if(sts == 200) {
					entity = response.getEntity();
					stream = entity.getContent();
					buffer_stream = new DataInputStream(stream);
				} 
				
			} catch(Exception e) {
				throw e;
			}
			
			return sts;
		}
		
		/**
		 * Bytes skipped before the length digits: 12 boundary bytes + 2 line-end bytes + 16 header
		 * bytes = 30. Each part is therefore expected to begin exactly with the boundary line
		 * followed by that header.
		 */
		private final int skip1Length() {
			return 
				BOUNDARY_SEQUENCE.length + 
				RETURN_SEQUENCE  .length +
				CONTENT_LENGTH_SEQUENCE.length;
		}
		
		/**
		 * 24 + 2 * 3 = 30, used in run as the cap on attempts to find the blank line that ends the
		 * part headers.
		 */
		private final int skip2Length() {
			return 
			CONTENT_TYPE_SEQUENCE.length + 
			RETURN_SEQUENCE      .length * 3;
		}
		
		/**
		 * A non-200 status goes to onError(status) and an exception to onError(-1); both clear
		 * loop, and onOk fires only while loop is still set.
		 */
		private void camera_conection() {
			int sts = 0;
			
			try {
				sts = conection();
				
				if(sts != 200) {
					loop = false;
					onMovieListener.onError(sts);
				}
			} catch(Exception e) {
				loop = false;
				onMovieListener.onError(-1);
			} 
			
			if(loop) 
				onMovieListener.onOk();
				
		}
		
		public void run() {
			about_flg     = false;
			
			int retry   = 0;
			int length      = 0;
			int skip1_Length = skip1Length();
			int skip2_Length = skip2Length();
			byte     []_data = null;
			camera_conection();
			
			// This starting buffer is replaced on the first frame, since max_length starts at 0
			// and any positive length exceeds it.
			_data = new byte[1000];
			int count      = 0;
			int max_length = 0;
			int target     = 0;
			while(loop) {
				try {
					//先頭文字をskip
					skip(skip1_Length);
					//length取得
					byte[] size_data = new byte[15];
					// Exactly 15 bytes are read, so anything after the digits within them is
					// consumed too.
					buffer_stream.readFully(size_data);
					
					count     = 0;
					target    = 0;
					length    = 0;
					
					// target ends at the first non-space byte, or at 15 if all bytes are spaces.
					for(count = 0;count < 15; count++,target++) 
						if(size_data[count] != (byte)0x20) 
							break;
					
					//対象の抽出
					boolean read_flg = true;
					long content_value = 0;
					// Digits accumulate until the first non-digit. For example, two spaces, then
					// 4821, then a line end gives 4821.
					for(count = target;count<15 && read_flg && loop; count++) 
						switch(size_data[count]) {
						case (byte)0x30	: content_value = content_value * 10 + 0; target++; break;
						case (byte)0x31	: content_value = content_value * 10 + 1; target++; break;
						case (byte)0x32	: content_value = content_value * 10 + 2; target++; break;
						case (byte)0x33	: content_value = content_value * 10 + 3; target++; break;
						case (byte)0x34	: content_value = content_value * 10 + 4; target++; break;
						case (byte)0x35	: content_value = content_value * 10 + 5; target++; break;
						case (byte)0x36	: content_value = content_value * 10 + 6; target++; break;
						case (byte)0x37	: content_value = content_value * 10 + 7; target++; break;
						case (byte)0x38	: content_value = content_value * 10 + 8; target++; break;
						case (byte)0x39	: content_value = content_value * 10 + 9; target++; break;
							default       : target++ ; read_flg= false; break;
						}
					
					// Fifteen digits always fit in a long, so nothing wraps while accumulating,
					// and a value above Integer.MAX_VALUE fails the frame instead of being cast.
					if(content_value > Integer.MAX_VALUE)
						throw new Exception("invalid Content-length");
					length = (int)content_value;
					
					size_data = null;
					
					//ヘッダ末尾の空行まで読みとばす
					for(count = 0;count<skip2_Length; count++) {
						// && stops at the first byte that is not the expected one, so each attempt
						// consumes up to four bytes and the next begins after the mismatch. After
						// skip2_Length attempts the frame read goes ahead whether or not the blank
						// line was found.
						if(
						    buffer_stream.readByte()   == (byte)0x0D && 
						    buffer_stream.readByte()   == (byte)0x0A && 
						    buffer_stream.readByte()   == (byte)0x0D && 
						    buffer_stream.readByte()   == (byte)0x0A) break;
					}
					
					//バッファ再設定 容量不足時
					if(max_length < length){
						// Frames of 5000 and then 4000 bytes allocate once and reuse the 5000-byte
						// buffer. If allocation fails, a buffer of the old size is restored and
						// the frame fails into the retry path.
						try {
							_data = new byte[length];
						} catch(OutOfMemoryError oom) {
							_data = new byte[max_length];
							throw new Exception("invalid Content-length");
						}
						max_length = length;
					}
					//データを読み込む
					buffer_stream.readFully(_data,0,length);

					skip(RETURN_SEQUENCE.length);//末尾の改行をskip
					
					//data格納
					movie_data.data           = _data.clone();
					// The published copy has the buffer's full size, which can exceed this frame,
					// so readers need content_length to know where the frame ends.
					movie_data.content_length = length;
					
					// A successful frame restores the full retry budget.
					retry = 0;
				} catch(Exception e) {
					//通信が中断された場合
					if(e.toString().indexOf("Request already aborted") != -1) {
						// This message counts as a deliberate abort, as does about_flg set by
						// connectionClose(true) from movieClose.
						about_flg = true;
					}
					
					if(about_flg != true) {
						connectionClose(false);
						
						// retry values 0 through 3 pass, so four reconnects in a row are tried
						// before onError(-3) ends the loop; a reconnect that fails clears loop
						// itself.
						if(retry <= 3) {
							onMovieListener.onErrorRetry();
							try {
								// One-second pause before reconnecting; an interrupt only cuts it
								// short.
								Thread.sleep(1000L);
							} catch (Exception ee) {}
							
							//通信再開
							camera_conection();
							retry++;
						} else {
							onMovieListener.onError(-3);
							loop  = false;
						}
					} else {
						loop = false;
					}
				}
			}
			// However the loop ended, the connection is closed with the abort flag set and
			// onFinish is called once.
			_data = null;
			connectionClose(true);
			onMovieListener.onFinish();
		}
		
		private void skip(int aValue) throws Exception {
			int value = 0;
			do {
				// skipBytes may skip fewer bytes than asked, so it is repeated until the count is
				// used up or loop is cleared. It skips nothing at the end of the stream, where
				// readByte throws EOFException, so an ended stream is retried.
				value   = buffer_stream.skipBytes(aValue);
				if(value == 0) { buffer_stream.readByte(); value = 1; }
				aValue -= value;
			} while(aValue != 0 && loop);
		}
		
		/**
		 * Each close step has its own try so one failure does not stop the rest. aFlg true marks
		 * the close as deliberate, which run reads to stop instead of retrying. Only buffer_stream
		 * and connection are set to null.
		 */
		private void connectionClose(boolean aFlg) {
			about_flg = aFlg;
			try { buffer_stream.close();
			} catch(Exception e) {}
			
			try { stream.close();
			} catch(Exception e) {}
			
			try { entity.consumeContent();
			} catch(Exception e) {}
			
			try { httpGet.abort();
			} catch(Exception e) {}
			
			try { 
				connection.getConnectionManager().shutdown();
			} catch(Exception e) {}
			
			buffer_stream = null;
			connection    = null;
		}
		
	}

}
