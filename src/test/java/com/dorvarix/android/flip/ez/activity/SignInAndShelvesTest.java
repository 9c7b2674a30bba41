/*
 * Robolectric tests for signing in and for the shelf screens that list the sets of issues. Sign-in
 * is driven through the login form, where both form checks and the server decide the outcome;
 * other tests sign in directly by writing the login fields with signInAs. Shelves fill their lists
 * in the background, so the tests poll with AppTest.waitUntil. AppTest.offline sends later
 * requests down the no-network path so that cached and empty shelves can be checked. The set DAOs
 * are read afterwards to see which sets and items were stored.
 */
package com.dorvarix.android.flip.ez.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dorvarix.android.ezone.R;
import com.dorvarix.android.flip.AppTest;
import com.dorvarix.android.flip.ez.adapter.MagazineAdapter;
import com.dorvarix.android.flip.ez.dao.SetItemDao;
import com.dorvarix.android.flip.ez.dao.SetsItemDao;
import com.dorvarix.android.flip.ez.util.LoginUtils;
import com.dorvarix.android.flip.ez.util.PreferencesUtils;
import com.dorvarix.android.flip.util.EncryptUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInAndShelvesTest {

	private Context context;
	private PreferencesUtils prefs;

	@Before
	public void setUp() throws Exception {
		context = AppTest.setUpPastFirstRun();
		prefs = PreferencesUtils.getInstance(context);
	}

	@After
	public void tearDown() throws Exception {
		AppTest.tearDown();
	}

	/**
	 * Throws ClassCastException if the latest dialog is not an AlertDialog.
	 */
	private static String alert() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		return shadowOf(dialog).getMessage().toString();
	}

	/**
	 * Builds a fresh login screen on every call, fills both fields and presses OK. The screen is
	 * returned so a caller can wait for it to finish.
	 */
	private LoginActivity submit(String email, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_enter_email)).setText(email);
		((EditText) login.findViewById(R.id.login_enter_password)).setText(password);
		login.findViewById(R.id.btn_ok).performClick();
		return login;
	}

	@Test
	public void signInChecksTheFormThenTheServer() throws Exception {
		// The email is checked before the password: an empty email raises the email alert even
		// when a password is given.
		submit("", "x");
		assertEquals(context.getString(R.string.loginpage_fill_email), alert());
		submit("reader@example.com", "");
		assertEquals(context.getString(R.string.loginpage_fill_password), alert());

		submit("reader@example.com", "wrong");
		// A wrong password gets an alert from the server reply, so the test waits until the alert
		// is no longer the password prompt. The user then stays signed out.
		AppTest.waitUntil(() -> !alert().equals(context.getString(R.string.loginpage_fill_password)));
		assertFalse(LoginUtils.isLogin(context));

		// With correct credentials the screen finishes, shows the success toast and opens
		// SubscriberActivity.
		final LoginActivity login = submit("reader@example.com", "reader123");
		AppTest.waitUntil(() -> login.isFinishing());
		assertEquals(context.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
		assertEquals(SubscriberActivity.class.getName(), AppTest.nextStarted().getComponent().getClassName());
		assertEquals("reader@example.com", prefs.getStringProperty("login_id"));
		// The stored password is the EncryptUtil form, so it is compared by encrypting the same
		// text.
		assertEquals(EncryptUtil.getEncryptContent("reader123"), prefs.getStringProperty("encryptPassword"));
		String deviceId = prefs.getDeviceId();
		assertNotNull(deviceId);
		// Sign-in assigns a device id, which is sent to the server together with the account's
		// user id u1001.
		assertTrue(AppTest.server().getRecords().toString().contains("deviceId=" + deviceId + ", userId=u1001"));
	}

	@Test
	public void signInOfflineLinksAndCancel() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.forget_password).performClick();
		assertEquals(context.getString(R.string.url_forget_password), AppTest.nextStarted().getDataString());
		// The phone link asks for confirmation first; pressing the positive button starts an
		// ACTION_CALL intent.
		login.findViewById(R.id.us_phone).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(Intent.ACTION_CALL, AppTest.nextStarted().getAction());
		// Cancel opens the trial shelf.
		login.findViewById(R.id.btn_cancel).performClick();
		assertEquals(TryReadActivity.class.getName(), AppTest.nextStarted().getComponent().getClassName());

		// Offline, even correct credentials are stopped before any request and get the no-network
		// alert.
		AppTest.offline();
		submit("reader@example.com", "reader123");
		assertEquals(context.getString(R.string.no_network_title), alert());
	}

	/**
	 * Writes the login fields directly, without using the form. The password goes through
	 * EncryptUtil, matching what a form sign-in stores, because the server compares it. The
	 * remaining arguments are fixed values.
	 */
	static void signInAs(Context context, String password) throws Exception {
		PreferencesUtils.getInstance(context).setLogin("reader@example.com", EncryptUtil.getEncryptContent(password),
				"127.0.0.1", "flip-ez-android", "1.0", "uuid", "android_15", "model", "800", "480");
	}

	private static int rows(LinearLayout list) {
		// For example, 10 children give 5 rows; integer division drops an odd trailing child.
		return list.getChildCount() / 2; // each row is followed by a divider
	}

	@Test
	public void subscriberShelfSignsInAgainAndCachesTheAccountSet() throws Exception {
		signInAs(context, "reader123");
		// the first tile of the oldest issue is downloaded
		java.io.File large = new java.io.File(prefs.getRootpath(), "EZ/996/A/large");
		large.mkdirs();
		for (String page : new String[] { "A-001.png", "A-002.png", "A-003.png" }) {
			new java.io.File(large, page).createNewFile();
		}
		SubscriberActivity shelf = Robolectric.buildActivity(SubscriberActivity.class).setup().get();
		final LinearLayout list = (LinearLayout) shelf.findViewById(R.id.mian_list);
		// The first child appears once the background load has filled the list.
		AppTest.waitUntil(() -> list.getChildCount() > 0);
		// The server's account set gives five rows on screen, while the DAO holds twelve items of
		// type EZ-subscriber.
		assertEquals(5, rows(list));
		assertEquals("subscriber", prefs.getStringProperty("identity"));
		assertEquals(View.VISIBLE, shelf.findViewById(R.id.special_supplement_ic).getVisibility());
		assertEquals(12, SetItemDao.getInstance(context).getSetsItemsBydeployType("EZ-subscriber").size());

		// scrolled to its end, delete mode and done reach the last row; delete mode refuses refresh
		AppTest.scrollToTheEnd(shelf, 12);
		// The adapter keeps its WrapView as a tag on the magazine view. Because a divider follows
		// every row, the 12th row is child 2 × 11 = 22.
		MagazineAdapter.WrapView last = (MagazineAdapter.WrapView) list.getChildAt(22).findViewById(R.id.magazine)
				.getTag(R.id.magazine_cover);
		shelf.findViewById(R.id.delete_ic).performClick();
		assertEquals(View.VISIBLE, last.deleteLl.getVisibility());
		assertEquals(View.GONE, last.readLl.getVisibility());
		shelf.findViewById(R.id.header_refresh_button).performClick();
		assertEquals(context.getString(R.string.download_tips3), ShadowToast.getTextOfLatestToast());
		// Leaving delete mode hides the delete controls and shows the read controls again.
		shelf.findViewById(R.id.delete_ica).performClick();
		assertEquals(View.VISIBLE, last.readLl.getVisibility());
		assertEquals(View.GONE, last.deleteLl.getVisibility());
		// offline the cached shelf shows
		AppTest.offline();
		SubscriberActivity offline = Robolectric.buildActivity(SubscriberActivity.class).setup().get();
		final LinearLayout cached = (LinearLayout) offline.findViewById(R.id.mian_list);
		// The cached set yields the same five rows with no server available.
		AppTest.waitUntil(() -> rows(cached) == 5);
	}

	@Test
	public void subscriberShelfSignsOutWhenTheServerRefuses() throws Exception {
		signInAs(context, "reader123");
		// A first successful load with the right password comes before the stored password is
		// changed.
		SubscriberActivity earlier = Robolectric.buildActivity(SubscriberActivity.class).setup().get();
		final LinearLayout list = (LinearLayout) earlier.findViewById(R.id.mian_list);
		AppTest.waitUntil(() -> list.getChildCount() > 0);
		// the account's password changed since
		signInAs(context, "changed");
		// When the server refuses the changed password, the user is signed out, MainActivity is
		// started and the shelf finishes, all checked right after setup with no polling.
		final SubscriberActivity shelf = Robolectric.buildActivity(SubscriberActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), AppTest.nextStarted().getComponent().getClassName());
		assertTrue(shelf.isFinishing());
		assertFalse(LoginUtils.isLogin(context));
	}

	@Test
	public void trialListShowsTheTrialSetAndRefreshReplacesIt() throws Exception {
		TryReadActivity trial = Robolectric.buildActivity(TryReadActivity.class).setup().get();
		final LinearLayout list = (LinearLayout) trial.findViewById(R.id.mian_list);
		AppTest.waitUntil(() -> list.getChildCount() > 0);
		assertEquals(2, rows(list));
		// Refresh replaces the stored set: afterwards exactly one set is stored, and its id is
		// EZ-trial.
		trial.findViewById(R.id.header_refresh_button).performClick();
		AppTest.waitUntil(() -> rows(list) == 2);
		assertEquals(1, SetsItemDao.getInstance(context).getSetsItems().size());
		assertEquals("EZ-trial", SetsItemDao.getInstance(context).getSetsItemsBydeployType("EZ-trial").getId());
		// The bookmarks footer opens BookMarksActivity.
		trial.findViewById(R.id.foot_bookmarks).performClick();
		assertEquals(BookMarksActivity.class.getName(), AppTest.nextStarted().getComponent().getClassName());
	}

	@Test
	public void shelvesWithNothingStoredOpenEmptyOffline() throws Exception {
		// Signed in and offline with nothing stored, each of the three shelves still attaches its
		// delete listener. Entering and leaving delete mode, then pausing, must leave the delete
		// icon visible.
		signInAs(context, "reader123");
		AppTest.offline();
		for (Class<? extends android.app.Activity> screen : java.util.Arrays.asList(TryReadActivity.class,
				SubscriberActivity.class, SpecialSupplementActivity.class)) {
			org.robolectric.android.controller.ActivityController<? extends android.app.Activity> controller = Robolectric
					.buildActivity(screen).setup();
			final View delete = controller.get().findViewById(R.id.delete_ic);
			// The listener is attached only after the background load, so the click waits until it
			// is there.
			AppTest.waitUntil(() -> delete.hasOnClickListeners());
			delete.performClick();
			controller.get().findViewById(R.id.delete_ica).performClick();
			// The icon is read after onPause, so pausing must not hide it.
			controller.pause();
			assertEquals(View.VISIBLE, delete.getVisibility());
		}
	}

	@Test
	public void supplementShelfWrapsItsTiles() throws Exception {
		SpecialSupplementActivity shelf = Robolectric.buildActivity(SpecialSupplementActivity.class).setup().get();
		final LinearLayout bookshelf = (LinearLayout) shelf.findViewById(R.id.bookshelf);
		// The supplement shelf puts its tiles into the bookshelf layout and shows two children
		// after loading and again after refresh.
		AppTest.waitUntil(() -> bookshelf.getChildCount() == 2);
		assertEquals("EZ-supplement", SetsItemDao.getInstance(context).getSetsItemsBydeployType("EZ-supplement").getId());
		shelf.findViewById(R.id.header_refresh_button).performClick();
		AppTest.waitUntil(() -> bookshelf.getChildCount() == 2);
		// After refresh a single set is stored.
		assertEquals(1, SetsItemDao.getInstance(context).getSetsItems().size());
	}
}
