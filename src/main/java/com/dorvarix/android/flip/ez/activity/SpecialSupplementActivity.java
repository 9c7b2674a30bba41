/*
 * Builds the supplement bookshelf from the "EZ-supplement" set tree and lets the user switch its
 * covers into a delete mode. updateWithConnection fills the setsItem field. Online it takes the
 * tree from AppDao and rewrites four DAOs' records under that deploy type; offline it reassembles
 * the tree from those records. setData reads that field to build the shelf through
 * SpecialSupplementAdapter and wires the bookmark and delete buttons. Delete mode is shared with
 * the app through EzApp.setDelete and is applied per cover through view holders stored as tags on
 * the shelf. Creation and the refresh button each start a new UpdateAsyncTask.
 */
package com.dorvarix.android.flip.ez.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dorvarix.android.ezone.R;
import com.dorvarix.android.flip.ez.Constant;
import com.dorvarix.android.flip.ez.EzApp;
import com.dorvarix.android.flip.ez.adapter.MagazineAdapter;
import com.dorvarix.android.flip.ez.adapter.MainListViewAdapter;
import com.dorvarix.android.flip.ez.adapter.SpecialSupplementAdapter;
import com.dorvarix.android.flip.ez.base.BaseSlidingMenuFragmentActivity;
import com.dorvarix.android.flip.ez.dao.AppDao;
import com.dorvarix.android.flip.ez.dao.GroupItemDao;
import com.dorvarix.android.flip.ez.dao.ImagesItemDao;
import com.dorvarix.android.flip.ez.dao.SetItemDao;
import com.dorvarix.android.flip.ez.dao.SetsItemDao;
import com.dorvarix.android.flip.ez.model.GroupItem;
import com.dorvarix.android.flip.ez.model.ImagesItem;
import com.dorvarix.android.flip.ez.model.SetItem;
import com.dorvarix.android.flip.ez.model.SetsItem;
import com.dorvarix.android.flip.ez.util.GoogleAnalyticsManager;
import com.dorvarix.android.flip.ez.util.NetworkStateUtils;
import com.dorvarix.android.flip.ez.util.PreferencesUtils;
import com.dorvarix.android.flip.ez.widget.PredicateLayout;
import com.dorvarix.android.flip.util.MsgTools;

import java.util.ArrayList;
import java.util.List;

public class SpecialSupplementActivity extends BaseSlidingMenuFragmentActivity {

	private static final String TAG = SpecialSupplementActivity.class
			.getSimpleName();
	public static String key = "YOUR_KEY_HERE";

	private PredicateLayout bookshelf;
	private SpecialSupplementAdapter specialSupplementAdapter;
	private ImageView deleteIc;
	private ImageView deleteIca;
	/**
	 * Mirrors the flag passed to EzApp.setDelete. It is true while covers show their delete
	 * controls.
	 */
	private boolean isDelete = false;
	/**
	 * Root of the supplement tree: SetItems, each holding GroupItems with one ImagesItem apiece.
	 * updateWithConnection writes it, and setData, the delete handler and cancleDelete read it.
	 */
	private SetsItem setsItem;
	private ImageView headerRefreshButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		bookshelf = (PredicateLayout) findViewById(R.id.bookshelf);

		headerRefreshButton = (ImageView) findViewById(R.id.header_refresh_button);
		headerRefreshButton.setVisibility(View.VISIBLE);
		headerRefreshButton.setOnClickListener(new Refresh());

