/*
 * Robolectric tests that run the app's gallery downloads and then check the files they leave on
 * disk. Before each test, setUp starts the app through AppTest, points the preferences root path
 * at a fresh temporary folder, and takes the first SetsItem from AppDao. The first test taps a
 * tile's download button through MagazineAdapter, then checks the small and large folders against
 * GetImageFile's paths and URLs. The second test starts DownloadService directly and checks the
 * folder it writes to. Both tests poll a folder with waitFor until enough non-empty files are
 * there.
 */
package com.dorvarix.flip.gallery.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;

import com.dorvarix.android.ezone.R;
import com.dorvarix.android.flip.AppTest;
import com.dorvarix.android.flip.ez.adapter.MagazineAdapter;
import com.dorvarix.android.flip.ez.adapter.MainListViewAdapter;
import com.dorvarix.android.flip.ez.dao.AppDao;
import com.dorvarix.android.flip.ez.model.GroupItem;
import com.dorvarix.android.flip.ez.model.ImagesItem;
import com.dorvarix.android.flip.ez.model.SetItem;
import com.dorvarix.android.flip.ez.model.SetsItem;
import com.dorvarix.android.flip.ez.util.PreferencesUtils;
import com.dorvarix.flip.gallery.DownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryFilesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Context context;
	private SetsItem ez;

	@Before
	public void setUp() throws Exception {
		context = AppTest.setUp();
		// This must be set before any download starts, because groupDir and the service's folder
		// are built under tmp's root.
		PreferencesUtils.getInstance(context).setRootpath(tmp.getRoot().getPath());
		ez = AppDao.getInstance(context).getInfos().getItems().get(0);
	}

	@After
	public void tearDown() throws Exception {
		AppTest.tearDown();
	}

	/** Waits until dir holds that many files, none of them empty. */
	static void waitFor(final File dir, final int files) throws InterruptedException {
		AppTest.waitUntil(() -> filled(dir, files));
	}

	/**
	 * Returns true once dir holds at least the given number of entries and none of them has zero
	 * length. A folder that does not exist yet gives null from listFiles, so the result stays
	 * false. A file that has been created but not yet written also keeps the wait going.
	 */
	private static boolean filled(File dir, int files) {
		File[] list = dir.listFiles();
		if (list == null || list.length < files) {
			return false;
		}
		for (File file : list) {
			if (file.length() == 0) {
				return false;
			}
		}
		return true;
	}

	@Test
	public void imageUrlsAndThumbnailPathsFollowTheTileDownload() throws Exception {
		SetItem issue = ez.getItems().get(0);
		GroupItem group = issue.getItems().get(0);
		ImagesItem images = group.getImagesItem();
		// The page count arrives as text, so a value that is not a number fails here with
		// NumberFormatException.
		int end = Integer.parseInt(images.getEnd());

		MainListViewAdapter.ViewHolder row = new MainListViewAdapter.ViewHolder();
		row.magazines = new LinearLayout(context);
		// getChildAt(0) below depends on addItem and getItem having put a tile into row.magazines;
		// otherwise the lookup would be null.
		MagazineAdapter adapter = new MagazineAdapter(context, row, ez, 0);
		adapter.addItem();
		adapter.getItem();
		row.magazines.getChildAt(0).findViewById(R.id.down_ll).performClick();

		// The downloads are expected under root/setId/issue/groupCode, with one folder for
		// thumbnails ("small") and one for pages ("large").
		File groupDir = new File(tmp.getRoot(), ez.getId() + "/" + issue.getIssue() + "/" + group.getCode());
		waitFor(new File(groupDir, "small"), end);
		waitFor(new File(groupDir, "large"), end);

		// The thumbnail paths must match the files on disk, one per page, so their count equals
		// end.
		String[] thumbs = GetImageFile.getImagePath(groupDir + "/small", images.getSmall(), end);
		assertEquals(end, thumbs.length);
		// a group with no pages has no spread either
		assertEquals(0, new com.dorvarix.flip.gallery.adapter.LandscapeGalleryAdapter(context,
				GetImageFile.getImagePath(groupDir + "/small", images.getSmall(), 0), null, null, null, null, null, null)
				.getCount());
		// The URLs cover pages 1 through end, so urls.get(page) lines up with thumbs[page].
		List<String> urls = GetImageFile.getImagesUrl(1, end, ez.getPrefix(), null, null, issue.getDate(), images.getLarge());
		for (int page = 0; page < end; page++) {
			assertTrue(thumbs[page], new File(thumbs[page]).length() > 0);
			// the reader opens large + the thumbnail's tail after its last "_"
			String suffix = thumbs[page].substring(thumbs[page].lastIndexOf('_') + 1);
			// For example, a thumbnail named A-TN_001.png gives the suffix 001.png, which points
			// to the large file A-001.png when images.getLarge() is "A-".
			File large = new File(groupDir + "/large/" + images.getLarge() + suffix);
			assertTrue(large.getPath(), large.length() > 0);
			assertTrue(urls.get(page).endsWith("/" + issue.getDate() + "/" + large.getName()));
		}
	}

	@Test
	public void downloadServiceFetchesTheRestOfAGroupThroughMyThread() throws Exception {
		SetItem issue = ez.getItems().get(1);
		// Uses the second issue's second group, so these files differ from the first test's.
		ImagesItem images = issue.getItems().get(1).getImagesItem();
		File dir = tmp.newFolder("rest");
		Intent intent = new Intent(context, DownloadService.class).putExtra("prefix", ez.getPrefix())
				.putExtra("date", issue.getDate()).putExtra("large", images.getLarge())
				.putExtra("totalPages", Integer.parseInt(images.getEnd())).putExtra("downloadCount", 1)
				.putExtra("fileName", dir.getPath()).putExtra("code", "B").putExtra("type", "large");
		assertNotNull(context.getPackageManager().resolveService(intent, 0)); // declared, so startService reaches it
		// create and startCommand run onCreate and onStartCommand on the test thread (flags 0,
		// startId 1); the files themselves are waited for afterwards.
		Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
		// With downloadCount 1, only the remaining pages are expected: end minus one files.
		waitFor(dir, Integer.parseInt(images.getEnd()) - 1);

		String[] names = dir.list();
		java.util.Arrays.sort(names);
		assertEquals(Integer.parseInt(images.getEnd()) - 1, names.length);
		// Page 1 was skipped and pages are numbered with three digits, so when sorted the first
		// name is the large prefix, then 002, then the extension; for example X-002.png.
		assertEquals(images.getLarge() + "002" + images.getExtension(), names[0]);
	}
}
