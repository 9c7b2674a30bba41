/*
 * Handles GCM intents delivered with a wake lock. Error, deleted and regular messages go to
 * sendNotification, and any other type with a registration id stores that id and sends it to the
 * server. In sendNotification, a four-digit message received while logged in on Wi-Fi fetches the
 * book list and starts one AsyncDownloadTask per group of the matching issue; other messages are
 * stored as an Email and shown as a notification. downloadBooks sets the shared fields (setsItem,
 * setItemTem, date, prefix, name, issuepath, calculate) that the URL builders and notification
 * methods read, so those only work after it has run.
 */
package com.dorvarix.android.flip.ez.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.dorvarix.android.ezone.R;
import com.dorvarix.android.flip.ez.EzApp;
import com.dorvarix.android.flip.ez.activity.MessageActivity;
import com.dorvarix.android.flip.ez.activity.StartupScreenActivity;
import com.dorvarix.android.flip.ez.dao.AppDao;
import com.dorvarix.android.flip.ez.dao.GetVersionDao;
import com.dorvarix.android.flip.ez.dao.MessageDao;
import com.dorvarix.android.flip.ez.model.AppContent;
import com.dorvarix.android.flip.ez.model.Email;
import com.dorvarix.android.flip.ez.model.GroupItem;
import com.dorvarix.android.flip.ez.model.ImagesItem;
import com.dorvarix.android.flip.ez.model.SetItem;
import com.dorvarix.android.flip.ez.model.SetsItem;
import com.dorvarix.android.flip.ez.util.LoginUtils;
import com.dorvarix.android.flip.ez.util.NetworkStateUtils;
import com.dorvarix.android.flip.ez.util.PreferencesUtils;
import com.dorvarix.android.flip.service.ImageDownloadService;
import com.dorvarix.android.flip.util.GcmUtil;
import com.dorvarix.android.flip.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class GcmIntentService extends IntentService {
	/**
	 * Every message notification reuses this id, so a newer message replaces the one still
	 * showing. The per-group download ids built in downloadBooks and DOWNLOADED_ID are separate,
	 * so those notices do not clash with it.
	 */
	public final static int NOTIFICATION_ID = 1;
	public final static int DOWNLOADED_ID = 2;
	private final static String TAG = GcmIntentService.class.getSimpleName();

	private NotificationManager mNotificationManager;
	NotificationCompat.Builder builder;
	/**
	 * Counts the groups whose large images have finished for the current issue. downloadBooks
	 * resets it to 0, and each large-download onFinish compares it with the group count.
	 */
	private int calculate;

	String date;
	String prefix;
	/**
	 * This is the application's list taken from EzApp. Each AsyncDownloadTask appends its
	 * notification id here as soon as it is constructed.
	 */
	private List<Integer> flats;
	SetsItem setsItem;
	SetItem setItemTem;
	String rootpath;
	String year;
	String month;
	String issuepath;
	String name;

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			/**
			 * Filter messages based on message type. Since it is likely that
			 * GCM will be extended in the future with new message types, just
			 * ignore any message types you're not interested in, or that you
			 * don't recognize.
			 **/
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {
				sendNotification(
						"Send error: " + extras.toString(), intent);
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
				sendNotification(
						"Deleted messages on server: " + extras.toString(),
						intent);
				// If it's a regular GCM message, do some work.
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {
				// This loop represents the service doing some work.
				for (int i = 0; i < 5; i++) {
					Log.i(TAG,
							"Working... " + (i + 1) + "/5 @ "
									+ SystemClock.elapsedRealtime());
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
					}
				}
				// Reached only after five sleeps of 5000 ms, so a regular message is notified at
				// least 25 seconds after it arrives.
				Log.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());
				// Post notification of received message.
				sendNotification("Received: " + extras.toString(),
						intent);
				Log.i(TAG, "Received: " + extras.toString());
			} else {
				// registered machine
				String deviceId = extras.getString("registration_id");
				// Any message type not matched above is treated as a registration reply. A missing
				// or empty registration_id is ignored. Otherwise the id is saved, pushed to the
				// server, and the pending registration callback is cancelled.
				if (!StringUtils.isEmpty(deviceId)) {
					PreferencesUtils prefs = PreferencesUtils.getInstance(this);
					Log.d(TAG, "deviceId:" + deviceId);
					prefs.setDeviceId(deviceId);
					GetVersionDao.getInstance(this).pushDevice(
							"123", deviceId, "flip-ez-android");
					GcmUtil.cancelRegCallbackIntent();
				}
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	// A four-digit message starts a background download of that issue;
	// any other message is stored and posted as a notification.
	private void sendNotification(String msg, Intent intent) {
		String title = intent.getStringExtra("title");
		String content = intent.getStringExtra("message");

		// The whole string must be exactly four digits: "1203" starts a download, while "12034",
		// "12a3" or a null message falls to the email branch.
		if (content != null && content.matches("[0-9]{4}")) {
			System.out.println("background download start...");
			// If the user is not logged in or Wi-Fi is off, a four-digit message is dropped:
			// nothing is downloaded, stored or notified.
			if (LoginUtils.isLogin(this)
					&& NetworkStateUtils.isWifiConnected(this)) {
				downloadBooks(content);
				EzApp appState = ((EzApp) getApplicationContext());
				appState.setDownloadingIssue(content);
			}
		} else {
			Email email = new Email();
			email.setTitle(title);
			email.setContent(content);

			// The message is saved on a background thread through MessageDao, separately from the
			// notification posted below.
			new CreateEmailAsynctask().execute(email);

			mNotificationManager = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);

			Intent _intent = new Intent(this, MessageActivity.class);
			_intent.putExtra("toMain", true);
			_intent.putExtra("menuHeader", false);

			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
					_intent, 0);

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					this)
					.setSmallIcon(R.drawable.app_icon)
					.setContentTitle(intent.getStringExtra("title"))
					.setContentText(intent.getStringExtra("message"));
			mBuilder.setContentIntent(pendingIntent);
			// The title and text shown come from the intent's "title" and "message" extras rather
			// than from the msg argument.
			mNotificationManager.notify(NOTIFICATION_ID, mBuilder.getNotification());
		}

	}

	/**
	 * Reads the stored login and device values and fetches the book list. It finds the requested
	 * issue, fills the shared fields, and queues one download task per group with its large and
	 * small target folders.
	 */
	private void downloadBooks(String issue) {
		PreferencesUtils pref = PreferencesUtils.getInstance(this);

		String loginId = pref.getStringProperty("login_id");
		String encryptPassword = pref.getStringProperty("encryptPassword");
		String clientIp = pref.getStringProperty("clientIp");
		String appId = pref.getStringProperty("appId");
		String appVersion = pref.getStringProperty("appVersion");
		String deviceUuid = pref.getStringProperty("deviceUuid");
		String osVersion = pref.getStringProperty("osVersion");
		String deviceModel = pref.getStringProperty("deviceModel");
		String screenHeight = pref.getStringProperty("screenHeight");
		String screenWidth = pref.getStringProperty("screenWidth");

		AppDao appDao = AppDao.getInstance(this);

		// This runs synchronously on the IntentService worker thread, so the book list is fully
		// loaded before the search below.
		AppContent appContents = appDao.getBooks(loginId, encryptPassword,
				clientIp, appId, appVersion, deviceUuid, osVersion,
				deviceModel, screenHeight, screenWidth);
		// Only the first set is searched. setItemTem keeps the first item whose issue equals the
		// message; an issue not there downloads nothing.
		setsItem = appContents.getItems().get(0);
		setItemTem = null;

		for (SetItem model : setsItem.getItems()) {
			if (model.getIssue().equals(issue)) {
				setItemTem = model;
				break;
			}
		}

		if (setItemTem == null) {
			return;
		}
		EzApp appState = ((EzApp) getApplicationContext());
		flats = appState.getFlats();
		// Resetting here makes the completion count start from zero for this issue.
		calculate = 0;
		int i = 0;
		int booksize = 0;
		rootpath = pref.getRootpath();
		System.out.println("rootpath:" + rootpath);
		issuepath = setItemTem.getIssue();
		date = setItemTem.getDate();
		prefix = setsItem.getPrefix();
		year = setItemTem.getYear();
		name = setItemTem.getName();
		month = setItemTem.getMonth();

		// Equals the number of groups, and therefore the number of tasks. The finished notice
		// appears when calculate reaches this value.
		booksize = setItemTem.getItems().size();

		for (i = 0; i < setItemTem.getItems().size(); i++) {

			String currentId = i + "";
			String largepath = "";
			String smallpath = "";
			GroupItem model = setItemTem.getItems().get(Integer.parseInt(currentId));

			List<String> smallimages = getSmallImages(model);
			List<String> largeimages = getLargeImages(model);

			// The folder is rootpath/setId/issue/code/large (or /small). For example, rootpath
			// "/sdcard/ez", set id 5, issue "1203" and code "A" give /sdcard/ez/5/1203/A/large.
			// When the issue is null or empty, the set item's name takes its place.
			if (!"".equals(issuepath) && issuepath != null) {
				largepath = rootpath + "/" + setsItem.getId() + "/" + issuepath
						+ "/" + model.getCode() + "/large";

				smallpath = rootpath + "/" + setsItem.getId() + "/" + issuepath
						+ "/" + model.getCode() + "/small";

			} else {
				largepath = rootpath + "/" + setsItem.getId() + "/" + name + "/"
						+ model.getCode() + "/large";

				smallpath = rootpath + "/" + setsItem.getId() + "/" + name + "/"
						+ model.getCode() + "/small";
			}

			// notification id for this group
			int flat = (int) Long.parseLong("65465465" + currentId);
			
			// The notification id is the group index appended to fixed digits, so index 3 gives
			// 654654653; from index 10 the digits wrap to an int. The same id is later shown on
			// start and cancelled when that group's large images finish.
			new AsyncDownloadTask(smallimages, largeimages, flat,model.getCode(), booksize).execute(largepath,smallpath);
		}

	}

	/**
	 * Builds one URL per page, from 1 to the images item's end, with the page number zero-padded
	 * to three digits: page 7 gives "007", 42 gives "042" and 120 stays "120". Each URL is prefix
	 * + date + "/" + small + page + extension, with name in place of date when the issue is empty
	 * or the date is null. For example, prefix "img/", date "201203", small "s_" and ".jpg" give
	 * img/201203/s_007.jpg.
	 */
	private List<String> getSmallImages(GroupItem groupModel) {

		List<String> images = new ArrayList<String>();

		// download images
		ImagesItem imageModel = groupModel.getImagesItem();
		String j;
		String imageUrl;

		// An end of "0" gives an empty list, and a non-numeric end throws NumberFormatException
		// out of downloadBooks.
		int pageCount = Integer.parseInt(imageModel.getEnd());
		for (int i = 1; i <= pageCount; i++) {
			if (i < 10) {
				j = "00" + i;
			} else if (i < 100) {
				j = "0" + i;
			} else {
				j = i + "";
			}
			if ("".equals(issuepath) || date == null) {
				imageUrl = prefix + name + "/" + imageModel.getSmall() + j
						+ imageModel.getExtension();

			}
			else{
				imageUrl = prefix + date + "/" + imageModel.getSmall() + j
						+ imageModel.getExtension();
			}
			images.add(imageUrl);
		}

		return images;
	}

	/**
	 * Uses the same page numbering as getSmallImages but reads local copies from setItemTem. Here
	 * the local issuepath holds the date, so name is used only when the date is empty or null,
	 * whatever the issue value is.
	 */
	private List<String> getLargeImages(GroupItem groupModel) {

		List<String> images = new ArrayList<String>();
		String imageUrl;

		// download images
		ImagesItem imageModel = groupModel.getImagesItem();
		String issuepath = setItemTem.getDate();
		String prefix = setsItem.getPrefix();
		String name = setItemTem.getName();

		String j;

		int pageCount = Integer.parseInt(imageModel.getEnd());
		for (int i = 1; i <= pageCount; i++) {
			if (i < 10) {
				j = "00" + i;
			} else if (i < 100) {
				j = "0" + i;
			} else {
				j = i + "";
			}

			if ("".equals(issuepath) || issuepath == null) {
				imageUrl = prefix + name + "/" + imageModel.getLarge() + j
						+ imageModel.getExtension();

			} else {
				imageUrl = prefix + issuepath + "/" + imageModel.getLarge() + j
						+ imageModel.getExtension();
			}
			images.add(imageUrl);

		}

		return images;
	}

	/**
	 * Holds one group's URL lists and notification id. The constructor records the id in flats.
	 * doInBackground creates large and small ImageDownloadService instances and starts them, and
	 * onPostExecute posts the in-progress notification under that id. When the large download
	 * finishes, that notification is cancelled and the shared count advances.
	 */
	private final class AsyncDownloadTask extends
			AsyncTask<String, Integer, String> {

		List<String> smallimages;
		List<String> largeimages;
		int flat;
		String code;
		int bookSize;

		public AsyncDownloadTask(List<String> smallimages,
				List<String> largeimages, int flat, String code, int size) {
			this.smallimages = smallimages;
			this.largeimages = largeimages;
			this.flat = flat;
			this.code = code;
			this.bookSize = size;
			flats.add(flat);

		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {

			String largepath = params[0].trim();
			String smallpath = params[1].trim();
			ImageDownloadService largeImageDownloadService = new ImageDownloadService(
					largepath, largeimages,
					new ImageDownloadService.DownloadStateListener() {

						@Override
						public void onFinish() {
							// Only the large download's finish is tracked; the small download's
							// listener does nothing.
							removeNotification(flat);
							calculate++;
							// With three groups, calculate goes 1, 2, 3. On the third finish the
							// downloading issue is cleared and the DOWNLOADED_ID notice is posted.
							if (calculate == bookSize) {

								EzApp appState = ((EzApp) getApplicationContext());
								appState.setDownloadingIssue("");
								showDownloadedNotification();
							}
						}

						@Override
						public void onFailed() {

						}

						@Override
						public void onCancel() {

						}

						@Override
						public void addAFile(int total) {

						}
					});

			ImageDownloadService smallImageDownloadService = new ImageDownloadService(
					smallpath, smallimages,
					new ImageDownloadService.DownloadStateListener() {

						@Override
						public void onFinish() {

						}

						@Override
						public void onFailed() {

						}

						@Override
						public void onCancel() {

						}

						@Override
						public void addAFile(int total) {

						}
					});
			// The small download is started before the large one. The in-progress notification
			// appears only after both startDownload calls have returned and onPostExecute runs.
			smallImageDownloadService.startDownload();
			largeImageDownloadService.startDownload();
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			showCustomizeNotification(code, flat);

		}
	}

	/**
	 * Posts the in-progress notice for one group under the given id, which is the same id that
	 * removeNotification later cancels. The title uses code plus date, or code plus name when the
	 * date is null or empty. The body text falls back to name only when the date is null.
	 */
	private void showCustomizeNotification(String code, int id) {

		CharSequence title = "";
		if (!"".equals(date) && date != null) {
			title = code + date + "開始下載";
		} else {
			title = code + name + "開始下載";
		}
		int icon = R.drawable.download_alt;
		long when = System.currentTimeMillis();
		// The timestamp is set 10000 ms, or 10 seconds, ahead of the current time.
		long displayTime = 10000 + when;
		Notification noti = new Notification(icon, title, displayTime);
		// Assigning instead of OR-ing replaces any other flags. FLAG_INSISTENT makes the
		// notification's sound repeat until it is cancelled or opened.
		noti.flags = Notification.FLAG_INSISTENT;

		RemoteViews contentView;
		contentView = new RemoteViews(getPackageName(),
				R.layout.notification);
		contentView.setImageViewResource(R.id.image, R.drawable.download_alt);
		contentView.setTextViewText(R.id.text, code + " " + (date != null ? date : name) + "正在下載");

		noti.contentView = contentView;

		Intent notificationIntent = new Intent("");
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 1048576);

		noti.contentIntent = contentIntent;

		NotificationManager mnotiManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		mnotiManager.notify(id, noti);
	}

	/**
	 * Uses the fixed DOWNLOADED_ID, so a later finished issue replaces this notice.
	 * FLAG_CANCEL_CURRENT drops any earlier matching PendingIntent before creating the one that
	 * opens StartupScreenActivity.
	 */
	private void showDownloadedNotification() {
		mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent _intent = new Intent(this, StartupScreenActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				_intent, PendingIntent.FLAG_CANCEL_CURRENT);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this)
				.setSmallIcon(R.drawable.app_icon)
				.setContentTitle("")
				.setContentText(
						this.getResources().getString(
								R.string.schedule_download_finish));
		mBuilder.setContentIntent(pendingIntent);
		mNotificationManager.notify(DOWNLOADED_ID, mBuilder.getNotification());
	}

	private void removeNotification(int id) {
		NotificationManager notiManager;
		notiManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		notiManager.cancel(id);
	}

	/**
	 * Saves a single Email through MessageDao off the calling thread; only the first argument is
	 * stored.
	 */
	private class CreateEmailAsynctask extends AsyncTask<Email, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Email... params) {
			Email email = params[0];
			MessageDao mDao = MessageDao.getInstance(GcmIntentService.this);
			mDao.createEmail(email);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

		}
	}
}
