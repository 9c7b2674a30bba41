package com.dorvarix.android.flip.ez.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvarix.android.ezone.R;
import com.dorvarix.android.flip.AppTest;
import com.dorvarix.android.flip.ez.adapter.MagazineAdapter;
import com.dorvarix.android.flip.ez.util.PreferencesUtils;
import com.dorvarix.flip.gallery.widget.MyImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ReadingTest {

	private Context context;
	private PreferencesUtils prefs;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		context = AppTest.setUp();
		prefs = PreferencesUtils.getInstance(context);
		prefs.setFirstInit(false);
		prefs.setRootpath(context.getExternalFilesDir(null).getPath());
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final LinearLayout list = (LinearLayout) main.findViewById(R.id.mian_list);
		AppTest.waitUntil(() -> list.getChildCount() > 0);
	}

	/** The tile of group g on row r of the home list. */
	private MagazineAdapter.WrapView tile(int r, int g) {
		LinearLayout list = (LinearLayout) main.findViewById(R.id.mian_list);
		LinearLayout tiles = (LinearLayout) list.getChildAt(2 * r).findViewById(R.id.magazine);
		return (MagazineAdapter.WrapView) tiles.getTag(R.id.magazine_cover + g);
	}

	private File pages(String issue, String code, String size) {
		return new File(prefs.getRootpath(), "EZ/" + issue + "/" + code + "/" + size);
	}

	private void download(final MagazineAdapter.WrapView tile) throws Exception {
		tile.downLl.performClick();
		AppTest.waitUntil(() -> tile.readLl.getVisibility() == View.VISIBLE);
	}

	private GalleryActivity open(Intent intent) throws Exception {
		GalleryActivity reader = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
		final Gallery pages = (Gallery) reader.findViewById(com.dorvarix.flip.gallery.R.id.mygallery);
		AppTest.waitUntil(() -> pages.getAdapter() != null && pages.getAdapter().getCount() > 0);
		return reader;
	}

	@Test
	public void freeGroupDownloadsAndReadsAsDecryptedPages() throws Exception {
		MagazineAdapter.WrapView tile = tile(0, 0);
		download(tile);
		assertEquals(3, pages("1007", "A", "large").list().length);
		assertEquals(3, pages("1007", "A", "small").list().length);

		tile.readLl.performClick();
		GalleryActivity reader = open(AppTest.nextStarted());
		Gallery gallery = (Gallery) reader.findViewById(com.dorvarix.flip.gallery.R.id.mygallery);
		assertEquals(3, gallery.getAdapter().getCount());
		MyImageView page = (MyImageView) gallery.getAdapter().getView(0, null, gallery);
		// the decrypted placeholder page, not the stub shown for an unreadable file
		assertEquals(120, ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth());
		assertEquals("第1007期", ((TextView) reader.findViewById(R.id.gallery_date)).getText().toString());
		assertEquals("1/3頁", ((TextView) reader.findViewById(R.id.gallery_pages)).getText().toString());
	}
}
