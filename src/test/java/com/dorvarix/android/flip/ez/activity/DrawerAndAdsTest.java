/*
 * Tests the home screen's sliding drawer, its header and footer buttons, the signed-in drawer, the
 * exit prompt and the ads, each on a fresh app whose first run is over. Rows are found by their
 * label after the drawer's ListView is forced through a layout, and they are clicked through the
 * list the way a tap would reach them. next reports the activity each action starts, by its class
 * name, or for a link by its data string, and the tests compare that with what is expected.
 */
package com.dorvarix.android.flip.ez.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvarix.android.ezone.R;
import com.dorvarix.android.flip.AppTest;
import com.dorvarix.android.flip.ez.util.LoginUtils;
import com.dorvarix.android.flip.ez.util.PreferencesUtils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DrawerAndAdsTest {

	private Context context;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		// Each test gets new singletons, a new task executor and a root folder, with the first run
		// marked over.
		context = AppTest.setUpPastFirstRun();
	}

	@After
	public void tearDown() throws Exception {
		// Waits for this test's background tasks to end, so they cannot run on into the next test.
		AppTest.tearDown();
	}

	private void openHome() throws Exception {
		main = AppTest.openHome();
	}

	private SlidingMenu drawer() {
		// The SlidingMenu is taken as the first child of the content frame; the cast fails if it
		// is not there.
		return (SlidingMenu) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** The drawer row showing that text. */
	private View row(String text) {
		ListView rows = (ListView) main.findViewById(R.id.left_drawer_child);
		// A ListView makes row views only when it lays itself out, so it is measured and laid out
		// at 480 by 1600 pixels first. Rows that fall below that height are not made, and they
		// would not be found.
		rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		rows.layout(0, 0, 480, 1600);
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView label = (TextView) rows.getChildAt(i).findViewById(R.id.drawer_listItem_text);
			if (label != null && text.equals(label.getText().toString())) {
				return rows.getChildAt(i);
			}
		}
		// Throws instead of returning null, so a missing row fails the test and names the text it
		// was looking for.
		throw new AssertionError("no row " + text);
	}

	private void clickRow(String text) {
		ListView rows = (ListView) main.findViewById(R.id.left_drawer_child);
		View row = row(text);
		// performItemClick needs the row's position and id so that it reaches the list's item
		// click listener as a real tap would.
		int position = rows.getPositionForView(row);
		rows.performItemClick(row, position, rows.getItemIdAtPosition(position));
	}

	private static String next() throws Exception {
		Intent next = AppTest.nextStarted();
		// An intent with a component names an activity. An intent without one, such as a view
		// intent for a link, is reported by its data URI instead.
		return next.getComponent() != null ? next.getComponent().getClassName() : next.getDataString();
	}

	@Test
	public void drawerOpensScreensLinksAndSignIn() throws Exception {
		openHome();
		main.findViewById(R.id.header_menu).performClick();
		assertTrue(drawer().isMenuShowing());
		// The menu key closes the drawer that the header button opened.
		main.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertFalse(drawer().isMenuShowing());

		// Used here as a check that the message row exists: row throws if it is missing.
		row(context.getString(R.string.message));
		assertEquals(View.VISIBLE, main.findViewById(R.id.drawer_login_not_yet_login).getVisibility());
		main.findViewById(R.id.drawer_login_login).performClick();
		assertEquals(LoginActivity.class.getName(), next());

		clickRow(context.getString(R.string.message));
		assertEquals(MessageActivity.class.getName(), next());
		clickRow(context.getString(R.string.my_choice));
		assertEquals(BookMarksActivity.class.getName(), next());
		clickRow(context.getString(R.string.clear_facebook_set));
		assertEquals(FacebookSettingActivity.class.getName(), next());
		clickRow("YouTube");
		// Only the end of the link's path is checked.
		assertTrue(next().endsWith("/social/youtube"));

		main.findViewById(R.id.header_right_button).performClick();
		assertEquals(DialogActivity.class.getName(), next());
		main.findViewById(R.id.foot_internet).performClick();
		assertEquals(context.getString(R.string.url_main_site), next());
		main.findViewById(R.id.foot_facebook).performClick();
		assertTrue(next().endsWith("/social/facebook"));

		// With no active network set, clicking the message row shows the no-network dialog and
		// does not start an activity.
		AppTest.offline();
		clickRow(context.getString(R.string.message));
		assertEquals(context.getString(R.string.no_network_title),
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
	}

	@Test
	public void signedInDrawerShowsTheAccountAndSignsOut() throws Exception {
		// Stores a signed-in account before the home is built, so the drawer opens in its
		// signed-in state.
		StartAndHomeTest.signIn(context);
		openHome();
		row(context.getString(R.string.logout));
		assertEquals(View.VISIBLE, main.findViewById(R.id.drawer_login_logined).getVisibility());
		assertEquals("reader@example.com", ((TextView) main.findViewById(R.id.login_username)).getText().toString());
		// a reused row keeps to its own layout: the logout row shares its type with no other row,
		// and the message row's count does not follow its view to another item
		ListView rows = (ListView) main.findViewById(R.id.left_drawer_child);
		// The cast is unchecked; it expects the drawer's adapter to be an ArrayAdapter of
		// DrawerSection.
		android.widget.ArrayAdapter<com.dorvarix.android.flip.ez.widget.DrawerSection> sections = (android.widget.ArrayAdapter<com.dorvarix.android.flip.ez.widget.DrawerSection>) rows.getAdapter();
		// Each index stays -1 until its title is found; if a title appears twice, the loop keeps
		// the last match.
		int logout = -1, message = -1, choice = -1;
		for (int i = 0; i < sections.getCount(); i++) {
			String title = sections.getItem(i).getTitle();
			logout = context.getString(R.string.logout).equals(title) ? i : logout;
			message = context.getString(R.string.message).equals(title) ? i : message;
			choice = context.getString(R.string.my_choice).equals(title) ? i : choice;
		}
		for (int i = 0; i < sections.getCount(); i++) {
			// Every other position must report a different view type from the logout row, so the
			// list never gives the logout row's view to another item to reuse.
			assertTrue(i == logout || sections.getItemViewType(i) != sections.getItemViewType(logout));
		}
		// The message row's view is passed as convertView for the my-choice row, as a recycling
		// list would pass it. The result must show the arrow and hide the count text.
		View reused = sections.getView(choice, sections.getView(message, null, rows), rows);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.drawer_listItem_right_arrow).getVisibility());
		assertEquals(View.GONE, reused.findViewById(R.id.drawer_listItem_right_text).getVisibility());

		row(context.getString(R.string.logout)).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppTest.waitUntil(() -> main.isFinishing());
		assertFalse(LoginUtils.isLogin(context));
		assertEquals(MainActivity.class.getName(), next());
	}

	@Test
	public void backOnTheHomeListAsksAndExits() throws Exception {
		openHome();
		main.onBackPressed();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The back key shows the exit prompt, and its positive button finishes the home.
		assertEquals(context.getString(R.string.app_confirm_exist), shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppTest.waitUntil(() -> main.isFinishing());
	}

	@Test
	public void homeShowsTheOpeningAndBottomAds() throws Exception {
		openHome();
		// The ads are checked through the latest PopupWindow, which must exist and be showing.
		assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}
}
