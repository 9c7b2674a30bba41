/*
 * Displays one issue's page images in a swipeable gallery with a thumbnail strip. It shows one
 * page per item in portrait and page pairs in landscape. onCreate reads the issue fields from
 * Intent extras and either calls init at once or first starts downloads of pages not yet on disk.
 * init builds the thumbnail and page adapters from the paths GetImageFile returns and restores the
 * last viewed page. The footer adds bookmarks, opens the bookmark editor, or crops the current
 * page for sharing through the inherited Facebook posting method. The current position lives in
 * static fields of LandscapeGalleryAdapter and PortraitGalleryAdapter, which bookmarks, refresh,
 * rotation and onDestroy all read, so init must run before any of them index filepathTN.
 */
package com.dorvarix.android.flip.ez.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvarix.android.ezone.R;
import com.dorvarix.android.flip.base.FaceBookPostingActivity;
import com.dorvarix.android.flip.ez.EzApp;
import com.dorvarix.android.flip.ez.dao.AdDao;
import com.dorvarix.android.flip.ez.dao.BookLastViewDao;
import com.dorvarix.android.flip.ez.dao.BookMarksDao;
import com.dorvarix.android.flip.ez.model.BookLastView;
import com.dorvarix.android.flip.ez.model.BookMarks;
import com.dorvarix.android.flip.ez.util.GoogleAnalyticsManager;
import com.dorvarix.android.flip.ez.util.PreferencesUtils;
import com.dorvarix.android.flip.model.Ad;
import com.dorvarix.android.flip.service.ImageDownloadService;
import com.dorvarix.android.flip.service.ImageDownloadService.DownloadStateListener;
import com.dorvarix.android.flip.util.AdUtil;
import com.dorvarix.android.flip.util.NetworkStateUtils;
import com.dorvarix.flip.gallery.adapter.GalleryTNAdapter;
import com.dorvarix.flip.gallery.adapter.LandscapeGalleryAdapter;
import com.dorvarix.flip.gallery.adapter.PortraitGalleryAdapter;
import com.dorvarix.flip.gallery.widget.DownloadImage;
import com.dorvarix.flip.gallery.widget.GetImageFile;
import com.dorvarix.android.flip.util.LoadingLayer;
import com.dorvarix.flip.gallery.widget.MyGallery;
import com.dorvarix.flip.gallery.widget.ReadImage;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Screen for reading one issue; the crop result in onActivityResult is passed to the inherited
 * postPhotoToFaceBook, and EDITBOOKMARKS results relaunch this same activity in bookmark mode.
 */
public class GalleryActivity extends FaceBookPostingActivity {

	/**
	 * Thumbnail strip whose item index is a page index into filepathTN, so tapping item n jumps to
	 * page n.
	 */
	private Gallery galleryTN;// 缩略图
	/**
	 * Main page view; its adapter is replaced whenever orientation changes, a thumbnail is tapped
	 * or a refresh finishes, and each replacement is followed by setSelection.
	 */
	private MyGallery mygallery;
	/**
	 * galleryPages and footPage always receive the same "n/total頁" text, one in the header and one
	 * in the footer.
	 */
	private TextView galleryDate,
			galleryWeek,
			galleryPages, 
	
			footPage ;
	
	/**
	 * Display size in pixels, measured in onCreate and again on each rotation and handed to
	 * mygallery both times.
	 */
	private int screenWidth;
	private int screenHeight;
	
	/**
	 * Issue fields copied from Intent extras; the refresh task builds a page URL as prefix + date
	 * + "/" + large + page number, and largepath and smallpath are the local folders for large and
	 * thumbnail images.
	 */
	private String className;
	private String prefix;
	private String date;
	private String name;
	private String code;
	private String issue;
	private String large;
	private String small;
	private int totalPages;
	private String largepath;
	private String smallpath;
	/**
	 * One thumbnail path per page, null until init runs; onDestroy uses the null to skip saving a
	 * reading position.
	 */
	private String[] filepathTN = null;
	/**
	 * Count of files already on disk, used as the subList start so only the remaining URLs are
	 * downloaded.
	 */
	private int largeDownloadedSize;
	private int smallDownloadedSize;
	/**
	 * Full URL lists for all pages; they come only from the non-bookmark Intent, so in bookmark
	 * mode they stay null.
	 */
	private ArrayList<String> downloadLargeImages;
	private ArrayList<String> downloadSmallImages;
	/**
	 * Set by AsyncDownloadTask so that onDestroy can cancel the running downloads.
	 */
	private ImageDownloadService largeImageDownloadService;
	private ImageDownloadService smallImageDownloadService;

	private ImageView headerMenuImage,footBookmarks, footInternet, footShare,footFacebook, footRecycle, footAddMarks, footThumb;// footer;
	/**
	 * True when the activity was opened from a bookmark, which skips every download path and jumps
	 * to marksPosition.
	 */
	boolean isMarks = false;
	private RelativeLayout galleryHeader;// header
	private LinearLayout galleryThumb;//manu
	private RelativeLayout galleryFooter;// footer

	private String key;
	/**
	 * Passed with key and date to the adapters and to ReadImage.decryption to read the stored page
	 * files.
	 */
	private String keyType = "ez";
	/**
	 * Folder name under external storage that holds the temporary and cropped clip images.
	 */
	private String clip="clip";
	/**
	 * Banner ad view; it is shown only after GetAdThumbAsynctask finds an enabled ad and is hidden
	 * whenever the screen turns landscape.
	 */
	private WebView adThumbView;

	/**
	 * Created on the main thread, so runnables posted to it, such as closing the splash ad, run on
	 * the UI thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Second-resolution timestamp; each saved image gets a different suffix, so the combine,
	 * decrypt and crop files made in the same second keep distinct names.
	 */
	private SimpleDateFormat simFormat;// 生成图片的名字

	/**
	 * Page index from the bookmark Intent; in landscape it is turned into an item index as
	 * (marksPosition + 1) / 2.
	 */
	int marksPosition;
	/**
	 * Landscape page size setting, passed only to LandscapeGalleryAdapter.
	 */
	private String pageSize;

	String imagelocationUrl;
	String imagelocationTestServerUrl;
	
	private String zoomLimit;
	/**
	 * Read by onActivityResult to rotate the cropped image back, and by onDestroy to choose which
	 * adapter's static position to save.
	 */
	private boolean isLandscape = false;//是否横屏
	
	/**
	 * Temporary full-size files written for cropping; onActivityResult deletes both on every
	 * result.
	 */
	private String encryptImageFilePath=null;//解密后的图片路径
	private String combineImageFilePath=null;//合并图片的路径
	/**
	 * Path the crop activity writes to; onActivityResult later reads the cropped image from it.
	 */
	private String cropImageFileName=null;//作图图片路径
	private Date nowDate;
	/**
	 * Counts page selections; in portrait every 40th selection, the 40th, 80th and so on, triggers
	 * a splash ad fetch.
	 */
	private int turnPage=0;
	
	/**
	 * Sets up a fullscreen reader, wires the header and footer, reads the issue from the Intent,
	 * and then either shows pages at once or starts the download path that fits the saved counts,
	 * the network and the Wi-Fi-only preference.
	 */
	@SuppressLint("SimpleDateFormat")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, so this call has
		// to stay above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_gallery);

