/*
 * Abstract base for a network camera record: it adds HTTP access and movie density lookups on top
 * of the stored camera fields. Each request builds its URL from protocol, host and port plus a
 * path, and gets a fresh client from getConectionHeader, which sets the timeouts and credentials.
 * getThumbnailData fetches on a new thread and reports through OnThumbnailListener, while getData
 * and get block the caller. Subclasses supply the camera-specific control, movie and density-table
 * methods. onThumbnailListener must be set before any thumbnail fetch, because both the thread and
 * getConectionHeader call it without a null check.
 */
package jp.solrirel.pwcamdemo.function.camera;

import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import jp.solrirel.pwcamdemo.function.App;
import jp.solrirel.pwcamdemo.function.Size;
import jp.solrirel.pwcamdemo.function.StringUtility;
import jp.solrirel.pwcamdemo.function.db.dto.camera_dto;
import jp.solrirel.pwcamdemo.function.density;
import jp.solrirel.pwcamdemo.function.respons_data;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public abstract class camera extends camera_dto {

	/**
	 * Event types passed to getConectionHeader; only THUMBNAIL_EVENT triggers a listener callback
	 * there.
	 */
	public static final int THUMBNAIL_EVENT = 0;
	public static final int MOVIE_EVENT = 1;
	public static final int THROUGH = 2;
	

	/**
	 * Density codes come in three groups of three (tens digit 1, 2 or 3), which
	 * getDensityHierarchyIndex turns into levels 1 to 3.
	 */
	public static final int DENSITY0 = 10;
	public static final int DENSITY1 = 11;
	public static final int DENSITY2 = 12;

	public static final int DENSITY3 = 20;
	public static final int DENSITY4 = 21;
	public static final int DENSITY5 = 22;

	public static final int DENSITY6 = 30;
	public static final int DENSITY7 = 31;
	public static final int DENSITY8 = 32;
	
	/**
	 * Maps a density code to its position 0 to 8, e.g. DENSITY4 (21) gives 4; any other code such
	 * as 13 gives -1.
	 */
	public static int getDensityIndex(int aType) {
		int r = -1;
		switch (aType) {
		case DENSITY0:
			r = 0;
			break;
		case DENSITY1:
			r = 1;
			break;
		case DENSITY2:
			r = 2;
			break;
		case DENSITY3:
			r = 3;
			break;
		case DENSITY4:
			r = 4;
			break;
		case DENSITY5:
			r = 5;
			break;
		case DENSITY6:
			r = 6;
			break;
		case DENSITY7:
			r = 7;
			break;
		case DENSITY8:
			r = 8;
			break;
		}
		return r;
	}

	/**
	 * Inverse of getDensityIndex, e.g. 4 gives 21; indexes outside 0 to 8 give -1.
	 */
	public static int getDensityType(int aIndex) {
		int r = -1;
		switch (aIndex) {
		case 0:
			r = DENSITY0;
			break;
		case 1:
			r = DENSITY1;
			break;
		case 2:
			r = DENSITY2;
			break;
		case 3:
			r = DENSITY3;
			break;
		case 4:
			r = DENSITY4;
			break;
		case 5:
			r = DENSITY5;
			break;
		case 6:
			r = DENSITY6;
			break;
		case 7:
			r = DENSITY7;
			break;
		case 8:
			r = DENSITY8;
			break;
		}
		return r;
	}

	public Size base_size = null;

	public camera() {
		super();
		
		// Default base size of 320 by 240 when the object is not built as a copy.
		base_size = new Size(320, 240);
	}

	public boolean isZoom() {
		return getZoom_status() != 0;
	}

	public boolean isPoint() {
		return getPoint_status() != 0;
	}

	public boolean isMove() {
		return getMove_status() != 0;
	}

	public String url() {
		return new StringBuilder().append(getProtocol()).append(getHost())
				.append(":").append(getPort()).toString();
	}

	public final String getThumbnailPath() {
		// Camera id 7 gives "t7.jpg".
		return new StringBuilder().append("t").append(getCamera_id())
				.append(".jpg").toString();
	}

	public String camera_name_seq() {
		// The sequence number must be non-null; seq 3 and name "Gate" give "3. Gate".
		int i = getSeq_number().intValue();
		return i + ". " + getCamera_name();
	}

	public HttpClient getConectionHeader(HttpGet aHttpGet, int aEventType)
			throws Exception {
		// resolve the host up front; a failed lookup is ignored
		try {
			InetAddress.getByName(getHost()).getHostAddress();
		} catch (UnknownHostException e) {

		}

		// A new client is built on every call, and each caller shuts down its connection manager
		// when done.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpParams params = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(params, App.CTIMEOUT);
		HttpConnectionParams.setSoTimeout(params, App.RTIMEOUT);

		UsernamePasswordCredentials creds = null;
		// Credentials are set only when both id and password pass isString; otherwise null is
		// registered for this host and port.
		if (StringUtility.isString(getLogin_id())
				&& StringUtility.isString(getLogin_password()))
			creds = new UsernamePasswordCredentials(getLogin_id(),
					getLogin_password());

		AuthScope authScope = new AuthScope(getHost(), getPort());
		httpClient.getCredentialsProvider().setCredentials(authScope, creds);

		// Only THUMBNAIL_EVENT hands the request to the listener; MOVIE_EVENT, THROUGH and the 99
		// used by get add nothing.
		switch (aEventType) {
		case THUMBNAIL_EVENT:
			onThumbnailListener.onConnection(aHttpGet);
			break;
		case MOVIE_EVENT:
			break;
		}

		return httpClient;
	}

	/**
	 * The returned, already started thread can be passed as aThread on the next call, so thumbnail
	 * requests run one after another.
	 */
	public Thread getThumbnailData(final String aPath, final Thread aThread,
			final int aType) {

		Thread th = new Thread(new Runnable() {

			@Override
			public void run() {

				// wait for the previous request to finish first
				if (aThread != null) {
					try {
						// An interrupt while waiting is swallowed and the fetch goes ahead anyway.
						aThread.join();
					} catch (InterruptedException e) {

					}
				}

				HttpGet get = null;

				int responsCode = 0;
				// When onRequest returns false no request is made, and onFinish still runs with a
				// null request.
				if (onThumbnailListener.onRequest()) {
					byte[] byte_data = null;
					// Starts at 200 so an aborted request, which leaves no data and no code
					// change, reports neither onDraw nor onError.
					responsCode = 200;
					InputStream inputStream = null;

					ByteArrayOutputStream bout = new ByteArrayOutputStream();

					HttpClient httpClient = null;
					HttpEntity entity = null;
					try {
						get = new HttpGet(new StringBuilder().append(url())
								.append(aPath).toString());
						httpClient = getConectionHeader(get, THUMBNAIL_EVENT);
						HttpResponse httpResponse = httpClient.execute(get);

						responsCode = httpResponse.getStatusLine()
								.getStatusCode();
						if (responsCode == 200) {
							entity = httpResponse.getEntity();
							inputStream = entity.getContent();
							// onOk fires before the body is read, so a read failure can still be
							// followed by onError with 500.
							onThumbnailListener.onOk();
							int k = 0;

							byte[] data = new byte[1024];
							while ((k = inputStream.read(data)) != -1) {
								bout.write(data, 0, k);
							}

							bout.flush();
							byte_data = bout.toByteArray();
						}
					} catch (Exception ex) {
						// an aborted request is not reported as an error
						if (ex.toString().indexOf("Request already aborted") == -1) {
							if (get != null) {
								get.abort();
							}

							// Any failure other than an abort is reported to the listener as 500.
							responsCode = 500;
						}
					} finally {

						if (inputStream != null) {
							try {
								inputStream.close();
							} catch (Exception ex) {
							}
						}

						try {
							// entity or httpClient may still be null if the request failed early;
							// the resulting exceptions are caught and ignored.
							entity.consumeContent();
						} catch (Exception ex) {
						}

						try {
							httpClient.getConnectionManager().shutdown();
						} catch (Exception ex) {
						}
					}

					if (byte_data != null) {
						onThumbnailListener.onDraw(byte_data, aType);
					}
					// Non-200 statuses from the server reach onError with their real code, e.g.
					// 401, and skip onDraw.
					if (responsCode != 200)
						onThumbnailListener.onError(responsCode, aType);
				}

				onThumbnailListener.onFinish(get);

			}
		});
		th.start();

		return th;
	}

	/**
	 * Blocking fetch; the body is read whatever the status code, so the caller must check the code
	 * in the result as well as its bytes.
	 */
	public respons_data getData(String aPath, HttpGet aHttpGet) throws Exception {

		respons_data respons = new respons_data();
		respons.setRespons_code(200);

		InputStream inputStream = null;

		ByteArrayOutputStream bout = new ByteArrayOutputStream();

		HttpClient httpClient = null;
		HttpEntity entity = null;
		try {
			// When a request is given, aPath is not used and the request's own URL is fetched.
			if (aHttpGet == null) {
				aHttpGet = new HttpGet(new StringBuilder().append(url())
						.append(aPath).toString());
			}
			httpClient = getConectionHeader(aHttpGet, THROUGH);
			HttpResponse httpResponse = httpClient.execute(aHttpGet);
			respons.setRespons_code(httpResponse.getStatusLine()
					.getStatusCode());
			entity = httpResponse.getEntity();
			inputStream = entity.getContent();
			int k = 0;

			byte[] data = new byte[1024];
			while ((k = inputStream.read(data)) != -1) {
				bout.write(data, 0, k);
			}
			bout.flush();

			respons.setObject(bout.toByteArray());

		} catch (Exception ex) {
			// an aborted request returns the response as it stands
			if (ex.toString().indexOf("Request already aborted") == -1) {
				// The 404 is set only on the local result, which the caller does not receive
				// because the exception is rethrown.
				respons.setRespons_code(404);
				throw ex;
			}
		} finally {

			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception ex) {
				}
			}

			try {
				entity.consumeContent();
			} catch (Exception ex) {
			}

			try {
				httpClient.getConnectionManager().shutdown();
			} catch (Exception ex) {
			}
		}

		return respons;
	}

	/**
	 * Returns only the status code without reading the body; it stays -1 when a SocketException is
	 * swallowed or the request was aborted.
	 */
	public int get(String aPath) throws Exception {
		int httpCode = -1;

		HttpClient httpClient = null;
		HttpGet get = null;
		try {
			get = new HttpGet(new StringBuilder().append(url()).append(aPath)
					.toString());

			httpClient = getConectionHeader(get, 99);
			HttpResponse httpResponse = httpClient.execute(get);
			httpCode = httpResponse.getStatusLine().getStatusCode();
		} catch (SocketException e) {
		} catch (Exception ex) {
			if (ex.toString().indexOf("Request already aborted") == -1) {
				throw ex;
			}
		} finally {

			try {
				httpClient.getConnectionManager().shutdown();
			} catch (Exception ex) {
			}
		}

		return httpCode;
	}

	public abstract boolean setInfo() throws Exception;

	public abstract density[] densitys(Resources aRes);

	public density getDensity(Resources aRes) {

		int _movie_desity = getMovie_density();
		// A stored density of -1 means the app-wide default movie_density_type is used instead.
		if (_movie_desity == -1)
			_movie_desity = App.shared().movie_density_type;

		density r = null;

		density[] densitys = densitys(aRes);
		// Linear search of the subclass table for the effective code; null is returned when none
		// matches.
		for (int i = 0; i < densitys.length; i++) {
			density d = densitys[i];
			if (d.getDensity_type() == _movie_desity) {
				r = d;
				break;
			}
		}

		return r;
	}

	public int getDensityHierarchyIndex() {
		int r = -1;

		int _movie_desity = getMovie_density();
		if (_movie_desity == -1)
			_movie_desity = App.shared().movie_density_type;

		// Groups the effective code by its tens digit, e.g. DENSITY7 (31) gives 3; unknown codes
		// give -1.
		switch (_movie_desity) {
		case DENSITY0:
			r = 1;
			break;
		case DENSITY1:
			r = 1;
			break;
		case DENSITY2:
			r = 1;
			break;
		case DENSITY3:
			r = 2;
			break;
		case DENSITY4:
			r = 2;
			break;
		case DENSITY5:
			r = 2;
			break;
		case DENSITY6:
			r = 3;
			break;
		case DENSITY7:
			r = 3;
			break;
		case DENSITY8:
			r = 3;
			break;
		}

		return r;
	}

	public abstract Thread thumbnail(Thread aThread, int aType);

	public abstract void zoom(int aZoom) throws Exception;

	public abstract void home() throws Exception;

	public abstract void move(int aX, int aY, Size aSrcSize, Size dstSize)
			throws Exception;

	public abstract void getMarkerPoints(Size aBaseSize);

	public abstract void stopMarkerPoints();

	public abstract void movieSetup() throws Exception;

	public abstract boolean isMovieLive();

	public abstract int max_fps();

	public abstract void movieClose();

	public abstract camera camera_clone();

	/**
	 * Copy constructor: base_size is shared as the same Size object, not duplicated, and both
	 * listeners start null in the copy.
	 */
	public camera(final camera aObject) {
		super();

		base_size = aObject.base_size;

		setCamera_id(aObject.getCamera_id());
		setCamera_name(aObject.getCamera_name());
		setProtocol(aObject.getProtocol());
		setCamera_type(aObject.getCamera_type());

		setHost(aObject.getHost());
		setPort(aObject.getPort());

		setLogin_id(aObject.getLogin_id());
		setLogin_password(aObject.getLogin_password());

		setSeq_number(aObject.getSeq_number());
		setConection_update_code(aObject.getConection_update_code());
		setMove_status(aObject.getMove_status());
		setPoint_status(aObject.getPoint_status());
		setZoom_status(aObject.getZoom_status());

		setGroup01(aObject.getGroup01());
		setGroup02(aObject.getGroup02());
		setGroup03(aObject.getGroup03());
		setGroup04(aObject.getGroup04());
		setGroup05(aObject.getGroup05());
		setGroup_index(aObject.getGroup_index());
		setMovie_density(aObject.getMovie_density());

	}

	public abstract camera clone();

	public OnMovieListener onMovieListener = null;

	public OnThumbnailListener onThumbnailListener = null;

	public interface OnMovieListener {

		public void onOk();

		public void onSourceFPS(int aFps);

		public void onErrorRetry();

		public void onFinish();

		public void onError(int aError);

	}

	public void setOnThumbnailListener(OnThumbnailListener aListener) {
		onThumbnailListener = aListener;
	}

	public void setOnMovieListener(OnMovieListener aListener) {
		onMovieListener = aListener;
	}

	/**
	 * For one fetch the callbacks come in this order: onRequest, onConnection, onOk, onDraw or
	 * onError, and finally onFinish, all on the worker thread.
	 */
	public interface OnThumbnailListener {

		public boolean onRequest();

		public void onDraw(byte[] aByte, int aType);

		public void onOk();

		public void onError(int aError, int aType);

		public void onFinish(HttpGet aGet);

		public void onConnection(HttpGet aGet);

	}
}
