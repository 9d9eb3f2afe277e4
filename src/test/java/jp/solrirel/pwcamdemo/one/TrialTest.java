/*
 * Checks the trial dialog that p02 shows on each start: the days left on first and later starts,
 * the dperiod file written by the first start, what the positive and neutral buttons do, and the
 * end dialog past the deadline. Each test begins with TestSupport.freshProcess, so a test's first
 * start is a true first start. Later starts in the same test build new activities that count from
 * what that first start stored.
 */
package jp.solrirel.pwcamdemo.one;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.time.Duration;

import jp.solrirel.pwcamdemo.function.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Job 1: the launcher's trial check. The app's package is instrumented so that its clock is
 * Robolectric's, which the test moves past the deadline the first start stored.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "jp.solrirel.pwcamdemo")
public class TrialTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.freshProcess();
	}

	/**
	 * setup drives a new p02 through create, start and resume, then TestSupport.idle runs before
	 * the caller reads App.view_dialog.
	 */
	private static p02 startLauncher() {
		p02 activity = Robolectric.buildActivity(p02.class).setup().get();
		TestSupport.idle();
		return activity;
	}

	@Test
	public void firstStartSaysTheDaysLeftAndOkDismisses() {
		p02 activity = startLauncher();
		AlertDialog dialog = App.view_dialog;

		assertEquals("Trial edition", shadowOf(dialog).getTitle().toString());
		// Seven days are left on the first start, and dperiod must exist in the app's files
		// directory afterwards.
		assertEquals("This is the trial edition. It can be used for 7 more day(s).",
				shadowOf(dialog).getMessage().toString());
		assertTrue(RuntimeEnvironment.getApplication().getFileStreamPath("dperiod").exists());

		TestSupport.answer(DialogInterface.BUTTON_POSITIVE);
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void laterStartsCountFromTheFirstStart() {
		// TestSupport.launch makes the first start here, so the startLauncher below is a later
		// start; with the clock unmoved it still shows 7 days.
		TestSupport.launch();

		p02 activity = startLauncher();
		assertEquals("This is the trial edition. It can be used for 7 more day(s).",
				shadowOf(App.view_dialog).getMessage().toString());
		TestSupport.answer(DialogInterface.BUTTON_POSITIVE);
		assertFalse(activity.isFinishing());

		// Three days on, 7 - 3 leaves 4 days.
		ShadowSystemClock.advanceBy(Duration.ofDays(3));
		startLauncher();
		assertEquals("This is the trial edition. It can be used for 4 more day(s).",
				shadowOf(App.view_dialog).getMessage().toString());
	}

	@Test
	public void cancelClosesTheApp() {
		p02 activity = startLauncher();
		// On the first-start dialog, the neutral button finishes the activity, whereas positive
		// leaves it running.
		TestSupport.answer(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pastTheStoredDeadlineTheEndDialogShows() {
		startLauncher();
		// Eight days is past the 7-day deadline stored by the first start, so the next start shows
		// the end dialog instead.
		ShadowSystemClock.advanceBy(Duration.ofDays(8));
		p02 activity = startLauncher();
		AlertDialog dialog = App.view_dialog;
		assertEquals("The trial period has ended. Please get the regular edition.",
				shadowOf(dialog).getMessage().toString());

		// On the end dialog, neutral opens the store listing for this package and leaves the
		// activity running; positive then finishes it.
		TestSupport.answer(DialogInterface.BUTTON_NEUTRAL);
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(Uri.parse("market://details?id=jp.solrirel.pwcamdemo.one"), market.getData());
		assertFalse(activity.isFinishing());

		TestSupport.answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}
}
