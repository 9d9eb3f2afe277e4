/*
 * Registers and changes cameras through the form p04 as a user would, against a StandInCamera that
 * takes the login admin with password secret. TestSupport drives each step: openForm opens p04
 * from the launcher's menu, submit fills and sends it, and returnTo hands the result back so the
 * launcher resumes and plays the stored camera. The tests check the stored row through camera_dao,
 * the error messages shown in App.view_dialog, and that a change keeps the camera's id.
 */
package jp.solrirel.pwcamdemo.one;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.net.ServerSocket;

import jp.solrirel.pwcamdemo.function.App;
import jp.solrirel.pwcamdemo.function.camera.camera;
import jp.solrirel.pwcamdemo.function.db.dao.camera_dao;
import jp.solrirel.pwcamdemo.function.movie_data;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandInCamera;

/** Jobs 2 to 4: registering and changing the camera in p04, and its camera type picker. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private StandInCamera device;
	private ActivityController<p02> launcher;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshProcess();
		device = new StandInCamera(0, "admin:secret", false);
		device.start();
		launcher = TestSupport.launch();
	}

	@After
	public void tearDown() {
		launcher.pause();
		device.stop();
	}

	@Test
	public void aCameraIsRegisteredStoredAndPlayedByTheLauncher() throws Exception {
		TestSupport.register(launcher, 1, "127.0.0.1", device.getPort(), "admin", "secret");

		camera stored = new camera_dao(context).fetchFirst("test");
		assertEquals(1, stored.getCamera_type().intValue());
		assertEquals("127.0.0.1", stored.getHost());
		assertEquals(device.getPort(), stored.getPort().intValue());
		assertEquals("admin", stored.getLogin_id());
		assertTrue(stored.isMove() && stored.isZoom() && stored.isPoint());
		// The launcher takes the new camera as its current one and starts reading frames from it.
		assertEquals(stored.getCamera_id(), App.shared().movie_cuurent_camera_id);
		TestSupport.until("frames", () -> movie_data.isData());
	}

	@Test
	public void eachFormErrorGivesItsMessageAndNothingIsStored() throws Exception {
		p04 form = TestSupport.openForm(launcher);
		// Each row is host, port and expected message: an empty host, an empty port, a port with a
		// letter in it, the right port with a wrong password, and a port nothing listens on.
		String[][] cases = {
			{"", "80", "Enter the host."},
			{"127.0.0.1", "", "Enter the port."},
			{"127.0.0.1", "8o", "The port must be a number."},
			{"127.0.0.1", String.valueOf(device.getPort()), "The camera did not answer. Check the host, port, login ID and password."},
			{"127.0.0.1", String.valueOf(closedPort()), "The camera did not answer. Check the host, port, login ID and password."},
		};
		for (String[] c : cases) {
			TestSupport.submit(form, 1, c[0], c[1], "admin", "wrong", false);
			TextView message = (TextView) App.view_dialog.findViewById(R.id.error_dialogTextView);
			// The dialog text puts a ☆ prefix before the message and a newline after it.
			assertEquals("☆ " + c[2] + "\n", message.getText().toString());
			// Closing the dialog matters. submit stops waiting as soon as a dialog shows, so a
			// dialog left open would end the next row's wait at once.
			TestSupport.answer(DialogInterface.BUTTON_POSITIVE);
		}
		assertEquals(0, new camera_dao(context).fetchCount("test"));
	}

	/**
	 * Binds a free port and closes it at once, so on return nothing listens there.
	 */
	private static int closedPort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	@Test
	public void cancelReturnsWithNothingStored() {
		p04 form = TestSupport.openForm(launcher);
		form.findViewById(R.id.P04CancelButton).performClick();
		assertTrue(form.isFinishing());
		assertEquals(0, new camera_dao(context).fetchCount("test"));
	}

	@Test
	public void aChangedCameraIsStoredAndTheLauncherRestartsWithIt() throws Exception {
		TestSupport.register(launcher, 1, "127.0.0.1", device.getPort(), "admin", "secret");
		String id = App.shared().movie_cuurent_camera_id;

		p04 form = TestSupport.openForm(launcher);
		// The form opens filled with the stored camera's values.
		assertEquals("127.0.0.1", text(form, R.id.P04EditText02));
		assertEquals(String.valueOf(device.getPort()), text(form, R.id.P04EditText03));
		assertEquals("admin", text(form, R.id.P04EditText04));
		assertEquals("secret", text(form, R.id.P04EditText05));
		assertEquals("Type 1 camera", ((Button) form.findViewById(R.id.P04Spinner01)).getText().toString());

		// The first device is stopped, so frames can only come from other, on its own port with no
		// login.
		StandInCamera other = new StandInCamera(0, null, false);
		other.start();
		try {
			device.stop();
			TestSupport.submit(form, 1, "127.0.0.1", String.valueOf(other.getPort()), "", "", false);
			assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
			TestSupport.returnTo(launcher, form);
			// Fetching by the old id proves the row was changed in place rather than added, with
			// the count still 1.
			camera stored = new camera_dao(context).fetch(id, "test");
			assertEquals(other.getPort(), stored.getPort().intValue());
			assertEquals(1, new camera_dao(context).fetchCount("test"));
			TestSupport.until("frames from the changed camera", () -> movie_data.isData());

			// A long press on OK, submitted with aSecret true, gives the camera a new update code.
			String code = stored.getConection_update_code();
			form = TestSupport.openForm(launcher);
			TestSupport.submit(form, 1, "127.0.0.1", String.valueOf(other.getPort()), "", "", true);
			TestSupport.returnTo(launcher, form);
			assertNotEquals(code, new camera_dao(context).fetch(id, "test").getConection_update_code());
		} finally {
			other.stop();
		}
	}

	@Test
	public void aFormRecreatedWhileChangingACameraStillChangesIt() throws Exception {
		TestSupport.register(launcher, 1, "127.0.0.1", device.getPort(), "admin", "secret");
		String id = App.shared().movie_cuurent_camera_id;
		shadowOf(launcher.get()).clickMenuItem(R.id.item02);
		Intent request = shadowOf(launcher.get()).getNextStartedActivityForResult().intent;
		launcher.pause();
		// recreate() rebuilds p04 before it is filled, so the change must survive the activity
		// being remade, and the stored id stays the same.
		p04 form = Robolectric.buildActivity(p04.class, request).setup().recreate().get();

		TestSupport.submit(form, 1, "127.0.0.1", String.valueOf(device.getPort()), "admin", "secret", false);
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		assertEquals(1, new camera_dao(context).fetchCount("test"));
		assertEquals(id, new camera_dao(context).fetchFirst("test").getCamera_id());
	}

	private static String text(Activity aActivity, int aId) {
		return ((EditText) aActivity.findViewById(aId)).getText().toString();
	}

	@Test
	public void theTypePickerSnapsToARowAndPutsItsNameOnTheButton() {
		p04 form = TestSupport.openForm(launcher);
		form.findViewById(R.id.P04Spinner01).performClick();
		TestSupport.idle();
		// Rows count from 0, so row 2 is the third type.
		TestSupport.pick(App.view_dialog, 2, DialogInterface.BUTTON_NEUTRAL);
		assertEquals("Type 3 camera", ((Button) form.findViewById(R.id.P04Spinner01)).getText().toString());
	}
}
