/*
 * Exercises camera_dao and App against the app's real database and files under Robolectric. Each
 * test starts from freshProcess with three type 2 cameras a, b and c, stored in that order under
 * "test". order() reads them back, checks that their sequence numbers run 1, 2, 3 without gaps,
 * and returns their ids in list order. The other tests cover fetching, cancelling, update codes,
 * the cached camera total, the group flags and kept files.
 */
package jp.solrirel.pwcamdemo.one;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;

import jp.solrirel.pwcamdemo.function.App;
import jp.solrirel.pwcamdemo.function.camera.camera;
import jp.solrirel.pwcamdemo.function.db.dao.camera_dao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 11: the camera store and App's shared state, on the app's own database and files. */
@RunWith(RobolectricTestRunner.class)
public class CameraStoreTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private camera_dao dao;

	@Before
	public void setUp() throws Exception {
		// Clearing the app's static singletons first keeps cameras from an earlier test out of
		// this one.
		TestSupport.freshProcess();
		dao = new camera_dao(context);
		for (String id : new String[] {"a", "b", "c"}) {
			dao.insert(camera(id, 2, "code-" + id), "test");
		}
	}

	/**
	 * The camera object comes from App.getCamera for aType, and only the fields the tests check
	 * are filled.
	 */
	private static camera camera(String aId, int aType, String aCode) {
		camera cam = App.shared().getCamera(aType);
		cam.setCamera_id(aId);
		cam.setCamera_name("camera01");
		cam.setHost("127.0.0.1");
		cam.setPort(80);
		cam.setConection_update_code(aCode);
		return cam;
	}

	private String order() {
		StringBuilder ids = new StringBuilder();
		ArrayList<camera> all = dao.fetchAll("test");
		for (int i = 0; i < all.size(); i++) {
			assertEquals(i + 1, all.get(i).getSeq_number().intValue());
			ids.append(all.get(i).getCamera_id());
		}
		return ids.toString();
	}

	@Test
	public void storedCamerasAreFetchedAsTheyWereStored() {
		camera b = dao.fetch("b", "test");
		assertEquals(2, b.getCamera_type().intValue());
		assertEquals("127.0.0.1", b.getHost());
		assertEquals("code-b", b.getConection_update_code());
		assertEquals("c", dao.fetchFirst("test").getCamera_id());
		assertEquals(3, dao.fetchCount("test"));
		assertEquals("code-a", dao.getCam_update_code("test").get("a"));
	}

	@Test
	public void theOrderIsRenumberedAfterInsertUpdate2AndDelete() {
		// The newest insert comes first, giving c, b, a. update2 with 1.5 puts a between the first
		// and second places, giving c, a, b. Deleting c then renumbers the rest from 1.
		assertEquals("cba", order());
		dao.update2("a", 1.5f, "test");
		assertEquals("cab", order());
		dao.delete(dao.fetch("c", "test"), "test");
		assertEquals("ab", order());
	}

	@Test
	public void nextFetchTakesTheNextCameraAndWrapsToTheFirst() {
		// After c comes b. Since a is last, the camera after it wraps round to c.
		assertEquals("b", dao.nextFetch("c", "test").getCamera_id());
		assertEquals("c", dao.nextFetch("a", "test").getCamera_id());
	}

	@Test
	public void anUnsetMovieDensityReadsAsMinusOneAndUpdate3SetsIt() {
		assertEquals(-1, dao.fetch("a", "test").getMovie_density());
		dao.update3("a", 30, "test");
		assertEquals(30, dao.fetch("a", "test").getMovie_density());
	}

	@Test
	public void cancelStopsTheFetchesUntilOk() {
		// While cancelled, fetchAll gives an empty list and fetch gives null, but fetchCount still
		// counts the rows.
		dao.cancel();
		assertTrue(dao.isCancel());
		assertEquals(0, dao.fetchAll("test").size());
		assertNull(dao.fetch("a", "test"));
		assertEquals(3, dao.fetchCount("test"));
		dao.ok();
		assertEquals(3, dao.fetchAll("test").size());
	}

	@Test
	public void theUpdateCodeStatesAreNoneChangedAndSame() {
		App app = App.shared();
		app.setCam_update_code(context);
		// 2 means a known id with the same code, 1 a known id with another code, and 0 an unknown
		// id. Removing a's code makes a unknown.
		assertEquals(2, app.containsCam_update_code(camera("a", 1, "code-a")));
		assertEquals(1, app.containsCam_update_code(camera("a", 1, "newer")));
		assertEquals(0, app.containsCam_update_code(camera("d", 1, "code-d")));
		app.removeCam_update_code(camera("a", 1, "code-a"));
		assertEquals(0, app.containsCam_update_code(camera("a", 1, "code-a")));
	}

	@Test
	public void theCameraTotalIsKeptUntilReset() {
		App app = App.shared();
		assertEquals(3, app.getCameraTotal(context));
		dao.delete(dao.fetch("a", "test"), "test");
		// The total is read once and kept, so a delete shows only after resetCameraTotal.
		assertEquals(3, app.getCameraTotal(context));
		app.resetCameraTotal();
		assertEquals(2, app.getCameraTotal(context));
	}

	@Test
	public void groupsClearSetToggleAndKeep() {
		App app = App.shared();
		app.setGroup(1, 1, 1, 1, 0);
		// For each flag, 0 clears, 1 sets, 2 toggles and -1 keeps. So group03 goes from set to
		// clear, group05 goes from clear to set, and group04 stays set.
		app.setGroup(0, 1, 2, -1, 2);
		assertFalse(app.group01);
		assertTrue(app.group02);
		assertFalse(app.group03);
		assertTrue(app.group04);
		assertTrue(app.group05);
	}

	@Test
	public void keptDataAndThumbnailsAreReadBack() throws Exception {
		App app = App.shared();
		app.resKeepData(new byte[] {1, 2, 3}, "kept", context, 0);
		assertArrayEquals(new byte[] {1, 2, 3}, app.resGetData("kept", context));

		Bitmap image = Bitmap.createBitmap(140, 105, Bitmap.Config.ARGB_8888);
		// Camera a's thumbnail path is read back as ta.jpg. tz.jpg was never written, so it gives
		// null.
		app.resKeepThumbnail(image, dao.fetch("a", "test").getThumbnailPath(), context);
		Bitmap thumbnail = app.resGetThumbnail("ta.jpg", context);
		assertEquals(140, thumbnail.getWidth());
		assertNull(app.resGetThumbnail("tz.jpg", context));
	}
}
