/*
 * Runs the home screen, which shows the magazine issues of the "EZ" set as rows of covers, five
 * rows per batch. updateWithConnection fetches content and ads when online and rewrites the stored
 * "EZ" sets, set, group and image records through the four DAOs. setData reads those records back
 * into one tree, renders the first batch, wires the footer buttons and, on first run, starts
 * RecoveryTask to move files from an older folder layout. Scrolling to the bottom renders further
 * batches through addMagazines, which shares issueSize, count, loadIdle and allLoaded with setData
 * and initPaging. Delete mode swaps each cover's action button for a delete button, and
 * cancleDelete swaps them back.
 */
package com.dorvarix.android.flip.ez.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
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
import com.dorvarix.android.flip.ez.dao.GetVersionDao;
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
import com.dorvarix.android.flip.ez.util.NetworkStateUtils;
import com.dorvarix.android.flip.ez.util.PreferencesUtils;
import com.dorvarix.android.flip.model.Ad;
import com.dorvarix.android.flip.util.FileUtils;
import com.dorvarix.android.flip.util.GcmUtil;
import com.dorvarix.android.flip.util.LoadingLayer;
import com.dorvarix.android.flip.util.MsgTools;
import com.dorvarix.android.flip.util.StringUtils;
import com.dorvarix.android.flip.widget.BorderScrollView;
import com.dorvarix.android.flip.widget.PopupBanner;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Content reaches the screen only through the overridden hooks updateWithConnection, setData,
 * setContentView and getUrl, plus the update task started from onCreate, onResume and the refresh
 * button.
 */
public class MainActivity extends BaseSlidingMenuFragmentActivity{

	/**
	 * The "EZ" set whose items are the issue rows. updateWithConnection replaces it with the
	 * fetched copy and setData with the one rebuilt from the database.
	 */
	private SetsItem setsItem;
	private AppDao appDao;
	/**
	 * Sets keyed by id, built anew on each updateWithConnection. setData reads the "EZ-trial" and
	 * "EZ-supplement" entries to decide whether their entry buttons show.
	 */
	Map<String, SetsItem> setsMap;
	private SocialItem socialItem;
	private LinearLayout mianList;

	private static final String TAG = MainActivity.class.getSimpleName();
	/**
	 * Local copy of the delete-mode flag. Each change is also written to EzApp, where the refresh
	 * button checks it.
	 */
	private boolean isDelete = false;
	private ImageView deleteIca;
	private ImageView deleteIc;
	private ImageView headerRefreshButton;
	private BorderScrollView mscrollView;
	/**
	 * Paging state. issueSize is the number of rows still to render and may go negative after the
	 * last batch. count is the page number of the next batch. With 12 issues, setData renders rows
	 * 0-4 and leaves issueSize 7. The first bottom event renders 5 rows for page 1, leaving
	 * issueSize 2 and count 2. The second renders the last 2 rows and sets allLoaded, leaving
	 * issueSize -3 and count 3.
	 */
	private boolean loadIdle = true;
	private boolean allLoaded = false;
	private int issueSize = 0;
	private int count=0;
	private MainListViewAdapter mainListViewAdapter;
	/**
	 * Static, so RecoveryTask's onPostExecute can dismiss the dialog and clear it to null.
	 */
	private static ProgressDialog recoveryDialog;

	//广告
	private PopupBanner homeBottomBanner;//新闻列表底部广告
	private PopupBanner tableSplashBanner;//开屏页广告
	/**
	 * Both ads are fetched in updateWithConnection when online and shown by showAd only when
	 * enabled.
	 */
	private Ad adOpening;
	private Ad adBookself;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//注册首页快捷键广播
		registerHomeButtonReceiver();
		EzApp appState = ((EzApp)getApplicationContext());
		// Clears the application-wide from-gallery flag each time the home screen is created.
		appState.setFromGallery(false);
		appDao = AppDao.getInstance(this);
		mianList=(LinearLayout)findViewById(R.id.mian_list);

		headerRefreshButton = (ImageView)findViewById(R.id.header_refresh_button);
		headerRefreshButton.setOnClickListener(new Refresh());

		mscrollView=(BorderScrollView)findViewById(R.id.scroll_view);
		mscrollView.setOnBorderListener(new BorderScrollView.OnBorderListener(){
			@Override
			public void onTop(){
			}
			
			@Override
			public void onBottom() {
				// loadIdle is false while a batch is loading, so repeated bottom events cannot
				// start a second load. allLoaded is set once the last batch is shown.
				if(loadIdle&&!allLoaded)
					loadNextPage();
				
			}
		});

