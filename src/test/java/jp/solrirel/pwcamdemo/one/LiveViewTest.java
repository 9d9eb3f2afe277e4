/*
 * Runs the launcher's live view against a StandInCamera and reads the results from shared state:
 * movie_data holds the latest frame, the launcher's icons and FPS text show the play state, and
 * CanvasSurface.screen holds what was drawn. Each test registers a camera through TestSupport,
 * waits with until for the app's threads, and then asserts on those three. setUp starts the device
 * before launching, and tearDown pauses the launcher before stopping the device.
 */
package jp.solrirel.pwcamdemo.one;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicInteger;

import jp.solrirel.pwcamdemo.function.db.dao.camera_dao;
import jp.solrirel.pwcamdemo.function.movie_data;
import jp.solrirel.pwcamdemo.parts.movie_parts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInCamera;

/** Job 5: the launcher's live view of each camera type, drawn into a test canvas. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CanvasSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveViewTest {

	private StandInCamera device;
	private ActivityController<p02> launcher;
	private p02 activity;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshProcess();
		// The shadow surface draws into this bitmap, so it must exist before the launcher starts
		// drawing.
		CanvasSurface.screen = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
		// Port 0 lets the device take any free port, which is read back with getPort.
		device = new StandInCamera(0, null, false);
		device.start();
		launcher = TestSupport.launch();
		activity = launcher.get();
	}

	@After
	public void tearDown() {
		launcher.pause();
		device.stop();
	}

	@Test
	public void type1StreamPlays() throws Exception {
		playsTheStream(1);
	}

	@Test
	public void type2StreamPlays() throws Exception {
		playsTheStream(2);
	}

	@Test
	public void type3StreamPlays() throws Exception {
		playsTheStream(3);
	}

	private void playsTheStream(int aType) throws Exception {
		TestSupport.register(launcher, aType, "127.0.0.1", device.getPort(), "", "");
		assertEquals(aType, TestSupport.parts(activity).getCamera().getCamera_type().intValue());
		TestSupport.until("frames", () -> movie_data.isData());
		// A new frame replaces the array, so comparing references tells a later frame from the
		// first.
		byte[] first = movie_data.data;
		assertDecodesAtTheSizeAsked(first);
		// Type 3 hands on no second frame, so the next one is the third or later, whose length
		// may have fewer digits than the first's.
		TestSupport.until("a later frame", () -> movie_data.data != first);
		assertDecodesAtTheSizeAsked(movie_data.data);

		// The first second's few frames may still give level 0.
		TestSupport.until("the FPS figure and a level", () -> fps().length() > 0 && Integer.parseInt(fps()) > 0
				&& TestSupport.background(activity, R.id.P02icon_level) != R.drawable.icon_level00);
		assertEquals(R.drawable.icon_play01, TestSupport.background(activity, R.id.P02icon_play));
		assertEquals(View.GONE, activity.findViewById(R.id.P02StandbyFrame).getVisibility());
		// A pixel of 0 is fully transparent black, the bitmap's initial colour, so a nonzero
		// centre pixel shows that a frame was drawn.
		assertNotEquals(0, CanvasSurface.screen.getPixel(TestSupport.parts(activity).getWidth() / 2, TestSupport.parts(activity).getHeight() / 2));
	}

	@Test
	public void toolStopAndPlayStopAndRestartTheStream() throws Exception {
		TestSupport.register(launcher, 2, "127.0.0.1", device.getPort(), "", "");
		TestSupport.until("frames", () -> movie_data.isData());
		// MovieToolViewButton is pressed first. MovieTool01 then stops the stream and, pressed
		// again, restarts it.
		activity.findViewById(R.id.MovieToolViewButton).performClick();

		activity.findViewById(R.id.MovieTool01).performClick();
		TestSupport.until("the stream to stop", () -> !TestSupport.parts(activity).getCamera().isMovieLive());
		// The stream stops on another thread, and one more idle lets the UI updates it posts run
		// before the icons are read.
		TestSupport.idle();
		assertEquals(R.drawable.icon_play00, TestSupport.background(activity, R.id.P02icon_play));
		assertEquals("", fps());

		// Clearing the shared frame makes isData wait for a frame from the restarted stream.
		movie_data.reset();
		activity.findViewById(R.id.MovieTool01).performClick();
		TestSupport.until("frames again", () -> movie_data.isData());
		assertEquals(R.drawable.icon_play01, TestSupport.background(activity, R.id.P02icon_play));
	}

	@Test
	public void aBrokenStreamIsRetriedThenEndsWithTheErrorIcon() throws Exception {
		aBrokenStreamIsRetried(1);
	}

	@Test
	public void aBrokenType3StreamIsRetriedToo() throws Exception {
		aBrokenStreamIsRetried(3);
	}

	private void aBrokenStreamIsRetried(int aType) throws Exception {
		// The port is kept so that the new device below binds the same one the app retries.
		int port = device.getPort();
		TestSupport.register(launcher, aType, "127.0.0.1", port, "", "");
		TestSupport.until("frames", () -> movie_data.isData());
		// Type 3 reads its stream in a loop from the third frame on.
		byte[] first = movie_data.data;
		TestSupport.until("a later frame", () -> movie_data.data != first);

		device.stop();
		// The pause gives the reader time to hit the closed connection before the frame is noted.
		Thread.sleep(300);
		byte[] last = movie_data.data;
		device = new StandInCamera(port, null, false);
		device.start();
		TestSupport.until("frames after the retry", () -> movie_data.isData() && movie_data.data != last);
		assertDecodesAtTheSizeAsked(movie_data.data);

		device.stop();
		TestSupport.until("the stream to end", () -> !TestSupport.parts(activity).getCamera().isMovieLive()
				&& TestSupport.background(activity, R.id.P02icon_play) == R.drawable.icon_play00);
		assertEquals("", fps());
		assertEquals(R.drawable.icon_level00, TestSupport.background(activity, R.id.P02icon_level));
		// After the final failure, the error colour appears on the surface, checked at (80, 80).
		assertEquals(Color.rgb(0xE0, 0x20, 0x20), CanvasSurface.screen.getPixel(80, 80));
	}

	@Test
	public void theStandbyFrameShowsWhileConnecting() throws Exception {
		// The socket accepts connections into its backlog but never sends, so the stream stays
		// connecting and the standby frame shows. Closing the socket ends that wait.
		try (ServerSocket silent = new ServerSocket(0)) {
			TestSupport.register(launcher, 3, "127.0.0.1", silent.getLocalPort(), "", "");
			assertEquals(View.VISIBLE, activity.findViewById(R.id.P02StandbyFrame).getVisibility());
			assertEquals(R.drawable.icon_play01, TestSupport.background(activity, R.id.P02icon_play));
		}
		TestSupport.until("the standby frame to go", () ->
				activity.findViewById(R.id.P02StandbyFrame).getVisibility() == View.GONE);
	}

	@Test
	public void aViewMadeFromALayoutPlaysAndCountsItsFrames() throws Exception {
		TestSupport.register(launcher, 2, "127.0.0.1", device.getPort(), "", "");
		launcher.pause();
		// Builds the view through its layout constructor with an empty attribute set, separately
		// from p02.
		movie_parts view = new movie_parts(activity, Robolectric.buildAttributeSet().build());
		AtomicInteger fps = new AtomicInteger();
		// The proxy records onFps's first argument and returns null for every call, which suits
		// only void callbacks.
		view.setOnEventListener((movie_parts.onEventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {movie_parts.onEventListener.class}, (proxy, method, args) -> {
					if (method.getName().equals("onFps")) {
						fps.set((Integer) args[0]);
					}
					return null;
				}));
		view.setCamera(new camera_dao(activity).fetchFirst("test"));
		view.live_start();
		TestSupport.until("the FPS figure", () -> fps.get() > 0);
		view.live_stop();
	}

	private static void assertDecodesAtTheSizeAsked(byte[] aJpeg) {
		// decodeByteArray returns null for bytes it cannot decode, hence the not-null check before
		// the 320 by 240 size is compared.
		Bitmap frame = BitmapFactory.decodeByteArray(aJpeg, 0, aJpeg.length);
		assertNotNull("the frame decodes", frame);
		assertEquals(320, frame.getWidth());
		assertEquals(240, frame.getHeight());
	}

	private String fps() {
		return ((TextView) activity.findViewById(R.id.P02FpsTextView)).getText().toString();
	}
}
