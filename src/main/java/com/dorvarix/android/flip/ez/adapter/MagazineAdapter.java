/*
 * Fills one LinearLayout with magazine covers for a single SetItem and handles each cover's
 * download, pause, resume, delete and read actions. addItem must run before getItem. addItem
 * inflates one cell per GroupItem and stores its WrapView as a tag on the layout under
 * R.id.magazine_cover plus the index; getItem and AsyncDownloadTask read it back from there.
 * getItem sets each cell's state by counting the files already in its local large directory, then
 * wires click handlers that either start an AsyncDownloadTask or open GalleryActivity. Each task
 * starts a large-image and a small-image ImageDownloadService, keeps them in two shared maps that
 * are also handed to EzApp, and turns the large service's progress into the cell's bar, its text
 * and a status-bar notification.
 */
package com.dorvarix.android.flip.ez.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvarix.android.ezone.R;
import com.dorvarix.android.flip.ez.Constant;
import com.dorvarix.android.flip.ez.EzApp;
import com.dorvarix.android.flip.ez.activity.GalleryActivity;
import com.dorvarix.android.flip.ez.activity.LoginActivity;
import com.dorvarix.android.flip.ez.dao.BookLastViewDao;
import com.dorvarix.android.flip.ez.dao.BookMarksDao;
import com.dorvarix.android.flip.ez.model.BookLastView;
import com.dorvarix.android.flip.ez.model.BookMarks;
import com.dorvarix.android.flip.ez.model.GroupItem;
import com.dorvarix.android.flip.ez.model.ImagesItem;
import com.dorvarix.android.flip.ez.model.SetItem;
import com.dorvarix.android.flip.ez.model.SetsItem;
import com.dorvarix.android.flip.ez.util.GoogleAnalyticsManager;
import com.dorvarix.android.flip.ez.util.ImageLoaderUtils;
import com.dorvarix.android.flip.ez.util.LoginUtils;
import com.dorvarix.android.flip.ez.util.NetworkStateUtils;
import com.dorvarix.android.flip.ez.util.PreferencesUtils;
import com.dorvarix.android.flip.service.ImageDownloadService;
import com.dorvarix.flip.gallery.widget.GetImageFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Not an Adapter subclass: the caller constructs it for one set, then calls addItem and getItem in
 * that order, and the cells live directly in viewHolder.magazines.
 */
public class MagazineAdapter {

	protected LayoutInflater layoutInflater;
	private Context mContext;
	private EzApp appState;
	private PreferencesUtils preferencesUtils;
	private List<GroupItem> items;
	private String name;
	private String issue;
	private String date;
	private String prefix;
	private LinearLayout ll;
	/**
	 * Index of the cell whose download or resume was started most recently; each start or resume
	 * handler overwrites it before building URL lists.
	 */
	private int positionG;
	/**
	 * Keyed by the string made from R.id.tag_id joined with the cell index, for example the id's
	 * digits followed by "3". An entry is added when a task starts its services and removed only
	 * when progress reaches 100%. Synchronized because doInBackground writes it off the UI thread.
	 */
	private Map<String, ImageDownloadService> largeImageDownloadServices = Collections.synchronizedMap(new HashMap<String, ImageDownloadService>());
	/**
	 * Same keys as the large map; the two maps are filled and cleared together, which is why
	 * handlers that find a large service also use the small one without a null check.
	 */
	private Map<String, ImageDownloadService> smallImageDownloadServices = Collections.synchronizedMap(new HashMap<String, ImageDownloadService>());
	/**
	 * Shared list from EzApp; each AsyncDownloadTask appends the notification id it uses.
	 */
	private List<Integer> flats;
	NotificationManager mnotiManager;
	private String rootpath;
	private SetsItem setsItem;
	private SetItem setItem;
	private MainListViewAdapter.ViewHolder viewHolder;