		int screenchange = 0;
		try {
			// The system auto-rotate setting decides orientation: 0, or a missing setting that
			// leaves screenchange at 0, locks portrait, and any other value lets rotation follow
			// the user.
			screenchange = Settings.System.getInt(getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION);
		} catch (SettingNotFoundException e1) {
			e1.printStackTrace();
		}
		if (screenchange == 0) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		}
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		screenWidth = this.getWindow().getWindowManager().getDefaultDisplay()
				.getWidth(); // 屏幕宽
		screenHeight = this.getWindow().getWindowManager().getDefaultDisplay()
				.getHeight(); // 屏幕高

		((EzApp) getApplicationContext()).setFromGallery(true);
		// The two gallery views come from the gallery library's R class, while the other views use
		// the app's own R ids.
		galleryTN = (Gallery) findViewById(com.dorvarix.flip.gallery.R.id.gallery);// 缩略图
		mygallery = (MyGallery) findViewById(com.dorvarix.flip.gallery.R.id.mygallery);
		mygallery.setScreenHeight(screenHeight);
		mygallery.setScreenWidth(screenWidth);

		PreferencesUtils preferencesUtils = PreferencesUtils
				.getInstance(GalleryActivity.this);
		mygallery.setUseHardwareAcc(preferencesUtils.getUseHardwareAcc());// 是否开启硬件加速优化
		
		pageSize = preferencesUtils.getPageSize(); // 横屏页面尺寸
		// The zoom text is compared against six setting strings, 1, 1.5, 2.5, 3, 3.5 and 4, and
		// any other text falls through the chain to the default limit 2f.
		zoomLimit = preferencesUtils.getZoomLimit();// 缩放倍数

		//设置图片缩放限制
		if (zoomLimit.equals(getResources().getString(
				R.string.setting_zoom_1))) {
			mygallery.setZoomLimit(1f);
		} else {
			if (zoomLimit.equals(getResources().getString(
					R.string.setting_zoom_1_5))) {
				mygallery.setZoomLimit(1.5f);
			} else {
				if (zoomLimit.equals(getResources().getString(
						R.string.setting_zoom_2_5))) {
					mygallery.setZoomLimit(2.5f);
				} else {
					if (zoomLimit.equals(getResources().getString(
							R.string.setting_zoom_3))) {
						mygallery.setZoomLimit(3f);
					} else {
						if (zoomLimit.equals(getResources().getString(
								R.string.setting_zoom_3_5))) {
							mygallery.setZoomLimit(3.5f);
						} else {
							if (zoomLimit.equals(getResources().getString(
									R.string.setting_zoom_4))) {
								mygallery.setZoomLimit(4f);
							} else {
								mygallery.setZoomLimit(2f);
							}
						}
					}
				}
			}
		}
		
		simFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

		galleryHeader = (RelativeLayout) findViewById(R.id.gallery_header);
		galleryFooter = (RelativeLayout) findViewById(R.id.gallery_footer);
		galleryThumb = (LinearLayout) findViewById(R.id.gallery_thumb);

		// These are the same three panels that the menu key shows and hides in onKeyUp.
		mygallery.setGalleryFooter(galleryFooter);
		mygallery.setGalleryHeader(galleryHeader);
		mygallery.setGalleryThumb(galleryThumb);

		//广告横幅
		adThumbView = (WebView) findViewById(R.id.ad_thumb_view);

		// header
		headerMenuImage = (ImageView) findViewById(R.id.header_menu_image); // 选单
		// The menu icon is hidden here; the hardware menu key toggles the panels instead.
		headerMenuImage.setVisibility(View.GONE);

		// 回退按钮
		TextView headerBack = (TextView) findViewById(R.id.header_back);
		headerBack.setVisibility(View.VISIBLE);
		headerBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				back();
			}
		});
		
		//刷新按钮
		ImageView headerRefreshButton = (ImageView) findViewById(R.id.header_refresh_button);
		headerRefreshButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Re-downloads the image or images now on screen and rebuilds the adapter so the
				// fresh files are read.
				new RefreshDownloadImageAsynctask().execute();
			}
		});
		
		ImageView headerRightButton = (ImageView) findViewById(R.id.header_right_button);
		// INVISIBLE rather than GONE, so the button still takes its place in the header layout.
		headerRightButton.setVisibility(View.INVISIBLE);

		// 页面上的几期几页几月...显示
		galleryDate = (TextView) findViewById(R.id.gallery_date);
		galleryWeek = (TextView) findViewById(R.id.gallery_week);
		galleryPages = (TextView) findViewById(R.id.gallery_pages);

		// 页脚
		footPage = (TextView) findViewById(R.id.foot_page);
		footPage.setVisibility(View.VISIBLE);
		footBookmarks = (ImageView) findViewById(R.id.foot_bookmarks);

		footRecycle = (ImageView) findViewById(R.id.delete_ic);
		footInternet = (ImageView) findViewById(R.id.foot_internet);
		footFacebook = (ImageView) findViewById(R.id.foot_facebook);
		// Delete, web and Facebook footer buttons are not used on this screen; sharing goes
		// through footShare and the crop flow.
		footRecycle.setVisibility(View.GONE);
		footInternet.setVisibility(View.GONE);
		footFacebook.setVisibility(View.GONE);

		footAddMarks = (ImageView) findViewById(R.id.foot_addmarks);
		footThumb = (ImageView) findViewById(R.id.foot_thumb);
		footShare = (ImageView) findViewById(R.id.foot_share);
		footAddMarks.setVisibility(View.VISIBLE);
		footThumb.setVisibility(View.VISIBLE);
		footShare.setVisibility(View.VISIBLE);

		footBookmarks.setOnClickListener(new FootBookmarksOnClickListenerImpl());
		footAddMarks.setOnClickListener(new GalleryMarksOnClickListenerImpl());
		footShare.setOnClickListener(new GalleryCutOnClickListenerImpl());
		footThumb.setOnClickListener(new FootThumbOnClickListenerImpl());

		// onActivityResult sets this flag when it relaunches the activity from the bookmark
		// editor; this path assumes the files are already on disk.
		isMarks = getIntent().getBooleanExtra("isMarks", false);
		if (isMarks) {
			className = getIntent().getStringExtra("className");
			prefix = getIntent().getStringExtra("prefix");
			date = getIntent().getStringExtra("date");
			name = getIntent().getStringExtra("name");
			code = getIntent().getStringExtra("code");
			issue = getIntent().getStringExtra("issue");
			large = getIntent().getStringExtra("large");
			small = getIntent().getStringExtra("small");
			totalPages = getIntent().getIntExtra("totalPages", 0);
			largepath = getIntent().getStringExtra("largepath");
			smallpath = getIntent().getStringExtra("smallpath");
			marksPosition = getIntent().getIntExtra("marksPosition", 0);
			key = getIntent().getStringExtra("key");

			// init may already select the saved reading position, and the setSelection below then
			// overrides it with the bookmark.
			init();
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// A landscape item holds two pages, except item 0 which holds page 0 alone, so
				// page p maps to item (p + 1) / 2: page 0 goes to item 0, pages 1 and 2 go to item
				// 1, and page 5 goes to item 3.
				mygallery.setSelection((marksPosition + 1) / 2);
			} else {
				mygallery.setSelection(marksPosition);
			}

		} else {
			className = getIntent().getStringExtra("className");
			prefix = getIntent().getStringExtra("prefix");
			date = getIntent().getStringExtra("date");
			name = getIntent().getStringExtra("name");
			code = getIntent().getStringExtra("code");
			issue = getIntent().getStringExtra("issue");
			large = getIntent().getStringExtra("large");
			small = getIntent().getStringExtra("small");
			totalPages = getIntent().getIntExtra("totalPages", 0);
			largepath = getIntent().getStringExtra("largepath");
			smallpath = getIntent().getStringExtra("smallpath");
			largeDownloadedSize = getIntent().getIntExtra(
					"largeDownloadedSize", 0);
			smallDownloadedSize = getIntent().getIntExtra(
					"smallDownloadedSize", 0);
			downloadLargeImages = getIntent().getStringArrayListExtra(
					"downloadLargeImages");
			downloadSmallImages = getIntent().getStringArrayListExtra(
					"downloadSmallImages");
			key = getIntent().getStringExtra("key");

			// Every large and thumbnail file is already present, so the pages are shown with no
			// download.
			if (smallDownloadedSize == totalPages
					&& largeDownloadedSize == totalPages) {
				init();
			} else {
				// With at least two large pages on disk the reader opens at once and resumes
				// downloading from the saved counts; with fewer, DownloadImageAsynctask first
				// fetches page one behind a loading overlay.
				if (largeDownloadedSize > 1) {
					if (!NetworkStateUtils.isInternetConnected(GalleryActivity.this)) {
						showNoNetwork();
					} else {
						// With the Wi-Fi-only preference and no Wi-Fi, the activity finishes and
						// shows download_tips instead of downloading over mobile data.
						if (preferencesUtils.isOnlyWifiDown()) {
							if (NetworkStateUtils.isWifiConnected(GalleryActivity.this)) {
								init();
								// subList returns a view from the first missing entry to the end,
								// so each list must hold at least as many URLs as its downloaded
								// count.
								List<String> subDownloadLargeImages = downloadLargeImages.subList(largeDownloadedSize, downloadLargeImages.size());
								List<String> subDownloadSmallmages = downloadSmallImages.subList(smallDownloadedSize, downloadSmallImages.size());
								// largepath and smallpath become params[0] and params[1] in
								// AsyncDownloadTask.doInBackground.
								new AsyncDownloadTask(subDownloadLargeImages, subDownloadSmallmages)
										.execute(largepath,smallpath);
							} else {
								back();
								Toast.makeText(GalleryActivity.this,getResources().getString(R.string.download_tips), Toast.LENGTH_LONG).show();
							}
						} else {									
							init();
							List<String> subDownloadLargeImages = downloadLargeImages.subList(largeDownloadedSize, downloadLargeImages.size());
							List<String> subDownloadSmallmages = downloadSmallImages.subList(smallDownloadedSize, downloadSmallImages.size());
							new AsyncDownloadTask(subDownloadLargeImages, subDownloadSmallmages).execute(largepath,smallpath);
						}
					}
				} else {
					if (!NetworkStateUtils.isInternetConnected(GalleryActivity.this)) {
						showNoNetwork();
					} else {
						if (preferencesUtils.isOnlyWifiDown()) {
							if (NetworkStateUtils.isWifiConnected(GalleryActivity.this)) {
								// The large-download count is at most 1 here, so the task
								// downloads the first large page before calling init.
								new DownloadImageAsynctask().execute();
							} else {
								back();
								Toast.makeText(GalleryActivity.this,getResources().getString(R.string.download_tips), Toast.LENGTH_LONG).show();
							}
						} else {
							new DownloadImageAsynctask().execute();
						}
					}
				}
			}
		}

	}

	/**
	 * Every exit path of this screen goes through here, so onDestroy still saves the reading
	 * position.
	 */
	private void back() {
		GalleryActivity.this.finish();
	}

	private void showNoNetwork() {
		// The OK button finishes the activity, because no page can be shown without the network.
		AlertDialog.Builder builder = new AlertDialog.Builder(GalleryActivity.this);
		builder.setMessage(getResources().getString(R.string.no_network_title));
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				back();
			}
		});
		builder.create().show();
	}

	// 初始化页面
	private void init() {
		
		//是否联网
		boolean isConnected=NetworkStateUtils.isInternetConnected(GalleryActivity.this);
		// init builds the whole reader from the files on disk and must run before anything indexes
		// filepathTN; the banner ad is fetched only when a network connection exists.
		if(isConnected){
			//读取横幅广告
			new GetAdThumbAsynctask().execute();
		}
		
		// The returned array has one entry per page, and later code takes the text after the last
		// "_" in each path as the page number.
		filepathTN = GetImageFile.getImagePath(smallpath, small, totalPages);

		// The labels always start at page 01, and the selection listener updates them once a page
		// is selected.
		galleryDate.setText("第" + issue + "期");
		galleryWeek.setText(code);
		galleryPages.setText("01/" + totalPages + "頁");
		footPage.setText("01/" + totalPages + "頁");

		// 加载缩略图
		galleryTN.setAdapter(new GalleryTNAdapter(GalleryActivity.this, filepathTN,key, keyType, date));
		galleryTN.setOnItemClickListener(new OnItemClickListenerImpl());

		mygallery.setVerticalFadingEdgeEnabled(false);
		mygallery.setHorizontalFadingEdgeEnabled(false);

		// If the orientation is neither landscape nor portrait, no page adapter is set.
		Configuration config = this.getResources().getConfiguration();
		// 当前屏幕为横屏
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isLandscape = true;
			mygallery.setAdapter(new LandscapeGalleryAdapter(GalleryActivity.this, filepathTN,largepath, large, key, keyType, date, pageSize));
		} else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			isLandscape = false;
			mygallery.setAdapter(new PortraitGalleryAdapter(GalleryActivity.this, filepathTN, largepath, large, key, keyType, date, null));
		}
		mygallery.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int position, long id) {
				// Counted on every selection, including the one the gallery makes when an adapter
				// is first set.
				turnPage++;
				
				Configuration config = GalleryActivity.this.getResources().getConfiguration();
				// 当前屏幕为横屏
				if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
					// Landscape labels read the static LandscapeGalleryAdapter.landscapePosition,
					// used here as a page index, rather than the item position passed in.
					galleryPages.setText((LandscapeGalleryAdapter.landscapePosition + 1)+ "/" + totalPages+ "頁");
					footPage.setText((LandscapeGalleryAdapter.landscapePosition + 1)+ "/" + totalPages+ "頁");
					galleryTN.setSelection(LandscapeGalleryAdapter.landscapePosition);

					String endIndex="";
					String startIndex="";
					
					int secondPage = 0;
					// The -1 and +1 cancel out, so item position n yields page numbers 2n and
					// 2n+1; position 3 gives 6 and 7, and position 0 gives 0 and 1.
					int firstPage = (position * 2) - 1 + 1;
					
					secondPage = position * 2+1;
					// With totalPages 7, position 3 gives secondPage 7, so the last-page toast
					// appears.
					if (firstPage == totalPages || secondPage == totalPages) {
						Toast.makeText(GalleryActivity.this,
								"最後一頁", Toast.LENGTH_LONG)
								.show();
					}

					// 页码补零至三位
					if (firstPage < 10) {
						endIndex = "00" + firstPage;
					} else {
						if (firstPage < 100) {
							endIndex = "0" + firstPage;
						} else {
							endIndex = String.valueOf(firstPage);
						}
					}
					if (secondPage < 10) {
						startIndex = "00" + secondPage;
					} else {
						if (secondPage < 100) {
							startIndex = "0" + secondPage;
						} else {
							startIndex = String.valueOf(secondPage);
						}
					}
					PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(GalleryActivity.this);
					// GA－分期页面浏览
					if (endIndex.equals("000")) {
						GoogleAnalyticsManager googleAnalyticsManager = GoogleAnalyticsManager.getInstance(GalleryActivity.this);
						googleAnalyticsManager.trackSreen(issue + "-" + code+ "-" + startIndex, preferencesUtils.getStringProperty("identity"));
					} else {
						// When firstPage is the last page, the item shows it alone; with
						// totalPages 6 at position 3, only "-006" is sent, and otherwise the pair
						// is sent, such as "-002&003".
						if(firstPage==totalPages){
							GoogleAnalyticsManager googleAnalyticsManager = GoogleAnalyticsManager
									.getInstance(GalleryActivity.this);
							googleAnalyticsManager.trackSreen(
									issue + "-" + code + "-" + endIndex,
									preferencesUtils
											.getStringProperty("identity"));
						}else{
							GoogleAnalyticsManager googleAnalyticsManager = GoogleAnalyticsManager
									.getInstance(GalleryActivity.this);
							googleAnalyticsManager.trackSreen(
									issue + "-" + code + "-" + endIndex + "&"+ startIndex,
									preferencesUtils
											.getStringProperty("identity"));
						}
					}

				} else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
					// In portrait the item position is the page index, so position 8 is shown as
					// page 9.
					galleryPages.setText((position + 1) + "/" + totalPages
							+ "頁");
					footPage.setText((position + 1) + "/" + totalPages + "頁");
					galleryTN.setSelection(position);

					// turnPage is incremented before this check, so the splash ad is requested on
					// the 40th, 80th and later selections, and only when a network connection
					// exists.
					if(turnPage%40==0){
						if (NetworkStateUtils.isInternetConnected(GalleryActivity.this)) {
							new GetAdContentSplashAsynctask().execute();
						}
					}
					
					
					String endIndex = "";
					// One-based page number used for both the last-page toast and the padded
					// analytics name, so position 8 is tracked as "issue-code-009".
					int secondPage = position + 1;
					if (secondPage == totalPages) {
						Toast.makeText(GalleryActivity.this,
								"最後一頁", Toast.LENGTH_LONG)
								.show();
					}

					// 页码补零至三位
					if (secondPage < 10) {
						endIndex = "00" + secondPage;
					} else {
						if (secondPage < 100) {
							endIndex = "0" + secondPage;
						} else {
							endIndex = String.valueOf(secondPage);
						}
					}
					PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(GalleryActivity.this);
					// GA－分期页面浏览	
					GoogleAnalyticsManager googleAnalyticsManager = GoogleAnalyticsManager.getInstance(GalleryActivity.this);
					googleAnalyticsManager.trackSreen(issue + "-"+ code + "-" + endIndex, preferencesUtils.getStringProperty("identity"));
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		ArrayList<String> imagePosition = new ArrayList<String>();
		// Restores the last saved page for this issue, keyed by date and code, or by name and code
		// when date is null or empty.
		BookLastViewDao bookLastViewDao = BookLastViewDao.getInstance(GalleryActivity.this);
		List<BookLastView> bookLastViewLists = null;
		if (date != null && !"".equals(date)) {
			bookLastViewLists = bookLastViewDao.getBookLastViewByDateAndCode(date, code);
		} else {
			bookLastViewLists = bookLastViewDao.getBookLastViewByNameAndCode(name, code);
		}

		if (bookLastViewLists.size() != 0) {
			BookLastView bookLastView = bookLastViewLists.get(0);
			// A saved position of 0 selects nothing, because the gallery already starts at the
			// first page.
			if (bookLastView.getLastViewPosition() != 0) {
				if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
					// The saved value is a page index, so landscape converts it with the same (p +
					// 1) / 2 rule used for bookmarks.
					mygallery.setSelection(((bookLastView.getLastViewPosition() + 1) / 2));
				} else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
					mygallery.setSelection(bookLastView.getLastViewPosition());
				}
			}
		}

	}

	/**
	 * Handles a thumbnail tap: it sets the labels from the tapped page index, rebuilds the page
	 * adapter for the current orientation, and selects the matching item, (position + 1) / 2 in
	 * landscape.
	 */
	private class OnItemClickListenerImpl implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			galleryPages.setText((position + 1) + "/" + totalPages
					+ "頁");
			footPage.setText((position + 1) + "/" + totalPages + "頁");

			Configuration config = GalleryActivity.this.getResources()
					.getConfiguration();
			// 当前屏幕为横屏
			if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				mygallery.setAdapter(new LandscapeGalleryAdapter(
						GalleryActivity.this, filepathTN, largepath,
						large, key, keyType, date, pageSize));
				mygallery.setSelection(((position + 1) / 2));
			} else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
				mygallery.setAdapter(new PortraitGalleryAdapter(
						GalleryActivity.this, filepathTN, largepath,
						large, key, keyType, date, null));
				mygallery.setSelection(position);
			}
		}

	}

	// 物理按键点击事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity directly, and every key returns false without calling
		// super.onKeyDown.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			back();
			break;
		default:
		}
		return false;
	}

	/**
	 * Shows or hides the thumbnail strip; the analytics event uses the bookmark_add category with
	 * the drawer label.
	 */
	private class FootThumbOnClickListenerImpl implements OnClickListener {
		@Override
		public void onClick(View arg0) {
			PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(GalleryActivity.this);
			GoogleAnalyticsManager googleAnalyticsManager = GoogleAnalyticsManager.getInstance(GalleryActivity.this);
			googleAnalyticsManager.trackEvent(getResources().getString(R.string.bookmark_add), getResources().getString(R.string.bookmark_add_drawer), null, preferencesUtils.getStringProperty("identity"));
			
			if (galleryThumb.getVisibility() == View.VISIBLE) {
				galleryThumb.setVisibility(View.GONE);
			} else {
				galleryThumb.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Opens the bookmark editor with request code 4, which equals EDITBOOKMARKS, so
	 * onActivityResult can relaunch at the bookmark chosen there.
	 */
	private class FootBookmarksOnClickListenerImpl implements OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(GalleryActivity.this,EditBookMarksActivity.class);
			intent.putExtra("date", date);
			intent.putExtra("code", code);
			intent.putExtra("name", name);
			GalleryActivity.this.startActivityForResult(intent, 4);
		}
	}

	/**
	 * Bookmarks the page now shown, taking the adapter's static position for the current
	 * orientation.
	 */
	private class GalleryMarksOnClickListenerImpl implements OnClickListener {
		@Override
		public void onClick(View v) {

			PreferencesUtils preferencesUtils = PreferencesUtils
					.getInstance(GalleryActivity.this);
			GoogleAnalyticsManager googleAnalyticsManager = GoogleAnalyticsManager
					.getInstance(GalleryActivity.this);
			googleAnalyticsManager.trackEvent(
					getResources().getString(R.string.bookmark_add),
					getResources()
							.getString(R.string.bookmark_add_bar), null,
					preferencesUtils.getStringProperty("identity"));

			Configuration config = GalleryActivity.this.getResources()
					.getConfiguration();
			// 当前屏幕为横屏
			if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				saveMarks(LandscapeGalleryAdapter.landscapePosition);
			} else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
				saveMarks(PortraitGalleryAdapter.portraitPosition);
			}

		}
	}

	/**
	 * Prepares a full-size image of the current page and hands it to the system crop screen; the
	 * landscape path saves the combined bitmap and the portrait path saves the decrypted page
	 * file.
	 */
	private class GalleryCutOnClickListenerImpl implements OnClickListener {
		@Override
		public void onClick(View v) {
			PreferencesUtils preferencesUtils = PreferencesUtils
					.getInstance(GalleryActivity.this);
			GoogleAnalyticsManager googleAnalyticsManager = GoogleAnalyticsManager.getInstance(GalleryActivity.this);
			googleAnalyticsManager.trackEvent(getResources().getString(R.string.clipping), getResources().getString(R.string.clipping_save), null, preferencesUtils.getStringProperty("identity"));
			
			Configuration config = GalleryActivity.this.getResources().getConfiguration();
			// 当前屏幕为横屏
			if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				isLandscape = true;

				// ---横屏拼接图片保存---
				Bitmap landscapeBitmap=ReadImage.getBitmapByposition(LandscapeGalleryAdapter.landscapePosi);
				if(landscapeBitmap!=null){
					Matrix m=new Matrix();
					m.reset();
					// The bitmap is rotated 270 degrees before saving, and onActivityResult
					// rotates the crop by 90 more, so the total of 360 restores the original
					// orientation.
					m.setRotate(270);
					Bitmap bMapRotate =Bitmap.createBitmap(landscapeBitmap, 0, 0,landscapeBitmap.getWidth(), landscapeBitmap.getHeight(), m, true);
					FileOutputStream b = null;
					
					//文件命名
					nowDate = new Date(System.currentTimeMillis());
					String imageName = simFormat.format(nowDate) + "-" + "combineImage.jpg";
					
					//图片路径
					File imageFilePath = null;
					// The combined image is written only when external storage is mounted.
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						//设置图片路径
						combineImageFilePath=Environment.getExternalStorageDirectory().toString() + File.separator + clip + File.separator +imageName;
						imageFilePath = new File(combineImageFilePath);
						
						//若文件路径不存在则创建
						if (!imageFilePath.getParentFile().exists()) {
							imageFilePath.getParentFile().mkdirs();
						}
						try {
							b = new FileOutputStream(imageFilePath);
							// JPEG at quality 100, so the image is compressed as little as the
							// format allows before cropping.
							bMapRotate.compress(Bitmap.CompressFormat.JPEG, 100, b);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} finally {
							if (b != null) {
								try {
									// flush and close run in finally, so the stream is released
									// even when compress fails.
									b.flush();// 立即执行保存图片操作
									b.close();// 关闭输出流，释放资源
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					}
					cropImage(imageFilePath);// 调用截图方法
				}else{
					// The same toast appears when no combined bitmap exists for the current item.
					Toast.makeText(GalleryActivity.this, "縮列圖不能剪切分享", Toast.LENGTH_SHORT).show();
				}
				
			} else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
				isLandscape = false;

				// 单页原图
				String currentImageNum = "";

				// The thumbnail path of the current page gives the page number, which locates the
				// matching large file.
				String currentTNImagePath = filepathTN[PortraitGalleryAdapter.portraitPosition]; // 当前缩略图路径
								// ...x/x/xx/xx/2413x_0016
				currentImageNum = currentTNImagePath.substring(
						currentTNImagePath.lastIndexOf("_") + 1,
						currentTNImagePath.length()); // 0016

				File currentLargeImageFile = null;
				currentLargeImageFile = ReadImage.getFile(largepath,large, currentImageNum);

				// A missing or zero-length large file means the page has not downloaded, so only
				// the toast is shown.
				if (currentLargeImageFile != null && currentLargeImageFile.length() != 0) {

					byte[] decryption = null;
					try {
						// Large files are stored encrypted and are decrypted with the issue key,
						// the "ez" type and the date before they can be cropped.
						decryption = ReadImage.decryption(currentLargeImageFile, key, "ez", date);// 图片解密
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					//文件命名
					nowDate = new Date(System.currentTimeMillis());
					String imageName = simFormat.format(nowDate) + "-" + "encryptImage.jpg";

					//存放截图的路径
					encryptImageFilePath=Environment.getExternalStorageDirectory().toString() + File.separator + clip + File.separator + imageName;//解密后的图片路径
					
					BufferedOutputStream bos = null;
					FileOutputStream fos = null;
					File imageFile = null;

					try {
						imageFile = new File(encryptImageFilePath);
						if (!imageFile.getParentFile().exists()) {
							imageFile.getParentFile().mkdirs();
						}
						fos = new FileOutputStream(imageFile);
						bos = new BufferedOutputStream(fos);
						bos.write(decryption);
					} catch (Exception e) {
						e.printStackTrace();

					} finally {
						// Closing bos flushes its buffer and also closes fos, so the later
						// fos.close has no further effect.
						if (bos != null) {
							try {
								bos.close();
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						}
						if (fos != null) {
							try {
								fos.close();
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						}
					}
					// Opens the crop screen on the decrypted copy, which onActivityResult later
					// deletes through encryptImageFilePath.
					cropImage(imageFile);// 调用截图方法
				} else {
					Toast.makeText(GalleryActivity.this, "縮列圖不能剪切分享", Toast.LENGTH_SHORT).show();
				}
		
			}
		}
	}

	// 保存到书签
	private void saveMarks(int marksPosition) {
		// Skips duplicates: a bookmark already matching date, code and position, or name, code and
		// position when date is empty, only produces a toast.
		BookMarksDao bookMarksDao = BookMarksDao.getInstance(GalleryActivity.this);
		ArrayList<String> imagePosition = new ArrayList<String>();

		List<BookMarks> bookMarksList = null;
		if (date != null && !"".equals(date)) {
			bookMarksList = bookMarksDao.getBookMarksByDateCodeMarksPosition(date, code, marksPosition);
		} else {
			bookMarksList = bookMarksDao.getBookMarksByNameCodeMarksPosition(name, code, marksPosition);
		}
		if (bookMarksList.size() != 0) {
			Toast.makeText(GalleryActivity.this, getResources().getString(R.string.bookmark_existing), Toast.LENGTH_SHORT).show();
		} else {
			BookMarks bookMarks = new BookMarks();
			
			bookMarks.setPrefix(prefix);
			bookMarks.setDate(date);
			bookMarks.setName(name);
			bookMarks.setCode(code);
			bookMarks.setIssue(issue);
			bookMarks.setLarge(large);
			bookMarks.setSmall(small);
			bookMarks.setTotalPages(totalPages);
			bookMarks.setMarksPosition(marksPosition);
			bookMarks.setLargepath(largepath);
			bookMarks.setSmallpath(smallpath);
			bookMarks.setKey(key);

			// Indexes filepathTN by the page position, so init must have run and the position must
			// lie within totalPages.
			bookMarks.setImageTNPath(filepathTN[marksPosition]);

			bookMarksDao.createBookMarks(bookMarks);
			Toast.makeText(GalleryActivity.this, getResources().getString(R.string.save_bookmark), Toast.LENGTH_SHORT).show();
		}
	}

	//文件保存路径
	private void cropImage(File imageFile) {

		//文件命名
		nowDate = new Date(System.currentTimeMillis());
		// Crop output uses the "crop.jpg" suffix, which keeps it apart from the source file made
		// in the same second.
		String imageName = simFormat.format(nowDate) + "-" + "crop.jpg";
		
		//截图保存路径
		File cropImageFilePath = null;
		// 判断SD卡是否存在
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			//截图保存路径
			cropImageFileName=Environment.getExternalStorageDirectory().toString() + File.separator + clip + File.separator + imageName;
			cropImageFilePath = new File(cropImageFileName);
		}

		// Without mounted external storage there is nowhere to write the crop, so the crop screen
		// is not opened.
		if (cropImageFilePath == null) {
			Toast.makeText(GalleryActivity.this, "縮列圖不能剪切分享", Toast.LENGTH_SHORT).show();
			return;
		}
		//如果截图保存路径不存在则创建
		if (!cropImageFilePath.getParentFile().exists()) {
			cropImageFilePath.getParentFile().mkdirs();
		}

		// 用intent触发系统裁剪图片操作跳转到裁图界面
		Intent intent = new Intent("com.android.camera.action.CROP");
		// The system crop action reads the source image from the data URI and writes its result to
		// the "output" URI.
		intent.setDataAndType(Uri.fromFile(imageFile), "image/*");
		intent.putExtra("output", Uri.fromFile(cropImageFilePath));
		intent.putExtra("crop", "true");

		// The result comes back to onActivityResult with PHOTOCUT, where the file at
		// cropImageFileName is read.
		startActivityForResult(intent, PHOTOCUT);

	}

	/**
	 * Request codes for the crop screen and the bookmark editor; FootBookmarksOnClickListenerImpl
	 * passes 4 as a literal.
	 */
	private static final int PHOTOCUT = 3;
	private static final int EDITBOOKMARKS = 4;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Temporary source images are deleted on every result, whatever the request code or
		// outcome, because the fields still hold their last paths.
		if(combineImageFilePath!=null){
			File combineImageFile=new File(combineImageFilePath);
			combineImageFile.delete();
		}
		
		if(encryptImageFilePath!=null){
			File encryptImageFile=new File(encryptImageFilePath);
			encryptImageFile.delete();
		}
		
		// 调用裁减后回调的方法
		if (requestCode == PHOTOCUT && resultCode == RESULT_OK) {
			// The media scan broadcast lets other apps find the saved crop; the path read from the
			// result extra is only logged.
			Intent m = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			String path = data == null ? null : data.getStringExtra("output");
			m.setData(Uri.fromFile(new File(cropImageFileName)));
			Log.i("", path + " !!1");

			sendBroadcast(m);
			// Decodes the crop from the path chosen in cropImage, not from the returned Intent.
			final Bitmap  bitmap = BitmapFactory.decodeFile(cropImageFileName);
			final Bitmap adjustedBitmap;
			
			// Landscape sources were saved rotated by 270 degrees, so the crop is turned 90 more
			// to stand upright before sharing.
			if(isLandscape){
				Matrix rotation=new Matrix();
				rotation.reset();
				rotation.setRotate(90);
				adjustedBitmap =Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(), bitmap.getHeight(), rotation, true);
			}else{
				adjustedBitmap=bitmap;
			}
			
			// Yes logs an analytics event and posts the bitmap with the app's Facebook
			// description; Cancel only closes the dialog.
			new AlertDialog.Builder(this)
			.setTitle(getResources().getString(R.string.screenshot_share))
			.setMessage(getResources().getString(R.string.share_to_facebook))
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(GalleryActivity.this);
					GoogleAnalyticsManager googleAnalyticsManager = GoogleAnalyticsManager.getInstance(GalleryActivity.this);
					googleAnalyticsManager.trackEvent(getResources().getString(R.string.clipping), getResources().getString(R.string.clipping_sharing), null, preferencesUtils.getStringProperty("identity"));
					
					EzApp appState = ((EzApp)getApplicationContext());
					GalleryActivity.super.postPhotoToFaceBook(adjustedBitmap,appState.getSocialItem().getFacebookItem().getDescription());
				}
			})
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					
				}
			}).show();
		}
		// 编辑书签
		if (requestCode == EDITBOOKMARKS && resultCode == RESULT_OK) {
			Intent intent = new Intent(GalleryActivity.this,GalleryActivity.class);
			intent.putExtra("isMarks", true);
			intent.putExtra("className", getClass().getSimpleName());
			intent.putExtra("prefix", data.getExtras().getString("prefix"));
			intent.putExtra("largepath", data.getExtras().getString("largepath"));
			intent.putExtra("smallpath", data.getExtras().getString("smallpath"));
			intent.putExtra("date", data.getExtras().getString("date"));
			intent.putExtra("name", data.getExtras().getString("name"));
			intent.putExtra("code", data.getExtras().getString("code"));
			intent.putExtra("issue", data.getExtras().getString("issue"));
			intent.putExtra("large", data.getExtras().getString("large"));
			intent.putExtra("small", data.getExtras().getString("small"));
			intent.putExtra("totalPages", data.getExtras().getInt("totalPages", 0));
			intent.putExtra("marksPosition", data.getExtras().getInt("marksPosition", 0));
			intent.putExtra("key", data.getExtras().getString("key"));

			startActivity(intent);
			GalleryActivity.this.finish();
		}
		// Called last, after both request codes are handled.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The menu key hides or shows the header and footer; hiding also hides the thumbnail
		// strip, but showing does not bring it back.
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			handled = true;
			if (galleryHeader.getVisibility() == View.VISIBLE) {
				
				galleryHeader.setVisibility(View.GONE);
				galleryFooter.setVisibility(View.GONE);

				galleryThumb.setVisibility(View.GONE);
			} else {
				
				galleryHeader.setVisibility(View.VISIBLE);
				galleryFooter.setVisibility(View.VISIBLE);
			}
			break;

		default:
			// Other keys go to the superclass, whose return value becomes the result.
			handled = super.onKeyUp(keyCode, event);
			break;
		}

		return handled;
	}

	/**
	 * Overlay shared by the download and refresh tasks; whichever task finishes hides and clears
	 * it, and onDestroy does the same if a task is still running.
	 */
	private View loadingLayer;

	//图片下载
	private class DownloadImageAsynctask extends AsyncTask<String, Void, String> {

		/**
		 * Shows the overlay while the first large page downloads, because init needs it before
		 * pages can be shown.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingLayer = LoadingLayer.show(GalleryActivity.this);
		}

		@Override
		protected String doInBackground(String... params) {
			//初始化下载
			if (largeDownloadedSize < 2) {
				// Fetches only the first large page in the background; it is skipped when two or
				// more large pages are already counted.
				String largeImageUrl = downloadLargeImages.get(0);
				DownloadImage.startDownload(largeImageUrl, largepath);
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (loadingLayer != null) {
				LoadingLayer.hide(GalleryActivity.this, loadingLayer);
				loadingLayer = null;
			}
			// After page one exists the reader is built, and the remaining large pages from index
			// 1 plus the full thumbnail list continue in AsyncDownloadTask.
			init();
			List<String> downloadLargeImages_2 = downloadLargeImages.subList(1,downloadLargeImages.size());
			new AsyncDownloadTask(downloadLargeImages_2,downloadSmallImages).execute(largepath, smallpath);
		}
	}

	//缩略图下载
	private class DownloadImageTNAsynctask extends AsyncTask<String, Void, String> {

		/**
		 * Downloads every missing thumbnail and the first large page behind the overlay, then
		 * builds the reader and starts the remaining large pages.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingLayer = LoadingLayer.show(GalleryActivity.this);
		}

		@Override
		protected String doInBackground(String... params) {
			// Thumbnails are fetched one at a time from the first missing index up to totalPages,
			// so downloadSmallImages needs at least totalPages entries.
			for (int i = smallDownloadedSize; i < totalPages; i++) {
				String smallImageUrl = downloadSmallImages.get(i);
				DownloadImage.startDownload(smallImageUrl, smallpath);
			}
			String largeImageUrl = downloadLargeImages.get(0);
			DownloadImage.startDownload(largeImageUrl, largepath);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (loadingLayer != null) {
				LoadingLayer.hide(GalleryActivity.this, loadingLayer);
				loadingLayer = null;
			}
			init();
			// Resumes from the saved count when more than one large page exists; otherwise it
			// continues from index 1, since index 0 was just fetched.
			if (largeDownloadedSize > 1) {
				List<String> subDownloadLargeImages = downloadLargeImages.subList(largeDownloadedSize, downloadLargeImages.size());
				new DownloadLargeImageAsynctask(largepath, subDownloadLargeImages).execute();
			} else {
				List<String> subDownloadLargeImages = downloadLargeImages.subList(1, downloadLargeImages.size());
				new DownloadLargeImageAsynctask(largepath, subDownloadLargeImages).execute();
			}
		}
	}

	//大图下载
	private class DownloadLargeImageAsynctask extends AsyncTask<String, Void, String> {

		/**
		 * Holds the target folder and URL list passed in, so the task does not read the activity's
		 * fields.
		 */
		String largepath;
		List<String> largeimages;

		public DownloadLargeImageAsynctask(String largepath, List<String> largeimages) {
			this.largepath = largepath;
			this.largeimages = largeimages;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Every listener callback is empty, so no progress or completion reaches the screen.
			ImageDownloadService largeImageDownloadService = new ImageDownloadService(largepath, largeimages, new DownloadStateListener() {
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
				public void addAFile(int size) {
				}
			});
			largeImageDownloadService.startDownload();
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
		}
	}

	//刷新图片
	private class RefreshDownloadImageAsynctask extends AsyncTask<String, Void, Integer> {

		/**
		 * Re-downloads the current page or page pair, then rebuilds the adapter so the new files
		 * are shown.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingLayer = LoadingLayer.show(GalleryActivity.this);
		}

		@Override
		protected Integer doInBackground(String... params) {
			//初始化下载
			String largeImageUrl="";
			Configuration config = GalleryActivity.this.getResources().getConfiguration();
			// 当前屏幕为横屏
			int refreshPosition=0;
			if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// In landscape the refresh position is an item index, and item p holds page
				// indexes 2p-1 and 2p.
				refreshPosition = LandscapeGalleryAdapter.landscapePosi;

				// 当前显示的大图片
				String largeCurrentImageNum = "";
				String curImagePath = "";
				//取图
				if(refreshPosition*2==0){
					curImagePath = filepathTN[refreshPosition*2];
					largeCurrentImageNum = curImagePath.substring(curImagePath.lastIndexOf("_") + 1,curImagePath.length());
					// 刷新当前大图
					largeImageUrl = prefix + date+"/" + large + largeCurrentImageNum;
					DownloadImage.startDownload(largeImageUrl, largepath);
				}else{
					// The last item may hold a single page; with totalPages 6, item 3 maps only to
					// index 5.
					if(refreshPosition*2-1==totalPages-1){
						// 刷新当前大图
						curImagePath = filepathTN[refreshPosition*2-1];
						largeCurrentImageNum = curImagePath.substring(curImagePath.lastIndexOf("_") + 1,curImagePath.length());
						largeImageUrl = prefix + date+"/" + large + largeCurrentImageNum;
						DownloadImage.startDownload(largeImageUrl, largepath);
					}else{
						// Any other item fetches both pages; item 2, for example, re-downloads
						// indexes 3 and 4.
						curImagePath = filepathTN[refreshPosition*2-1];
						largeCurrentImageNum = curImagePath.substring(curImagePath.lastIndexOf("_") + 1,curImagePath.length());
						largeImageUrl = prefix + date+"/" + large + largeCurrentImageNum;
						DownloadImage.startDownload(largeImageUrl, largepath);
						
						curImagePath = filepathTN[refreshPosition*2];
						largeCurrentImageNum = curImagePath.substring(curImagePath.lastIndexOf("_") + 1,curImagePath.length());
						largeImageUrl = prefix + date+"/" + large + largeCurrentImageNum;
						DownloadImage.startDownload(largeImageUrl, largepath);
					}
				}
			} else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
				refreshPosition = PortraitGalleryAdapter.portraitPosition;

				String curImagePath = filepathTN[refreshPosition];
				String largeCurrentImageNum = curImagePath.substring(curImagePath.lastIndexOf("_") + 1,curImagePath.length());
				// 刷新当前大图
				largeImageUrl = prefix + date+"/" + large + largeCurrentImageNum;
				DownloadImage.startDownload(largeImageUrl, largepath);
			}

			// Returns the item index in landscape or the page index in portrait, which
			// onPostExecute passes to setSelection unchanged.
			return Integer.valueOf(refreshPosition);
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (loadingLayer != null) {
				LoadingLayer.hide(GalleryActivity.this, loadingLayer);
				loadingLayer = null;
			}
			
			Configuration config = GalleryActivity.this.getResources().getConfiguration();
			// 当前屏幕为横屏
			if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// A new adapter is built so the refreshed files are read from disk again.
				mygallery.setAdapter(new LandscapeGalleryAdapter(GalleryActivity.this, filepathTN, largepath,large, key, keyType, date, pageSize));
				mygallery.setSelection(result.intValue());
			} else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
				mygallery.setAdapter(new PortraitGalleryAdapter(GalleryActivity.this, filepathTN, largepath, large, key, keyType, date, null));
				mygallery.setSelection(result.intValue());
			}
		}
	}

	// 横屏竖屏的切换
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		// Rotating to landscape hides the banner, measures the new screen size and converts the
		// portrait page index to an item with (p + 1) / 2, so page 4 lands on item 2.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.d("TAG","当前为横屏显示。。。。。。。。。。");
			isLandscape=true;
			adThumbView.setVisibility(View.GONE);
			
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			screenWidth = this.getWindow().getWindowManager().getDefaultDisplay().getWidth(); // 屏幕宽
			screenHeight = this.getWindow().getWindowManager().getDefaultDisplay().getHeight(); // 屏幕高
			mygallery.setScreenHeight(screenHeight);
			mygallery.setScreenWidth(screenWidth);

			mygallery.setAdapter(new LandscapeGalleryAdapter(GalleryActivity.this, filepathTN, largepath,large, key, keyType, date, pageSize));
			mygallery.setSelection(((PortraitGalleryAdapter.portraitPosition + 1) / 2));

		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Rotating to portrait shows the banner again and selects
			// LandscapeGalleryAdapter.landscapePosition directly as the page index.
			Log.d("TAG","当前为竖屏显示 。。。。。。。。。。");
			isLandscape=false;
			adThumbView.setVisibility(View.VISIBLE);
			
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			screenWidth = this.getWindow().getWindowManager().getDefaultDisplay().getWidth(); // 屏幕宽
			screenHeight = this.getWindow().getWindowManager().getDefaultDisplay().getHeight(); // 屏幕高
			mygallery.setScreenHeight(screenHeight);
			mygallery.setScreenWidth(screenWidth);

			mygallery.setAdapter(new PortraitGalleryAdapter(GalleryActivity.this, filepathTN, largepath, large, key, keyType, date, null));
			mygallery.setSelection(LandscapeGalleryAdapter.landscapePosition);
		}

		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onDestroy() {
		// Clears the overlay and cancels any running AsyncDownloadTask services before the reading
		// position is saved.
		if (loadingLayer != null) {
			LoadingLayer.hide(GalleryActivity.this, loadingLayer);
			loadingLayer = null;
		}
		if (smallImageDownloadService != null) {
			smallImageDownloadService.cancelDownload();
		}
		if (largeImageDownloadService != null) {
			largeImageDownloadService.cancelDownload();
		}

		// 添加阅读记录
		ArrayList<String> imagePosition = new ArrayList<String>();
		BookLastViewDao bookLastViewDao = BookLastViewDao.getInstance(GalleryActivity.this);
		List<BookLastView> bookLastViewLists = null;
		// Uses the same date-or-name lookup as init, so the saved record is the one init later
		// reads back.
		if (date != null && !"".equals(date)) {
			bookLastViewLists = bookLastViewDao.getBookLastViewByDateAndCode(date, code);
		} else {
			bookLastViewLists = bookLastViewDao.getBookLastViewByNameAndCode(name, code);
		}
		if (filepathTN == null) {
			// init never ran, so no page of this issue was shown
		} else if (bookLastViewLists.size() == 0) {
			BookLastView bookLastView = new BookLastView();
			bookLastView.setDate(date);
			bookLastView.setCode(code);
			bookLastView.setName(name);
			if (isLandscape) {
				bookLastView.setLastViewPosition(LandscapeGalleryAdapter.landscapePosition);
			} else {
				bookLastView.setLastViewPosition(PortraitGalleryAdapter.portraitPosition);
			}
			bookLastViewDao.createBookLastView(bookLastView);
		} else {
			BookLastView bookLastView = bookLastViewLists.get(0);
			if (isLandscape) {
				bookLastView.setLastViewPosition(LandscapeGalleryAdapter.landscapePosition);
			} else {
				bookLastView.setLastViewPosition(PortraitGalleryAdapter.portraitPosition);
			}
			bookLastViewDao.updateBookLastView(bookLastView);
		}
		super.onDestroy();

	}

	/**
	 * Downloads the remaining thumbnails and large pages through two ImageDownloadService
	 * instances stored in the activity's fields.
	 */
	private final class AsyncDownloadTask extends AsyncTask<String, Integer, String> {

		List<String> largeimages;
		List<String> smallimages;

		public AsyncDownloadTask(List<String> largeimages, List<String> smallimages) {
			this.largeimages = largeimages;
			this.smallimages = smallimages;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			// 启动下载图片服务
			String largepath = params[0].trim();
			String smallpath = params[1].trim();
			// Stored in the field so onDestroy can cancel it; the listener's parameter shares the
			// name largeDownloadedSize, and the field itself is never changed.
			largeImageDownloadService = new ImageDownloadService(largepath,largeimages, new DownloadStateListener() {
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
				public void addAFile(int largeDownloadedSize) {
				}

			});
			smallImageDownloadService = new ImageDownloadService(smallpath,smallimages, new DownloadStateListener() {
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
				public void addAFile(int smallDownloadedSize) {
					
				}
			});
			// Thumbnails are started before large pages; both calls run on the background thread.
			smallImageDownloadService.startDownload();
			largeImageDownloadService.startDownload();

			
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			
		}
	}

	// 读取横幅广告
	private class GetAdThumbAsynctask extends AsyncTask<String, Void, Ad> {

		/**
		 * Loads the banner ad record from AdDao in the background and shows it only when enabled.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Ad doInBackground(String... params) {
			AdDao adDao = AdDao.getInstance(GalleryActivity.this);
			Ad adthumb =adDao.getAdThumb();
			return adthumb;
		}

		@Override
		protected void onPostExecute(Ad adthumb) {
			// Shown only when the ad exists and its enable field is exactly "true"; otherwise the
			// view keeps its current visibility.
			if (adthumb != null && "true".equals(adthumb.getEnable())) {
				adThumbView.setVisibility(View.VISIBLE);
				AdUtil.setThumbAd(adThumbView, GalleryActivity.this,adthumb.getWidth(), adthumb.getHeight());
				adThumbView.loadUrl(adthumb.getUrl());
			}
		}
	}

	
	//专页广告
		private class GetAdContentSplashAsynctask extends AsyncTask<String, Void, Ad> {

			/**
			 * Loads the splash ad record from AdDao and shows it as a dialog when enabled.
			 */
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Ad doInBackground(String... params) {
				AdDao adDao = AdDao.getInstance(GalleryActivity.this);
				Ad adthumb =adDao.getAdContentSplash();
				return adthumb;
			}

			@Override
			protected void onPostExecute(Ad adthumb) {
				if (adthumb != null && "true".equals(adthumb.getEnable())) {
					AdUtil.showAd(GalleryActivity.this, adthumb.getUrl(),adthumb.getWidth(), adthumb.getHeight());
					
					// When a display time is set, the ad dialog is cancelled after that many
					// milliseconds through the main-thread handler; with none set, it stays until
					// the user closes it.
					if(adthumb.getDisplayTime()!=null&&!"".equals(adthumb.getDisplayTime())){
						mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									AdUtil.adsDialog.cancel();
								}
							}, adthumb.getDisplayTime().intValue());
					}
				}
			}
		}

}
