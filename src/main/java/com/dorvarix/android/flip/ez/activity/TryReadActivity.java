/*
 * Shows the trial shelf: a sets item whose sets, magazine groups and cover images are stored under
 * the deploy type "EZ-trial". updateWithConnection, when online, fetches the trial ad and the sets
 * tree, wipes every stored EZ-trial row and writes the fresh tree back. setData reads the tree
 * back through the four DAOs, builds the rows with MainListViewAdapter and wires the bookmark and
 * delete controls. onCreate and the refresh button both run UpdateAsyncTask. Delete mode swaps
 * each magazine's action button for a delete button by download state, mirrors the flag into
 * EzApp, and is left again in onPause.
 */
package com.dorvarix.android.flip.ez.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dorvarix.android.ezone.R;
import com.dorvarix.android.flip.ez.Constant;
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
import com.dorvarix.android.flip.ez.model.GroupItem;
import com.dorvarix.android.flip.ez.model.ImagesItem;
import com.dorvarix.android.flip.ez.model.SetItem;
import com.dorvarix.android.flip.ez.model.SetsItem;
import com.dorvarix.android.flip.ez.util.GoogleAnalyticsManager;
import com.dorvarix.android.flip.ez.util.NetworkStateUtils;
import com.dorvarix.android.flip.ez.util.PreferencesUtils;
import com.dorvarix.android.flip.model.Ad;
import com.dorvarix.android.flip.util.MsgTools;
import com.dorvarix.android.flip.widget.PopupBanner;

import java.util.ArrayList;
import java.util.List;

public class TryReadActivity extends BaseSlidingMenuFragmentActivity {
	private static final String TAG = TryReadActivity.class.getSimpleName();
	
	public static String key = "YOUR_KEY_HERE";
	private Handler mHandler = new Handler();

	private ImageView headerRefreshButton;
	/**
	 * Kept so a new banner first dismisses the previous one and onDestroy can stop the last one.
	 */
	private PopupBanner popupBanner;
	private LinearLayout mianList;
	private MainListViewAdapter mainListViewAdapter;
	/**
	 * Written by updateWithConnection and replaced in setData by the tree read back from storage;
	 * the delete handlers walk its items by index, matching the row and magazine tags.
	 */
	private SetsItem setsItem;
	/**
	 * Local copy of delete mode; the same value is pushed into EzApp wherever it changes.
	 */
	private boolean isDelete = false;
	private ImageView deleteIc;
	private ImageView deleteIca;
	/**
	 * Set in updateWithConnection and read by showAd; stays null until the first online update.
	 */
	private Ad adTrial;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		headerRefreshButton = (ImageView) findViewById(R.id.header_refresh_button);
		headerRefreshButton.setVisibility(View.VISIBLE);
		headerRefreshButton.setOnClickListener(new Refresh());
		mianList = (LinearLayout) findViewById(R.id.mian_list);
		
