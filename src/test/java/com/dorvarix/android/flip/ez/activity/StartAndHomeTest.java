package com.dorvarix.android.flip.ez.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.dorvarix.android.ezone.R;
import com.dorvarix.android.flip.AppTest;
import com.dorvarix.android.flip.ez.util.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartAndHomeTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		context = AppTest.setUp();
	}

	@Test
	public void firstLaunchOpensTheGuide() throws Exception {
		StartupScreenActivity start = Robolectric.buildActivity(StartupScreenActivity.class).setup().get();
		Intent next = AppTest.nextStarted();
		assertEquals(StartupMenuActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void homeListShowsTheCatalogueFiveRowsAtATime() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final LinearLayout rows = (LinearLayout) main.findViewById(R.id.mian_list);
		AppTest.waitUntil(() -> rows.getChildCount() > 0);
		assertEquals(5, rows.getChildCount() / 2); // each row is followed by a divider
		assertFalse(PreferencesUtils.getInstance(context).getFirstInit());
	}
}
