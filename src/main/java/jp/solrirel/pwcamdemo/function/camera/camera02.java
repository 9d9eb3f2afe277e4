/*
 * Controls one network camera model over HTTP. It maps density choices to CGI paths for still
 * thumbnails and a motion-JPEG stream, and it sends pan/tilt, zoom and home commands by filling
 * values into command paths. setInfo probes the camera's features. Requests go through inherited
 * helpers such as get, getData, getThumbnailData, url and getConectionHeader. Live video runs on a
 * movie2 thread that movieSetup starts: it connects, reads one JPEG part at a time and publishes
 * each frame to the shared movie_data fields, until movieClose stops its loop from the calling
 * thread.
 */
package jp.solrirel.pwcamdemo.function.camera;

import android.content.res.Resources;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import jp.solrirel.pwcamdemo.function.App;
import jp.solrirel.pwcamdemo.function.Size;
import jp.solrirel.pwcamdemo.function.density;
import jp.solrirel.pwcamdemo.function.movie_data;
import jp.solrirel.pwcamdemo.function.respons_data;
import jp.solrirel.pwcamdemo.one.R;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class camera02 extends camera{

	/**
	 * Nine stream paths, three quality steps for each of three resolutions, in the same order as
	 * thumbnail_density and as the entries built by densitys; movie_path picks one through
	 * getDensityIndex.
	 */
	private static final String[] movie_density = {"/axis-cgi/mjpg/video.cgi?resolution=192x144&compression=10",
												   "/axis-cgi/mjpg/video.cgi?resolution=192x144&compression=50",
												   "/axis-cgi/mjpg/video.cgi?resolution=192x144",
												   "/axis-cgi/mjpg/video.cgi?resolution=320x240&compression=10",
												   "/axis-cgi/mjpg/video.cgi?resolution=320x240&compression=50",
												   "/axis-cgi/mjpg/video.cgi?resolution=320x240",
												   "/axis-cgi/mjpg/video.cgi?resolution=640x480&compression=10",
												   "/axis-cgi/mjpg/video.cgi?resolution=640x480&compression=50",
												   "/axis-cgi/mjpg/video.cgi?resolution=640x480"};

	/**
	 * Still-image paths in the same order as movie_density; thumbnail_path always indexes them
	 * with the app-wide thumbnail density, not a per-camera one.
	 */
	private static final String[] thumbnail_density = {"/axis-cgi/jpg/image.cgi?resolution=192x144&compression=30",
													   "/axis-cgi/jpg/image.cgi?resolution=192x144&compression=60",
													   "/axis-cgi/jpg/image.cgi?resolution=192x144",
													   "/axis-cgi/jpg/image.cgi?resolution=320x240&compression=30",
													   "/axis-cgi/jpg/image.cgi?resolution=320x240&compression=60",
													   "/axis-cgi/jpg/image.cgi?resolution=320x240",
													   "/axis-cgi/jpg/image.cgi?resolution=640x480&compression=30",
													   "/axis-cgi/jpg/image.cgi?resolution=640x480&compression=60",
													   "/axis-cgi/jpg/image.cgi?resolution=640x480"};

	/**
	 * Thread from the latest movieSetup call, or null before the first call; movieClose and
	 * isMovieLive check it for null first.
	 */
	private movie2 movie_thread = null;

	public camera02 () {
		setCamera_type(App.TYPE02);
	}

	public camera02 (camera02 aObject) {
		super(aObject);
		setCamera_type(App.TYPE02);
	}

	private static final String thumbnail_path() {
		return thumbnail_density[getDensityIndex(App.shared().thumbnail_density_type)];
	}

	/**
	 * The four !-...-! placeholders are replaced by move before the path is sent.
	 */
	private static final String move_path () {
		return "/axis-cgi/com/ptz.cgi?center=!-XPOINT-!,!-YPOINT-!&imagewidth=!-WIDTH-!&imageheight=!-HEIGHT-!";
	}

	public static final String home_path () {
		return "/axis-cgi/com/ptz.cgi?move=home";
	}

	private static final String zoom_in_path () {
		return "/axis-cgi/com/ptz.cgi?rzoom=800";
	}

	private static final String zoom_out_path () {
		return "/axis-cgi/com/ptz.cgi?rzoom=-800";
	}

	private static final String func_path () {
		return "/axis-cgi/com/ptz.cgi?info=1";
	}

	private static final String func_path2 () {
		return "/view/viewer_index.shtml";
	}

	/**
	 * A value of -1 from getMovie_density means this camera has no density of its own, so the
	 * app-wide movie density is used.
	 */
	private final String movie_path () {
		int density_type = getMovie_density();
		if (density_type == -1) {
			density_type = App.shared().movie_density_type;
		}
		return movie_density[getDensityIndex(density_type)];
	}

	public camera clone(){
		return new camera02(this);
	}

	public Thread thumbnail (Thread aThread, int aType) {
		return getThumbnailData(thumbnail_path(), aThread, aType);
	}

	/**
	 * Fills the click point and the image size into the path. For example, x=100, y=50 and a
	 * 320x240 image give center=100,50&imagewidth=320&imageheight=240.
	 */
	public void move (int x , int y, Size aScreenSize, Size aImageSize) throws Exception {
		String path = move_path();
		path = path.replaceAll("!-XPOINT-!", String.valueOf(x));
		path = path.replaceAll("!-YPOINT-!", String.valueOf(y));
		path = path.replaceAll("!-WIDTH-!", String.valueOf(aImageSize.getWidth()));
		path = path.replaceAll("!-HEIGHT-!", String.valueOf(aImageSize.getHeight()));
		super.get(path);
	}

	/**
	 * Each call sends one relative zoom step through the inherited get: +800 for App.ZOOMIN and
	 * -800 for App.ZOOMOUT.
	 */
	public void zoom (int aType) throws Exception {
		String path = null;
		switch(aType) {
		case App.ZOOMIN:
			path = zoom_in_path();
			break;
		case App.ZOOMOUT:
			path = zoom_out_path();
			break;
		}
		super.get(path);
	}

	public void home() throws Exception {
		super.get(home_path());
	}

	/**
	 * Replaces movie_thread with a new thread for the current movie path. The thread connects and
	 * reports through the listener by itself, so this method returns before any frame arrives.
	 */
	public void movieSetup()throws Exception {
		try {
			movie_thread = new movie2(movie_path());
			movie_thread.start();
		}catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Clears loop and closes with aFlg true, so the read blocked in run fails and is treated as an
	 * abort, ending the thread instead of retrying it.
	 */
	public void movieClose () {
		if (movie_thread != null) {
			if (movie_thread.isAlive()) {
				movie_thread.loop = false;
				movie_thread.connectionClose(true);
			}
		}
	}

	public boolean isMovieLive () {
		if (movie_thread != null) {
			return movie_thread.isAlive();
		}
		return false;
	}

	/**
	 * Returns true if either the PTZ info query or the viewer page answers OK. Only the first
	 * query sets the move and zoom statuses. Its failures are swallowed, but an exception from the
	 * fallback query propagates.
	 */
	public boolean setInfo() throws Exception {
		respons_data info_data = null;
		camFunc2 func;
		boolean flg = false;
		try {
			info_data = getData(func_path(), null);
			if (info_data.isOK()){
				func = new camFunc2(new String(info_data.getObject()));
				setMove_status((func.isMove()) ? 1 : 0);
				setZoom_status((func.isZoom()) ? 1 : 0);
				setPoint_status(0);
				flg = true;
			}
		} catch (Exception e) {}
		if(!flg) {
			try {
				info_data = getData(func_path2(), null);
				if(info_data.isOK()) {
					flg = true;
				}
			} catch (Exception e) {
				throw e;
			}
		}
		return flg;
	}

	public void stopMarkerPoints() {}

	public void getMarkerPoints(Size aSize) {}

	public camera camera_clone() {
		return new camera02(this);
	}

	public int max_fps () {
		return 8;
	}

	/**
	 * Labels come from the first three entries of R.array.camera_density, as low, middle and high.
	 * The nine entries follow the resolution and quality order of the two path tables.
	 */
	public density[] densitys (Resources aRes) {
		String[] density_name = aRes.getStringArray(R.array.camera_density);
		String low = density_name[0];
		String middle = density_name[1];
		String high = density_name[2];
		return new density[] {
			new density("192 x 144", low, DENSITY0, false),
			new density("192 x 144", middle, DENSITY1, false),
			new density("192 x 144", high, DENSITY2, false),
			new density("320 x 240", low, DENSITY3, false),
			new density("320 x 240", middle, DENSITY4, false),
			new density("320 x 240", high, DENSITY5, false),
			new density("640 x 480", low, DENSITY6, false),
			new density("640 x 480", middle, DENSITY7, false),
			new density("640 x 480", high, DENSITY8, false)};
	}

	/**
	 * Parses the info reply line by line on CRLF. A feature counts as present when a line starts,
	 * ignoring case, with its capability prefix.
	 */
	public class camFunc2 {
		private boolean Pan=false;
		private boolean Tilt=false;
		private boolean Zoom=false;

		public camFunc2 (String aValue) {
			String[] string_list = aValue.split("\r\n");
			for (int count = 0 ; count<string_list.length ; count++) {
				setFunc(string_list[count]);
			}
		}

		/**
		 * Movement is reported as supported if either pan or tilt has an absolute-position line.
		 */
		public boolean isMove() {
			return (Pan || Tilt);
		}

		public boolean isZoom() {
			return Zoom;
		}

		/**
		 * Flags are only ever set, never cleared, so a later line cannot undo an earlier match.
		 * Returns whether this line matched any prefix.
		 */
		public boolean setFunc(String aValue) {
			boolean flg = false;
			if (aValue.toUpperCase().indexOf("PAN=[ABSPOS]") == 0) {
				Pan = true;
				flg = true;
			}
			if (aValue.toUpperCase().indexOf("TILT=[ABSPOS]") == 0) {
				Tilt = true;
				flg = true;
			}
			if (aValue.toUpperCase().indexOf("ZOOM=[N]") == 0) {
				Zoom = true;
				flg = true;
			}
			return flg;
		}
	}

	public class movie2 extends Thread {

		private HttpClient connection = null;
		private HttpGet httpGet = null;
		private HttpEntity entity = null;
		private InputStream stream = null;
		private DataInputStream buffer_stream = null;

		private String path = null;
		/**
		 * volatile because movieClose writes loop and about_flg from another thread while run
		 * reads them.
		 */
		private volatile boolean loop = false;
		private volatile boolean about_flg = false;

		/**
		 * Only the lengths of these sequences are used. skip1Length sums them to skip the part
		 * header before the length digits, and RETURN_SEQUENCE's length is skipped after the
		 * digits and after each frame.
		 */
		private final byte[] BOUNDARY_SEQUENCE = {0x2d, 0x2d, 0x6d, 0x79, 0x62, 0x6f, 0x75, 0x6e, 0x64, 0x61, 0x72, 0x79};
		private final byte[] CONTENT_TYPE_SEQUENCE = {0x43, 0x6f, 0x6e, 0x74, 0x65, 0x6e, 0x74, 0x2d, 0x74, 0x79, 0x70, 0x65, 0x3a, 0x20, 0x69, 0x6d, 0x61, 0x67, 0x65, 0x2f, 0x6a, 0x70, 0x65, 0x67};
		private final byte[] CONTENT_LENGTH_SEQUENCE = {0x43, 0x6f, 0x6e, 0x74, 0x65, 0x6e, 0x74, 0x2d, 0x6c, 0x65, 0x6e, 0x67, 0x74, 0x68, 0x3a, 0x20};
		private final byte[] RETURN_SEQUENCE = {0x0d,0x0a};

		public movie2(String aPath) {
			super();
			path = aPath;
			loop = true;
			setName("wocam_movie thread");
		}

		/**
		 * On status 200 the entity, stream and buffer_stream are kept for run to read. For any
		 * other status none are opened and the status is returned.
		 */
		public int conection() throws Exception {

			try {
				httpGet = new HttpGet(camera02.super.url() + path);
				connection = camera02.super.getConectionHeader(httpGet, MOVIE_EVENT);
				HttpResponse response = connection.execute(httpGet);
				int sts = response.getStatusLine().getStatusCode();
				if (sts == 200) {
					entity = response.getEntity();
					stream = entity.getContent();
					buffer_stream = new DataInputStream(stream);
					return 200;
				}else {
					return sts;
				}
			} catch(Exception e) {
				throw e;
			}
		}

		private final int skip1Length() {
			return BOUNDARY_SEQUENCE.length +
					RETURN_SEQUENCE.length +
					CONTENT_TYPE_SEQUENCE.length +
					RETURN_SEQUENCE.length +
					CONTENT_LENGTH_SEQUENCE.length;
		}

		/**
		 * Reports onError with the HTTP status, or -1 on an exception, and clears loop. onOk is
		 * called only while loop is still set, so a failed reconnect ends the run loop.
		 */
		private void camera_conection () {
			int sts;
			try {
				sts = conection();
				if (sts != 200) {
					loop = false;
					onMovieListener.onError(sts);
				}
			} catch (Exception e1) {
				loop = false;
				onMovieListener.onError(-1);
			}
			if(loop) {
				onMovieListener.onOk();
			}
		}

		/**
		 * Each pass skips the fixed header, parses the length digits, reads that many bytes and
		 * skips the trailing return. A failed pass closes the connection, waits one second and
		 * reconnects, unless the failure came from an abort.
		 */
		public void run() {
			int data;
			int content_length = 0;
			byte[] read_buffer = new byte[1000];
			boolean content_length_loop;
			about_flg=false;
			int skip1_length=skip1Length();
			int retry_count=0;

			camera_conection();

			while(loop) {
				try {
					skip(skip1_length);
					content_length=0;
					content_length_loop=true;
					// Parse the decimal Content-length value of the multipart header
					while((data = buffer_stream.read()) != -1){
						if (content_length_loop) {
							if (data >= 0x30 && data <= 0x39
									&& content_length > (Integer.MAX_VALUE - (data - 0x30)) / 10) {
								throw new IOException("Content-length out of range");
							}
							switch(data) {
							case 0x30:
								// Digits accumulate left to right. For "123": 1, then 1*10+2=12,
								// then 123; a leading 0 leaves the value at 0.
								content_length = (content_length == 0)?0:content_length * 10;
								content_length = content_length + 0;
								break;
							case 0x31:
								content_length = (content_length == 0)?0:content_length * 10;
								content_length = content_length + 1;
								break;
							case 0x32:
								content_length = (content_length == 0)?0:content_length * 10;
								content_length = content_length + 2;
								break;
							case 0x33:
								content_length = (content_length == 0)?0:content_length * 10;
								content_length = content_length + 3;
								break;
							case 0x34:
								content_length = (content_length == 0)?0:content_length * 10;
								content_length = content_length + 4;
								break;
							case 0x35:
								content_length = (content_length == 0)?0:content_length * 10;
								content_length = content_length + 5;
								break;
							case 0x36:
								content_length = (content_length == 0)?0:content_length * 10;
								content_length = content_length + 6;
								break;
							case 0x37:
								content_length = (content_length == 0)?0:content_length * 10;
								content_length = content_length + 7;
								break;
							case 0x38:
								content_length = (content_length == 0)?0:content_length * 10;
								content_length = content_length + 8;
								break;
							case 0x39:
								content_length = (content_length == 0)?0:content_length * 10;
								content_length = content_length + 9;
								break;
							// The first non-digit byte ends parsing, and the next byte read hits
							// the else branch and breaks, so two bytes after the digits are
							// consumed here.
							default:
								content_length_loop = false;
								break;
							}
						}else {
							break;
						}
					}
					skip(RETURN_SEQUENCE.length);

					// The buffer is reused and may grow. It can stay longer than this frame, so
					// only the first content_length bytes are valid.
					read_buffer = readContent(read_buffer, content_length);
					skip(RETURN_SEQUENCE.length);

					// The whole buffer is copied, so content_length is published with it to mark
					// the valid prefix for readers.
					movie_data.data = read_buffer.clone();
					movie_data.content_length = content_length;
					retry_count=0;

				}catch( Exception e) {
					// An abort, whether detected from the exception text or set by
					// connectionClose(true), ends the loop without a retry.
					if (e.toString().indexOf("Request already aborted") != -1) {
						about_flg=true;
					}
					if (!about_flg) {
						connectionClose(false);
						// retry_count counts consecutive failures and is reset after each good
						// frame. Failures with counts 0 to 3 retry, and the fifth in a row reports
						// -3 and stops.
						if (retry_count++ > 3) {
							onMovieListener.onError(-3);
							loop=false;
							continue;
						}else {
							onMovieListener.onErrorRetry();
						}
						try {
							Thread.sleep(1000);
						}catch (Exception e1) {}
						camera_conection();
					}else {
						loop=false;
						continue;
					}
				}				
			}			
			// Reached on every exit from the loop, so the connection is closed and onFinish is
			// reported exactly once per run.
			connectionClose(true);
			onMovieListener.onFinish();
		}

		/**
		 * Grows the buffer only when it is full, doubling but capped at aLength. For aLength 2500
		 * and a 1000-byte buffer, it grows to 2000 and then to 2500. A stream end before aLength
		 * bytes throws EOFException.
		 */
		private byte[] readContent(byte[] aBuffer, int aLength) throws Exception {
			byte[] buffer = aBuffer;
			int offset = 0;
			while (offset < aLength) {
				if (offset == buffer.length) {
					buffer = Arrays.copyOf(buffer, (int)Math.min((long)aLength, (long)buffer.length * 2));
				}
				int count = buffer_stream.read(buffer, offset, Math.min(buffer.length, aLength) - offset);
				if (count == -1) {
					throw new EOFException();
				}
				offset += count;
			}
			return buffer;
		}

		private void skip(int aValue) throws Exception {
			int set_value = aValue;
			int skip_length = 0;
			// Repeats because skipBytes may skip fewer bytes than asked. It stops early once loop
			// is cleared. It skips nothing at the end of the stream, where readByte throws
			// EOFException, so an ended stream is retried.
			do {
				skip_length =  buffer_stream.skipBytes(set_value);
				if (skip_length == 0) { buffer_stream.readByte(); skip_length = 1; }
				set_value = set_value - skip_length;
			}while((set_value != 0) && (loop));
		}

		/**
		 * aFlg becomes about_flg, so true marks the close as an abort that run will not retry.
		 * Each close step ignores its own failure, so later steps still run when a field is null.
		 */
		private void connectionClose(boolean aFlg) {
			about_flg = aFlg;
			try{buffer_stream.close();}catch(Exception e1){}
			try{stream.close();}catch(Exception e1){}
			try{entity.consumeContent();}catch(Exception e1){}
			try{httpGet.abort();}catch(Exception e1){}
			try{connection.getConnectionManager().shutdown();}catch(Exception e1){}
			buffer_stream = null;
			connection = null;
		}
	}
}
