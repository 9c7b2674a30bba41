/*
 * Walks the app from its launcher activity through each activity it starts, one at a time, under
 * Robolectric with native graphics at a 360 by 640 dp configuration. Each step fills the home list
 * if the screen has one, saves a PNG of the screen, presses a close button if there is one, and
 * then builds the next started activity from its own intent. The walk ends when
 * AppTest.nextStarted gives up with an AssertionError, which here means no further activity was
 * started.
 */
package com.dorvarix.android.flip;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;

import com.dorvarix.android.ezone.R;
import com.dorvarix.android.flip.ez.activity.StartupScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start on this host (mvn -B test -Dtest=StartApp): the server replacement runs, the
 * manifest's launcher starts, each screen the app opens is started in turn, and a screenshot of each
 * is saved under target/screens/. On the guide, its close button is pressed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

	@Test
	public void start() throws Exception {
		// Plain setUp, not setUpPastFirstRun, so the preferences start with the first run not
		// marked over and no root folder set.
		AppTest.setUp();
		// An ACTION_MAIN intent aimed at the start screen, which is the intent a launcher would
		// send.
		Intent launcher = new Intent(Intent.ACTION_MAIN).setClass(org.robolectric.RuntimeEnvironment.getApplication(),
				StartupScreenActivity.class);
		Activity screen = Robolectric.buildActivity(StartupScreenActivity.class, launcher).setup().get();
		// n counts the screens from 1 and becomes the file name's prefix, so the saved files sort
		// in the order the screens appeared.
		for (int n = 1; screen != null; n++) {
			final Activity shown = screen;
			if (shown.findViewById(R.id.mian_list) != null) {
				// A screen with the home list is saved only once the list has rows; waitUntil
				// throws if it stays empty for all of its rounds.
				AppTest.waitUntil(() -> ((LinearLayout) shown.findViewById(R.id.mian_list)).getChildCount() > 0);
			}
			save(shown, n);
			// The close button is pressed after the save, so the saved picture shows the screen as
			// it opened.
			View close = shown.findViewById(R.id.close_button);
			if (close != null) {
				close.performClick();
			}
			Intent next;
			try {
				// No next activity within waitUntil's rounds raises an AssertionError, which is
				// the normal end of the walk and not a failure.
				next = AppTest.nextStarted();
			} catch (AssertionError nothingMore) {
				break;
			}
			// The class is loaded from the intent's component and built with that same intent, so
			// its extras reach the new activity.
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
		}
	}

	/**
	 * The decor view is measured and laid out at exactly 360 by 640 pixels before drawing, so it
	 * has a size even if no real window ever laid it out.
	 */
	private static void save(Activity activity, int n) throws Exception {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 360, 640);
		Bitmap bitmap = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		// For example, the third screen, if it is a StartupScreenActivity, is saved as
		// 03-StartupScreenActivity.png.
		File file = new File(dir, String.format("%02d-%s.png", n, activity.getClass().getSimpleName()));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen " + file);
	}
}