	/**
	 * Everything is taken from the SetItem at positionS in setsItem. The cells go into
	 * viewHolder.magazines, and the download-all buttons on the same holder are changed later.
	 * rootpath is read once here, so a later change to the stored root is not seen by this
	 * instance.
	 */
	public MagazineAdapter(Context mContext, MainListViewAdapter.ViewHolder viewHolder, SetsItem setsItem, int positionS) {
		this.mContext = mContext;
		this.ll = viewHolder.magazines;
		this.items = setsItem.getItems().get(positionS).getItems();
		this.prefix = setsItem.getPrefix();
		this.date = setsItem.getItems().get(positionS).getDate();
		this.name = setsItem.getItems().get(positionS).getName();
		this.issue = setsItem.getItems().get(positionS).getIssue();
		this.setsItem = setsItem;
		layoutInflater = LayoutInflater.from(mContext);
		this.setItem = setsItem.getItems().get(positionS);
		this.viewHolder = viewHolder;
		appState = ((EzApp) this.mContext.getApplicationContext());
		preferencesUtils = PreferencesUtils.getInstance(mContext);
		rootpath = preferencesUtils.getRootpath();
		flats = appState.getFlats();
		mnotiManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Builds one remote URL per page, from 1 to the item's end value, as prefix, then date or
	 * (when date is null or empty) name, "/", the large stem, a page number padded to three digits
	 * and the extension. Pages are padded so that 7 becomes "007", 42 becomes "042" and 123 stays
	 * "123". The start value is not used here, and end must parse as an int or parseInt throws.
	 */
	private List<String> getLargeImages(int position) {
		List<String> images = new ArrayList<String>();
		ImagesItem imagesItem = items.get(position).getImagesItem();
		int count = Integer.parseInt(imagesItem.getEnd());
		for (int i = 1; i <= count; i++) {
			String j = "";
			if (i < 10) {
				j = "00" + i;
			} else if (i >= 10 && i < 100) {
				j = "0" + i;
			} else {
				j = String.valueOf(i);
			}
			String url;
			if (!"".equals(date) && date != null) {
				url = prefix + date + "/" + imagesItem.getLarge() + j + imagesItem.getExtension();
			} else {
				url = prefix + name + "/" + imagesItem.getLarge() + j + imagesItem.getExtension();
			}
			images.add(url);
		}
		return images;

	}

	/**
	 * Same URL scheme as getLargeImages, using the small stem. The two lists have the same length
	 * and order, so index k in each refers to page k+1.
	 */
	private List<String> getSmallImages(int position) {
		List<String> images = new ArrayList<String>();
		ImagesItem imagesItem = items.get(position).getImagesItem();
		int count = Integer.parseInt(imagesItem.getEnd());
		for (int i = 1; i <= count; i++) {
			String j = "";
			if (i < 10) {
				j = "00" + i;
			} else if (i >= 10 && i < 100) {
				j = "0" + i;
			} else {
				j = String.valueOf(i);
			}
			String url;
			if (!"".equals(date) && date != null) {
				url = prefix + date + "/" + imagesItem.getSmall() + j + imagesItem.getExtension();
			} else {
				url = prefix + name + "/" + imagesItem.getSmall() + j + imagesItem.getExtension();
			}
			images.add(url);
		}
		return images;
	}

	/**
	 * Inflates one cell per GroupItem, appends it to the layout and loads its cover through the
	 * image cache. Each call appends another full set of cells, and the tags for the same indexes
	 * are overwritten.
	 */
	public void addItem() {
		for (int i = 0; i < items.size(); i++) {
			final GroupItem groupItem = items.get(i);
			WrapView wrap = new WrapView();
			// Inflated with no parent, so the layout params in the XML root are not applied until
			// addView.
			LinearLayout item = (LinearLayout) layoutInflater.inflate(R.layout.items_main_gridview, null);
			wrap.iv = (ImageView) item.findViewById(R.id.iv);
			wrap.downTx = (TextView) item.findViewById(R.id.down_tx);

			String coverUrl;
			if (!"".equals(date) && date != null) {
				coverUrl = prefix + date + "/" + groupItem.getCover();
			} else {
				coverUrl = prefix + name + "/" + groupItem.getCover();
			}

			ImageLoaderUtils.displayImageWithCache(mContext, coverUrl, wrap.iv);
			wrap.downLl = (LinearLayout) item.findViewById(R.id.down_ll);
			wrap.readLl = (LinearLayout) item.findViewById(R.id.read_ll);
			wrap.continueLl = (LinearLayout) item.findViewById(R.id.continue_ll);
			wrap.pauseLl = (LinearLayout) item.findViewById(R.id.pause_ll);
			wrap.deleteLl = (LinearLayout) item.findViewById(R.id.delete_ll);
			wrap.pb = (ProgressBar) item.findViewById(R.id.download_progress);
			wrap.tv = (TextView) item.findViewById(R.id.tv);

			ll.addView(item);
			// The tag key is R.id.magazine_cover plus the index. getItem and onProgressUpdate
			// rebuild the same key to find this WrapView, so the index must not change between
			// calls.
			ll.setTag(R.id.magazine_cover + i, wrap);
		}
	}

	/**
	 * For each cell: computes its local directories, shows the download, progress or read controls
	 * from the files on disk, and attaches all click handlers. It relies on addItem having tagged
	 * a WrapView for every index, or wrap is null.
	 */
	public void getItem() {
		// One shared list collects every cell's download button. The download-all handlers capture
		// this list, so by the time they are clicked it holds all cells.
		final List<View> downLls = new ArrayList<View>();
		for (int i = 0; i < items.size(); i++) {
			final String largepath;
			final String smallpath;
			// Local layout is rootpath/setId/issue/code/large and .../small; when issue is null or
			// empty, the set name takes the issue's place.
			if (!"".equals(issue) && issue != null) {
				largepath = rootpath + "/" + setsItem.getId() + "/" + issue + "/" + items.get(i).getCode() + "/"
						+ "large";
				smallpath = rootpath + "/" + setsItem.getId() + "/" + issue + "/" + items.get(i).getCode() + "/"
						+ "small";
			} else {
				largepath = rootpath + "/" + setsItem.getId() + "/" + name + "/" + items.get(i).getCode() + "/"
						+ "large";
				smallpath = rootpath + "/" + setsItem.getId() + "/" + name + "/" + items.get(i).getCode() + "/"
						+ "small";
			}
			final String currentId = String.valueOf(i);
			final WrapView wrap = (WrapView) ll.getTag(R.id.magazine_cover + i);
			final String size = items.get(i).getSize();
			final String code = items.get(i).getCode();
			final String download = items.get(i).getDownload();

			final GroupItem groupItem = items.get(i);
			String fileCount = groupItem.getImagesItem().getEnd();
			int start = Integer.parseInt(groupItem.getImagesItem().getStart());
			int end = Integer.parseInt(groupItem.getImagesItem().getEnd());
			// Counts pages inclusively, so start 1 and end 50 give 50. This total is passed to the
			// gallery, while the completion checks compare against end alone.
			final int totalPages = end - start + 1;
			wrap.downTx.setText(mContext.getResources().getString(R.string.download) + " " + size + "MB");
			int largeDownloadedSize = 0;
			int smallDownloadedSize = 0;
			final File largeF = new File(largepath);
			final File smallF = new File(smallpath);
			// A directory's entry count stands in for the number of pages already downloaded; a
			// missing path counts as zero.
			if (largeF.isDirectory()) {
				String[] s = largeF.list();
				largeDownloadedSize = s.length;
			}
			if (smallF.isDirectory()) {
				String[] s = smallF.list();
				smallDownloadedSize = s.length;
			}
			// Captured so the download-all row can be switched to its in-progress look after the
			// handlers are wired; any file on disk, including a complete item, triggers it.
			final int downloadedFrom = largeDownloadedSize;
			// 下載狀態: 301 未下載, 302 下載中, 303 暫停, 304 已完成
			if (largeDownloadedSize > 0 && largeDownloadedSize < Integer.parseInt(fileCount)) {
				// Partial download found: shows the saved percentage and the continue button, and
				// marks the item paused. For example, end "50" with 20 files gives 20*100/50 =
				// 40%.
				wrap.pb.setVisibility(View.VISIBLE);
				wrap.tv.setVisibility(View.VISIBLE);
				// 153 of 255 alpha makes the bar about 60% opaque; the task constructor applies
				// the same value.
				wrap.pb.getProgressDrawable().setAlpha(153);
				wrap.tv.setText(size + "MB 下載中 " + (largeDownloadedSize * 100 / Integer.parseInt(fileCount)) + "%");
				wrap.pb.setProgress(largeDownloadedSize * 100 / Integer.parseInt(fileCount));

				wrap.pauseLl.setVisibility(View.GONE);
				wrap.continueLl.setVisibility(View.VISIBLE);
				wrap.downLl.setVisibility(View.GONE);
				wrap.readLl.setVisibility(View.GONE);
				groupItem.setDownloadstate(Constant.DOWNLOAD_PAUSE);
			} else if (largeDownloadedSize >= Integer.parseInt(fileCount)) {
				wrap.pauseLl.setVisibility(View.GONE);
				wrap.continueLl.setVisibility(View.GONE);
				wrap.downLl.setVisibility(View.GONE);
				wrap.readLl.setVisibility(View.VISIBLE);
				groupItem.setDownloadstate(Constant.DOWNLOAD_COMPLETE);
			} else {
				wrap.pauseLl.setVisibility(View.GONE);
				wrap.continueLl.setVisibility(View.GONE);
				wrap.downLl.setVisibility(View.VISIBLE);
				wrap.readLl.setVisibility(View.GONE);
				groupItem.setDownloadstate(Constant.DOWNLOAD_NOT);
			}

			// Tapping the cover opens the gallery. It is refused while this issue is the one EzApp
			// reports as downloading (case-insensitive) or while EzApp reports a delete. A free
			// item (download is exactly "true") needs no login.
			wrap.iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					EzApp appState = ((EzApp) mContext.getApplicationContext());
					// Null issue is replaced in the field itself, so every later handler on this
					// adapter sees "" instead.
					if (issue == null) {
						issue = "";
					}
					if (issue.equalsIgnoreCase(appState.getDownloadingIssue())) {
						Toast.makeText(mContext, mContext.getResources().getString(R.string.download_tips2),
								Toast.LENGTH_SHORT).show();
					} else if (appState.isDelete()) {
						Toast.makeText(mContext, mContext.getResources().getString(R.string.download_tips3),
								Toast.LENGTH_SHORT).show();
					} else {

						if (!LoginUtils.isLogin(mContext) && !"true".equals(download)) {
							mContext.startActivity(new Intent(mContext, LoginActivity.class));
							return;
						} else {
							// Any running transfer for this cell is cancelled before the gallery
							// opens; the entries stay in the maps.
							final ImageDownloadService largeImageDownloadService = largeImageDownloadServices
									.get(R.id.tag_id + currentId);
							final ImageDownloadService smallImageDownloadService = smallImageDownloadServices
									.get(R.id.tag_id + currentId);
							if (largeImageDownloadService != null) {
								largeImageDownloadService.cancelDownload();
								smallImageDownloadService.cancelDownload();
							}
							if (wrap.readLl.getVisibility() == View.VISIBLE) {
								toGallery();
							} else {// 未下載完
								// An incomplete item is dimmed and switched to the paused look
								// with a continue button, and the gallery still opens with
								// whatever pages exist.
								wrap.iv.getDrawable().setAlpha(127);
								wrap.downLl.setVisibility(View.GONE);
								wrap.pb.setVisibility(View.VISIBLE);
								wrap.tv.setVisibility(View.VISIBLE);
								if (viewHolder.downAllNot != null && viewHolder.downAll != null) {
									viewHolder.downAllNot.setVisibility(View.GONE);
									viewHolder.downAllbooks.setVisibility(View.INVISIBLE);
									viewHolder.downAll.setVisibility(View.VISIBLE);
								}
								wrap.pauseLl.setVisibility(View.GONE);
								wrap.continueLl.setVisibility(View.VISIBLE);
								groupItem.setDownloadstate(Constant.DOWNLOAD_PAUSE);
								toGallery();
							}
						}
					}
				}

				// Recounts both directories at tap time so the gallery receives current counts,
				// not the ones read when the cell was wired. It builds both URL lists from start
				// to end through GetImageFile. Here only a null date selects the name; an empty
				// date is passed through as is.
				private void toGallery() {
					int newLargeDownloadedSize = 0;
					int newSmallDownloadedSize = 0;
					if (largeF.isDirectory()) {
						String[] s = largeF.list();
						newLargeDownloadedSize = s.length;
					}
					if (smallF.isDirectory()) {
						String[] s = smallF.list();
						newSmallDownloadedSize = s.length;
					}
					ArrayList<String> downloadLargeImages, downloadSmallImages;
					if (setItem.getDate() == null) {
						// 生成大圖Url
						downloadLargeImages = GetImageFile.getImagesUrl(start, end, setsItem.getPrefix(), null,
								null, setItem.getName(), groupItem.getImagesItem().getLarge());
						// 生成小圖Url
						downloadSmallImages = GetImageFile.getImagesUrl(start, end, setsItem.getPrefix(), null,
								null, setItem.getName(), groupItem.getImagesItem().getSmall());
					} else {
						// 生成大圖Url
						downloadLargeImages = GetImageFile.getImagesUrl(start, end, setsItem.getPrefix(), null,
								null, setItem.getDate(), groupItem.getImagesItem().getLarge());
						// 生成小圖Url
						downloadSmallImages = GetImageFile.getImagesUrl(start, end, setsItem.getPrefix(), null,
								null, setItem.getDate(), groupItem.getImagesItem().getSmall());
					}
					// 打開大圖浏覽界面
					Intent intent = new Intent(mContext, GalleryActivity.class);
					// GalleryActivity reads these extras by name, so the keys must stay in step
					// with that activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);

					intent.putExtra("className", mContext.getClass().getSimpleName());
					intent.putExtra("prefix", setsItem.getPrefix());
					intent.putExtra("date", setItem.getDate());
					intent.putExtra("name", setItem.getName());
					intent.putExtra("code", groupItem.getCode());
					intent.putExtra("issue", setItem.getIssue());
					intent.putExtra("large", groupItem.getImagesItem().getLarge());
					intent.putExtra("small", groupItem.getImagesItem().getSmall());
					intent.putExtra("totalPages", totalPages);
					intent.putExtra("largepath", largepath);
					intent.putExtra("smallpath", smallpath);
					intent.putExtra("largeDownloadedSize", newLargeDownloadedSize);
					intent.putExtra("smallDownloadedSize", newSmallDownloadedSize);
					intent.putStringArrayListExtra("downloadLargeImages", downloadLargeImages);
					intent.putStringArrayListExtra("downloadSmallImages", downloadSmallImages);
					intent.putExtra("key", setItem.getKey());
					mContext.startActivity(intent);
				}
			});