		LinearLayout subscriptionIc=(LinearLayout)findViewById(R.id.subscription_ic);
		subscriptionIc.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String url = getResources().getString(R.string.url_subscribe);
				if(!StringUtils.isEmpty(url)){
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");    
					Uri content_url = Uri.parse(url);   
					intent.setData(content_url);  
					startActivity(intent);
				}
			}
		});

		PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(MainActivity.this);
		Boolean firstInit = preferencesUtils.getFirstInit();
		// On the first launch without a network the dialog's OK finishes the activity, so no
		// update runs and nothing is stored. In every other case the update task starts at once.
		if(firstInit==true){


			//第一次进入程序
			if (!NetworkStateUtils.isInternetConnected(MainActivity.this)) {

				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
				builder.setMessage(getResources().getString(R.string.no_network_title));
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				builder.create().show();

			}


			else{//连网
				UpdateAsyncTask updateAsyncTask = new UpdateAsyncTask();
				updateAsyncTask.execute();
			}
		}

		else{//不是第一次使用
			UpdateAsyncTask updateAsyncTask = new UpdateAsyncTask();
			updateAsyncTask.execute();
		}


	}

	/**
	 * loadIdle is cleared before the task starts, so further bottom events are ignored until
	 * onPostExecute hides the loading layer.
	 */
	private void loadNextPage(){
		loadIdle=false;

		new addMagazines().execute();


	}


	/**
	 * Renders the next batch. doInBackground does no work, so rendering happens on the UI thread
	 * in onPostExecute while the loading layer from onPreExecute is on screen.
	 */
	class addMagazines extends AsyncTask<Void, Void, String> {

		View loadingLayer;

		@Override
		protected void onPreExecute() {
			loadingLayer = LoadingLayer.show(MainActivity.this);
		}

		@Override
		protected String doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// setData renders page 0 while count is still 0, so the first scroll load has to start
			// at page 1.
			if(count==0){
				count=1;
			}
			// Rows go out in batches of five. When the remaining count fits in one batch, all of
			// it is rendered and allLoaded stops further loads. Otherwise five rows are rendered
			// for page count. Either way issueSize drops by five and count moves to the next page.
			if(issueSize<=5){
				mainListViewAdapter = new MainListViewAdapter(MainActivity.this,mianList,setsItem,count,issueSize);
				mainListViewAdapter.addItem();
				mainListViewAdapter.getItem();
				allLoaded =true;
				issueSize=issueSize-5;
				count++;
			}

			else{
				mainListViewAdapter = new MainListViewAdapter(MainActivity.this,mianList,setsItem,count,5);
				mainListViewAdapter.addItem();
				mainListViewAdapter.getItem();
				issueSize=issueSize-5;
				count++;
			}

			// Both edit-mode listeners are replaced after every batch so their row bound covers
			// the rows just added. issueSize+5 is the size of the batch just shown, before the
			// subtraction.
			deleteIc.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					isDelete = true;
					EzApp appState = ((EzApp)getApplicationContext());
					appState.setDelete(isDelete);

					MsgTools.toast(MainActivity.this, getResources().getString(R.string.delete_tips), 1);
					deleteIca.setVisibility(View.VISIBLE);
					deleteIc.setVisibility(View.GONE);

					Log.i("aaa", "count:" + count);
					// A result below 5 means the last, partial batch was shown, so the rendered
					// rows are (count-1)*5 full-batch rows plus that remainder. With 12 issues
					// after the final load, issueSize is -3 and count is 3, so the loop covers
					// -3+5+2*5 = 12 rows.
					if(issueSize+5<5){

						for(int i=0;i<issueSize+5+(count-1)*5;i++){
							SetItem setItem =setsItem.getItems().get(i); 
							// Each rendered row's ViewHolder is stored on mianList under key
							// R.id.issue plus the row index, and each cover's WrapView on its
							// row under R.id.magazine_cover plus the cover index. A row that has
							// not been rendered carries no tag, so getTag returns null; the loop
							// bound must stay within rendered rows.
							MainListViewAdapter.ViewHolder holder  = (MainListViewAdapter.ViewHolder)mianList.getTag(R.id.issue + i);
							LinearLayout magazines=holder.magazines;
							// For each cover in the row, the action that matches its download
							// state (pause, continue or read) is hidden and the delete button
							// shown. Covers in any other state are left as they are.
							for(int j=0;j<setItem.getItems().size();j++){
								GroupItem groupItem=setItem.getItems().get(j);
								MagazineAdapter.WrapView wrap=(MagazineAdapter.WrapView)magazines.getTag(R.id.magazine_cover + j);
								if(groupItem.getDownloadstate()==Constant.DOWNLOADING){
									wrap.pauseLl.setVisibility(View.GONE);
									wrap.deleteLl.setVisibility(View.VISIBLE);
								}else if(groupItem.getDownloadstate()==Constant.DOWNLOAD_PAUSE){
									wrap.continueLl.setVisibility(View.GONE);
									wrap.deleteLl.setVisibility(View.VISIBLE);
								}else if(groupItem.getDownloadstate()==Constant.DOWNLOAD_COMPLETE){
									wrap.readLl.setVisibility(View.GONE);
									wrap.deleteLl.setVisibility(View.VISIBLE);
								}
							}
						}
					}
					
					else {
						// After a full batch, (count-1)*5+5 rows are on screen. After two full
						// loads from setData (count 3), that is 15 rows.
						for(int i=0;i<(count-1)*5+5;i++){
							SetItem setItem =setsItem.getItems().get(i); 
							MainListViewAdapter.ViewHolder holder  = (MainListViewAdapter.ViewHolder)mianList.getTag(R.id.issue + i);
							LinearLayout magazines=holder.magazines;
							for(int j=0;j<setItem.getItems().size();j++){
								GroupItem groupItem=setItem.getItems().get(j);
								MagazineAdapter.WrapView wrap=(MagazineAdapter.WrapView)magazines.getTag(R.id.magazine_cover + j);
								if(groupItem.getDownloadstate()==Constant.DOWNLOADING){
									wrap.pauseLl.setVisibility(View.GONE);
									wrap.deleteLl.setVisibility(View.VISIBLE);
								}else if(groupItem.getDownloadstate()==Constant.DOWNLOAD_PAUSE){
									wrap.continueLl.setVisibility(View.GONE);
									wrap.deleteLl.setVisibility(View.VISIBLE);
								}else if(groupItem.getDownloadstate()==Constant.DOWNLOAD_COMPLETE){
									wrap.readLl.setVisibility(View.GONE);
									wrap.deleteLl.setVisibility(View.VISIBLE);
								}
							}

						}
					}

				}
			});
			// Leaves edit mode using the same row-count rule as the listener above.
			deleteIca.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					//取消编辑 删除设置对勾消失 设置上删除按钮
					if(issueSize+5<5){
						cancleDelete( issueSize + 5 +(count-1)*5);
					} else {
						cancleDelete((count-1)*5+5);
					}

				}
			});

			// loadIdle is restored only here, so scroll loads stay blocked whenever no loading
			// layer was shown.
			if(loadingLayer != null) {
				loadIdle=true;
				LoadingLayer.hide(MainActivity.this, loadingLayer);
				loadingLayer = null;
			}
		}
	}


	@Override
	public void setContentView() {
		// Inflates the layout from the flip package's R class, not from the ezone R imported
		// above.
		super.setContentView(com.dorvarix.android.flip.R.layout.activity_main);

	}

	@Override
	public void onResume() {
		// posterBannerStart is not declared here. When it is set, paging is reset and the data
		// reloaded once, and the flag is cleared first so later resumes skip the reload.
		if(posterBannerStart){
			posterBannerStart = false;
			initPaging();
			UpdateAsyncTask  updateAsyncTask = new UpdateAsyncTask();
			updateAsyncTask.execute();
		}
		PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(this);
		GoogleAnalyticsManager googleAnalyticsManager = GoogleAnalyticsManager.getInstance(this);
		// Each resume records a home-screen view with the stored "identity" property.
		googleAnalyticsManager.trackSreen(getResources().getString(R.string.home_screen), preferencesUtils.getStringProperty("identity"));
		super.onResume();
	}

	@Override
	public void updateWithConnection(boolean forceUpdate) {
		Log.i(TAG, "updateWithConnection start");

		// A fresh map on every call, so sets missing from the latest fetch no longer reach
		// setData.
		setsMap = new HashMap<String, SetsItem>();
		String appId = "flip-ez-android";
		PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(MainActivity.this);
		Boolean  firstInit = preferencesUtils.getFirstInit();
		// First-run setup. When online, the GCM device id is saved if not empty and registered
		// with the app id. The storage root and setting defaults are then stored whether or not
		// there is a network.
		if(firstInit==true)
		{
			if(NetworkStateUtils.isInternetConnected(MainActivity.this)){
				//推送设备号数据库完善
				//第一次安装
				System.out.println("第一次安装");
				GetVersionDao getVersionDao = GetVersionDao.getInstance(MainActivity.this);

				String userId="123";
				String deviceId = GcmUtil.getInstance(MainActivity.this).getDeviceId();
				if(!StringUtils.isEmpty(deviceId))
					preferencesUtils.setDeviceId(deviceId);

				Log.d(TAG,"deviceId====="+ deviceId);
				getVersionDao.pushDevice(userId, deviceId,appId);

			}

			// Every later path, including setData and RecoveryTask, builds files under this
			// external-files root.
			preferencesUtils.setRootpath(getExternalFilesDir(null).toString());
			//初始化设置页面的默认值

			//页面过渡效果 默认单页
			preferencesUtils.setPageSize(getResources().getString(R.string.setting_full_page));
			//预设Zoom程度
			preferencesUtils.setZoomLimit(getResources().getString(R.string.setting_zoom_2));
			//是否只使用WIFI下载最新期数
			preferencesUtils.setisOnlyWifiDown(true);

			//解决图库显示问题
			File nomediaFile = new File(preferencesUtils.getRootpath(), ".nomedia");
			try {
				nomediaFile.createNewFile();
			} catch (IOException e) {
				Log.e(TAG, "create nomedia file error.", e);
			}
		}


		// Offline, nothing is fetched and setData works from the records already stored.
		if(NetworkStateUtils.isInternetConnected(MainActivity.this)){

			//获取广告内容
			AdDao adDao =  AdDao.getInstance(this);

			adOpening=adDao.getAdOpening();
			adBookself=adDao.getAdBookself();
			//获取内容
			AppContent appContent = appDao.getInfos();
			if(appContent.getItems()!=null&&!appContent.getItems().isEmpty())
				for(SetsItem tempSetsItem:appContent.getItems())
					setsMap.put(tempSetsItem.getId(), tempSetsItem);
			socialItem=appContent.getSocialItem();
			EzApp appState = ((EzApp)getApplicationContext());
			appState.setSocialItem(socialItem);

			// The home screen shows only the "EZ" set. The trial and supplement sets remain in
			// setsMap.
			setsItem = setsMap.get("EZ");

			//orm
			Log.i(TAG, "ormLite start");
			// All four tables are cleared for "EZ" before the new records go in, so the stored
			// data matches the latest fetch and no row is duplicated.
			SetsItemDao setsItemDao = SetsItemDao.getInstance(MainActivity.this);
			setsItemDao.clearSetsItemsBydeployType("EZ");
			SetItemDao setItemDao = SetItemDao.getInstance(MainActivity.this);
			setItemDao.clearSetItemsBydeployType("EZ");
			GroupItemDao groupItemDao = GroupItemDao.getInstance(MainActivity.this);
			groupItemDao.clearGroupItemsBydeployType("EZ");
			ImagesItemDao imagesItemDao = ImagesItemDao.getInstance(MainActivity.this);
			imagesItemDao.clearImagesItemsBydeployType("EZ");

			// **** we need set attributes manually.
			setsItem.setDeployType("EZ");
			setsItemDao.createSetsItem(setsItem);

			List<SetItem> newsetItems=new ArrayList<SetItem>();
			List<GroupItem> groupItems=new ArrayList<GroupItem>();
			List<ImagesItem> imagesItems=new ArrayList<ImagesItem>();
			// Parent links are set by hand: each set item gets the set's id, and each group and
			// image item gets its set item's issue. Each group adds exactly one image item, so for
			// every issue the stored groups and images have the same count.
			for (SetItem setItem : setsItem.getItems()) {
				// **** we need set attributes manually.					
				setItem.setSetsItemId(setsItem.getId());
				setItem.setDeployType("EZ");
				newsetItems.add(setItem);

				for (GroupItem groupItem : setItem.getItems()) {
					groupItem.setSetItemId(setItem.getIssue());
					groupItem.setDeployType("EZ");
					groupItems.add(groupItem);

					ImagesItem imagesItem = groupItem.getImagesItem();
					imagesItem.setSetItemId(setItem.getIssue());
					imagesItem.setDeployType("EZ");
					imagesItems.add(imagesItem);
				}
			}
			setItemDao.createSetItems(newsetItems);
			groupItemDao.createGroupItems(groupItems);
			imagesItemDao.createImagesItems(imagesItems);

			Log.i(TAG, "ormLite finish");

		}

		Log.i(TAG, "updateWithConnection finish");
	}

	/**
	 * Returns paging to the state before any batch: scrolled to the top, no rows rendered, count
	 * 0. Must run before the update task so setData renders from page 0 again.
	 */
	public void initPaging() {
		mscrollView.scrollTo(0, 0);
		loadIdle=true;
		allLoaded=false;
		issueSize=0;
		count=0;
		mianList.removeAllViews();
	}

	@Override
	public void setData() {
		Log.i(TAG, "setData start");

		PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(MainActivity.this);
		Boolean  firstInit = preferencesUtils.getFirstInit();
		// firstInit is cleared only when online, so an offline first run repeats this path on the
		// next setData.
		if(firstInit==true){
			if(NetworkStateUtils.isInternetConnected(MainActivity.this)){
				preferencesUtils.setFirstInit(false);
			}

			File rootFile= new File(preferencesUtils.getRootpath());

			File[] file = rootFile.listFiles();


			// Any entry in the storage root starts the file migration. On first run, ads are shown
			// by RecoveryTask when it finishes rather than here.
			if(file.length>0)//有数据文件，进行判断
			{
				//修改文件结构 
				new RecoveryTask().execute();

			}

		} else//不是第一次使用
			//显示广告内容
			if(NetworkStateUtils.isInternetConnected(MainActivity.this)){

				showAd();
			}

		SetsItemDao setsItemDao = SetsItemDao.getInstance(MainActivity.this);
		SetItemDao setItemDao = SetItemDao.getInstance(MainActivity.this);
		GroupItemDao groupItemDao = GroupItemDao.getInstance(MainActivity.this);
		ImagesItemDao imagesItemDao = ImagesItemDao.getInstance(MainActivity.this);

		// Rebuilds the "EZ" tree from the database: set items by set id, then groups and images by
		// each item's issue.
		setsItem = setsItemDao.getSetsItemBy("EZ");
		List<SetItem> setItems = setItemDao.getSetItemsBySetsItemIdAndDeployType(setsItem.getId(), "EZ");
		List<SetItem> temsetItems = new ArrayList<SetItem>();
		for(int j=0;j<setItems.size();j++){
			List<GroupItem> temgroupItems = new ArrayList<GroupItem>();
			SetItem setItem=setItems.get(j);
			List<GroupItem> groupItems = groupItemDao.getGroupItemsBySetItemIdAndDeployType(setItem.getIssue(), "EZ");
			List<ImagesItem> imagesItems = imagesItemDao.getImagesItemsBySetItemIdAndDeployType(setItem.getIssue(), "EZ");
			// Pairs the i-th group with the i-th image item of the same issue, matching the
			// one-image-per-group insertion in updateWithConnection.
			for(int i=0;i<groupItems.size();i++){
				GroupItem groupItem=groupItems.get(i);
				ImagesItem imagesItem=imagesItems.get(i);
				groupItem.setImagesItem(imagesItem);
				temgroupItems.add(groupItem);
			}

			setItem.setItems(temgroupItems);
			temsetItems.add(setItem);
		}
		setsItem.setItems(temsetItems);
		issueSize=setsItem.getItems().size();
		if(setsItem!=null&&setsItem.getItems().size()!=0){
			// count is 0 here, so this batch is page 0. With 3 issues, all 3 rows render. With 12,
			// the first 5 do.
			if(issueSize<5){
				mainListViewAdapter = new MainListViewAdapter(MainActivity.this,mianList,setsItem,count,issueSize);
				mainListViewAdapter.addItem();
				mainListViewAdapter.getItem(); 
			}
			else {
				mainListViewAdapter = new MainListViewAdapter(MainActivity.this,mianList,setsItem,count,5);
				mainListViewAdapter.addItem();
				mainListViewAdapter.getItem(); 
			}
		}
		// Leaves issueSize as the rows still to render after this batch. With 3 issues it becomes
		// -2, which the edit-mode tests below read as a last batch of 3.
		issueSize=issueSize-5;


		ImageView footBookmarks=(ImageView) findViewById(R.id.foot_bookmarks);	
		footBookmarks.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {

				Intent intent = new Intent(MainActivity.this, BookMarksActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("menuHeader", false);
				startActivity(intent);
			}
		});

		LinearLayout tryReadIc =(LinearLayout)findViewById(R.id.try_read_ic);
		LinearLayout specialSupplementIc=(LinearLayout)findViewById(R.id.special_supplement_ic);
		deleteIc=(ImageView)findViewById(R.id.delete_ic);
		deleteIca=(ImageView)findViewById(R.id.delete_ica);
		// These listeners use count*5 because count is 0 until the first scroll load. With 3
		// issues, the bound is -2+5+0 = 3 rows. With 12, it is 0*5+5 = 5 rows. addMagazines
		// replaces both listeners once more rows are added.
		deleteIc.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isDelete = true;
				EzApp appState = ((EzApp)getApplicationContext());
				appState.setDelete(isDelete);

				MsgTools.toast(MainActivity.this, getResources().getString(R.string.delete_tips), 1);
				deleteIca.setVisibility(View.VISIBLE);
				deleteIc.setVisibility(View.GONE);

				if(issueSize+5<5){

					for(int i=0;i<issueSize+5+count*5;i++){
						SetItem setItem =setsItem.getItems().get(i); 
						MainListViewAdapter.ViewHolder holder  = (MainListViewAdapter.ViewHolder)mianList.getTag(R.id.issue + i);
						LinearLayout magazines=holder.magazines;
						for(int j=0;j<setItem.getItems().size();j++){
							GroupItem groupItem=setItem.getItems().get(j);
							MagazineAdapter.WrapView wrap=(MagazineAdapter.WrapView)magazines.getTag(R.id.magazine_cover + j);
							if(groupItem.getDownloadstate()==Constant.DOWNLOADING){
								wrap.pauseLl.setVisibility(View.GONE);
								wrap.deleteLl.setVisibility(View.VISIBLE);
							}else if(groupItem.getDownloadstate()==Constant.DOWNLOAD_PAUSE){
								wrap.continueLl.setVisibility(View.GONE);
								wrap.deleteLl.setVisibility(View.VISIBLE);
							}else if(groupItem.getDownloadstate()==Constant.DOWNLOAD_COMPLETE){
								wrap.readLl.setVisibility(View.GONE);
								wrap.deleteLl.setVisibility(View.VISIBLE);
							}
						}
					}
				}
				
				else {
					for(int i=0;i<count*5+5;i++){
						SetItem setItem =setsItem.getItems().get(i); 
						MainListViewAdapter.ViewHolder holder  = (MainListViewAdapter.ViewHolder)mianList.getTag(R.id.issue + i);
						LinearLayout magazines=holder.magazines;
						for(int j=0;j<setItem.getItems().size();j++){
							GroupItem groupItem=setItem.getItems().get(j);
							MagazineAdapter.WrapView wrap=(MagazineAdapter.WrapView)magazines.getTag(R.id.magazine_cover + j);
							if(groupItem.getDownloadstate()==Constant.DOWNLOADING){
								wrap.pauseLl.setVisibility(View.GONE);
								wrap.deleteLl.setVisibility(View.VISIBLE);
							}else if(groupItem.getDownloadstate()==Constant.DOWNLOAD_PAUSE){
								wrap.continueLl.setVisibility(View.GONE);
								wrap.deleteLl.setVisibility(View.VISIBLE);
							}else if(groupItem.getDownloadstate()==Constant.DOWNLOAD_COMPLETE){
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
				//取消编辑 删除设置对勾消失 设置上删除按钮
				if(issueSize+5<5){
					cancleDelete( issueSize+5 +count*5);
				} else {
					cancleDelete(count*5+5);
				}

			}
		});

		// The trial entry shows only when the fetched "EZ-trial" set exists and has items.
		// Otherwise it is hidden.
		if(setsMap.get("EZ-trial")!=null&&setsMap.get("EZ-trial").getItems()!=null&&setsMap.get("EZ-trial").getItems().size()!=0){	
			tryReadIc.setVisibility(View.VISIBLE);

			tryReadIc.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {
					Intent intent = new Intent(MainActivity.this, TryReadActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
					intent.putExtra("menuHeader", false);
					startActivity(intent);

				}
			});

		} else {
			tryReadIc.setVisibility(View.GONE);
		}

		// Same rule for the "EZ-supplement" set and its entry.
		if(setsMap.get("EZ-supplement")!=null&&setsMap.get("EZ-supplement").getItems()!=null&&setsMap.get("EZ-supplement").getItems().size()!=0){	
			specialSupplementIc.setVisibility(View.VISIBLE);	
			specialSupplementIc.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					Intent intent = new Intent(MainActivity.this, SpecialSupplementActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
					intent.putExtra("menuHeader", false);
					startActivity(intent);

				}
			});
		} else { 
			specialSupplementIc.setVisibility(View.GONE);
		}
		((EzApp)getApplicationContext()).setDelete(false);

		Log.i(TAG, "setData fnish");
	}


	/**
	 * Leaves edit mode across the first k rendered rows. Both branches run the same loop. Each
	 * cover gets back the action for its state with delete hidden, and a cover in the
	 * not-downloaded state has all four buttons hidden. k must not exceed the rows that carry a
	 * ViewHolder tag.
	 */
	private void cancleDelete(int k) {
		isDelete = false;
		EzApp appState = ((EzApp)getApplicationContext());
		appState.setDelete(isDelete);
		deleteIca.setVisibility(View.GONE);
		deleteIc.setVisibility(View.VISIBLE);

		if(issueSize+5<5){

			for(int i=0;i<k;i++){
				SetItem setItem =setsItem.getItems().get(i); 
				MainListViewAdapter.ViewHolder holder  = (MainListViewAdapter.ViewHolder)mianList.getTag(R.id.issue + i);
				LinearLayout magazines=holder.magazines;
				for(int j=0;j<setItem.getItems().size();j++){
					GroupItem groupItem=setItem.getItems().get(j);
					MagazineAdapter.WrapView wrap=(MagazineAdapter.WrapView)magazines.getTag(R.id.magazine_cover + j);
					if(groupItem.getDownloadstate()==Constant.DOWNLOADING){
						wrap.pauseLl.setVisibility(View.VISIBLE);
						wrap.deleteLl.setVisibility(View.GONE);
					}else if(groupItem.getDownloadstate()==Constant.DOWNLOAD_PAUSE){
						wrap.continueLl.setVisibility(View.VISIBLE);
						wrap.deleteLl.setVisibility(View.GONE);
					}else if(groupItem.getDownloadstate()==Constant.DOWNLOAD_COMPLETE){
						wrap.readLl.setVisibility(View.VISIBLE);
						wrap.deleteLl.setVisibility(View.GONE);
					}else if(groupItem.getDownloadstate()==Constant.DOWNLOAD_NOT){
						wrap.deleteLl.setVisibility(View.GONE);
						wrap.pauseLl.setVisibility(View.GONE);
						wrap.continueLl.setVisibility(View.GONE);
						wrap.readLl.setVisibility(View.GONE);
					}
				}
			}
		}
		
		else{
			for(int i=0;i<k;i++){
				SetItem setItem =setsItem.getItems().get(i); 
				MainListViewAdapter.ViewHolder holder  = (MainListViewAdapter.ViewHolder)mianList.getTag(R.id.issue + i);
				LinearLayout magazines=holder.magazines;
				for(int j=0;j<setItem.getItems().size();j++){
					GroupItem groupItem=setItem.getItems().get(j);
					MagazineAdapter.WrapView wrap=(MagazineAdapter.WrapView)magazines.getTag(R.id.magazine_cover + j);
					if(groupItem.getDownloadstate()==Constant.DOWNLOADING){
						wrap.pauseLl.setVisibility(View.VISIBLE);
						wrap.deleteLl.setVisibility(View.GONE);
					}else if(groupItem.getDownloadstate()==Constant.DOWNLOAD_PAUSE){
						wrap.continueLl.setVisibility(View.VISIBLE);
						wrap.deleteLl.setVisibility(View.GONE);
					}else if(groupItem.getDownloadstate()==Constant.DOWNLOAD_COMPLETE){
						wrap.readLl.setVisibility(View.VISIBLE);
						wrap.deleteLl.setVisibility(View.GONE);
					}else if(groupItem.getDownloadstate()==Constant.DOWNLOAD_NOT){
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
		if(socialName.equalsIgnoreCase("Facebook") ){
			url = socialItem.getFacebookItem().getUrl();
		}else if(socialName.equalsIgnoreCase("Google Plus") ){
			url = socialItem.getGooglePlusItem().getUrl();
		}else if(socialName.equalsIgnoreCase("Weibo")){
			url = socialItem.getWeiboItem().getUrl();
		}else if(socialName.equalsIgnoreCase("YouTube")){
			url = socialItem.getYoutubeItem().getUrl();
		}
		return url;
	}

	/**
	 * Each banner is created only when its ad was fetched and its enable value is exactly the
	 * string "true".
	 */
	private void showAd() {
		//显示底部广告
		if(adBookself!=null&&"true".equals(adBookself.getEnable())){
			LinearLayout linearLayout = (LinearLayout)findViewById(R.id.bottom_layout);
			// The bottom banner is offset by the bottom layout's current height, and the splash
			// banner is placed at 0, 0.
			homeBottomBanner= new PopupBanner("home_bottom",adBookself,MainActivity.this,findViewById(R.id.main_page_root_view),0,linearLayout.getHeight(),-1);
		}
		//显示开屏
		if(adOpening!=null&&"true".equals(adOpening.getEnable())){
			tableSplashBanner= new PopupBanner("tablet_splash",adOpening,MainActivity.this,findViewById(R.id.main_page_root_view),0,0,-1);
		}
	}


	/**
	 * Copies the source to the target byte for byte through a 5 KB buffer, replacing any existing
	 * target. IOExceptions reach the caller, which RecoveryTask uses to mark a failed copy.
	 */
	public static void copyFile(File sourceFile,File targetFile) throws IOException{
		// 新建文件输入流并对它进行缓冲
		FileInputStream input = new FileInputStream(sourceFile);
		BufferedInputStream inBuff=new BufferedInputStream(input);

		// 新建文件输出流并对它进行缓冲
		FileOutputStream output = new FileOutputStream(targetFile);
		BufferedOutputStream outBuff=new BufferedOutputStream(output);

		// 缓冲数组
		byte[] b = new byte[1024*5];
		int len;
		// read returns -1 at end of file, and len bounds each write to the bytes actually read.
		while ((len =inBuff.read(b)) != -1) {
			outBuff.write(b, 0, len);
		}
		// 刷新此缓冲的输出流
		outBuff.flush();

		//关闭流
		inBuff.close();
		outBuff.close();
		output.close();
		input.close();

	}

	@Override
	protected void onPause() {
		//在主页面点击切换其他页面如历史，设置时，取消删除按钮编辑状态
		if(deleteIca==null){
			// setData has not run, so there is no delete mode to leave
		} else if(issueSize+5<5){

			// Uses the same row bounds as the edit-mode listeners set in addMagazines, or in
			// setData (count 0) while no batch has been added.
			cancleDelete(issueSize +5 + Math.max(count - 1, 0)*5);
		} else {
			cancleDelete( Math.max(count -1, 0)*5+5);

		}

		super.onPause();
	}

	@Override
    protected void onDestroy() {
		// Stops the banners' handlers so they do not keep running after the activity is gone.
		if(homeBottomBanner != null){
			homeBottomBanner.dismissAndStopHandler();
		}
		if(tableSplashBanner != null){
			tableSplashBanner.dismissAndStopHandler();
		}
        super.onDestroy();
    }


	/**
	 * First-run file migration. Files in root/<issue>/<id>/ move to root/<set id>/<issue>/<set
	 * id><id>/, with names starting "ipad_TN" going to small/ and all others to large/. For
	 * example, root/105/3/ipad_TN1.jpg becomes root/<set id>/105/<set id>3/small/ipad_TN1.jpg.
	 */
	class RecoveryTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			// A non-cancelable, indeterminate dialog keeps the user out of the list while files
			// move.
			recoveryDialog = new ProgressDialog(MainActivity.this);
			recoveryDialog.setIndeterminate(true);
			recoveryDialog.setMessage(getString(R.string.data_integrate));
			recoveryDialog.setCancelable(false);
			recoveryDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(MainActivity.this);

			File rootFile=new File(preferencesUtils.getRootpath());

			File[] rootfileList=rootFile.listFiles();
			if(rootfileList.length>0){
				for(int i=0;i<rootfileList.length;i++){
					if(rootfileList[i].isDirectory()){
						String issuepath=rootfileList[i].getAbsolutePath();
						
						// The issue name is the last path segment of the top-level folder.
						issuepath = issuepath.substring(issuepath.lastIndexOf("/")+1);

						File fileid = new File(rootfileList[i].getAbsolutePath());
						File[] idlist = fileid.listFiles();
						// Cleared on any failed copy within this issue folder, which decides
						// whether the folder is deleted below.
						boolean copied = true;

						for(int k=0;k<idlist.length;k++){
							String idpath=idlist[k].getAbsolutePath();

							idpath = idpath.substring(idpath.lastIndexOf("/")+1);

							if(idlist[k].isDirectory()){

								
								File filedate = new File(idlist[k].getAbsolutePath());
								File[] datelist = filedate.listFiles();

							
								//有不是json的文件
								if(datelist.length>1){
									for(int l=0;l<datelist.length;l++){
										String targetFilepath ;
										if(datelist[l].isFile())
										{ 
											// setsItem must already hold the set from setData,
											// since its id forms both the top folder and the
											// id-folder prefix.
											if(datelist[l].getName().startsWith("ipad_TN"))
												targetFilepath=preferencesUtils.getRootpath() + "/" + setsItem.getId() + "/" + issuepath + "/" + setsItem.getId() + idpath + "/small/";

											else
												targetFilepath=preferencesUtils.getRootpath() + "/" + setsItem.getId() + "/" + issuepath + "/" + setsItem.getId() + idpath + "/large/";
											File source =datelist[l];

											File target = new File(targetFilepath + datelist[l].getName());
											File targetfiledir=new File(targetFilepath);

											// Creates the whole target path, so the copy does not
											// fail for a missing small/ or large/ folder.
											if(!targetfiledir.exists()){
												targetfiledir.mkdirs();
											}

											try {
												copyFile(source,target);
											} catch (IOException e) {
												e.printStackTrace();
												copied = false;
											}


										}
									}

								}

							}

						}

						// The old issue folder is deleted once its files have been copied. After a
						// copy error it is kept, so no file is lost.
						try {
							if (copied) {
								FileUtils.deleteFolderFile(rootfileList[i].getAbsolutePath(), true);
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			// Dismisses the dialog and clears the static reference so it is not reused.
			if (recoveryDialog != null) {
				recoveryDialog.dismiss();
				recoveryDialog = null;
			}

			// Ads are shown here because setData skips showAd on first run.
			if(NetworkStateUtils.isInternetConnected(MainActivity.this)){

				//显示广告内容
				showAd();
			}
		}
	}


	/**
	 * 主界面刷新按钮
	 */
	private class Refresh implements View.OnClickListener {

		/**
		 * Refresh is refused while delete mode is on. Offline, an alert with a no-op OK appears.
		 * Otherwise the event is tracked, paging is reset and the update task reloads all data.
		 */
		public void onClick(View v) {
			EzApp appState = ((EzApp)getApplicationContext());
			if(appState.isDelete()){
				Toast.makeText(MainActivity.this, getResources().getString(R.string.download_tips3), Toast.LENGTH_SHORT).show();
				return ;
			}
			if (!NetworkStateUtils.isInternetConnected(MainActivity.this)) {

				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
				builder.setMessage(getResources().getString(R.string.no_network_title));
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				builder.create().show();
				return ;
			}
			//埋点信息
			PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(MainActivity.this);

			GoogleAnalyticsManager googleAnalyticsManager = GoogleAnalyticsManager.getInstance(MainActivity.this);
			googleAnalyticsManager.trackEvent(getResources().getString(R.string.conrent_update), getResources().getString(R.string.refresh), null,preferencesUtils.getStringProperty("identity"));

			initPaging();
			UpdateAsyncTask updateAsyncTask = new UpdateAsyncTask();
			updateAsyncTask.execute();
		}	
	}

}
