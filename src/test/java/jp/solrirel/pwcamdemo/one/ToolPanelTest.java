/*
 * Drives the tool buttons over the live picture in the launched p02 activity against a local HTTP
 * camera server. Each test checks that a button reaches the server's pan, tilt and zoom, the
 * stored camera settings, the screen or the file system. Every test except the refused-query one
 * starts with play, which starts the server on a free port, registers a camera of the chosen type
 * pointing at it, waits for frames and opens the panel. setUp must have launched the activity
 * before play runs, and tearDown stops whatever server the test left in device. Camera requests go
 * out from other threads, so results are polled with TestSupport.until, and THROTTLE sleeps keep
 * consecutive control requests apart.
 */
package jp.solrirel.pwcamdemo.one;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import jp.solrirel.pwcamdemo.function.App;
import jp.solrirel.pwcamdemo.function.Size;
import jp.solrirel.pwcamdemo.function.camera.camera;
import jp.solrirel.pwcamdemo.function.db.dao.camera_dao;
import jp.solrirel.pwcamdemo.function.marker.marker_points;
import jp.solrirel.pwcamdemo.function.movie_data;
import jp.solrirel.pwcamdemo.parts.movie_parts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInCamera;

/** Job 6: the tool panel over the live view, against the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CanvasSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolPanelTest {

	/** The view takes one home, zoom, move or position request in 1500 ms. */
	private static final long THROTTLE = 1600;

	/**
	 * The application context; the tests open camera_dao on it to read back what the panel stored.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Set by play or by the refused-query test; tearDown calls stop on it, so every test has to
	 * assign it.
	 */
	private StandInCamera device;
	/**
	 * Kept so that play can register the camera through it and tearDown can pause it; activity is
	 * its instance.
	 */
	private ActivityController<p02> launcher;
	private p02 activity;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshProcess();
		// A new 320 x 480 drawing target is set before the launch, so the position test's pixel
		// check sees only this test's drawing.
		CanvasSurface.screen = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
		launcher = TestSupport.launch();
		activity = launcher.get();
	}

	@After
	public void tearDown() {
		launcher.pause();
		device.stop();
	}

	private void play(int aType, boolean aFixed) throws Exception {
		// Port 0 lets the system pick a free port, which getPort reads back only after start, so
		// start has to come before register. Null credentials leave the server answering requests
		// that carry no Authorization header.
		device = new StandInCamera(0, null, aFixed);
		device.start();
		TestSupport.register(launcher, aType, "127.0.0.1", device.getPort(), "", "");
		// The panel is opened only once movie_data holds a frame, so every test begins with a live
		// picture.
		TestSupport.until("frames", () -> movie_data.isData());
		click(R.id.MovieToolViewButton);
	}

	private void click(int aId) {
		activity.findViewById(aId).performClick();
		TestSupport.idle();
	}

	private void tap(int aX, int aY) {
		// Only an ACTION_DOWN at aX, aY is sent, with times and meta state 0 and no matching UP;
		// the tests expect the down alone to move the camera.
		TestSupport.parts(activity).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, aX, aY, 0));
	}

	@Test
	public void thePanelOpensAndCloses() throws Exception {
		play(1, false);
		// Opening shows the panel and its screen and hides the open button; MovieTool00 then hides
		// the panel and shows the button again.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.P02ToolParts).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.P02ToolPartsScreen).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.MovieToolViewButton).getVisibility());
		click(R.id.MovieTool00);
		assertEquals(View.GONE, activity.findViewById(R.id.P02ToolParts).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.MovieToolViewButton).getVisibility());
	}

	@Test
	public void zoomInAndOutReachTheCamera() throws Exception {
		play(1, false);
		// Each sleep puts the next control request outside the 1500 ms window of the previous one,
		// with 100 ms to spare.
		Thread.sleep(THROTTLE);
		click(R.id.MovieTool03);
		// The server's zoom starts at 0, and each zoom-in step adds one, clamped to 0..10, so one
		// tele gives 1 and one wide brings it back to 0.
		TestSupport.until("zoom in", () -> device.getZoom() == 1);
		Thread.sleep(THROTTLE);
		click(R.id.MovieTool04);
		TestSupport.until("zoom out", () -> device.getZoom() == 0);
	}

	@Test
	public void aCameraWithoutZoomZoomsDigitally() throws Exception {
		play(2, true);
		// A fixed server answers every ptz.cgi request with 404 and reports no zoom, and the
		// camera must then say isZoom false; the zoom buttons then scale the picture on screen
		// instead.
		assertFalse(TestSupport.parts(activity).getCamera().isZoom());
		click(R.id.MovieTool03);
		Rect drawn = (Rect) field("image_size").get(TestSupport.parts(activity));
		Rect screen = (Rect) field("screen_size").get(TestSupport.parts(activity));
		// Zoom in draws the image 1.2 times the screen width, within one pixel for rounding: a
		// 320-wide screen would give 384. Zoom out must restore exactly the screen rect.
		assertEquals(Math.round(screen.width() * 1.2f), drawn.width(), 1);
		click(R.id.MovieTool04);
		assertEquals(screen, field("image_size").get(TestSupport.parts(activity)));
	}

	private static Field field(String aName) throws Exception {
		// Reads private movie_parts fields by name; a renamed field makes getDeclaredField throw
		// NoSuchFieldException here instead of failing an assertion.
		Field field = movie_parts.class.getDeclaredField(aName);
		field.setAccessible(true);
		return field;
	}

	@Test
	public void aTapMovesTheCameraAndShowsTheMarkerAndHomeTurnsItBack() throws Exception {
		play(1, false);
		Thread.sleep(THROTTLE);
		// On the server, a point left of the picture's centre turns pan positive. For example, x =
		// 80 on a 320 grid at zoom 0 gives (80 - 160) x 6000 / 320 = -1500, which aim subtracts,
		// so pan becomes 1500.
		tap(80, 100);
		TestSupport.until("the camera to turn", () -> device.getPan() > 0);
		AbsoluteLayout.LayoutParams marker =
				(AbsoluteLayout.LayoutParams) activity.findViewById(R.id.touchImageView01).getLayoutParams();
		// The marker view's top-left corner is placed 24 px left of and above the tap point.
		assertEquals(80 - 24, marker.x);
		assertEquals(100 - 24, marker.y);
		click(R.id.MovieTool07);
		// Home sets the server's pan, tilt and zoom back to 0.
		TestSupport.until("home", () -> device.getPan() == 0);
	}

	@Test
	public void aFrameThatDoesNotDecodeIsSkippedAndTapsStillMoveTheCamera() throws Exception {
		play(1, false);
		// Each bad frame stands until the next one comes, which the draw timer meets about a third
		// of the time or more.
		for (int i = 0; i < 15; i++) {
			// last holds the current array, so the wait ends only when a new frame replaces it;
			// that frame is then overwritten with 100000 zero bytes that don't decode.
			byte[] last = movie_data.data;
			TestSupport.until("a frame", () -> movie_data.data != last);
			movie_data.data = new byte[100000];
			movie_data.content_length = 100000;
			Thread.sleep(250);
		}
		// No THROTTLE sleep is needed before this tap: the loop has already taken at least 15 x
		// 250 = 3750 ms since play.
		tap(80, 100);
		TestSupport.until("the camera to turn", () -> device.getPan() > 0);
	}

	@Test
	public void lockStopsTapsAndIsStoredAndUnlockUndoesIt() throws Exception {
		play(1, false);
		// The current camera id is read once, so both lock checks fetch the same stored record.
		String id = App.shared().movie_cuurent_camera_id;
		Thread.sleep(THROTTLE);
		// A long click, not a plain click, toggles the lock. It is stored at once as touch_lock 1,
		// and the touch icon changes to icon_touch02.
		activity.findViewById(R.id.MovieTool02).performLongClick();
		TestSupport.idle();
		assertEquals(1, new camera_dao(context).fetch(id, "test").getTouch_lock());
		assertEquals(R.drawable.icon_touch02, TestSupport.background(activity, R.id.P02icon_touch));
		tap(10, 10);
		// A blocked tap sends nothing, so there is no change to poll for; after a fixed 300 ms
		// wait, pan must still be 0.
		Thread.sleep(300);
		assertEquals(0, device.getPan());

		activity.findViewById(R.id.MovieTool02).performLongClick();
		TestSupport.idle();
		assertEquals(0, new camera_dao(context).fetch(id, "test").getTouch_lock());
		tap(10, 10);
		// After unlocking, the same tap at 10, 10, far from the centre, must turn the camera away
		// from pan 0.
		TestSupport.until("the camera to turn", () -> device.getPan() != 0);
	}

	@Test
	public void positionReadsPanAndTiltAndDrawsTheMarkerUntilStopped() throws Exception {
		play(1, false);
		Thread.sleep(THROTTLE);
		// MovieTool06 starts reading pan and tilt. The server reports Deg:0, the middle of
		// -17500..17500, which must put the marker at half the view width.
		click(R.id.MovieTool06);
		marker_points marker = marker_points.getInstance();
		int width = TestSupport.parts(activity).getWidth();
		TestSupport.until("the marker", () -> marker.getMarker_X() == width / 2);
		// x and y are copied into locals because the lambda below needs effectively final values;
		// they fix the pixel checked in the drawn screen.
		int x = marker.getMarker_X();
		int y = marker.getMarker_Y();
		TestSupport.until("the marker drawn", () ->
				CanvasSurface.screen.getPixel(x, y) == Color.rgb(0xFF, 0x20, 0x20));
		assertEquals(R.drawable.selector_movie_tool_active06, TestSupport.background(activity, R.id.MovieTool06));

		// The sleep keeps the stopping click outside the 1500 ms window after the starting click.
		Thread.sleep(THROTTLE);
		click(R.id.MovieTool06);
		assertFalse(TestSupport.parts(activity).isPoditionAlive());
		assertEquals(R.drawable.selector_movie_tool06, TestSupport.background(activity, R.id.MovieTool06));
	}

	@Test
	public void aRefusedPositionQueryStopsTheMarkers() throws Exception {
		// The server demands Basic credentials for admin:secret, and none are set on these cameras
		// here, so every query gets 401. device is assigned here so that tearDown can stop it.
		device = new StandInCamera(0, "admin:secret", false);
		device.start();
		// Types 1 and 3 both read position through the /Get?Func=Pan and Tilt queries; after each
		// refused query, sts must be 1.
		for (int type : new int[] {1, 3}) {
			// The cameras come straight from App.shared() rather than from play, so only their
			// host and port are set.
			camera cam = App.shared().getCamera(type);
			cam.setHost("127.0.0.1");
			cam.setPort(device.getPort());
			cam.getMarkerPoints(new Size(320, 240));
			assertEquals(1, marker_points.getInstance().sts);
		}
	}

	@Test
	public void shotSavesTheFrameRegistersItAndNeedsStorage() throws Exception {
		play(1, false);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(R.id.MovieTool05);
		// The file is read right after the click's idle, with no polling, so the shot must be
		// written by the time the click returns.
		File shot = new File(Environment.getExternalStorageDirectory(), "PowerCam/camera010001.jpg");
		byte[] saved = Files.readAllBytes(shot.toPath());
		assertEquals(320, BitmapFactory.decodeByteArray(saved, 0, saved.length).getWidth());
		assertEquals("Saved camera010001.jpg to the SD card.", ShadowToast.getTextOfLatestToast());
		// The shot must also be registered: the first insert on the shadow content resolver goes
		// to the external images URI, with DATA set to the file's path.
		ShadowContentResolver resolver = shadowOf(context.getContentResolver());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, resolver.getInsertStatements().get(0).getUri());
		assertEquals(shot.getPath(), resolver.getInsertStatements().get(0).getContentValues().get(MediaStore.Images.Media.DATA));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		click(R.id.MovieTool05);
		// With storage removed, the same button must report the missing card with this toast.
		assertEquals("No SD card is mounted.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void qualityPickerMarksTheRecommendedRowAndRestartsAtTheChoice() throws Exception {
		play(1, false);
		String id = App.shared().movie_cuurent_camera_id;
		click(R.id.MovieTool08);
		// The picker's rows live in App.view_dialog, and option n is child 2 + n. Option 3 must
		// carry the Recommended label and option 6 an empty one.
		ViewGroup rows = (ViewGroup) App.view_dialog.findViewById(R.id.DramItemLinearLayout);
		assertEquals("Recommended", ((TextView) rows.getChildAt(2 + 3).findViewById(R.id.RecTextView)).getText().toString());
		assertEquals("", ((TextView) rows.getChildAt(2 + 6).findViewById(R.id.RecTextView)).getText().toString());

		// Option 6 with the neutral button stores movie_density 30 and restarts the stream. The
		// new frames must decode 640 wide, and content_length limits the decode to the frame's own
		// bytes.
		TestSupport.pick(App.view_dialog, 6, DialogInterface.BUTTON_NEUTRAL);
		assertEquals(30, new camera_dao(context).fetch(id, "test").getMovie_density());
		TestSupport.until("frames at 640 x 480", () -> movie_data.isData()
				&& BitmapFactory.decodeByteArray(movie_data.data, 0, movie_data.content_length).getWidth() == 640);

		click(R.id.MovieToolViewButton);
		click(R.id.MovieTool08);
		// Option 0 with the positive button leaves the stored density at 30, and the stream must
		// come back live afterwards.
		TestSupport.pick(App.view_dialog, 0, DialogInterface.BUTTON_POSITIVE);
		assertEquals(30, new camera_dao(context).fetch(id, "test").getMovie_density());
		TestSupport.until("frames again", () -> TestSupport.parts(activity).getCamera().isMovieLive());
	}
}
