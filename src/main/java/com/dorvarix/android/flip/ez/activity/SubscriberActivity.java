/*
 * Shows the subscriber's shelf of magazine issues five at a time, caches the shelf locally and
 * lets the reader switch the covers into a delete mode. On start, on resume after a banner and on
 * a manual refresh it runs the base class's update task. updateWithConnection fetches the book
 * list and rewrites the cached "EZ-subscriber" rows, and setData reads those rows back and shows
 * the first page. Reaching the bottom of the scroll view starts addMagazines, which appends the
 * next page on the main thread. issueSize and count carry the paging state between these steps,
 * and the delete and cancel buttons use them to decide how many rows to walk. The delete flag is
 * shared through EzApp, where Refresh also reads it.
 */
package com.dorvarix.android.flip.ez.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dorvarix.android.ezone.R;
import com.dorvarix.android.flip.ez.Constant;
import com.dorvarix.android.flip.base.BaseActivity;
import com.dorvarix.android.flip.ez.EzApp;
import com.dorvarix.android.flip.ez.adapter.MagazineAdapter;
import com.dorvarix.android.flip.ez.adapter.MainListViewAdapter;
import com.dorvarix.android.flip.ez.base.BaseSlidingMenuFragmentActivity;
import com.dorvarix.android.flip.ez.dao.AdDao;
import com.dorvarix.android.flip.ez.dao.AppDao;
import com.dorvarix.android.flip.ez.dao.GroupItemDao;
import com.dorvarix.android.flip.ez.dao.ImagesItemDao;
import com.dorvarix.android.flip.ez.dao.SetItemDao;
import com.dorvarix.android.flip.ez.dao.SetsItemDao;
import com.dorvarix.android.flip.ez.model.AppContent;
import com.dorvarix.android.flip.ez.model.GroupItem;
import com.dorvarix.android.flip.ez.model.ImagesItem;
import com.dorvarix.android.flip.ez.model.SetItem;
import com.dorvarix.android.flip.ez.model.SetsItem;
import com.dorvarix.android.flip.ez.model.SocialItem;
import com.dorvarix.android.flip.ez.util.GoogleAnalyticsManager;
import com.dorvarix.android.flip.ez.util.LoginUtils;
import com.dorvarix.android.flip.ez.util.NetworkStateUtils;
import com.dorvarix.android.flip.ez.util.PreferencesUtils;
import com.dorvarix.android.flip.model.Ad;
import com.dorvarix.android.flip.util.LoadingLayer;
import com.dorvarix.android.flip.util.MsgTools;
import com.dorvarix.android.flip.widget.BorderScrollView;
import com.dorvarix.android.flip.widget.PopupBanner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubscriberActivity extends BaseSlidingMenuFragmentActivity {

	private static final String TAG = SubscriberActivity.class.getSimpleName();

	/**
	 * Container that receives one row per issue; the delete handlers read each row's ViewHolder
	 * back from its tags.
	 */
	private LinearLayout mianList;
	private MainListViewAdapter mainListViewAdapter;
	/**
	 * The set with id "EZ" from the latest fetch, replaced by the cached copy once setData has
	 * run; its items are the issues in shelf order.
	 */
	private SetsItem setsItem;
	private SocialItem socialItem;
	private ImageView deleteIc;
	private ImageView deleteIca;
	/**
	 * Mirrors the delete flag kept in EzApp: true from a delete-button tap until cancleDelete
	 * runs.
	 */
	private boolean isDelete = false;
	/**
	 * False while an addMagazines task is running, so repeated bottom events do not start a second
	 * page load.
	 */
	private boolean loadIdle = true;
	/**
	 * Set once the final page has been appended; onBottom then stops loading.
	 */
	private boolean allLoaded = false;
	private BorderScrollView mscrollView;
	/**
	 * Cached issues not yet shown: set to the total in setData and lowered by 5 after each page,
	 * so it goes negative once a partial last page is out. The handlers test issueSize + 5 < 5 to
	 * choose how many rows to walk.
	 */
	private int issueSize = 0;
	/**
	 * Page counter passed to MainListViewAdapter: 0 while only setData's first page is shown,
	 * afterwards the index of the next page to append.
	 */
	private int count = 0;
	private ImageView headerRefreshButton;
	
	private Ad adOpening;
	private Ad adBookself;
	private PopupBanner homeBottomBanner;
	private PopupBanner tableSplashBanner;
	/**
	 * Every set from the latest fetch, keyed by its id; rebuilt on each updateWithConnection call
	 * and read by setData for the supplement button.
	 */
	Map<String, SetsItem> setsMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Removes the notification posted under id 2, if there is one.
		notificationManager.cancel(2);

		registerHomeButtonReceiver();
		EzApp appState = ((EzApp) getApplicationContext());
		appState.setFromGallery(false);

		mianList = (LinearLayout) findViewById(R.id.mian_list);

		headerRefreshButton = (ImageView) findViewById(R.id.header_refresh_button);
		headerRefreshButton.setOnClickListener(new Refresh());
		mscrollView = (BorderScrollView) findViewById(R.id.scroll_view);
		mscrollView.setOnBorderListener(new BorderScrollView.OnBorderListener() {

			@Override
			public void onTop() {
			}

			@Override
			public void onBottom() {
				// Only one page load runs at a time, and none starts once the last page is shown.
				if (loadIdle && !allLoaded) {
					loadNextPage();
				}

			}
		});
		
		// The first load of the shelf runs through the base class's update task.
		BaseActivity.UpdateAsyncTask updateAsyncTask = new BaseActivity.UpdateAsyncTask();
	    updateAsyncTask.execute();

	}

	private void loadNextPage() {
		// Cleared before the task starts so that bottom events arriving while it runs are ignored;
		// onPostExecute sets it back.
		loadIdle = false;
		new addMagazines().execute();

	};

	@Override
	public void setContentView() {
		super.setContentView(R.layout.activity_subscriber);
	}

	/**
	 * Resets the paging state and empties the list, so the next setData starts again from page 0
	 * with a fresh issueSize.
	 */
	public void initPaging() {
		mscrollView.scrollTo(0, 0);

		loadIdle = true;
		allLoaded = false;
		issueSize = 0;
		count = 0;
		mianList.removeAllViews();
	}

	@Override
	public void onResume() {
		
		// posterBannerStart comes from the base class; it is cleared here so the reload runs once
		// each time the flag is set.
		if (posterBannerStart) {
		    posterBannerStart = false;
			initPaging();
			BaseActivity.UpdateAsyncTask updateAsyncTask = new BaseActivity.UpdateAsyncTask();
		    updateAsyncTask.execute();
		}
		
		super.onResume();
	}

	@Override
	public void updateWithConnection(boolean forceUpdate) {
		// Reset on each call, so when the device is offline setsMap stays empty and setData hides
		// the supplement button.
		setsMap = new HashMap<String, SetsItem>();
		// Without a connection nothing is fetched or cleared, so setData shows whatever was cached
		// before.
		if (NetworkStateUtils.isInternetConnected(this)) {
			

			AdDao adDao = AdDao.getInstance(this);
			adOpening = adDao.getAdOpening();
			adBookself = adDao.getAdBookself();

			PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(this);
			String loginId = preferencesUtils.getStringProperty("login_id");
			String encryptPassword = preferencesUtils.getStringProperty("encryptPassword");
			String clientIp = preferencesUtils.getStringProperty("clientIp");
			String appId = preferencesUtils.getStringProperty("appId");
			String appVersion = preferencesUtils.getStringProperty("appVersion");
			String deviceUuid = preferencesUtils.getStringProperty("deviceUuid");
			String osVersion = preferencesUtils.getStringProperty("osVersion");
			String deviceModel = preferencesUtils.getStringProperty("deviceModel");
			String screenHeight = preferencesUtils.getStringProperty("screenHeight");
			String screenWidth = preferencesUtils.getStringProperty("screenWidth");

			AppDao appDao = AppDao.getInstance(this);
			AppContent appContent = appDao.getBooks(loginId, encryptPassword, clientIp, appId, appVersion,
					deviceUuid, osVersion, deviceModel, screenHeight, screenWidth);

			String error = appContent.getError();
			// A null or empty error means the fetch succeeded; any other value logs the user out
			// and returns to MainActivity.
			if (error == null || "".equals(error)) {

				String identity = appContent.getProfileItem().getIdentity();
				preferencesUtils.setIdentity(identity);
				if (appContent.getItems() != null && !appContent.getItems().isEmpty()) {

					for (SetsItem tempSetsItem : appContent.getItems()) {

						setsMap.put(tempSetsItem.getId(), tempSetsItem);
					}
				}
				// Only the "EZ" set is cached; setData takes "EZ-supplement" straight from
				// setsMap.
				setsItem = setsMap.get("EZ");
				socialItem = appContent.getSocialItem();
				EzApp appState = ((EzApp) getApplicationContext());
				appState.setSocialItem(socialItem);

				SetsItemDao setsItemDao = SetsItemDao.getInstance(this);
				// The four cached tables for this deploy type are cleared before writing, so the
				// cache holds only the latest fetch and setData does not read old rows next to new
				// ones.
				setsItemDao.clearSetsItemsBydeployType("EZ-subscriber");

				SetItemDao setItemDao = SetItemDao.getInstance(this);
				setItemDao.clearSetItemsBydeployType("EZ-subscriber");

				GroupItemDao groupItemDao = GroupItemDao.getInstance(this);
				groupItemDao.clearGroupItemsBydeployType("EZ-subscriber");

				ImagesItemDao imagesItemDao = ImagesItemDao.getInstance(this);
				imagesItemDao.clearImagesItemsBydeployType("EZ-subscriber");

				setsItem.setDeployType("EZ-subscriber");
				setsItemDao.createSetsItem(setsItem);

				List<SetItem> newsetItems = new ArrayList<SetItem>();
				List<GroupItem> groupItems = new ArrayList<GroupItem>();
				List<ImagesItem> imagesItems = new ArrayList<ImagesItem>();
				// Set items link to their set by the set id, while group and image rows link to
				// their issue through getIssue(); setData queries them by that same issue value.
				for (SetItem setItem : setsItem.getItems()) {
					setItem.setSetsItemId(setsItem.getId());
					setItem.setDeployType("EZ-subscriber");
					newsetItems.add(setItem);

					for (GroupItem groupItem : setItem.getItems()) {
						groupItem.setSetItemId(setItem.getIssue());
						groupItem.setDeployType("EZ-subscriber");
						groupItems.add(groupItem);
						// One image record per group item, added in the same order, so setData can
						// pair them again by index.
						ImagesItem imagesItem = groupItem.getImagesItem();
						imagesItem.setSetItemId(setItem.getIssue());
						imagesItem.setDeployType("EZ-subscriber");
						imagesItems.add(imagesItem);
					}

				}
				setItemDao.createSetItems(newsetItems);
				groupItemDao.createGroupItems(groupItems);
				imagesItemDao.createImagesItems(imagesItems);

				// Returning here skips the logout path below.
				return;
			}
			LoginUtils.logout(this);
			this.finish();
			Intent intent = new Intent(this, MainActivity.class);
			this.startActivity(intent);
		}
	}

	private class Refresh implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			EzApp appState = ((EzApp) getApplicationContext());
			if (appState.isDelete()) {
				// While delete mode is on, the refresh is refused with a toast; the flag is
				// cleared by cancleDelete or at the end of setData.
				Toast.makeText(SubscriberActivity.this, getResources().getString(R.string.download_tips3),
						Toast.LENGTH_SHORT).show();

			} else {

				if (NetworkStateUtils.isInternetConnected(SubscriberActivity.this)) {
					PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(SubscriberActivity.this);
					GoogleAnalyticsManager googleAnalyticsManager = GoogleAnalyticsManager
							.getInstance(SubscriberActivity.this);
					googleAnalyticsManager.trackEvent(getResources().getString(R.string.conrent_update), getResources()
							.getString(R.string.refresh), null, preferencesUtils.getStringProperty("identity"));
					// initPaging runs before the task, so the old shelf's rows are removed and the
					// paging counters start over.
					initPaging();
					BaseActivity.UpdateAsyncTask updateAsyncTask = new BaseActivity.UpdateAsyncTask();
				    updateAsyncTask.execute();

				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(SubscriberActivity.this);
					builder.setMessage(getResources().getString(R.string.no_network_title));
					// The OK button only closes the dialog.
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int i) {

						}
					});
					builder.create().show();
				}
			}
		}

	}

	@Override
	public void setData() {

		// Banners are shown only when online; the ads come from updateWithConnection.
		if (NetworkStateUtils.isInternetConnected(this)) {
			showAd();
		}

		SetsItemDao setsItemDao = SetsItemDao.getInstance(this);
		SetItemDao setItemDao = SetItemDao.getInstance(this);
		GroupItemDao groupItemDao = GroupItemDao.getInstance(this);
		ImagesItemDao imagesItemDao = ImagesItemDao.getInstance(this);

		// Reads back what updateWithConnection stored; the result is null when nothing has been
		// cached yet.
		setsItem = setsItemDao.getSetsItemsBydeployType("EZ-subscriber");

		List<SetItem> setItems = setsItem == null ? new ArrayList<SetItem>()
				: setItemDao.getSetItemsBySetsItemIdAndDeployType(setsItem.getId(), "EZ-subscriber");
		List<SetItem> temsetItems = new ArrayList<SetItem>();
		for (int j = 0; j < setItems.size(); j++) {

			List<GroupItem> temgroupItems = new ArrayList<GroupItem>();
			SetItem setItem = setItems.get(j);

			List<GroupItem> groupItems = groupItemDao.getGroupItemsBySetItemIdAndDeployType(setItem.getIssue(),
					"EZ-subscriber");
			List<ImagesItem> imagesItems = imagesItemDao.getImagesItemsBySetItemIdAndDeployType(setItem.getIssue(),
					"EZ-subscriber");

			// Group and image rows are paired by position, so both queries must return the same
			// number of rows in the same order; a shorter image list throws
			// IndexOutOfBoundsException.
			for (int i = 0; i < groupItems.size(); i++) {

				GroupItem groupItem = groupItems.get(i);
				ImagesItem imagesItem = imagesItems.get(i);
				groupItem.setImagesItem(imagesItem);
				temgroupItems.add(groupItem);

			}
			setItem.setItems(temgroupItems);
			temsetItems.add(setItem);
		}
		if (setsItem == null) {
			// nothing stored yet: an empty shelf
			setsItem = new SetsItem();
		}
		setsItem.setItems(temsetItems);

		// Worked example for 12 cached issues: the first 5 are shown, then issueSize becomes 7.
		// An empty shelf shows none and goes to -5, like any shelf of five or fewer.
		issueSize = setsItem.getItems().size();
		if (setsItem != null && setsItem.getItems().size() != 0) {
			// First page: every issue when there are fewer than five, otherwise five; count is 0
			// after initPaging, so the adapter gets page 0.
			if (issueSize < 5) {
				mainListViewAdapter = new MainListViewAdapter(this, mianList, setsItem, count, issueSize);
				mainListViewAdapter.addItem();
				mainListViewAdapter.getItem();
			} else {

				mainListViewAdapter = new MainListViewAdapter(this, mianList, setsItem, count, 5);
				mainListViewAdapter.addItem();
				mainListViewAdapter.getItem();
			}

		}
		// With 3 issues this gives -2, so the handlers below walk issueSize + 5 = 3 rows.
		issueSize = issueSize - 5;
		ImageView footBookmarks = (ImageView) findViewById(R.id.foot_bookmarks);
		footBookmarks.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(SubscriberActivity.this, BookMarksActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("menuHeader", false);

				startActivity(intent);
			}
		});

		LinearLayout specialSupplementIc = (LinearLayout) findViewById(R.id.special_supplement_ic);
		deleteIc = (ImageView) findViewById(R.id.delete_ic);
		deleteIca = (ImageView) findViewById(R.id.delete_ica);

		// This listener covers only the rows setData adds, since count is 0 here; addMagazines
		// replaces it once a page has been appended.
		deleteIc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Sets the shared flag, swaps the delete button for its cancel twin, and swaps
				// each cover's state control for its delete control.
				isDelete = true;
				EzApp appState = ((EzApp) getApplicationContext());
				appState.setDelete(isDelete);
				MsgTools.toast(SubscriberActivity.this, getResources().getString(R.string.delete_tips), 1);
				deleteIca.setVisibility(View.VISIBLE);
				deleteIc.setVisibility(View.GONE);
				Log.i("aaa", "count1:" + count);
				// Fewer than five issues means every row is on screen: 3 issues give issueSize -2
				// and walk 3 rows, while 12 issues walk count * 5 + 5 = 5 rows.
				if ((issueSize + 5) < 5) {
					for (int i = 0; i < (issueSize + 5 + count * 5); i++) {
						SetItem setItem = setsItem.getItems().get(i);
						// The row's ViewHolder is read from the list tag stored under key
						// R.id.issue + row index.
						MainListViewAdapter.ViewHolder viewHolder = (MainListViewAdapter.ViewHolder) mianList.getTag(R.id.issue + i);
						LinearLayout magazines = viewHolder.magazines;
						for (int j = 0; j < setItem.getItems().size(); j++) {
							GroupItem groupItem = setItem.getItems().get(j);

							MagazineAdapter.WrapView wrap = (MagazineAdapter.WrapView) magazines.getTag(R.id.magazine_cover + j);

							// Only the control for the cover's current download state is hidden;
							// covers in any other state keep their controls and get no delete
							// control.
							if (groupItem.getDownloadstate() == Constant.DOWNLOADING) {
								wrap.pauseLl.setVisibility(View.GONE);
								wrap.deleteLl.setVisibility(View.VISIBLE);

							} else if (groupItem.getDownloadstate() == Constant.DOWNLOAD_PAUSE) {
								wrap.continueLl.setVisibility(View.GONE);
								wrap.deleteLl.setVisibility(View.VISIBLE);

							} else if (groupItem.getDownloadstate() == Constant.DOWNLOAD_COMPLETE) {
								wrap.readLl.setVisibility(View.GONE);
								wrap.deleteLl.setVisibility(View.VISIBLE);
							}

						}

					}

				} else {
					for (int i = 0; i < (count * 5 + 5); i++) {
						SetItem setItem = setsItem.getItems().get(i);
						MainListViewAdapter.ViewHolder viewHolder = (MainListViewAdapter.ViewHolder) mianList.getTag(R.id.issue + i);
						LinearLayout magazines = viewHolder.magazines;
						for (int j = 0; j < setItem.getItems().size(); j++) {
							GroupItem groupItem = setItem.getItems().get(j);

							MagazineAdapter.WrapView wrap = (MagazineAdapter.WrapView) magazines.getTag(R.id.magazine_cover + j);

							if (groupItem.getDownloadstate() == Constant.DOWNLOADING) {
								wrap.pauseLl.setVisibility(View.GONE);
								wrap.deleteLl.setVisibility(View.VISIBLE);

							} else if (groupItem.getDownloadstate() == Constant.DOWNLOAD_PAUSE) {
								wrap.continueLl.setVisibility(View.GONE);
								wrap.deleteLl.setVisibility(View.VISIBLE);

							} else if (groupItem.getDownloadstate() == Constant.DOWNLOAD_COMPLETE) {
								wrap.readLl.setVisibility(View.GONE);
								wrap.deleteLl.setVisibility(View.VISIBLE);
							}
						}

					}

				}

			}
		});

		// Cancel walks the same number of rows as delete did, so every delete control that delete
		// showed is hidden again.
		deleteIca.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if ((issueSize + 5) < 5) {
					cancleDelete(issueSize + 5 + count * 5);
				} else {
					cancleDelete(count * 5 + 5);
				}

			}
		});

		// The supplement entry shows only when the latest fetch returned a non-empty
		// "EZ-supplement" set.
		if (setsMap.get("EZ-supplement") != null && setsMap.get("EZ-supplement").getItems() != null
				&& setsMap.get("EZ-supplement").getItems().size() != 0) {

			specialSupplementIc.setVisibility(View.VISIBLE);
			specialSupplementIc.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(SubscriberActivity.this, SpecialSupplementActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
					intent.putExtra("menuHeader", false);
					startActivity(intent);

				}
			});
		} else {
			specialSupplementIc.setVisibility(View.GONE);
		}

		EzApp appState = ((EzApp) getApplicationContext());
		// Delete mode is left off after the rows are rebuilt, so Refresh works again.
		appState.setDelete(false);

	}

	/**
	 * Ends delete mode across the first size rows: clears the shared flag, swaps the buttons back
	 * and gives each cover the control for its download state again. size must not exceed the rows
	 * added to mianList, because each row's ViewHolder is read from its tag.
	 */
	private void cancleDelete(int size) {

		isDelete = false;
		EzApp appState = ((EzApp) getApplicationContext());
		appState.setDelete(isDelete);

		deleteIca.setVisibility(View.GONE);
		deleteIc.setVisibility(View.VISIBLE);
		if ((issueSize + 5) < 5) {
			for (int i = 0; i < size; i++) {
				SetItem setItem = setsItem.getItems().get(i);
				MainListViewAdapter.ViewHolder viewHolder = (MainListViewAdapter.ViewHolder) mianList.getTag(R.id.issue + i);
				LinearLayout magazines = viewHolder.magazines;
				for (int j = 0; j < setItem.getItems().size(); j++) {
					GroupItem groupItem = setItem.getItems().get(j);

					MagazineAdapter.WrapView wrap = (MagazineAdapter.WrapView) magazines.getTag(R.id.magazine_cover + j);

					if (groupItem.getDownloadstate() == Constant.DOWNLOADING) {
						wrap.pauseLl.setVisibility(View.VISIBLE);
						wrap.deleteLl.setVisibility(View.GONE);

					} else if (groupItem.getDownloadstate() == Constant.DOWNLOAD_PAUSE) {
						wrap.continueLl.setVisibility(View.VISIBLE);
						wrap.deleteLl.setVisibility(View.GONE);

					} else if (groupItem.getDownloadstate() == Constant.DOWNLOAD_COMPLETE) {
						wrap.readLl.setVisibility(View.VISIBLE);
						wrap.deleteLl.setVisibility(View.GONE);
					} else if (groupItem.getDownloadstate() == Constant.DOWNLOAD_NOT) {
						wrap.deleteLl.setVisibility(View.GONE);
						wrap.pauseLl.setVisibility(View.GONE);
						wrap.continueLl.setVisibility(View.GONE);
						wrap.readLl.setVisibility(View.GONE);
					}
				}
			}
		} else {
			// Both branches run the same loop; the caller's size already sets the row count.
			for (int i = 0; i < size; i++) {
				SetItem setItem = setsItem.getItems().get(i);
				MainListViewAdapter.ViewHolder viewHolder = (MainListViewAdapter.ViewHolder) mianList.getTag(R.id.issue + i);
				LinearLayout magazines = viewHolder.magazines;
				for (int j = 0; j < setItem.getItems().size(); j++) {
					GroupItem groupItem = setItem.getItems().get(j);

					MagazineAdapter.WrapView wrap = (MagazineAdapter.WrapView) magazines.getTag(R.id.magazine_cover + j);

					if (groupItem.getDownloadstate() == Constant.DOWNLOADING) {
						wrap.pauseLl.setVisibility(View.VISIBLE);
						wrap.deleteLl.setVisibility(View.GONE);

					} else if (groupItem.getDownloadstate() == Constant.DOWNLOAD_PAUSE) {
						wrap.continueLl.setVisibility(View.VISIBLE);
						wrap.deleteLl.setVisibility(View.GONE);

					} else if (groupItem.getDownloadstate() == Constant.DOWNLOAD_COMPLETE) {
						wrap.readLl.setVisibility(View.VISIBLE);
						wrap.deleteLl.setVisibility(View.GONE);
					} else if (groupItem.getDownloadstate() == Constant.DOWNLOAD_NOT) {
						wrap.deleteLl.setVisibility(View.GONE);
						wrap.pauseLl.setVisibility(View.GONE);
						wrap.continueLl.setVisibility(View.GONE);
						wrap.readLl.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	@Override
	protected String getUrl(String socialName) {
		String url = "";
		if (socialName.equalsIgnoreCase("Facebook")) {
			url = socialItem.getFacebookItem().getUrl();
		} else if (socialName.equalsIgnoreCase("Google Plus")) {
			url = socialItem.getGooglePlusItem().getUrl();
		} else if (socialName.equalsIgnoreCase("Weibo")) {
			url = socialItem.getWeiboItem().getUrl();
		} else if (socialName.equalsIgnoreCase("YouTube")) {
			url = socialItem.getYoutubeItem().getUrl();
		}
		return url;
	}

	private void showAd() {

		// An ad is shown only when its enable value is exactly the string "true"; ads that were
		// not loaded are skipped.
		if (adBookself != null && "true".equals(adBookself.getEnable())) {
			LinearLayout linearLayout = (LinearLayout) findViewById(R.id.bottom_layout);
			// The bottom banner is given the bottom bar's height as measured at call time.
			homeBottomBanner = new PopupBanner("home_bottom", adBookself, this,
					findViewById(R.id.main_page_root_view), 0, linearLayout.getHeight(), -1);
		}

		if (adOpening != null && "true".equals(adOpening.getEnable())) {
			tableSplashBanner = new PopupBanner("tablet_splash", adOpening, this,
					findViewById(R.id.main_page_root_view), 0, 0, -1);
		}
	}

	@Override
	protected void onPause() {

		// Delete mode is undone on pause, so that other screens do not see the shared delete flag
		// left on. count is 0 while no batch has been added to the rows that setData shows.
		if (deleteIca == null) {
			// setData has not run, so there is no delete mode to leave
		} else if ((issueSize + 5) < 5) {
			// After the last page of 12 issues, count is 3 and issueSize is -3, so -3 + 5 + 2 * 5
			// = 12 rows are reset.
			cancleDelete(issueSize + 5 + Math.max(count - 1, 0) * 5);
		} else {
			// With 12 issues after one appended page, count is 2 and issueSize is 2, so 1 * 5 + 5
			// = 10 rows are reset.
			cancleDelete(Math.max(count - 1, 0) * 5 + 5);
		}

		super.onPause();

	}

	@Override
	protected void onDestroy() {
		// Stops the banners' handlers so they do not keep running after the activity is destroyed.
		if (homeBottomBanner != null) {
			homeBottomBanner.dismissAndStopHandler();
		}
		if (tableSplashBanner != null) {
			tableSplashBanner.dismissAndStopHandler();
		}
		super.onDestroy();
	}

	/**
	 * Appends one page of issues. The background step does no work, so the loading layer covers
	 * the time the task is queued, and the rows are built in onPostExecute on the main thread.
	 */
	class addMagazines extends AsyncTask<Void, Void, String> {

		View loadingLayer;

		@Override
		protected void onPreExecute() {
			loadingLayer = LoadingLayer.show(SubscriberActivity.this);
		}

		@Override
		protected String doInBackground(Void... arg0) {

			return null;

		}

		@Override
		protected void onPostExecute(String result) {
			// First append after setData: count moves from 0 to 1, so the adapter is given page 1
			// after the page 0 that setData showed.
			if (count == 0) {
				count++;
			}
			// The remainder fits in this page, so this is the final append. With 12 issues: after
			// setData issueSize is 7; the first load shows 5 and leaves 2; the second shows those
			// 2 and sets allLoaded.
			if (issueSize <= 5) {

				// The remaining issueSize is passed as the size of this last page.
				mainListViewAdapter = new MainListViewAdapter(SubscriberActivity.this, mianList, setsItem, count,
						issueSize);
				mainListViewAdapter.addItem();
				mainListViewAdapter.getItem();
				allLoaded = true;
				issueSize = issueSize - 5;
				count++;
			} else {

				mainListViewAdapter = new MainListViewAdapter(SubscriberActivity.this, mianList, setsItem, count, 5);
				mainListViewAdapter.addItem();
				mainListViewAdapter.getItem();
				issueSize = issueSize - 5;
				// Incremented after each page, so count always points to the next page to load.
				count++;

			}

			// Replaces the delete and cancel handlers so they walk every row added so far: (count
			// - 1) full pages plus the last page.
			deleteIc.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					isDelete = true;
					EzApp appState = ((EzApp) getApplicationContext());
					appState.setDelete(isDelete);
					MsgTools.toast(SubscriberActivity.this, getResources().getString(R.string.delete_tips), 1);
					deleteIca.setVisibility(View.VISIBLE);
					deleteIc.setVisibility(View.GONE);
					Log.i("aaa", "count:" + count);
					// With 12 issues after the second page, count is 3 and issueSize is -3, so -3
					// + 5 + 2 * 5 = 12 rows; after only the first page, count is 2 and issueSize
					// is 2, so 1 * 5 + 5 = 10 rows.
					if ((issueSize + 5) < 5) {
						for (int i = 0; i < (issueSize + 5 + (count - 1) * 5); i++) {
							SetItem setItem = setsItem.getItems().get(i);
							MainListViewAdapter.ViewHolder viewHolder = (MainListViewAdapter.ViewHolder) mianList.getTag(R.id.issue + i);
							LinearLayout magazines = viewHolder.magazines;
							for (int j = 0; j < setItem.getItems().size(); j++) {
								GroupItem groupItem = setItem.getItems().get(j);

								MagazineAdapter.WrapView wrap = (MagazineAdapter.WrapView) magazines.getTag(R.id.magazine_cover + j);

								if (groupItem.getDownloadstate() == Constant.DOWNLOADING) {
									wrap.pauseLl.setVisibility(View.GONE);
									wrap.deleteLl.setVisibility(View.VISIBLE);

								} else if (groupItem.getDownloadstate() == Constant.DOWNLOAD_PAUSE) {
									wrap.continueLl.setVisibility(View.GONE);
									wrap.deleteLl.setVisibility(View.VISIBLE);

								} else if (groupItem.getDownloadstate() == Constant.DOWNLOAD_COMPLETE) {
									wrap.readLl.setVisibility(View.GONE);
									wrap.deleteLl.setVisibility(View.VISIBLE);
								}
							}
						}

					} else {
						for (int i = 0; i < ((count - 1) * 5 + 5); i++) {
							SetItem setItem = setsItem.getItems().get(i);
							MainListViewAdapter.ViewHolder viewHolder = (MainListViewAdapter.ViewHolder) mianList.getTag(R.id.issue + i);
							LinearLayout magazines = viewHolder.magazines;
							for (int j = 0; j < setItem.getItems().size(); j++) {
								GroupItem groupItem = setItem.getItems().get(j);

								MagazineAdapter.WrapView wrap = (MagazineAdapter.WrapView) magazines.getTag(R.id.magazine_cover + j);

								if (groupItem.getDownloadstate() == Constant.DOWNLOADING) {
									wrap.pauseLl.setVisibility(View.GONE);
									wrap.deleteLl.setVisibility(View.VISIBLE);

								} else if (groupItem.getDownloadstate() == Constant.DOWNLOAD_PAUSE) {
									wrap.continueLl.setVisibility(View.GONE);
									wrap.deleteLl.setVisibility(View.VISIBLE);

								} else if (groupItem.getDownloadstate() == Constant.DOWNLOAD_COMPLETE) {
									wrap.readLl.setVisibility(View.GONE);
									wrap.deleteLl.setVisibility(View.VISIBLE);
								}
							}

						}

					}

				}
			});

			deleteIca.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if ((issueSize + 5) < 5) {
						cancleDelete(issueSize + 5 + (count - 1) * 5);
					} else {
						cancleDelete((count - 1) * 5 + 5);
					}

				}
			});
			// loadIdle is restored only after the rows are added, so the next bottom event can
			// load the following page.
			if (loadingLayer != null) {
				loadIdle = true;
				LoadingLayer.hide(SubscriberActivity.this, loadingLayer);
				loadingLayer = null;
			}
		}
	}

}