			// Starts a fresh download after the same issue, delete and login checks as the cover.
			// It first requires a connection, and when the wifi-only preference is set, it also
			// requires wifi.
			wrap.downLl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					EzApp appState = ((EzApp) mContext.getApplicationContext());
					if (issue == null) {
						issue = "";
					}
					if (issue.equalsIgnoreCase(appState.getDownloadingIssue())) {
						Toast.makeText(mContext, mContext.getResources().getString(R.string.download_tips2),
								Toast.LENGTH_SHORT).show();
					} else if (appState.isDelete()) {
						Toast.makeText(mContext, mContext.getResources().getString(R.string.download_tips3),
								Toast.LENGTH_SHORT).show();
					} else {
						if (!NetworkStateUtils.isInternetConnected(mContext)) {
							AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
							builder.setMessage(mContext.getResources().getString(R.string.no_network_title));

							// The button's handler is empty; the dialog only informs, and tapping
							// OK just closes it.
							builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							});
							Dialog dialog = builder.create();
							dialog.show();
							return;
						}
						if (!LoginUtils.isLogin(mContext) && !"true".equals(download)) {
							mContext.startActivity(new Intent(mContext, LoginActivity.class));
							return;
						} else {
							PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(mContext);
							if (preferencesUtils.isOnlyWifiDown()) {
								if (NetworkStateUtils.isWifiConnected(mContext)) {
									todownload();
								} else {
									Toast.makeText(
											mContext,
											mContext.getResources().getString(R.string.download_tips),
											Toast.LENGTH_LONG).show();
								}
							} else {
								todownload();
							}
						}
					}
				}

				// Switches the cell to its downloading look with a pause button, computes the
				// notification id and starts a task over the full URL lists, with downloadedFrom
				// at 0.
				private void todownload() {
					PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(mContext);
					GoogleAnalyticsManager googleAnalyticsManager = GoogleAnalyticsManager.getInstance(mContext);
					googleAnalyticsManager.trackEvent(wrap.iv.getResources().getString(R.string.download_all), wrap.iv
							.getResources().getString(R.string.download_magazine), wrap.iv.getResources().getString(
							R.string.download_download), preferencesUtils.getStringProperty("identity"));
					wrap.iv.getDrawable().setAlpha(127);
					wrap.downLl.setVisibility(View.GONE);
					wrap.pauseLl.setVisibility(View.VISIBLE);
					wrap.pb.setVisibility(View.VISIBLE);
					wrap.tv.setVisibility(View.VISIBLE);
					if (viewHolder.downAllNot != null && viewHolder.downAll != null) {
						viewHolder.downAllNot.setVisibility(View.GONE);
						viewHolder.downAllbooks.setVisibility(View.INVISIBLE);
						viewHolder.downAll.setVisibility(View.VISIBLE);
					}
					positionG = Integer.parseInt(currentId);
					int flat;
					if (setItem.getIssue() != null) {
						// The id is the issue text with the index appended, then parsed, e.g.
						// issue "123" and index "4" give 1234. It is the notification id and is
						// added to flats. Digits past int range wrap to an int.
						flat = (int) Long.parseLong(setItem.getIssue() + currentId);
					} else {
						// With no issue, the fixed digits plus the index; a two-digit index
						// wraps to an int.
						flat = (int) Long.parseLong("156464545" + currentId);
					}
					// Set before the task starts so doInBackground, which reads this state, starts
					// the services unpaused unless pause is tapped first.
					groupItem.setDownloadstate(Constant.DOWNLOADING);
					List<String> largeimages = getLargeImages(positionG);
					List<String> smallimages = getSmallImages(positionG);
					// The third execute argument is the service-map key; tagKey lets
					// onProgressUpdate find this cell's WrapView again.
					new AsyncDownloadTask(code, size, flat, wrap, groupItem, largeimages, smallimages, 0, Integer
							.parseInt(fileCount), positionG + R.id.magazine_cover).execute(largepath, smallpath,
							R.id.tag_id + currentId);
				}
			});

			// Pauses this cell's transfer, shows the continue button and records the paused state.
			wrap.pauseLl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(mContext);
					GoogleAnalyticsManager googleAnalyticsManager = GoogleAnalyticsManager.getInstance(mContext);
					googleAnalyticsManager.trackEvent(wrap.iv.getResources().getString(R.string.download_all), wrap.iv
							.getResources().getString(R.string.download_magazine), wrap.iv.getResources().getString(
							R.string.download_pause), preferencesUtils.getStringProperty("identity"));
					// Either lookup is null when the task has not yet stored its services; the
					// state set below covers that case.
					ImageDownloadService largeImageDownloadService = largeImageDownloadServices.get(R.id.tag_id
							+ currentId);
					ImageDownloadService smallImageDownloadService = smallImageDownloadServices.get(R.id.tag_id
							+ currentId);
					wrap.pauseLl.setVisibility(View.GONE);
					wrap.continueLl.setVisibility(View.VISIBLE);
					groupItem.setDownloadstate(Constant.DOWNLOAD_PAUSE);
					// Pausing only flags both services; they stay in the maps. Until the task has
					// stored them, it reads the 303 state and starts them paused.
					if (largeImageDownloadService != null) {
						largeImageDownloadService.setPause(true);
						smallImageDownloadService.setPause(true);
					}

				}
			});

			// Resumes a paused item after the issue, network, login and wifi-only checks. Unlike
			// the cover and download handlers, it does not check EzApp's delete flag.
			wrap.continueLl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					EzApp appState = ((EzApp) mContext.getApplicationContext());
					if (issue == null) {
						issue = "";
					}
					if (issue.equalsIgnoreCase(appState.getDownloadingIssue())) {
						Toast.makeText(mContext, mContext.getResources().getString(R.string.download_tips2),
								Toast.LENGTH_SHORT).show();
					} else {
						if (!NetworkStateUtils.isInternetConnected(mContext)) {
							AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
							builder.setMessage(mContext.getResources().getString(R.string.no_network_title));

							builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							});
							Dialog dialog = builder.create();
							dialog.show();
							return;
						}
						if (!LoginUtils.isLogin(mContext) && !"true".equals(download)) {
							mContext.startActivity(new Intent(mContext, LoginActivity.class));
							return;
						} else {
							PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(mContext);
							if (preferencesUtils.isOnlyWifiDown()) {
								if (NetworkStateUtils.isWifiConnected(mContext)) {
									toContinue();
								} else {
									Toast.makeText(
											mContext,
											mContext.getResources().getString(R.string.download_tips),
											Toast.LENGTH_LONG).show();
								}
							} else {
								toContinue();
							}
						}
					}
				}

				// Restarts from the files present: each directory's count becomes the start index
				// into the full URL list, and a new task is created, not a paused service resumed.
				private void toContinue() {
					PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(mContext);
					GoogleAnalyticsManager googleAnalyticsManager = GoogleAnalyticsManager.getInstance(mContext);
					googleAnalyticsManager.trackEvent(wrap.iv.getResources().getString(R.string.download_all), wrap.iv
							.getResources().getString(R.string.download_magazine), wrap.iv.getResources().getString(
							R.string.download_resume), preferencesUtils.getStringProperty("identity"));
					ImageDownloadService largeImageDownloadService = largeImageDownloadServices.get(R.id.tag_id
							+ currentId);
					ImageDownloadService smallImageDownloadService = smallImageDownloadServices.get(R.id.tag_id
							+ currentId);
					wrap.pauseLl.setVisibility(View.VISIBLE);
					wrap.continueLl.setVisibility(View.GONE);
					groupItem.setDownloadstate(Constant.DOWNLOADING);
					// Both directories are counted again here, shadowing the counts taken when the
					// cell was wired.
					int smallDownloadedSize = 0;
					int largeDownloadedSize = 0;
					final File largeF = new File(largepath);
					final File smallF = new File(smallpath);
					if (smallF.isDirectory()) {
						String[] s = smallF.list();
						smallDownloadedSize = s.length;
					}
					if (largeF.isDirectory()) {
						String[] s = largeF.list();
						largeDownloadedSize = s.length;
					}
					if (largeDownloadedSize >= 0) {
						int flat;
						if (setItem.getIssue() != null) {
							flat = (int) Long.parseLong(setItem.getIssue() + currentId);
						} else {
							flat = (int) Long.parseLong("156464545" + currentId);
						}
						positionG = Integer.parseInt(currentId);
						List<String> largeimages = getLargeImages(positionG);
						List<String> smallimages = getSmallImages(positionG);

						wrap.iv.getDrawable().setAlpha(127);

						// subList requires each count to be at most the item's end value, or it
						// throws. For example, end 50 with 20 large and 18 small files leaves URLs
						// 21-50 (30 items) and 19-50 (32 items), and downloadedFrom 20 lets
						// progress resume at 40%.
						List<String> subLargeimages = largeimages.subList(largeDownloadedSize,
								Integer.parseInt(fileCount));
						List<String> subSmallimages = smallimages.subList(smallDownloadedSize,
								Integer.parseInt(fileCount));
						// This task's services are stored under the same key as any earlier ones,
						// replacing those map entries.
						new AsyncDownloadTask(code, size, flat, wrap, groupItem, subLargeimages, subSmallimages,
								largeDownloadedSize, Integer.parseInt(fileCount), R.id.magazine_cover + positionG).execute(
								largepath, smallpath, R.id.tag_id + currentId);
					} else {
						largeImageDownloadService.setDownloadcontinue();
						smallImageDownloadService.setDownloadcontinue();
					}
				}
			});

			// Asks for confirmation, then removes local traces of the item: its bookmarks, its
			// first last-view record and the files in its large directory. It cancels any transfer
			// and returns the cell to the not-downloaded look.
			wrap.deleteLl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle(mContext.getResources().getString(R.string.delete_tips2));
					builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(mContext);
							GoogleAnalyticsManager googleAnalyticsManager = GoogleAnalyticsManager
									.getInstance(mContext);
							googleAnalyticsManager.trackEvent(wrap.iv.getResources()
									.getString(R.string.download_all), wrap.iv.getResources().getString(
									R.string.download_magazine), wrap.iv.getResources().getString(
									R.string.download_delete), preferencesUtils.getStringProperty("identity"));

							List<BookMarks> bookMarksList;
							BookMarksDao bookMarksDao = BookMarksDao.getInstance(mContext);
							// Records are matched by date and code when the set has a date,
							// otherwise by name and code, the same choice the gallery extras
							// carry.
							if (setItem.getDate() != null) {
								bookMarksList = bookMarksDao.getBookMarksByDateAndCode(setItem.getDate(),
										groupItem.getCode());
							} else {
								bookMarksList = bookMarksDao.getBookMarksByNameAndCode(setItem.getName(),
										groupItem.getCode());
							}
							if (bookMarksList.size() > 0) {
								for (int i = 0; i < bookMarksList.size(); i++) {
									BookMarks bookMarks = bookMarksList.get(i);
									bookMarksDao.deleteBookMarks(bookMarks);
								}
							}

							List<BookLastView> bookLastViewList;
							BookLastViewDao bookLastViewDao = BookLastViewDao.getInstance(mContext);
							if (setItem.getDate() != null) {
								bookLastViewList = bookLastViewDao.getBookLastViewByDateAndCode(setItem.getDate(),
										groupItem.getCode());
							} else {
								bookLastViewList = bookLastViewDao.getBookLastViewByNameAndCode(setItem.getName(),
										groupItem.getCode());
							}
							// Only the first matching last-view record is removed; every matching
							// bookmark is removed.
							if (bookLastViewList.size() > 0) {
								BookLastView bookLastView = bookLastViewList.get(0);
								bookLastViewDao.deleteBookLastView(bookLastView);
							}

							final ImageDownloadService largeImageDownloadService = largeImageDownloadServices
									.get(R.id.tag_id + currentId);
							final ImageDownloadService smallImageDownloadService = smallImageDownloadServices
									.get(R.id.tag_id + currentId);
							wrap.deleteLl.setVisibility(View.GONE);
							if (largeImageDownloadService != null) {
								largeImageDownloadService.cancelDownload();
							}
							if (smallImageDownloadService != null) {
								smallImageDownloadService.cancelDownload();
							}
							// Only plain entries directly in the large directory are deleted; the
							// small directory is left as is. listFiles is checked first because it
							// returns null when the path is not a directory.
							if (largeF.listFiles() != null) {
								for (File f : largeF.listFiles()) {
									f.delete();
								}
							}
							groupItem.setDownloadstate(Constant.DOWNLOAD_NOT);
							wrap.downLl.setVisibility(View.VISIBLE);
							wrap.pb.setVisibility(View.GONE);
							wrap.tv.setVisibility(View.GONE);
							wrap.iv.getDrawable().setAlpha(255);
						}
					});
					builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.show();
				}
			});

			wrap.readLl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A login is needed unless the item's download flag is exactly "true". Both
					// downloaded counts are set to totalPages because this button becomes visible
					// only for complete items.
					if (!LoginUtils.isLogin(mContext) && !"true".equals(download)) {
						mContext.startActivity(new Intent(mContext, LoginActivity.class));
						return;
					} else {
						PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(mContext);
						GoogleAnalyticsManager googleAnalyticsManager = GoogleAnalyticsManager.getInstance(mContext);
						googleAnalyticsManager.trackEvent(wrap.iv.getResources().getString(R.string.download_all),
								wrap.iv.getResources().getString(R.string.download_magazine), wrap.iv.getResources()
										.getString(R.string.download_view), preferencesUtils.getStringProperty(
										"identity"));
						// Unlike toGallery, no URL lists are passed, since every page is expected
						// on disk.
						Intent intent = new Intent(mContext, GalleryActivity.class);
						intent.putExtra("className", mContext.getClass().getSimpleName());
						intent.putExtra("prefix", setsItem.getPrefix());
						intent.putExtra("date", setItem.getDate());
						intent.putExtra("name", setItem.getName());
						intent.putExtra("code", groupItem.getCode());
						intent.putExtra("issue", setItem.getIssue());
						intent.putExtra("large", groupItem.getImagesItem().getLarge());
						intent.putExtra("small", groupItem.getImagesItem().getSmall());
						intent.putExtra("totalPages", totalPages);
						intent.putExtra("largepath", largepath);
						intent.putExtra("smallpath", smallpath);
						intent.putExtra("largeDownloadedSize", totalPages);
						intent.putExtra("smallDownloadedSize", totalPages);
						intent.putExtra("key", setItem.getKey());
						mContext.startActivity(intent);
					}
				}
			});
			// Each cell's download button joins the shared list used by the download-all handlers.
			downLls.add(wrap.downLl);
			if (downloadedFrom > 0 && viewHolder.downAllNot != null && viewHolder.downAll != null) {
				viewHolder.downAllNot.setVisibility(View.GONE);
				viewHolder.downAllbooks.setVisibility(View.INVISIBLE);
				viewHolder.downAll.setVisibility(View.VISIBLE);
			}

			// Both download-all buttons are given new listeners on every pass of the loop, and the
			// last assignment wins. Because every listener shares downLls, each one clicks all
			// cells' download buttons.
			if (viewHolder.downAllNot != null && viewHolder.downAll != null) {
				viewHolder.downAllNot.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(mContext);
						GoogleAnalyticsManager googleAnalyticsManager = GoogleAnalyticsManager.getInstance(mContext);
						googleAnalyticsManager
								.trackEvent(mContext.getResources().getString(R.string.download_all), mContext
										.getResources().getString(R.string.download_all), null, preferencesUtils
										.getStringProperty("identity"));
						for (View l : downLls) {
							// performClick runs each cell's full download handler, so every cell
							// goes through its own issue, network, login and wifi checks and
							// starts its own task.
							l.performClick();
							if (viewHolder.downAllNot != null && viewHolder.downAll != null) {
								viewHolder.downAllNot.setVisibility(View.GONE);
								viewHolder.downAllbooks.setVisibility(View.INVISIBLE);
								viewHolder.downAll.setVisibility(View.VISIBLE);
							}
						}
					}
				});

				viewHolder.downAllbooks.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(mContext);
						GoogleAnalyticsManager googleAnalyticsManager = GoogleAnalyticsManager.getInstance(mContext);
						googleAnalyticsManager
								.trackEvent(mContext.getResources().getString(R.string.download_all), mContext
										.getResources().getString(R.string.download_all), null, preferencesUtils
										.getStringProperty("identity"));
						for (View l : downLls) {
							l.performClick();
							if (viewHolder.downAllNot != null && viewHolder.downAll != null) {
								viewHolder.downAllNot.setVisibility(View.GONE);
								viewHolder.downAllbooks.setVisibility(View.INVISIBLE);
								viewHolder.downAll.setVisibility(View.VISIBLE);
							}
						}
					}
				});
			}
		}
	}

	/**
	 * 顯示下載通知
	 */
	private void showCustomizeNotification(String code, int position) {
		// Posts a status-bar notification whose id is the task's number, so removeNotification
		// with the same number clears it. The title and text use the date when present, otherwise
		// the set name.
		String title;
		if (!"".equals(date) && date != null) {
			title = code + date + "開始下載";
		} else {
			title = code + name + "開始下載";
		}
		int icon = R.drawable.download_alt;
		// The timestamp shown is set 10 seconds after now.
		long when = System.currentTimeMillis() + 10000;
		Notification noti = new Notification(icon, title, when);
		// Assigning replaces every default flag with FLAG_INSISTENT, which makes the
		// notification's sound repeat until it is cancelled or opened.
		noti.flags = Notification.FLAG_INSISTENT;
		RemoteViews remoteView = new RemoteViews(mContext.getPackageName(), R.layout.notification);
		remoteView.setImageViewResource(R.id.image, R.drawable.download_alt);
		if (!"".equals(date) && date != null) {
			remoteView.setTextViewText(R.id.text, code + " " + date + "正在下載");
		} else {
			remoteView.setTextViewText(R.id.text, code + " " + name + "正在下載");
		}
		// The custom RemoteViews layout is used as the whole notification body; its image and text
		// ids must exist in R.layout.notification.
		noti.contentView = remoteView;
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, new Intent(""), 0x100000);
		noti.contentIntent = contentIntent;
		mnotiManager.notify(position, noti);
	}

	/**
	 * 移除通知栏消息
	 */
	private void removeNotification(int position) {
		// Cancels by the same id used in showCustomizeNotification; an id with no notification
		// showing does nothing.
		mnotiManager.cancel(position);
	}

	/**
	 * Holds one cell's views. It is stored as a tag on the layout, not on the cell, so the key
	 * alone finds it.
	 */
	public static class WrapView {
		public ImageView iv;
		public LinearLayout downLl;
		public LinearLayout pauseLl;
		public LinearLayout continueLl;
		public LinearLayout deleteLl;
		ProgressBar pb;
		TextView tv;
		public LinearLayout readLl;
		public TextView downTx;
	}

	/**
	 * Creates and starts the large and small ImageDownloadService for one item, registers them in
	 * the shared maps, and maps the large service's file count onto the cell. The UI callbacks run
	 * on the main thread through publishProgress.
	 */
	private final class AsyncDownloadTask extends AsyncTask<String, Integer, String> {
		int fileCount;
		ProgressBar progressBar;
		TextView textView;
		LinearLayout pauseLl;
		LinearLayout readLl;
		String size;
		ImageView iv;
		int downLoadFileSize;
		/**
		 * Notification id for this download; it is also appended to flats.
		 */
		int i;
		String code;
		GroupItem groupItem;
		/**
		 * Files already on disk before this run. They are added to each reported count so the bar
		 * and percentage cover the whole item.
		 */
		int downloadedFrom;
		List<String> largeimages;
		List<String> smallimages;
		int tagKey;
		ImageDownloadService largeImageDownloadService;
		ImageDownloadService smallImageDownloadService;
		String serviceKey;

		/**
		 * The constructor runs on the calling UI thread, so recording the id in flats and setting
		 * the bar alpha happen before the task executes.
		 */
		public AsyncDownloadTask(String code, String size, int i, WrapView wrap, GroupItem groupItem,
				List<String> largeimages, List<String> smallimages, int downloadedFrom, int fileCount, int tagKey) {
			flats.add(i);
			this.downloadedFrom = downloadedFrom;
			this.fileCount = fileCount;
			this.i = i;
			this.progressBar = wrap.pb;
			this.textView = wrap.tv;
			this.pauseLl = wrap.pauseLl;
			this.readLl = wrap.readLl;
			this.size = size;
			this.iv = wrap.iv;
			this.code = code;
			this.progressBar.getProgressDrawable().setAlpha(153);
			this.groupItem = groupItem;
			this.largeimages = largeimages;
			this.smallimages = smallimages;
			this.tagKey = tagKey;
		}

		/**
		 * The bar's maximum is the item's end value, the same scale used for progress below, so a
		 * resumed task jumps to its real position with its first update.
		 */
		@Override
		protected void onPreExecute() {
			downLoadFileSize = 0;
			progressBar.setMax(fileCount);
			progressBar.setProgress(0);
			Toast.makeText(mContext, mContext.getResources().getString(R.string.download_start), Toast.LENGTH_SHORT)
					.show();
			showCustomizeNotification(code, i);
		}

		/**
		 * params are the large directory, the small directory and the service-map key, trimmed.
		 * Only the large service reports progress and completion; a failure from either service
		 * publishes -1. The method returns once both services are started and stored, so
		 * onPostExecute has nothing to do.
		 */
		@Override
		protected String doInBackground(String... params) {
			String largepath = params[0].trim();
			String smallpath = params[1].trim();
			serviceKey = params[2].trim();

			largeImageDownloadService = new ImageDownloadService(largepath, largeimages,
					new ImageDownloadService.DownloadStateListener() {

				@Override
				public void onFinish() {
					removeNotification(i);
					groupItem.setDownloadstate(Constant.DOWNLOAD_COMPLETE);
				}

				@Override
				public void onFailed() {
					removeNotification(i);
					publishProgress(-1);
				}

				@Override
				public void onCancel() {
					removeNotification(i);
				}

				@Override
				public void addAFile(int size) {
					downLoadFileSize = size;
					publishProgress(downLoadFileSize);
				}

			});
			smallImageDownloadService = new ImageDownloadService(smallpath, smallimages,
					new ImageDownloadService.DownloadStateListener() {

				@Override
				public void onFinish() {
				}

				@Override
				public void onFailed() {
					publishProgress(-1);
				}

				@Override
				public void onCancel() {
				}

				@Override
				public void addAFile(int size) {
				}
			});
			// Starts paused if the pause button was tapped before the services existed; pausing
			// then only flagged the GroupItem.
			smallImageDownloadService.setPause(groupItem.getDownloadstate() == Constant.DOWNLOAD_PAUSE);
			largeImageDownloadService.setPause(groupItem.getDownloadstate() == Constant.DOWNLOAD_PAUSE);
			smallImageDownloadService.startDownload();
			largeImageDownloadService.startDownload();
			// Stored only after starting, so for a short time a pause or delete tap finds no
			// service in the maps.
			largeImageDownloadServices.put(serviceKey, largeImageDownloadService);
			smallImageDownloadServices.put(serviceKey, smallImageDownloadService);
			EzApp appState = ((EzApp) mContext.getApplicationContext());
			// EzApp receives the same map objects, so later changes here are seen through it too.
			appState.setLargeImageDownloadServices(largeImageDownloadServices);
			appState.setSmallImageDownloadServices(smallImageDownloadServices);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
		}

		/**
		 * -1 means a service failed: the cell returns to the paused look and both services are
		 * paused, so continue can restart later from the files on disk.
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {
			// The task holds no reference to continueLl, so it looks the cell up again by tagKey.
			WrapView wrap = (WrapView) ll.getTag(tagKey);
			if (values[0] == -1) {
				wrap.pauseLl.setVisibility(View.GONE);
				wrap.continueLl.setVisibility(View.VISIBLE);
				groupItem.setDownloadstate(Constant.DOWNLOAD_PAUSE);
				largeImageDownloadService.setPause(true);
				smallImageDownloadService.setPause(true);
			} else {
				// Integer percentage of the whole item. For example, downloadedFrom 20, reported
				// 29 and fileCount 50 give 98; only 30 reaches exactly 100.
				int result = (values[0] + downloadedFrom) * 100 / fileCount;
				textView.setText(size + "MB 下載中 " + result + "%");
				progressBar.setProgress(values[0] + downloadedFrom);
				// Completion is detected only at exactly 100; a count beyond fileCount gives a
				// higher value and does not take this branch.
				if (result == 100) {
					iv.getDrawable().setAlpha(255);
					Toast.makeText(mContext, mContext.getResources().getString(R.string.download_complete),
							Toast.LENGTH_SHORT).show();
					groupItem.setDownloadstate(Constant.DOWNLOAD_COMPLETE);

					removeNotification(i);
					progressBar.setVisibility(View.INVISIBLE);
					textView.setVisibility(View.INVISIBLE);
					pauseLl.setVisibility(View.GONE);
					readLl.setVisibility(View.VISIBLE);

					// Entries are removed only here, so paused, failed or cancelled transfers stay
					// in the maps until the same key is stored again.
					largeImageDownloadServices.remove(serviceKey);
					smallImageDownloadServices.remove(serviceKey);
				}
			}
		}
	}
}