		// Runs the update task once per creation; Refresh starts a new task the same way.
		UpdateAsyncTask updateAsyncTask = new UpdateAsyncTask();
    	updateAsyncTask.execute();
	}

	@Override
	public void setContentView() {
		super.setContentView(R.layout.activity_try_read);

	}
	
	@Override
	public void onResume() {
		PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(this);
		GoogleAnalyticsManager googleAnalyticsManager = GoogleAnalyticsManager.getInstance(this);
		// Reports the screen under the localized try_read title, with the stored identity
		// property, each time the screen comes to the front.
		googleAnalyticsManager.trackSreen(getResources().getString(R.string.try_read), preferencesUtils.getStringProperty("identity"));	
		super.onResume();
	}

	@Override
	public void updateWithConnection(boolean forceUpdate) {

		// Offline, nothing is fetched or cleared, so setData shows the last stored trial content.
		if (NetworkStateUtils.isInternetConnected(TryReadActivity.this)) {
			
			AppDao appDao = AppDao.getInstance(TryReadActivity.this);
			AdDao adDao = AdDao.getInstance(TryReadActivity.this);
			adTrial = adDao.getAdTrial();
			
			setsItem = appDao.getProductionSetsItem("EZ-trial");
			
			SetsItemDao setsItemDao = SetsItemDao.getInstance(TryReadActivity.this);
			// All four tables lose their EZ-trial rows before the new tree is inserted, so a set
			// or magazine missing from the fetched content also disappears locally.
			setsItemDao.clearSetsItemsBydeployType("EZ-trial");
			SetItemDao setItemDao = SetItemDao.getInstance(TryReadActivity.this);
			setItemDao.clearSetItemsBydeployType("EZ-trial");
			GroupItemDao groupItemDao = GroupItemDao.getInstance(TryReadActivity.this);
			groupItemDao.clearGroupItemsBydeployType("EZ-trial");
			ImagesItemDao imagesItemDao = ImagesItemDao.getInstance(TryReadActivity.this);
			imagesItemDao.clearImagesItemsBydeployType("EZ-trial");
			
	    	// Tagging the root with the deploy type lets setData find it again through
	    	// getSetsItemBy("EZ-trial").
	    	setsItem.setDeployType("EZ-trial");
	    	setsItemDao.createSetsItem(setsItem);
	    	
			List<SetItem> newsetItems = new ArrayList<SetItem>();
			List<GroupItem> groupItems = new ArrayList<GroupItem>();
			List<ImagesItem> imagesItems = new ArrayList<ImagesItem>();
	    	for (SetItem setItem : setsItem.getItems()) {
	    		// Set items point to their parent by id, but groups and images point to their set
	    		// item by name; setData looks them up by name too, so the name acts as the key.
	    		setItem.setSetsItemId(setsItem.getId());
	    		setItem.setDeployType("EZ-trial");
	    		newsetItems.add(setItem);
	    		
	    		for (GroupItem groupItem : setItem.getItems()) {
	    			
	    			groupItem.setSetItemId(setItem.getName());
	    			groupItem.setDeployType("EZ-trial");
	    			groupItems.add(groupItem);
	    			
	    			// Exactly one images item is collected per group, in group order, which
	    			// setData relies on when it pairs them by position.
	    			ImagesItem imagesItem = groupItem.getImagesItem();
	    			imagesItem.setSetItemId(setItem.getName());
	    			imagesItem.setDeployType("EZ-trial");
	    			imagesItems.add(imagesItem);
				}
			}
	    	// Rows are written in three batches after the walk, parents before children.
	    	setItemDao.createSetItems(newsetItems);
	    	groupItemDao.createGroupItems(groupItems);
	    	imagesItemDao.createImagesItems(imagesItems);
		}
	}
	
	@Override
	public void setData() {
		//广告
		if(true == NetworkStateUtils.isInternetConnected(TryReadActivity.this)){
			// The banner is only tried online; offline the shelf still builds from storage.
			showAd();
		}
		
		SetsItemDao setsItemDao = SetsItemDao.getInstance(this);
		SetItemDao setItemDao = SetItemDao.getInstance(this);
		GroupItemDao groupItemDao = GroupItemDao.getInstance(this);
		ImagesItemDao imagesItemDao = ImagesItemDao.getInstance(this);
		
		setsItem = setsItemDao.getSetsItemBy("EZ-trial");
		
		// With nothing stored, the row list is empty and the loops below do no work.
		List<SetItem> setItems = setsItem == null ? new ArrayList<SetItem>()
				: setItemDao.getSetItemsBySetsItemId(setsItem.getId());
		List<SetItem> temsetItems = new ArrayList<SetItem>();
		for (int j = 0; j < setItems.size(); j++) {
			
			List<GroupItem> temgroupItems = new ArrayList<GroupItem>();
			SetItem setItem = setItems.get(j);
			// Groups and images are fetched separately and matched by index i, so both queries
			// must return the same order and images must be at least as many as groups; for groups
			// [A, B] and images [a, b], A gets a and B gets b.
			List<GroupItem> groupItems = groupItemDao.getGroupItemsBySetItemIdAndDeployType(setItem.getName(), "EZ-trial");
			List<ImagesItem> imagesItems = imagesItemDao.getImagesItemsBySetItemIdAndDeployType(setItem.getName(), "EZ-trial");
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
	
		if (null != setsItem) {
			// The adapter gets the whole range, from 0 to the number of set items.
			mainListViewAdapter = new MainListViewAdapter(this, mianList,
					setsItem, 0, setsItem.getItems().size());
			// These calls must leave a ViewHolder tagged on mianList for every row, because the
			// loop below casts and uses each tag without a null check.
			mainListViewAdapter.addItem();
			mainListViewAdapter.getItem();
			// Row k's ViewHolder is stored on mianList under the tag key R.id.issue + k. For
			// example, the third row is under R.id.issue + 2, so keys must stay consecutive
			// from 0.
			for (int k = 0; k < setsItem.getItems().size(); k++) {
				final MainListViewAdapter.ViewHolder viewHolder = (MainListViewAdapter.ViewHolder) mianList
						.getTag(R.id.issue + k);
				viewHolder.itemView.setVisibility(View.VISIBLE);
			}
		}
		
		ImageView footBookmarks = (ImageView) findViewById(R.id.foot_bookmarks);
		footBookmarks.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TryReadActivity.this,BookMarksActivity.class);
				// CLEAR_TOP brings back a BookMarksActivity already in the task and closes any
				// screens above it; menuHeader false goes along as an extra.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("menuHeader", false);
		        startActivity(intent);
			}
		});
	
		deleteIc = (ImageView) findViewById(R.id.delete_ic);
        deleteIca = (ImageView) findViewById(R.id.delete_ica);
	
        deleteIc.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Entering delete mode sends the flag to EzApp, shows a long tip toast and swaps
                // the delete icon for its cancel icon.
                isDelete = true;
                final EzApp appState = ((EzApp) getApplicationContext());
                appState.setDelete(isDelete);
                
                MsgTools.toast(TryReadActivity.this, getResources().getString(R.string.delete_tips),
        				Toast.LENGTH_LONG);
                deleteIca.setVisibility(View.VISIBLE);
                deleteIc.setVisibility(View.GONE);
                for (int i = 0; i < setsItem.getItems().size(); i++) {
                    SetItem setItem = setsItem.getItems().get(i);
                    MainListViewAdapter.ViewHolder viewHolder = (MainListViewAdapter.ViewHolder) mianList.getTag(R.id.issue + i);
                    LinearLayout magazines = viewHolder.magazines;
                    for (int j = 0; j < setItem.getItems().size(); j++) {
                        GroupItem groupItem = setItem.getItems().get(j);
                        // Magazine j's WrapView is tagged on its row as R.id.magazine_cover + j,
                        // following the same offset scheme as the rows.
                        MagazineAdapter.WrapView wrap = (MagazineAdapter.WrapView) magazines.getTag(R.id.magazine_cover + j);
                        // Each downloading, paused or finished magazine hides its pause, continue
                        // or read button and shows delete; a magazine in any other state keeps its
                        // buttons and gets no delete button here.
                        if(groupItem.getDownloadstate()==Constant.DOWNLOADING){
                        	wrap.pauseLl.setVisibility(View.GONE);
                        	wrap.deleteLl.setVisibility(View.VISIBLE);
                        }else if(groupItem.getDownloadstate() == Constant.DOWNLOAD_PAUSE){
                        	wrap.continueLl.setVisibility(View.GONE);
                        	wrap.deleteLl.setVisibility(View.VISIBLE);
                        }else if(groupItem.getDownloadstate() == Constant.DOWNLOAD_COMPLETE){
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
        
        //初始状态取消删除动画
        final EzApp appState = ((EzApp) getApplicationContext());
        // Each data load starts outside delete mode, even if the app flag was left true.
        appState.setDelete(false);
	}
	
	/**
	 * Leaves delete mode by undoing the swap above state by state, and a not-downloaded magazine
	 * has all four buttons hidden; called by the cancel icon and by onPause.
	 */
	private void cancleDelete(){
		isDelete = false;
        final EzApp appState = ((EzApp) getApplicationContext());
        appState.setDelete(isDelete);
        deleteIca.setVisibility(View.GONE);
        deleteIc.setVisibility(View.VISIBLE);
        for (int i = 0; i < setsItem.getItems().size(); i++) {
            SetItem setItem = setsItem.getItems().get(i);
            MainListViewAdapter.ViewHolder viewHolder = (MainListViewAdapter.ViewHolder) mianList.getTag(R.id.issue + i);
            LinearLayout magazines = viewHolder.magazines;
            for (int j = 0; j < setItem.getItems().size(); j++) {
                GroupItem groupItem = setItem.getItems().get(j);
                MagazineAdapter.WrapView wrap = (MagazineAdapter.WrapView) magazines.getTag(R.id.magazine_cover + j);
                if(groupItem.getDownloadstate() == Constant.DOWNLOADING){
                	wrap.pauseLl.setVisibility(View.VISIBLE);
                	wrap.deleteLl.setVisibility(View.GONE);
                }else if(groupItem.getDownloadstate() == Constant.DOWNLOAD_PAUSE){
                	wrap.continueLl.setVisibility(View.VISIBLE);
                	wrap.deleteLl.setVisibility(View.GONE);
                }else if(groupItem.getDownloadstate() == Constant.DOWNLOAD_COMPLETE){
                	wrap.readLl.setVisibility(View.VISIBLE);
                	wrap.deleteLl.setVisibility(View.GONE);
                }else if(groupItem.getDownloadstate() == Constant.DOWNLOAD_NOT){
                	wrap.deleteLl.setVisibility(View.GONE);
                    wrap.pauseLl.setVisibility(View.GONE);
                    wrap.continueLl.setVisibility(View.GONE);
                    wrap.readLl.setVisibility(View.GONE);
                }
            }

        }
	}

	/**
	 * Shows the bottom banner only when an ad was fetched and its enable value is exactly "true",
	 * a case-sensitive match, unlike the version check at startup. Any earlier banner is dismissed
	 * first so its handler stops, and the new one is offset by the bottom layout's current height.
	 */
	private void showAd() {

		if (null != adTrial) {

			if ("true".equals(adTrial.getEnable())) {
				if (null != popupBanner) {
					popupBanner.dismissAndStopHandler();
				}
				LinearLayout linearLayout = (LinearLayout)findViewById(R.id.bottom_layout);
				popupBanner = new PopupBanner("home_bottom", adTrial,
						TryReadActivity.this, findViewById(R.id.main_page_root_view), 0, linearLayout.getHeight(), -1);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the banner's handler along with the screen.
		if (null != popupBanner) {
			popupBanner.dismissAndStopHandler();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
	    // Leaving the screen always exits delete mode, so it reopens with normal buttons and the
	    // EzApp flag false. Before setData there is no delete mode to leave.
	    if (deleteIca != null) {
	        cancleDelete();
	    }
	    super.onPause();
	}

	// 刷新
	private class Refresh implements View.OnClickListener {

		@Override
		public void onClick(View v) {
		    // Logs a refresh event with the identity property, removes every row from the list,
		    // then runs a new update task.
		    PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(TryReadActivity.this);
            GoogleAnalyticsManager googleAnalyticsManager = GoogleAnalyticsManager.getInstance(TryReadActivity.this);
            googleAnalyticsManager.trackEvent(getResources().getString(R.string.conrent_update), getResources().getString(R.string.refresh), null, preferencesUtils.getStringProperty("identity"));
		    
			mianList.removeAllViews();
			UpdateAsyncTask updateAsyncTask = new UpdateAsyncTask();
	    	updateAsyncTask.execute();
		}

	}

}
