/*
 * Holds the steps every Robolectric test here shares. freshProcess resets static state. launch,
 * openForm, submit and returnTo drive the launcher and the form p04 in that order, with openForm
 * keeping the request intent that returnTo later replies to. Dialogs are reached through
 * App.view_dialog, and until polls the main looper while the app's own threads run.
 */
package jp.solrirel.pwcamdemo.one;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import jp.solrirel.pwcamdemo.function.App;
import jp.solrirel.pwcamdemo.function.db.dao.camera_dao;
import jp.solrirel.pwcamdemo.function.db.database_helper;
import jp.solrirel.pwcamdemo.function.marker.marker_points;
import jp.solrirel.pwcamdemo.function.movie_data;
import jp.solrirel.pwcamdemo.parts.dramScrollView;
import jp.solrirel.pwcamdemo.parts.movie_parts;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Shared steps of the tests: a fresh process state, and waiting on the app's threads. */
final class TestSupport {

	private TestSupport() {
	}

	/**
	 * Robolectric keeps static fields between tests; the app's singletons are cleared so that
	 * each test starts like a new process on its own files.
	 */
	static void freshProcess() throws Exception {
		// Each private static field is nulled through reflection, so no singleton survives into
		// the next test.
		clear(App.class, "application");
		clear(database_helper.class, "connection");
		clear(camera_dao.class, "con");
		clear(marker_points.class, "points");
		App.view_dialog = null;
		// The shared frame is emptied too, so isData waits for new frames.
		movie_data.reset();
	}

	private static void clear(Class<?> aClass, String aName) throws Exception {
		Field field = aClass.getDeclaredField(aName);
		field.setAccessible(true);
		field.set(null, null);
	}

	/** Runs the main looper until aCondition holds, while the app's threads work. */
	static void until(String aWhat, BooleanSupplier aCondition) throws InterruptedException {
		// Waits at most 15 seconds, idling the main looper on each turn so UI work posted from
		// other threads runs before aCondition is checked.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (aCondition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + aWhat);
			}
			// A 20 ms sleep gives the app's background threads time between checks.
			Thread.sleep(20);
		}
	}

	/** Starts the launcher as the user does and answers the trial dialog with OK. */
	static ActivityController<p02> launch() {
		// The trial dialog shows after setup, so the looper is idled before OK can be pressed on
		// it.
		ActivityController<p02> controller = Robolectric.buildActivity(p02.class).setup();
		idle();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertFalse("the trial dialog's OK keeps the launcher", controller.get().isFinishing());
		return controller;
	}

	/** Menu item02 on the launcher, which pauses while p04 shows. */
	static p04 openForm(ActivityController<p02> aLauncher) {
		shadowOf(aLauncher.get()).clickMenuItem(R.id.item02);
		// The intent is kept for returnTo, which must reply to this same request, so openForm has
		// to come first.
		request = shadowOf(aLauncher.get()).getNextStartedActivityForResult().intent;
		// The launcher is paused, as it would be while p04 covers it.
		aLauncher.pause();
		return Robolectric.buildActivity(p04.class, request).setup().get();
	}

	private static Intent request;

	/** Fills p04's fields, picks the camera type, presses OK (a long press with aSecret) and waits. */
	static void submit(p04 aForm, int aType, String aHost, String aPort, String aLogin, String aPassword,
			boolean aSecret) throws InterruptedException {
		((EditText) aForm.findViewById(R.id.P04EditText02)).setText(aHost);
		((EditText) aForm.findViewById(R.id.P04EditText03)).setText(aPort);
		((EditText) aForm.findViewById(R.id.P04EditText04)).setText(aLogin);
		((EditText) aForm.findViewById(R.id.P04EditText05)).setText(aPassword);
		aForm.findViewById(R.id.P04Spinner01).performClick();
		idle();
		// Picker rows count from 0, so type aType is row aType - 1.
		pick(App.view_dialog, aType - 1, DialogInterface.BUTTON_NEUTRAL);
		if (aSecret) {
			aForm.findViewById(R.id.P04OkButton).performLongClick();
		} else {
			aForm.findViewById(R.id.P04OkButton).performClick();
		}
		// p04 either finishes with the camera taken or shows an error dialog, and either one ends
		// the wait.
		until("p04 to answer", () -> aForm.isFinishing()
				|| (App.view_dialog != null && App.view_dialog.isShowing()));
	}

	/** p04's result goes back to the launcher, which resumes; its trial dialog is answered. */
	static void returnTo(ActivityController<p02> aLauncher, p04 aForm) {
		// The result goes to the launcher before resume, matching the order Android delivers it
		// in.
		shadowOf(aLauncher.get()).receiveResult(request, shadowOf(aForm).getResultCode(),
				shadowOf(aForm).getResultIntent());
		aLauncher.resume();
		idle();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertFalse("the trial dialog's OK keeps the launcher", aLauncher.get().isFinishing());
	}

	/** Registers a camera from the launcher as the user does; the launcher plays it after. */
	static void register(ActivityController<p02> aLauncher, int aType, String aHost, int aPort,
			String aLogin, String aPassword) throws InterruptedException {
		p04 form = openForm(aLauncher);
		submit(form, aType, aHost, String.valueOf(aPort), aLogin, aPassword, false);
		assertTrue("p04 took the camera", form.isFinishing());
		returnTo(aLauncher, form);
	}

	/** Drags a picker dialog's drum near row aRow, releases it and answers with aButton. */
	static void pick(AlertDialog aDialog, int aRow, int aButton) {
		dramScrollView scroll = (dramScrollView) aDialog.findViewById(R.id.DramScrollView);
		// The first row's height sets the step. A height of 0 would mean the dialog is not laid
		// out.
		int row = ((ViewGroup) aDialog.findViewById(R.id.DramItemLinearLayout)).getChildAt(0).getHeight();
		assertTrue(row > 0);
		// The drum is left a third of a row past the target and then released. With 60-pixel rows
		// and aRow 2, it stops at 140 and must snap back to 120.
		scroll.scrollTo(0, aRow * row + row / 3);
		scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals(aRow * row, scroll.getScrollY());
		aDialog.getButton(aButton).performClick();
		idle();
	}

	/** The launcher's live view, which p02 puts first in its frame. */
	static movie_parts parts(p02 aLauncher) {
		return (movie_parts) ((RelativeLayout) aLauncher.findViewById(R.id.P02FreamView)).getChildAt(0);
	}

	/** The drawable a view shows as its background. */
	static int background(Activity aActivity, int aId) {
		// getCreatedFromResId gives the drawable resource id the background was loaded from.
		return shadowOf(aActivity.findViewById(aId).getBackground()).getCreatedFromResId();
	}

	/** Presses aButton of the dialog the app shows, and lets it act. */
	static void answer(int aButton) {
		// Only the dialog last stored in App.view_dialog can be answered.
		App.view_dialog.getButton(aButton).performClick();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