		// An AsyncTask instance can run only once, so every load, here and in Refresh, creates a
		// new one.
		UpdateAsyncTask updateAsyncTask = new UpdateAsyncTask();
		updateAsyncTask.execute();

	}

	@Override
	public void setContentView() {

		super.setContentView(R.layout.activity_special_supplement);
	}

	@Override
	public void onResume() {

		// 取得偏好設定
		PreferencesUtils preferencesUtils = PreferencesUtils
				.getInstance(SpecialSupplementActivity.this);
		GoogleAnalyticsManager googleAnalyticsManager = GoogleAnalyticsManager
				.getInstance(SpecialSupplementActivity.this);
		// Every resume, not only the first, logs a screen view tagged with the stored identity.
		googleAnalyticsManager.trackSreen(
				getResources().getString(R.string.supplement_screen),
				preferencesUtils.getStringProperty("identity"));
		super.onResume();

	}

	@Override
	public void updateWithConnection(boolean forceUpdate) {

		AppDao appDao = AppDao.getInstance(this);

		if (NetworkStateUtils.isInternetConnected(this)) {

			// Online, the tree comes from AppDao. All four stores are then cleared for the
			// "EZ-supplement" deploy type before the tree is written back under it.
			setsItem = appDao.getProductionSetsItem("EZ-supplement");

			SetsItemDao setsItemDao = SetsItemDao.getInstance(this);
			setsItemDao.clearSetsItemsBydeployType("EZ-supplement");

			SetItemDao setItemDao = SetItemDao.getInstance(this);
			setItemDao.clearSetItemsBydeployType("EZ-supplement");

			GroupItemDao groupItemDao = GroupItemDao.getInstance(this);
			groupItemDao.clearGroupItemsBydeployType("EZ-supplement");

			ImagesItemDao imagesItemDao = ImagesItemDao.getInstance(this);
			imagesItemDao.clearImagesItemsBydeployType("EZ-supplement");

			// The deploy type is stamped on every record written, because the clears above and the
			// offline queries select this tree by it.
			setsItem.setDeployType("EZ-supplement");
			setsItemDao.createSetsItem(setsItem);
			List<SetItem> newsetItems = new ArrayList<SetItem>();
			List<GroupItem> groupItems = new ArrayList<GroupItem>();
			List<ImagesItem> imagesItems = new ArrayList<ImagesItem>();

			// Links differ per level. A SetItem points to its parent through setsItem.getId(),
			// while groups and images point to their SetItem by its name. The name is also the key
			// the offline branch queries with.
			for (SetItem setItem : setsItem.getItems()) {
				setItem.setSetsItemId(setsItem.getId());
				setItem.setDeployType("EZ-supplement");
				newsetItems.add(setItem);

				for (GroupItem groupItem : setItem.getItems()) {
					groupItem.setSetItemId(setItem.getName());
					groupItem.setDeployType("EZ-supplement");
					groupItems.add(groupItem);

					ImagesItem imagesItem = groupItem.getImagesItem();
					imagesItem.setSetItemId(setItem.getName());
					imagesItem.setDeployType("EZ-supplement");
					imagesItems.add(imagesItem);

				}

			}
			// Records are written in batches after the walk: the sets item first, then set items,
			// groups and images.
			setItemDao.createSetItems(newsetItems);

			groupItemDao.createGroupItems(groupItems);

			imagesItemDao.createImagesItems(imagesItems);

		} else {

			SetsItemDao setsItemDao = SetsItemDao.getInstance(this);
			SetItemDao setItemDao = SetItemDao.getInstance(this);
			GroupItemDao groupItemDao = GroupItemDao.getInstance(this);
			ImagesItemDao imagesItemDao = ImagesItemDao.getInstance(this);

			// Offline, the stored "EZ-supplement" SetsItem is read back; with none stored the shelf
			// is empty.
			setsItem = setsItemDao
					.getSetsItemBy("EZ-supplement");
			List<SetItem> setItems = setsItem == null ? new ArrayList<SetItem>()
					: setItemDao.getSetItemsBySetsItemId(setsItem.getId());
			List<SetItem> temsetItems = new ArrayList<SetItem>();

			for (int j = 0; j < setItems.size(); j++) {

				List<GroupItem> temgroupItems = new ArrayList<GroupItem>();
				SetItem setItem = setItems.get(j);

				// Groups and images are fetched by the same set-item name and deploy type that the
				// online branch stored them under.
				List<GroupItem> groupItems = groupItemDao
						.getGroupItemsBySetItemIdAndDeployType(
								setItem.getName(),
								"EZ-supplement");

				List<ImagesItem> imagesItems = imagesItemDao
						.getImagesItemsBySetItemIdAndDeployType(
								setItem.getName(),
								"EZ-supplement");

				// Images are paired with groups by position, so index i of both lists must belong
				// to the same group. For example, groups [g0, g1] with images [m0, m1] give g0 m0
				// and g1 m1. An image list shorter than the group list throws
				// IndexOutOfBoundsException here.
				for (int i = 0; i < groupItems.size(); i++) {
					GroupItem groupItem = groupItems.get(i);
					ImagesItem imagesItem = imagesItems.get(i);

					groupItem.setImagesItem(imagesItem);
					temgroupItems.add(groupItem);

				}

				setItem.setItems(temgroupItems);

				temsetItems.add(setItem);

			}

			// Trace with no stored rows: setItems is empty, the loop never runs, and setsItem
			// becomes a new SetsItem holding an empty list. setData then sees size 0 and skips the
			// adapter rather than failing on null.
			if (setsItem == null) {
				setsItem = new SetsItem();
			}
			setsItem.setItems(temsetItems);

		}

	}

	@Override
	public void setData() {
		// The adapter is built only when there is at least one SetItem. After Refresh with no
		// items, the shelf therefore stays empty, because removeAllViews already ran.
		if (setsItem != null && setsItem.getItems().size() != 0) {

			specialSupplementAdapter = new SpecialSupplementAdapter(this, bookshelf,
					setsItem);
			specialSupplementAdapter.addItem();
			specialSupplementAdapter.getItem();

		}

		ImageView footBookmarks = (ImageView) findViewById(R.id.foot_bookmarks);
		footBookmarks.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent bookMarksAct = new Intent(
						SpecialSupplementActivity.this,
						BookMarksActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP brings an existing BookMarksActivity in the task to the
				// front and closes the activities above it, instead of stacking another copy.
				bookMarksAct.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				bookMarksAct.putExtra("menuHeader", false);
				startActivity(bookMarksAct);
			}

		});

		deleteIc = (ImageView) findViewById(R.id.delete_ic);
		deleteIca = (ImageView) findViewById(R.id.delete_ica);

		deleteIc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				isDelete = true;
				EzApp appState = ((EzApp) getApplicationContext());
				appState.setDelete(isDelete);
				MsgTools.toast(
						SpecialSupplementActivity.this,
						getResources().getString(R.string.delete_tips),
						Toast.LENGTH_LONG);
				deleteIca.setVisibility(View.VISIBLE);
				deleteIc.setVisibility(View.GONE);

				// Delete mode swaps each cover's current action (pause, continue or read) for its
				// delete control. Covers in any other download state show no delete control.
				for (int i = 0; i < setsItem.getItems().size(); i++) {
					SetItem setItem = setsItem.getItems().get(i);
					// Each shelf row's holder is found by its index plus a fixed offset as the tag
					// key. Each cover's WrapView is found by R.id.magazine_cover plus its column
					// index on the row's magazines layout. If no view was tagged under a key, the
					// lookup returns null and the field access throws.
					MainListViewAdapter.ViewHolder viewHolder = (MainListViewAdapter.ViewHolder) bookshelf
							.getTag(i + 2131099661);

					LinearLayout magazines = viewHolder.magazines;

					for (int j = 0; j < setItem.getItems().size(); j++) {
						GroupItem groupItem = setItem.getItems()
								.get(j);

						MagazineAdapter.WrapView wrap = (MagazineAdapter.WrapView) magazines
								.getTag(R.id.magazine_cover + j);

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
		});

		deleteIca.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				cancleDelete();

			}
		});

		EzApp appState = (EzApp) getApplicationContext();
		// Each rebuild resets the app-wide delete flag and the buttons, so a new shelf starts
		// outside delete mode.
		appState.setDelete(false);
		isDelete = false;
		deleteIca.setVisibility(View.GONE);
		deleteIc.setVisibility(View.VISIBLE);
	}

	/**
	 * Leaves delete mode by clearing both flags, swapping the header buttons back and restoring
	 * each cover's action by its download state. It walks setsItem and the tagged views, so it
	 * needs the shelf that setData built.
	 */
	private void cancleDelete() {
		isDelete = false;
		EzApp appState = (EzApp) getApplicationContext();
		appState.setDelete(isDelete);

		deleteIca.setVisibility(View.GONE);
		deleteIc.setVisibility(View.VISIBLE);

		for (int i = 0; i < setsItem.getItems().size(); i++) {
			SetItem setItem = setsItem.getItems().get(i);
			MainListViewAdapter.ViewHolder viewHolder = (MainListViewAdapter.ViewHolder) bookshelf
					.getTag(i + 2131099661);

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

	@Override
	protected void onPause() {

		// Delete mode is not kept across pauses; leaving the screen always restores the normal
		// buttons. Before setData there is no delete mode to leave.
		if (deleteIca != null) {
			cancleDelete();
		}

		super.onPause();
	}

	/**
	 * Logs a refresh event with no label, then reloads the shelf with a new task.
	 */
	private class Refresh implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			PreferencesUtils preferencesUtils = PreferencesUtils
					.getInstance(SpecialSupplementActivity.this);
			GoogleAnalyticsManager googleAnalyticsManager = GoogleAnalyticsManager
					.getInstance(SpecialSupplementActivity.this);
			googleAnalyticsManager.trackEvent(
					getResources().getString(R.string.conrent_update),
					getResources().getString(R.string.refresh), null,
					preferencesUtils.getStringProperty("identity"));
			// The old covers are removed before the reload, so views from the previous load are
			// not kept beside the new ones.
			bookshelf.removeAllViews();

			UpdateAsyncTask updateAsyncTask = new UpdateAsyncTask();
			updateAsyncTask.execute();

		}

	}

}
