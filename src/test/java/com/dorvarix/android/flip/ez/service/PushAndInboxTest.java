/*
 * Tests push handling from the receiver to the service, and the inbox and drawer that show stored
 * messages. push sends a broadcast and idles the main looper so the receiver runs. It then checks
 * that GcmIntentService was started and runs that service directly with the started intent.
 * Messages land in the Email table through MessageDao, and notifications are read back by id from
 * the shadow NotificationManager, with id 1 for a text message and id 2 for an issue download.
 * onWifi marks Wi-Fi as connected so the Wi-Fi-only path can run.
 */
package com.dorvarix.android.flip.ez.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvarix.android.ezone.R;
import com.dorvarix.android.flip.AppTest;
import com.dorvarix.android.flip.ez.Constant;
import com.dorvarix.android.flip.ez.EzApp;
import com.dorvarix.android.flip.ez.activity.MainActivity;
import com.dorvarix.android.flip.ez.activity.MessageActivity;
import com.dorvarix.android.flip.ez.dao.MessageDao;
import com.dorvarix.android.flip.ez.model.Email;
import com.dorvarix.android.flip.ez.util.PreferencesUtils;
import com.dorvarix.android.flip.util.EncryptUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PushAndInboxTest {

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

	/** Sends a broadcast as the GCM service does, and runs the service the receiver starts. */
	private void push(Intent broadcast) {
		context.sendBroadcast(broadcast);
		// The receiver runs on the main looper, so the looper must idle before the started service
		// can be read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
		// handleIntent runs the service's work on the test thread with the exact intent the
		// receiver started.
		Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
	}

	private static Intent message(String title, String text) {
		// RECEIVE intents carry title and message extras, and the download test sends an issue
		// number as the message.
		return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", title).putExtra("message", text);
	}

	private void onWifi() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Marks Wi-Fi as a connected network in the shadow ConnectivityManager.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	private Notification notification(int id) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(id);
	}

	@Test
	public void registrationReplyStoresAndPostsTheDeviceId() throws Exception {
		// The registration id is stored as the device id and posted together with user id 123.
		push(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-42"));
		assertEquals("reg-42", prefs.getDeviceId());
		assertTrue(AppTest.server().getRecords().toString().contains("deviceId=reg-42, userId=123"));
	}

	@Test
	public void textMessageGoesToTheInboxAndIsNotified() throws Exception {
		push(message("News", "A new issue is out"));
		// The message is saved asynchronously, so the test waits for exactly one unread mail.
		AppTest.waitUntil(() -> MessageDao.getInstance(context).getEmailByStatus(Constant.STATUS_NO).size() == 1);
		Notification shown = notification(1);
		assertNotNull(shown);
		// Tapping the notification opens MessageActivity with toMain set.
		Intent open = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra("toMain", false));

		// the drawer's inbox row counts it as unread
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer_child);
		// Drawer position 1 is the inbox row, and its right-hand text shows the unread count.
		View inboxRow = drawer.getAdapter().getView(1, null, drawer);
		assertEquals("1", ((TextView) inboxRow.findViewById(R.id.drawer_listItem_right_text)).getText().toString());
	}

	@Test
	public void issueNumberDownloadsTheIssueOnlyWhenSignedInOnWifi() throws Exception {
		// A download of issue 1006 lands under rootpath/EZ/1006.
		File issue = new File(prefs.getRootpath(), "EZ/1006");
		prefs.setLogin("reader@example.com", EncryptUtil.getEncryptContent("reader123"), "127.0.0.1",
				"flip-ez-android", "1.0", "uuid", "android_15", "model", "800", "480");
		// On mobile data nothing downloads and notification 2 never appears.
		push(message("", "1006")); // on mobile data
		assertFalse(issue.exists());
		assertNull(notification(2));

		onWifi();
		// a send error with no message, and an issue the catalogue does not hold, fetch nothing
		push(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message_type", "send_error"));
		push(message("", "1234").putExtra("message_type", "send_error"));
		assertFalse(new File(prefs.getRootpath(), "EZ/1234").exists());
		push(message("", "1006"));
		// EzApp records 1006 as the issue being downloaded; once notification 2 appears, groups A
		// and B each hold three large and three small pages.
		assertEquals("1006", ((EzApp) context).getDownloadingIssue());
		AppTest.waitUntil(() -> notification(2) != null);
		for (String group : new String[] { "A", "B" }) {
			assertEquals(3, new File(issue, group + "/large").list().length);
			assertEquals(3, new File(issue, group + "/small").list().length);
		}
	}

	@Test
	public void inboxListsMarksReadDeletesAndGoesBackToTheShelf() throws Exception {
		for (String text : new String[] { "first", "second" }) {
			Email email = new Email();
			email.setTitle("t");
			email.setContent(text);
			MessageDao.getInstance(context).createEmail(email);
		}
		assertEquals(2, MessageDao.getInstance(context).getEmailByStatus(Constant.STATUS_NO).size());
		// With toMain set, the back button leads to MainActivity, as the last assertion shows.
		MessageActivity inbox = Robolectric.buildActivity(MessageActivity.class,
				new Intent(context, MessageActivity.class).putExtra("toMain", true).putExtra("menuHeader", false)).setup().get();
		final ListView list = (ListView) inbox.findViewById(R.id.message_list);
		AppTest.waitUntil(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		// Rows follow insertion order, so position 0 holds the first message.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("first", ((TextView) row.findViewById(R.id.email_content)).getText().toString());
		// each message shown is read now
		assertTrue(MessageDao.getInstance(context).getEmailByStatus(Constant.STATUS_NO).isEmpty());

		// Deleting runs asynchronously, so the test waits until one mail remains.
		row.findViewById(R.id.email_delete).performClick();
		AppTest.waitUntil(() -> MessageDao.getInstance(context).getEmail().size() == 1);

		inbox.findViewById(R.id.header_back).performClick();
		assertEquals(MainActivity.class.getName(), AppTest.nextStarted().getComponent().getClassName());
	}
}
