/*
 * Robolectric tests that drive the settings screens through their views. Each test checks what
 * ends up in preferences, the bookmark and last-view DAOs, the started intents, toasts, dialogs
 * and the test server's recorded requests. Screens that return a result are run by hand: the
 * request the settings activity started is used to build the next activity, and that activity's
 * result is handed back with receiveResult. Background work is awaited by polling with
 * AppTest.waitUntil, and AppTest.stopServer makes later requests in the same test fail.
 */
package com.dorvarix.android.flip.ez.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvarix.android.ezone.R;
import com.dorvarix.android.flip.AppTest;
import com.dorvarix.android.flip.ez.dao.BookLastViewDao;
import com.dorvarix.android.flip.ez.dao.BookMarksDao;
import com.dorvarix.android.flip.ez.model.BookLastView;
import com.dorvarix.android.flip.ez.model.BookMarks;
import com.dorvarix.android.flip.ez.util.PreferencesUtils;
import com.dorvarix.stub.facebook.FacebookAccount;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Set before each test from the context that AppTest.setUpPastFirstRun returns; prefs is the
	 * PreferencesUtils instance for that context, read here to see what the screens stored.
	 */
	private Context context;
	private PreferencesUtils prefs;

	@Before
	public void setUp() throws Exception {
		// Must come before getInstance so that prefs is taken from the context this setup returns.
		context = AppTest.setUpPastFirstRun();
		prefs = PreferencesUtils.getInstance(context);
	}

	@After
	public void tearDown() throws Exception {
		AppTest.tearDown();
	}

	/**
	 * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
	 * is not in the activity's layout.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Resolves the explicit component of an intent to the Activity class it names so Robolectric
	 * can build it. An intent with no component throws NullPointerException, and a class that is
	 * not an Activity throws ClassCastException.
	 */
	static Class<? extends Activity> started(Intent intent) throws ClassNotFoundException {
		return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
	}

	/** Clicks a settings row, runs the screen it opens and clicks pick there; the result goes back. */
	private static void pick(Activity settings, int row, int pick) throws Exception {
		// The click must start an activity for result; if it does not,
		// getNextStartedActivityForResult gives null and the next line throws.
		settings.findViewById(row).performClick();
		ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
		// Builds the requested screen with the very intent it was started with, so it sees the
		// extras the settings screen put there, and runs it through setup.
		Activity screen = Robolectric.buildActivity(started(request.intent), request.intent).setup().get();
		screen.findViewById(pick).performClick();
		// A pick has to close the screen; the test fails here if the click did not finish it.
		assertTrue(screen.isFinishing());
		// Hands the picked screen's result code and data back to the settings activity, which is
		// what updates the row text checked afterwards.
		shadowOf(settings).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	@Test
	public void settingsShowAndStoreEachChoice() throws Exception {
		// Before any choice the rows show full page and zoom 2, and the scheduled download row is
		// hidden.
		DialogActivity settings = Robolectric.buildActivity(DialogActivity.class).setup().get();
		assertEquals(context.getString(R.string.setting_full_page), text(settings, R.id.page_size_content));
		assertEquals(context.getString(R.string.setting_zoom_2), text(settings, R.id.zoom_limit_content));
		assertEquals(View.GONE, settings.findViewById(R.id.schedule_download).getVisibility());

		// The stored page size is the label string itself, so the preference and the row text
		// compare equal.
		pick(settings, R.id.page_size, R.id.page_wide);
		assertEquals(context.getString(R.string.setting_page_wide), prefs.getPageSize());
		assertEquals(prefs.getPageSize(), text(settings, R.id.page_size_content));
		pick(settings, R.id.zoom_limit, R.id.zoom_3_5);
		assertEquals(context.getString(R.string.setting_zoom_3_5), prefs.getZoomLimit());
		// Choosing wifi plus 3G clears the wifi-only flag; this row's text is in net_limit_tx
		// rather than a _content view.
		pick(settings, R.id.net_limit, R.id.select_wifi_3g);
		assertFalse(prefs.isOnlyWifiDown());
		assertEquals(context.getString(R.string.setting_3G_wifi), text(settings, R.id.net_limit_tx));

		// the stored choice is marked when the screen opens again
		SetZoomLimitActivity zoom = Robolectric.buildActivity(SetZoomLimitActivity.class).setup().get();
		// Reopening the zoom screen shows the arrow only on the stored 3.5 row; the default zoom 2
		// arrow is hidden.
		assertEquals(View.VISIBLE, zoom.findViewById(R.id.zoom_3_5_right_arrow).getVisibility());
		assertEquals(View.GONE, zoom.findViewById(R.id.zoom_2_right_arrow).getVisibility());
	}

	@Test
	public void hardwareAccelerationIsStored() throws Exception {
		HardWareAccActivity screen = Robolectric.buildActivity(HardWareAccActivity.class).setup().get();
		// The split button toggles: the first click turns acceleration on and shows the hardware
		// toast, and the second click turns it off.
		screen.findViewById(R.id.splitbutton).performClick();
		assertTrue(prefs.getUseHardwareAcc());
		assertEquals(context.getString(R.string.hardware_message), ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.splitbutton).performClick();
		assertFalse(prefs.getUseHardwareAcc());
	}

	@Test
	public void clearAllLeavesNoFilesBookmarksOrLastPages() throws Exception {
		// Lays down one page file in the EZ/…/large folder layout under the root path, plus one
		// bookmark and one last-view row, so clearing has one of each kind to remove.
		File page = new File(prefs.getRootpath(), "EZ/1007/A/large/A-001.png");
		page.getParentFile().mkdirs();
		page.createNewFile();
		BookMarksDao.getInstance(context).createBookMarks(new BookMarks());
		BookLastViewDao.getInstance(context).createBookLastView(new BookLastView());
		ClearFileActivity clear = Robolectric.buildActivity(ClearFileActivity.class).setup().get();
		clear.findViewById(R.id.setting_send).performClick();
		// Clearing runs in the background, so the asserts wait until the activity finishes.
		AppTest.waitUntil(() -> clear.isFinishing());
		assertFalse(page.exists());
		assertTrue(BookMarksDao.getInstance(context).getBookMarks().isEmpty());
		assertTrue(BookLastViewDao.getInstance(context).getBookLastView().isEmpty());
		// Once clearing is done, the app goes back to MainActivity.
		assertEquals(MainActivity.class.getName(), AppTest.nextStarted().getComponent().getClassName());
	}

	@Test
	public void directionsOpenTheGuideAndPages() throws Exception {
		DirectionsActivity directions = Robolectric.buildActivity(DirectionsActivity.class).setup().get();
		// Each click is checked right after it is made through AppTest.nextStarted.
		directions.findViewById(R.id.guide_line).performClick();
		assertEquals(StartupMenuActivity.class.getName(), AppTest.nextStarted().getComponent().getClassName());
		directions.findViewById(R.id.contact_us).performClick();
		// The contact and account links start an intent whose data string is the matching URL
		// resource.
		assertEquals(context.getString(R.string.url_contact_us), AppTest.nextStarted().getDataString());
		directions.findViewById(R.id.account_query).performClick();
		assertEquals(context.getString(R.string.url_account_query), AppTest.nextStarted().getDataString());
	}

	/**
	 * Sets all three fields on every call, so a later fill overwrites what an earlier one left.
	 */
	private static void fill(Activity form, String contact, String category, String content) {
		((EditText) form.findViewById(R.id.contact)).setText(contact);
		((EditText) form.findViewById(R.id.classify)).setText(category);
		((EditText) form.findViewById(R.id.content)).setText(content);
	}

	/**
	 * Throws ClassCastException if the latest dialog is not an AlertDialog.
	 */
	private static String alert() {
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	@Test
	public void feedbackChecksItsFieldsAndReachesTheServer() throws Exception {
		FeedbackActivity form = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		// Fields are validated in the order contact, category, content. Each submission leaves
		// only the next field empty, so the alert names that field.
		fill(form, "", "", "");
		form.findViewById(R.id.submit).performClick();
		assertEquals(context.getString(R.string.fill_contact), alert());
		fill(form, "Amy", "", "");
		form.findViewById(R.id.submit).performClick();
		assertEquals(context.getString(R.string.fill_category), alert());
		fill(form, "Amy", context.getString(R.string.speed), "");
		form.findViewById(R.id.submit).performClick();
		assertEquals(context.getString(R.string.fill_content), alert());
		fill(form, "Amy", context.getString(R.string.speed), "pages turn slowly");
		// A complete form is posted in the background, and the form finishes only after the server
		// accepts it.
		form.findViewById(R.id.submit).performClick();
		AppTest.waitUntil(() -> form.isFinishing());
		assertEquals(context.getString(R.string.success_submit), toastText());
		// The server's request records hold the posted content and the category label.
		assertTrue(AppTest.server().getRecords().toString().contains("content=pages turn slowly"));
		assertTrue(AppTest.server().getRecords().toString().contains("category=" + context.getString(R.string.speed)));

		// a post the server does not take keeps the form
		AppTest.stopServer();
		FeedbackActivity again = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		fill(again, "Amy", context.getString(R.string.speed), "pages turn slowly");
		again.findViewById(R.id.submit).performClick();
		AppTest.waitUntil(() -> context.getString(R.string.fail_submit).equals(toastText()));
		assertFalse(again.isFinishing());
	}

	/** The word of the latest toast, which util.MsgTools puts in a view of its own. */
	private static String toastText() {
		// Takes the last child of the toast's custom view, so that view must be a ViewGroup whose
		// last child is a TextView.
		android.view.ViewGroup view = (android.view.ViewGroup) ShadowToast.getLatestToast().getView();
		return ((TextView) view.getChildAt(view.getChildCount() - 1)).getText().toString();
	}

	@Test
	public void diagnosticChecksPassAgainstTheServerAndFailWithoutIt() throws Exception {
		DiagnosticTestActivity test = Robolectric.buildActivity(DiagnosticTestActivity.class).setup().get();
		test.findViewById(R.id.start).performClick();
		// Waits for the SQL check's success mark; by then the internet and server checks are
		// expected to show success too.
		AppTest.waitUntil(() -> test.findViewById(R.id.sql_network_state_succee).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, test.findViewById(R.id.intenet_state_succee).getVisibility());
		assertEquals(View.VISIBLE, test.findViewById(R.id.server_network_state_succee).getVisibility());

		// With the server stopped, the SQL and internet checks show their fail marks instead.
		AppTest.stopServer();
		DiagnosticTestActivity down = Robolectric.buildActivity(DiagnosticTestActivity.class).setup().get();
		down.findViewById(R.id.start).performClick();
		AppTest.waitUntil(() -> down.findViewById(R.id.sql_network_state_fail).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, down.findViewById(R.id.intenet_state_fail).getVisibility());
	}

	@Test
	public void scheduledDownloadIsTurnedOnThroughTheClauseAndOff() throws Exception {
		// A known device id lets the test find this device's requests in the server records.
		prefs.setDeviceId("dev-7");
		ScheduleDownloadActivity screen = Robolectric.buildActivity(ScheduleDownloadActivity.class).setup().get();
		// Turning the option on opens the clause screen for result rather than switching at once.
		screen.findViewById(R.id.splitbutton).performClick();
		ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		ClauseActivity clause = Robolectric.buildActivity(ClauseActivity.class, request.intent).setup().get();
		clause.findViewById(R.id.accept).performClick();
		AppTest.waitUntil(() -> clause.isFinishing());
		// Accepting the clause stores the flag as the string "true" before the clause screen
		// finishes.
		assertEquals("true", prefs.getStringProperty("ScheduleDownloadEnable"));
		// Once the clause result is handed back, the records hold an enable request carrying this
		// device id.
		shadowOf(screen).receiveResult(request.intent, shadowOf(clause).getResultCode(), shadowOf(clause).getResultIntent());
		assertTrue(AppTest.server().getRecords().toString().contains("deviceId=dev-7, enable=true"));

		// A second click turns the option off without the clause; the flag changes in the
		// background, so the test polls for it.
		screen.findViewById(R.id.splitbutton).performClick();
		AppTest.waitUntil(() -> "false".equals(prefs.getStringProperty("ScheduleDownloadEnable")));
		assertTrue(AppTest.server().getRecords().toString().contains("deviceId=dev-7, enable=false"));
	}

	@Test
	public void facebookSettingSignsInAndOut() throws Exception {
		FacebookSettingActivity screen = Robolectric.buildActivity(FacebookSettingActivity.class).setup().get();
		// Before sign-in the first tab shows the not-logged-in text. The auth button id comes from
		// the other R package. Its first click signs in as the account class's USER_NAME, and its
		// second click signs out.
		assertEquals(context.getString(R.string.facebook_notlogin_tab1), text(screen, R.id.facebook_login_tab1));
		screen.findViewById(com.dorvarix.android.flip.R.id.authButton).performClick();
		assertEquals(FacebookAccount.USER_NAME, text(screen, R.id.facebook_login_tab2));
		assertEquals(context.getString(R.string.facebook_logged_in_tab1), text(screen, R.id.facebook_login_tab1));
		screen.findViewById(com.dorvarix.android.flip.R.id.authButton).performClick();
		assertEquals(context.getString(R.string.facebook_notlogin_tab2), text(screen, R.id.facebook_login_tab2));
		// The header back button closes the screen.
		screen.findViewById(R.id.header_back).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aboutLoadsTheAboutPage() throws Exception {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		WebView page = (WebView) about.findViewById(R.id.about_webView);
		// Only the last URL loaded into the web view is checked against the about-us resource.
		assertEquals(context.getString(com.dorvarix.android.flip.R.string.url_about_us), shadowOf(page).getLastLoadedUrl());
	}
}
