/*
 * Covers the launcher's options menu end to end under Robolectric: the item count, the FPS picker
 * and the file it writes, the about dialog, the help screens and their web page, and the market
 * link. Menu items are clicked through the activity's shadow and dialogs are reached through
 * App.view_dialog. Started activities are read from the shadow and then built by hand with the
 * same intent.
 */
package jp.solrirel.pwcamdemo.one;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.solrirel.pwcamdemo.function.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;

/** Jobs 7 to 10: the launcher's menu, FPS setting, about, help and the regular edition. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	private p02 activity;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshProcess();
		activity = TestSupport.launch().get();
	}

	@Test
	public void theMenuHasFiveItemsAndTheRegularEditionShowsInTheTrial() {
		// RoboMenu lets onCreateOptionsMenu fill a menu without a real window.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertEquals(5, menu.size());
		assertEquals(R.id.item05, menu.getItem(4).getItemId());
		assertTrue(menu.getItem(4).isVisible());
	}

	@Test
	public void fpsChoiceIsStoredShownAndReadBackAtTheNextStart() throws Exception {
		assertEquals(R.drawable.fps3, TestSupport.background(activity, R.id.P02icon_fps));

		// Pressing OK after moving to row 4 leaves the FPS id at 3. The neutral button below is
		// what takes the row.
		pickFps(4, DialogInterface.BUTTON_POSITIVE);
		assertEquals(3, App.shared().fix_fps.getId());

		pickFps(4, DialogInterface.BUTTON_NEUTRAL);
		// The choice is kept in the "fps" data file. After a fresh process and launch, App reads
		// it back, giving an FPS of 100 and the fps5 icon.
		assertEquals("5@100@10 fps", new String(App.shared().resGetData("fps", activity)));
		assertEquals(R.drawable.fps5, TestSupport.background(activity, R.id.P02icon_fps));

		TestSupport.freshProcess();
		activity = TestSupport.launch().get();
		assertEquals(100, App.shared().fix_fps.getFps());
		assertEquals(R.drawable.fps5, TestSupport.background(activity, R.id.P02icon_fps));
	}

	private void pickFps(int aRow, int aButton) {
		shadowOf(activity).clickMenuItem(R.id.item04);
		TestSupport.idle();
		TestSupport.pick(App.view_dialog, aRow, aButton);
	}

	@Test
	public void aboutShowsTheAppNameAndVersion() {
		shadowOf(activity).clickMenuItem(R.id.item01);
		TestSupport.idle();
		// The about dialog's title carries the app's name and version.
		assertEquals("Camera Viewer Trial v.1.3.6", shadowOf(App.view_dialog).getTitle().toString());
	}

	@Test
	public void helpOpensAndClosesAndItsOnlinePageClosesThroughTheBridge() throws Exception {
		shadowOf(activity).clickMenuItem(R.id.item03);
		// Help is started for a result. Its intent is reused to build local_help02 twice, because
		// the first instance finishes on close.
		ShadowActivity.IntentForResult help = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(local_help02.class.getName(), help.intent.getComponent().getClassName());

		local_help02 local = Robolectric.buildActivity(local_help02.class, help.intent).setup().get();
		local.findViewById(R.id.help_close).performClick();
		assertTrue(local.isFinishing());

		local = Robolectric.buildActivity(local_help02.class, help.intent).setup().get();
		local.findViewById(R.id.help_online).performClick();
		Intent online = shadowOf(local).getNextStartedActivity();
		assertEquals(help_viewer.class.getName(), online.getComponent().getClassName());

		help_viewer viewer = Robolectric.buildActivity(help_viewer.class, online).setup().get();
		// help_viewer puts its WebView first in the content view, and the page starts at the help
		// base URL.
		WebView page = (WebView) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
		String base = RuntimeEnvironment.getApplication().getString(R.string.help_base_url);
		assertEquals(base, shadowOf(page).getLastLoadedUrl());
		// A help link loads in the page; an outside one opens in the browser, away from the bridge.
		WebViewClient links = shadowOf(page).getWebViewClient();
		// Returning true means the client handled the link. A help link is loaded into the same
		// page, while an outside one leaves the page as it was and is handed to a newly started
		// activity.
		assertTrue(links.shouldOverrideUrlLoading(page, base + "camera.html"));
		assertEquals(base + "camera.html", shadowOf(page).getLastLoadedUrl());
		assertTrue(links.shouldOverrideUrlLoading(page, "http://example.com/"));
		assertEquals(base + "camera.html", shadowOf(page).getLastLoadedUrl());
		assertEquals(Uri.parse("http://example.com/"), shadowOf(viewer).getNextStartedActivity().getData());
		// The page exposes a bridge under the name android. setAccessible lets close be invoked
		// even when the bridge's class is not public, and the call finishes the viewer.
		Object bridge = shadowOf(page).getJavascriptInterface("android");
		java.lang.reflect.Method close = bridge.getClass().getMethod("close");
		close.setAccessible(true);
		close.invoke(bridge);
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void regularEditionOpensTheMarket() {
		shadowOf(activity).clickMenuItem(R.id.item05);
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(Uri.parse(activity.getString(R.string.market_url)), market.getData());
	}
}
