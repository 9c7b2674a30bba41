/*
 * Tests downloading, pausing, resuming, deleting, reading, bookmarking, sharing and zooming for
 * issue 1007's group A, against the server replacement. Most tests open the home, download the
 * first tile on row 0, and open the reader from the intent that its read button starts. Helpers
 * can also put page files on disk directly, and they drive the reader's Gallery with key events
 * and made-up touch strokes. shown maps the selected page's drawable through its image matrix, so
 * sizes and edges are checked in screen pixels. reading keeps the controller of the reader last
 * opened, so a test can rotate it or destroy it to make it save its last page.
 */
package com.dorvarix.android.flip.ez.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvarix.android.ezone.R;
import com.dorvarix.android.flip.AppTest;
import com.dorvarix.android.flip.ez.EzApp;
import com.dorvarix.android.flip.ez.adapter.MagazineAdapter;
import com.dorvarix.android.flip.ez.dao.BookLastViewDao;
import com.dorvarix.android.flip.ez.dao.BookMarksDao;
import com.dorvarix.android.flip.ez.model.BookLastView;
import com.dorvarix.android.flip.ez.model.BookMarks;
import com.dorvarix.android.flip.ez.util.PreferencesUtils;
import com.dorvarix.flip.gallery.widget.MyImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ReadingTest {

	private Context context;
	private PreferencesUtils prefs;
	private MainActivity main;
	private ActivityController<GalleryActivity> reading;

	@Before
	public void setUp() throws Exception {
		context = AppTest.setUpPastFirstRun();
		// The same PreferencesUtils singleton the app uses, since setUp cleared the old one before
		// this call.
		prefs = PreferencesUtils.getInstance(context);
	}

	@After
	public void tearDown() throws Exception {
		AppTest.tearDown();
	}

	private void openHome() throws Exception {
		main = AppTest.openHome();
	}

	/** Puts pages 1 to n of issue 1007's group A on disk, as a download would. */
	private void onDisk(int n) throws Exception {
		// Both the large folder and the small one are filled, and each file holds a single byte,
		// not a real image.
		for (String size : new String[] { "large", "small" }) {
			File dir = pages("1007", "A", size);
			dir.mkdirs();
			for (int i = 1; i <= n; i++) {
				// The name is built with a fixed "00" before the page number, so it has three
				// digits only for pages 1 to 9. For example, page 2 is A-002.png in the large
				// folder and A-TN_002.png in the small one.
				File page = new File(dir, "A-" + (size.equals("small") ? "TN_" : "") + "00" + i + ".png");
				java.nio.file.Files.write(page.toPath(), new byte[] { 1 });
			}
		}
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static void yes() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the posts that the click left on the main looper, so the dialog's effect is done on
		// return.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** The tile of group g on row r of the home list. */
	private MagazineAdapter.WrapView tile(int r, int g) {
		LinearLayout list = (LinearLayout) main.findViewById(R.id.mian_list);
		// Rows sit at even children and dividers at odd ones, so row r is child 2r. Tile g is kept
		// as a tag under the key magazine_cover + g.
		LinearLayout tiles = (LinearLayout) list.getChildAt(2 * r).findViewById(R.id.magazine);
		return (MagazineAdapter.WrapView) tiles.getTag(R.id.magazine_cover + g);
	}

	private File pages(String issue, String code, String size) {
		// For example, pages("1007", "A", "large") is <root>/EZ/1007/A/large.
		return new File(prefs.getRootpath(), "EZ/" + issue + "/" + code + "/" + size);
	}

	private void download(final MagazineAdapter.WrapView tile) throws Exception {
		tile.downLl.performClick();
		// The download counts as finished once the tile shows its read button.
		AppTest.waitUntil(() -> tile.readLl.getVisibility() == View.VISIBLE);
	}

	private GalleryActivity open(Intent intent) throws Exception {
		reading = Robolectric.buildActivity(GalleryActivity.class, intent).setup();
		GalleryActivity reader = reading.get();
		final Gallery pages = (Gallery) reader.findViewById(com.dorvarix.flip.gallery.R.id.mygallery);
		// The pages load in the background, so open waits until the Gallery has an adapter with at
		// least one page.
		AppTest.waitUntil(() -> pages.getAdapter() != null && pages.getAdapter().getCount() > 0);
		return reader;
	}

	@Test
	public void freeGroupDownloadsAndReadsAsDecryptedPages() throws Exception {
		openHome();
		MagazineAdapter.WrapView tile = tile(0, 0);
		download(tile);
		// The server's group has three pages, and each one arrives in both sizes.
		assertEquals(3, pages("1007", "A", "large").list().length);
		assertEquals(3, pages("1007", "A", "small").list().length);

		tile.readLl.performClick();
		GalleryActivity reader = open(AppTest.nextStarted());
		Gallery gallery = (Gallery) reader.findViewById(com.dorvarix.flip.gallery.R.id.mygallery);
		assertEquals(3, gallery.getAdapter().getCount());
		MyImageView page = (MyImageView) gallery.getSelectedView();
		// the decrypted placeholder page, not the stub shown for an unreadable file
		assertEquals(120, ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth());
		// The issue label and the page counter, as the reader shows them for the first page.
		assertEquals("第1007期", ((TextView) reader.findViewById(R.id.gallery_date)).getText().toString());
		assertEquals("1/3頁", ((TextView) reader.findViewById(R.id.gallery_pages)).getText().toString());
	}

	@Test
	public void downloadGates() throws Exception {
		openHome();
		tile(0, 1).downLl.performClick(); // not free, signed out
		assertEquals(LoginActivity.class.getName(), AppTest.nextStarted().getComponent().getClassName());
		prefs.setisOnlyWifiDown(true); // on mobile data
		tile(0, 0).downLl.performClick();
		// With wifi-only downloads turned on and no wifi, the download is refused with a toast.
		assertEquals(context.getString(R.string.download_tips), toast());
		prefs.setisOnlyWifiDown(false);
		((EzApp) context).setDownloadingIssue("1007"); // a push download of this issue runs
		tile(0, 0).downLl.performClick();
		assertEquals(context.getString(R.string.download_tips2), toast());
		((EzApp) context).setDownloadingIssue(null);
		// After delete_ic is pressed, a download gives download_tips3; delete_ica is pressed
		// before the next case.
		main.findViewById(R.id.delete_ic).performClick();
		tile(0, 0).downLl.performClick();
		assertEquals(context.getString(R.string.download_tips3), toast());
		main.findViewById(R.id.delete_ica).performClick();
		AppTest.offline();
		tile(0, 0).downLl.performClick();
		assertEquals(context.getString(R.string.no_network_title),
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		// None of the refused downloads made the group's folder.
		assertFalse(pages("1007", "A", "large").exists());
	}

	@Test
	public void continueResumesFromTheFilesOnDisk() throws Exception {
		onDisk(1);
		openHome();
		final MagazineAdapter.WrapView tile = tile(0, 0);
		assertEquals(View.VISIBLE, tile.continueLl.getVisibility());
		// The progress is the share of pages on disk as a whole-number percent: 1 of 3 pages gives
		// 1 * 100 / 3 = 33.
		assertEquals(33, ((android.widget.ProgressBar) ((View) tile.iv.getParent()).findViewById(R.id.download_progress)).getProgress());
		tile.continueLl.performClick();
		AppTest.waitUntil(() -> tile.readLl.getVisibility() == View.VISIBLE);
		assertEquals(3, pages("1007", "A", "large").list().length);
		// the page on disk was kept, the others fetched
		assertEquals(1, new File(pages("1007", "A", "large"), "A-001.png").length());
	}

	@Test
	public void aPauseRightAfterTheStartHolds() throws Exception {
		openHome();
		final MagazineAdapter.WrapView tile = tile(0, 0);
		// The PausedExecutorService holds the download task until runAll, so the pause click lands
		// before the task body runs.
		org.robolectric.android.util.concurrent.PausedExecutorService tasks = new org.robolectric.android.util.concurrent.PausedExecutorService();
		org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(tasks);
		tile.downLl.performClick();
		tile.pauseLl.performClick(); // before the task has stored its services
		tasks.runAll();
		// reset drops the executor override, so the continue click below does not queue its task
		// on this held executor.
		org.robolectric.shadows.ShadowPausedAsyncTask.reset();
		assertEquals(View.VISIBLE, tile.continueLl.getVisibility());
		final File large = pages("1007", "A", "large");
		// Waits for the page that was under way to be written, then sleeps 300 ms so that any
		// further page would have time to appear before the count is checked.
		AppTest.waitUntil(() -> large.list() != null && large.list().length > 0);
		Thread.sleep(300);
		assertEquals(1, large.list().length); // the page under way when paused
		tile.continueLl.performClick();
		AppTest.waitUntil(() -> tile.readLl.getVisibility() == View.VISIBLE);
		assertEquals(3, large.list().length);
	}

	@Test
	public void deleteRemovesTheGroupsFilesBookmarksAndLastPage() throws Exception {
		onDisk(3);
		BookMarks marks = new BookMarks();
		marks.setDate("20261201");
		marks.setCode("A");
		// A bookmark and a last-page record for group A, which the delete must remove along with
		// the files.
		BookMarksDao.getInstance(context).createBookMarks(marks);
		BookLastView last = new BookLastView();
		last.setDate("20261201");
		last.setCode("A");
		BookLastViewDao.getInstance(context).createBookLastView(last);
		openHome();
		main.findViewById(R.id.delete_ic).performClick();
		MagazineAdapter.WrapView tile = tile(0, 0);
		tile.deleteLl.performClick();
		yes();
		// The folder itself is kept but is left empty.
		assertEquals(0, pages("1007", "A", "large").list().length);
		assertTrue(BookMarksDao.getInstance(context).getBookMarks().isEmpty());
		assertTrue(BookLastViewDao.getInstance(context).getBookLastView().isEmpty());
		assertEquals(View.VISIBLE, tile.downLl.getVisibility());
	}

	private GalleryActivity readFirstTile() throws Exception {
		openHome();
		MagazineAdapter.WrapView tile = tile(0, 0);
		download(tile);
		tile.readLl.performClick();
		// Opens the reader from the intent that the read button started, with all three pages
		// already on disk.
		return open(AppTest.nextStarted());
	}

	private static Gallery gallery(GalleryActivity reader) {
		return (Gallery) reader.findViewById(com.dorvarix.flip.gallery.R.id.mygallery);
	}

	/** A left or right key, as a user's. */
	private static void key(Gallery gallery, int keyCode) {
		// Only ACTION_DOWN is sent, and that is enough for the Gallery to move its selection.
		gallery.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A quick swipe of a finger across the page by (dx, dy). */
	private static void swipe(Gallery gallery, float dx, float dy) {
		// A 40 ms stroke from the centre, with four moves in quarter steps. For example, dx = -200
		// passes through -50, -100 and -150 and ends at -200.
		long t = SystemClock.uptimeMillis();
		float x = gallery.getWidth() / 2f;
		float y = gallery.getHeight() / 2f;
		gallery.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 4; i++) {
			gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4, 0));
		}
		gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Where the shown page is drawn on the screen. */
	private static RectF shown(GalleryActivity reader) {
		MyImageView page = (MyImageView) gallery(reader).getSelectedView();
		// The drawable's bounds are in bitmap pixels. For example, a 120-wide page under scale 2
		// and translate (10, 0) maps to left 10 and right 250.
		RectF drawn = new RectF(page.getDrawable().getBounds());
		page.getImageMatrix().mapRect(drawn);
		return drawn;
	}

	/** A second bookmark, whose thumbnail file is gone. */
	private void markWithoutThumbnail() {
		BookMarks mark = new BookMarks();
		mark.setIssue("1006");
		mark.setCode("B");
		// Position 4 is 0-based; the bookmark rows show it as page 5.
		mark.setMarksPosition(4);
		// This file is never created, so the row must fall back to the stub image.
		mark.setImageTNPath(new File(prefs.getRootpath(), "gone.png").getPath());
		BookMarksDao.getInstance(context).createBookMarks(mark);
	}

	/** Row 1, the bookmark without a thumbnail, bound to row 0's view: its own texts and the stub. */
	private static void reusedRowShowsTheMarkWithoutThumbnail(android.widget.Adapter rows, android.view.ViewGroup parent) {
		// Row 1 is bound into row 0's view, as a recycling list would do. It must replace row 0's
		// texts and picture with its own, and the picture here is the stub.
		View row = rows.getView(1, rows.getView(0, null, parent), parent);
		assertEquals("第1006期", ((TextView) row.findViewById(R.id.marks_issue)).getText().toString());
		assertEquals("第5頁", ((TextView) row.findViewById(R.id.marks_page)).getText().toString());
		assertEquals(R.drawable.ic_stub, shadowOf(((android.widget.ImageView) row.findViewById(R.id.marks_imageview))
				.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void bookmarkIsAddedListedAndOpensAtItsPage() throws Exception {
		GalleryActivity reader = readFirstTile();
		key(gallery(reader), KeyEvent.KEYCODE_DPAD_RIGHT);
		key(gallery(reader), KeyEvent.KEYCODE_DPAD_RIGHT);
		key(gallery(reader), KeyEvent.KEYCODE_DPAD_RIGHT); // past the last page: stays
		assertEquals("3/3頁", ((TextView) reader.findViewById(R.id.gallery_pages)).getText().toString());
		reader.findViewById(R.id.foot_addmarks).performClick();
		// The first add stores a bookmark; the second add on the same page is refused as already
		// there.
		assertEquals(context.getString(R.string.save_bookmark), toast());
		reader.findViewById(R.id.foot_addmarks).performClick();
		assertEquals(context.getString(R.string.bookmark_existing), toast());

		markWithoutThumbnail();
		BookMarksActivity list = Robolectric.buildActivity(BookMarksActivity.class).setup().get();
		GridView grid = (GridView) list.findViewById(R.id.bookmarks_gridview);
		// The bookmark added in the reader and the one without a thumbnail.
		assertEquals(2, grid.getAdapter().getCount());
		reusedRowShowsTheMarkWithoutThumbnail(grid.getAdapter(), grid);
		View item = grid.getAdapter().getView(0, null, grid);
		item.findViewById(R.id.bookmarks_read).performClick();
		Intent intent = AppTest.nextStarted();
		// The bookmark on the third page carries position 2 in the intent that opens the reader.
		assertEquals(2, intent.getIntExtra("marksPosition", -1));
		assertEquals(2, gallery(open(intent)).getSelectedItemPosition());
	}

	@Test
	public void lastPageIsKeptAndSpreadsHoldTwoPages() throws Exception {
		// The first reader's intent is reused, so the second reader opens the same group.
		Intent again = readFirstTile().getIntent();
		org.robolectric.android.controller.ActivityController<GalleryActivity> controller = Robolectric
				.buildActivity(GalleryActivity.class, again).setup();
		Gallery gallery = gallery(controller.get());
		gallery.setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		// Destroying the reader stores the page it shows as the group's last page.
		controller.pause().stop().destroy();
		BookLastView last = BookLastViewDao.getInstance(context).getBookLastViewByDateAndCode("20261201", "A").get(0);
		assertEquals(2, last.getLastViewPosition());

		// Rewriting page 1 as one byte makes it unreadable, so it shows as the stub.
		java.nio.file.Files.write(new File(pages("1007", "A", "large"), "A-001.png").toPath(), new byte[] { 1 });
		// Adds landscape to the current qualifiers for the readers built after this.
		RuntimeEnvironment.setQualifiers("+land");
		GalleryActivity landscape = open(again);
		// pages 1 | 2-3: page index 2 is on spread 1, which holds the last page
		assertEquals(2, gallery(landscape).getAdapter().getCount());
		assertEquals(1, gallery(landscape).getSelectedItemPosition());
		// A toast on reopening at the stored last page.
		assertEquals("最後一頁", toast());
		// a page that cannot be read shows the stub
		key(gallery(landscape), KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(0, gallery(landscape).getSelectedItemPosition());
	}

	@Test
	public void clipIsCroppedAndPostedWithTheCaption() throws Exception {
		GalleryActivity reader = readFirstTile();
		assertTrue(new File(pages("1007", "A", "large"), "A-002.png").delete()); // not the shown page
		// Signs in the stub account, so sharing goes on to post.
		com.dorvarix.stub.facebook.FacebookAccount.signIn();
		reader.findViewById(R.id.foot_share).performClick();
		// Sharing starts the system crop for a result.
		ShadowActivity.IntentForResult crop = shadowOf(reader).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// the system crop writes its picture where it was asked to
		File out = new File(((android.net.Uri) crop.intent.getParcelableExtra("output")).getPath());
		// A real PNG is copied to the crop's output, so the reader has a picture to post.
		java.nio.file.Files.copy(new File("stubs/server/data/page.png").toPath(), out.toPath());
		// a crop given an output file returns no data
		shadowOf(reader).receiveResult(crop.intent, android.app.Activity.RESULT_OK, null);
		// Confirms the post dialog.
		yes();
		assertEquals(context.getString(R.string.successfully_posted_post), toast());
		// The posted text is the social item's description.
		assertEquals(((EzApp) context).getSocialItem().getFacebookItem().getDescription(),
				com.dorvarix.stub.facebook.FacebookAccount.getPosts().get(0));

		// With the external storage unmounted, the clip is refused with a toast.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_UNMOUNTED);
		reader.findViewById(R.id.foot_share).performClick();
		assertEquals("縮列圖不能剪切分享", toast());
	}

	@Test
	public void readerBarsThumbnailsAndItsBookmarkList() throws Exception {
		final GalleryActivity reader = readFirstTile();
		// Waits for the thumbnail ad view to show before the rest of the checks.
		AppTest.waitUntil(() -> reader.findViewById(R.id.ad_thumb_view).getVisibility() == View.VISIBLE);
		// refresh fetches the shown page again, not the one beside it
		final File first = new File(pages("1007", "A", "large"), "A-001.png");
		File second = new File(pages("1007", "A", "large"), "A-002.png");
		assertTrue(first.delete() && second.delete());
		reader.findViewById(R.id.header_refresh_button).performClick();
		// A non-empty file means the page was fetched again.
		AppTest.waitUntil(() -> first.length() > 0);
		assertFalse(second.exists());

		View header = reader.findViewById(R.id.gallery_header);
		// Each menu key press toggles the header: the first hides it and the second shows it
		// again.
		reader.onKeyUp(android.view.KeyEvent.KEYCODE_MENU, null);
		assertEquals(View.GONE, header.getVisibility());
		reader.onKeyUp(android.view.KeyEvent.KEYCODE_MENU, null);
		assertEquals(View.VISIBLE, header.getVisibility());

		reader.findViewById(R.id.foot_thumb).performClick();
		assertEquals(View.VISIBLE, reader.findViewById(R.id.gallery_thumb).getVisibility());
		Gallery thumbs = (Gallery) reader.findViewById(com.dorvarix.flip.gallery.R.id.gallery);
		assertEquals(3, thumbs.getAdapter().getCount());
		// Clicking the second thumbnail selects page index 1 in the main gallery.
		thumbs.performItemClick(thumbs.getAdapter().getView(1, null, thumbs), 1, 1);
		assertEquals(1, gallery(reader).getSelectedItemPosition());

		// Lets the selection settle, so the bookmark is added for page index 1.
		shadowOf(Looper.getMainLooper()).idle();
		reader.findViewById(R.id.foot_addmarks).performClick();
		reader.findViewById(R.id.foot_bookmarks).performClick();
		// The bookmark list is started for a result, and its request intent is used to build
		// EditBookMarksActivity.
		ShadowActivity.IntentForResult request = shadowOf(reader).getNextStartedActivityForResult();
		markWithoutThumbnail();
		EditBookMarksActivity marks = Robolectric.buildActivity(EditBookMarksActivity.class, request.intent).setup().get();
		android.widget.ListView list = (android.widget.ListView) marks.findViewById(R.id.edit_bookmarks_list);
		reusedRowShowsTheMarkWithoutThumbnail(list.getAdapter(), list);
		list.getAdapter().getView(0, null, list).findViewById(R.id.marks_imageview).performClick();
		assertEquals(android.app.Activity.RESULT_OK, shadowOf(marks).getResultCode());
		// The list's result is passed back to the reader, which then starts a reader at the chosen
		// mark.
		shadowOf(reader).receiveResult(request.intent, android.app.Activity.RESULT_OK, shadowOf(marks).getResultIntent());
		Intent atMark = AppTest.nextStarted();
		assertEquals(1, gallery(open(atMark)).getSelectedItemPosition());
	}

	@Test
	public void landscapeReaderActsOnTheShownSpread() throws Exception {
		// Starts in portrait, so that the later +land is a real change for the running reader.
		RuntimeEnvironment.setQualifiers("w360dp-h640dp");
		GalleryActivity reader = readFirstTile();
		File large = pages("1007", "A", "large");
		final File second = new File(large, "A-002.png");
		final File third = new File(large, "A-003.png");
		assertTrue(second.delete() && third.delete());

		// turned from page 1, the reader shows spread 0, page 1 alone
		RuntimeEnvironment.setQualifiers("+land");
		// Applies the new qualifiers to the running reader, as a rotation would.
		reading.configurationChange();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, gallery(reader).getSelectedItemPosition());
		assertEquals("1/3頁", ((TextView) reader.findViewById(R.id.gallery_pages)).getText().toString());
		// clip takes spread 0, not spread 1, whose pages are not on disk
		reader.findViewById(R.id.foot_share).performClick();
		assertEquals("com.android.camera.action.CROP", shadowOf(reader).getNextStartedActivityForResult().intent.getAction());

		// A leftward swipe turns to spread 1, which holds page indexes 1 and 2.
		swipe(gallery(reader), -200, 0);
		assertEquals(1, gallery(reader).getSelectedItemPosition());
		reader.findViewById(R.id.header_refresh_button).performClick();
		// Refresh fetches both pages of the shown spread, the two that were deleted.
		AppTest.waitUntil(() -> second.length() > 0 && third.length() > 0);
		reader.findViewById(R.id.foot_addmarks).performClick();
		// The bookmark and the last page are stored as page index 2, one of spread 1's pages, not
		// as the spread index 1.
		assertEquals(2, BookMarksDao.getInstance(context).getBookMarks().get(0).getMarksPosition());
		reading.pause().stop().destroy();
		assertEquals(2, BookLastViewDao.getInstance(context).getBookLastViewByDateAndCode("20261201", "A").get(0)
				.getLastViewPosition());
	}

	@Test
	public void landscapePageSizeShowsTheSpreadWholeOrAtTheScreensWidth() throws Exception {
		// A 640 by 360 dp landscape screen, wider than the page's shape.
		RuntimeEnvironment.setQualifiers("w640dp-h360dp-land");
		prefs.setPageSize(context.getString(R.string.setting_full_page));
		GalleryActivity reader = readFirstTile();
		int width = reader.getWindowManager().getDefaultDisplay().getWidth();
		int height = reader.getWindowManager().getDefaultDisplay().getHeight();
		RectF whole = shown(reader);
		// With the whole page shown, the height scale is the smaller one in MyImageView.fit, so
		// the page fills the height. place then centres it across the width at (width - size) / 2.
		assertEquals(height, whole.height(), 0.5f);
		assertEquals(width / 2f, whole.centerX(), 0.5f);
		reading.pause().stop().destroy();

		prefs.setPageSize(context.getString(R.string.setting_page_wide));
		reader = open(reader.getIntent());
		RectF wide = shown(reader);
		// With page width chosen, the scale is the width scale, and fit's reset puts the page's
		// top at 0.
		assertEquals(width, wide.width(), 0.5f);
		assertEquals(0f, wide.top, 0.5f);
		// a drag moves it up, as far as its bottom edge; a page turns only by a sideways fling
		swipe(gallery(reader), 0, -height);
		// within clamps top to the screen height minus the page height, so the page's bottom stops
		// at the screen's bottom edge.
		assertEquals(height, shown(reader).bottom, 0.5f);
		assertEquals(0, gallery(reader).getSelectedItemPosition());
	}

	@Test
	public void aPageZoomsToTheLimitAndMovesWithinItsEdges() throws Exception {
		// The zoom limit is set to 1.5.
		prefs.setZoomLimit(context.getString(R.string.setting_zoom_1_5));
		GalleryActivity reader = readFirstTile();
		int width = reader.getWindowManager().getDefaultDisplay().getWidth();
		float fitted = shown(reader).width();
		long t = SystemClock.uptimeMillis();
		// Two taps at (100, 100), 100 ms apart, count as a double tap, which zooms to the limit.
		for (long at : new long[] { t, t + 100 }) { // a double tap
			gallery(reader).dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 100, 100, 0));
			gallery(reader).dispatchTouchEvent(MotionEvent.obtain(at, at + 10, MotionEvent.ACTION_UP, 100, 100, 0));
		}
		// The shown width is 1.5 times the fitted width.
		assertEquals(1.5f * fitted, shown(reader).width(), 0.5f);
		// a zoomed page moves to its edge and turns no page
		swipe(gallery(reader), -2 * width, 0);
		// within clamps left to the screen width minus the page width, so the page's right edge
		// stops at the screen's right edge.
		assertEquals(width, shown(reader).right, 0.5f);
		assertEquals(0, gallery(reader).getSelectedItemPosition());
	}
}
