/*
 * Drives the splash, guide and home screens under Robolectric and checks where each one routes and
 * what state it leaves behind. Each test starts from the context AppTest.setUp returns and ends
 * with AppTest.tearDown. After each launch or click, the test reads AppTest.nextStarted to learn
 * which activity was opened. Splash routing is read through launch, and signIn fakes a sign-in by
 * writing a login into PreferencesUtils. Home list rows are counted by rows, which halves the
 * child count because a divider follows each row.
 */
package com.dorvarix.android.flip.ez.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.LinearLayout;

import com.dorvarix.android.ezone.R;
import com.dorvarix.android.flip.AppTest;
import com.dorvarix.android.flip.ez.adapter.MagazineAdapter;
import com.dorvarix.android.flip.ez.dao.BookMarksDao;
import com.dorvarix.android.flip.ez.model.BookMarks;
import com.dorvarix.android.flip.ez.util.PreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartAndHomeTest {

	private Context context;
	private PreferencesUtils prefs;

	@Before
	public void setUp() throws Exception {
		context = AppTest.setUp();
		prefs = PreferencesUtils.getInstance(context);
	}

	@After
	public void tearDown() throws Exception {
		AppTest.tearDown();
	}

	/**
	 * Builds StartupScreenActivity and runs it through setup, then returns the class name of the
	 * next started activity that AppTest reports.
	 */
	private String launch() throws Exception {
		Robolectric.buildActivity(StartupScreenActivity.class).setup();
		return AppTest.nextStarted().getComponent().getClassName();
	}

	/**
	 * Static and package-visible so other tests can reuse it; it writes a fixed login through
	 * setLogin, with the literal x as the password argument.
	 */
	static void signIn(Context context) {
		PreferencesUtils.getInstance(context).setLogin("reader@example.com", "x", "127.0.0.1", "flip-ez-android",
				"1.0", "uuid", "android_15", "model", "800", "480");
	}

	@Test
	public void firstLaunchClearsBookmarksAndOpensTheGuide() throws Exception {
		// A bookmark stored before the first launch must be gone afterwards, so the first-run path
		// is shown to empty the bookmark table while it opens the guide.
		BookMarksDao.getInstance(context).createBookMarks(new BookMarks());
		assertEquals(StartupMenuActivity.class.getName(), launch());
		assertTrue(BookMarksDao.getInstance(context).getBookMarks().isEmpty());
	}

	@Test
	public void launchRoutesBySignInOnlineAndOffline() throws Exception {
		// With first run marked done the guide is skipped: a user who is not signed in reaches
		// MainActivity, and a signed-in user reaches SubscriberActivity both online and offline.
		prefs.setFirstInit(false);
		assertEquals(MainActivity.class.getName(), launch());
		signIn(context);
		assertEquals(SubscriberActivity.class.getName(), launch());
		AppTest.offline();
		assertEquals(SubscriberActivity.class.getName(), launch());
		// left during its delay, the splash opens nothing
		Robolectric.buildActivity(StartupScreenActivity.class).setup().pause().stop().destroy();
		// Idling the main looper for three seconds runs anything the destroyed splash still had
		// posted, and the null check shows none of it starts an activity.
		org.robolectric.shadows.ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void outdatedVersionIsToldToUpdateAndEnds() throws Exception {
		PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
		// The version check reports 0.9 as a forced update (ServerDaoTest checks the same pair),
		// so the splash shows a dialog instead of routing.
		info.versionName = "0.9";
		StartupScreenActivity start = Robolectric.buildActivity(StartupScreenActivity.class).setup().get();
		// The dialog only appears after the version check answers, so the test polls for it
		// instead of reading it at once.
		AppTest.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertFalse(shadowOf(dialog).getMessage().toString().isEmpty());
		// Confirming the dialog must finish the splash without starting any other activity.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppTest.waitUntil(() -> start.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void guideShowsTheGuideImagesAndClosesToTheHomeList() throws Exception {
		StartupMenuActivity guide = Robolectric.buildActivity(StartupMenuActivity.class).setup().get();
		Gallery gallery = (Gallery) guide.findViewById(com.dorvarix.flip.gallery.R.id.mygallery);
		assertEquals(3, gallery.getAdapter().getCount());
		guide.findViewById(R.id.close_button).performClick();
		assertEquals(MainActivity.class.getName(), AppTest.nextStarted().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}

	private static int rows(LinearLayout list) {
		// Integer division: for example, 10 children give 5 rows.
		return list.getChildCount() / 2; // each row is followed by a divider
	}

	@Test
	public void firstHomeRunRegistersAndPagesTheCatalogueByFive() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final LinearLayout list = (LinearLayout) main.findViewById(R.id.mian_list);
		// The list fills asynchronously, so the test waits for a first child before counting rows.
		AppTest.waitUntil(() -> list.getChildCount() > 0);
		assertEquals(5, rows(list));
		// The first home run clears the first-run flag and stores the default settings: full page
		// size, Wi-Fi-only downloads and a root path.
		assertFalse(prefs.getFirstInit());
		assertEquals(context.getString(R.string.setting_full_page), prefs.getPageSize());
		assertTrue(prefs.isOnlyWifiDown());
		assertNotNull(prefs.getRootpath());
		String deviceId = prefs.getDeviceId();
		// The registration request recorded by the server must carry the device id the preferences
		// hold.
		assertTrue(AppTest.server().getRecords().toString().contains("deviceId=" + deviceId));

		// Scrolling pages in more issues five at a time, so twelve rows come as 5 + 5 + 2.
		AppTest.scrollToTheEnd(main, 12);
		assertEquals(12, rows(list));
	}

	@Test
	public void firstHomeRunOfflineCanOnlyClose() throws Exception {
		// Offline on a first run, the home screen shows a dialog; its positive button finishes the
		// activity once the main looper runs.
		AppTest.offline();
		org.robolectric.android.controller.ActivityController<MainActivity> home = Robolectric
				.buildActivity(MainActivity.class).setup();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertTrue(home.get().isFinishing());
		home.pause().stop().destroy();
	}

	@Test
	public void offlineHomeListShowsTheCache() throws Exception {
		// A first online run fills the cache that the later offline instance must show as its
		// first page of five rows.
		MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
		final LinearLayout cached = (LinearLayout) first.findViewById(R.id.mian_list);
		AppTest.waitUntil(() -> cached.getChildCount() > 0);
		AppTest.offline();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final LinearLayout list = (LinearLayout) main.findViewById(R.id.mian_list);
		AppTest.waitUntil(() -> rows(list) == 5);
	}

	@Test
	public void homeEntriesDeleteModeAndRefresh() throws Exception {
		prefs.setFirstInit(false);
		// The root path is set before the files are made, so the pages created below sit where the
		// home list reads them.
		prefs.setRootpath(context.getExternalFilesDir(null).getPath());
		// the first tile of the newest and of the oldest issue is downloaded
		for (String issue : new String[] { "1007", "996" }) {
			// The layout is rootpath/EZ/<issue>/A/large/<page>, with three pages each for issues
			// 1007 and 996.
			java.io.File large = new java.io.File(prefs.getRootpath(), "EZ/" + issue + "/A/large");
			large.mkdirs();
			for (String page : new String[] { "A-001.png", "A-002.png", "A-003.png" }) {
				new java.io.File(large, page).createNewFile();
			}
		}
		org.robolectric.android.controller.ActivityController<MainActivity> home = Robolectric
				.buildActivity(MainActivity.class).setup();
		MainActivity main = home.get();
		final LinearLayout list = (LinearLayout) main.findViewById(R.id.mian_list);
		AppTest.waitUntil(() -> list.getChildCount() > 0);

		// The three shortcut icons open the trial reader, the supplements screen and an
		// ACTION_VIEW intent for subscription.
		main.findViewById(R.id.try_read_ic).performClick();
		assertEquals(TryReadActivity.class.getName(), AppTest.nextStarted().getComponent().getClassName());
		main.findViewById(R.id.special_supplement_ic).performClick();
		assertEquals(SpecialSupplementActivity.class.getName(), AppTest.nextStarted().getComponent().getClassName());
		main.findViewById(R.id.subscription_ic).performClick();
		assertEquals(Intent.ACTION_VIEW, AppTest.nextStarted().getAction());

		LinearLayout tiles = (LinearLayout) list.getChildAt(0).findViewById(R.id.magazine);
		// The adapter keeps each tile's WrapView as the tag under the magazine_cover key, and its
		// deleteLl and readLl views swap visibility with delete mode.
		MagazineAdapter.WrapView tile = (MagazineAdapter.WrapView) tiles.getTag(R.id.magazine_cover);
		// leaving the screen leaves delete mode, before any scroll too
		main.findViewById(R.id.delete_ic).performClick();
		assertEquals(View.VISIBLE, tile.deleteLl.getVisibility());
		// Pausing and resuming the activity puts the tile back into read mode.
		home.pause().resume();
		assertEquals(View.VISIBLE, tile.readLl.getVisibility());
		// delete mode and done reach the last row too, once the list is scrolled to its end
		AppTest.scrollToTheEnd(main, 12);
		// Child 22 is the twelfth row: row n sits at index 2n and its divider at 2n + 1.
		MagazineAdapter.WrapView last = (MagazineAdapter.WrapView) list.getChildAt(22).findViewById(R.id.magazine)
				.getTag(R.id.magazine_cover);
		main.findViewById(R.id.delete_ic).performClick();
		assertTrue(main.findViewById(R.id.delete_ica).isShown());
		assertFalse(main.findViewById(R.id.delete_ic).isShown());
		assertEquals(View.VISIBLE, tile.deleteLl.getVisibility());
		assertEquals(View.GONE, tile.readLl.getVisibility());
		assertEquals(View.VISIBLE, last.deleteLl.getVisibility());
		assertEquals(View.GONE, last.readLl.getVisibility());

		// In delete mode, refresh shows the download_tips3 toast.
		main.findViewById(R.id.header_refresh_button).performClick();
		assertEquals(context.getString(R.string.download_tips3), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

		// The delete_ica button ends delete mode and restores the read views on the first and the
		// last row; refresh then reloads the list back to its first page of five rows.
		main.findViewById(R.id.delete_ica).performClick();
		assertTrue(main.findViewById(R.id.delete_ic).isShown());
		assertFalse(main.findViewById(R.id.delete_ica).isShown());
		assertEquals(View.VISIBLE, tile.readLl.getVisibility());
		assertEquals(View.VISIBLE, last.readLl.getVisibility());
		assertEquals(View.GONE, last.deleteLl.getVisibility());
		main.findViewById(R.id.header_refresh_button).performClick();
		AppTest.waitUntil(() -> rows(list) == 5);
	}
}
