package com.dorvarix.android.flip;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.LinearLayout;

import com.dorvarix.android.flip.ez.activity.MainActivity;
import com.dorvarix.android.flip.ez.dao.AdDao;
import com.dorvarix.android.flip.ez.dao.AppDao;
import com.dorvarix.android.flip.ez.dao.BookLastViewDao;
import com.dorvarix.android.flip.ez.dao.BookMarksDao;
import com.dorvarix.android.flip.ez.dao.FeedbackDao;
import com.dorvarix.android.flip.ez.dao.GetVersionDao;
import com.dorvarix.android.flip.ez.dao.GroupItemDao;
import com.dorvarix.android.flip.ez.dao.ImagesItemDao;
import com.dorvarix.android.flip.ez.dao.MessageDao;
import com.dorvarix.android.flip.ez.dao.ScheduleDownloadDao;
import com.dorvarix.android.flip.ez.dao.SetItemDao;
import com.dorvarix.android.flip.ez.dao.SetsItemDao;
import com.dorvarix.android.flip.ez.util.GoogleAnalyticsManager;
import com.dorvarix.android.flip.ez.util.PreferencesUtils;
import com.dorvarix.android.flip.util.GcmUtil;
import com.dorvarix.android.flip.widget.BorderScrollView;
import com.dorvarix.server.EzServer;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** What the tests share: the server replacement, a fresh app per test, and waiting for the app. */
public final class AppTest {
	private static EzServer server;
	private static ExecutorService tasks;

	/** Starts the server once, on the port the app's URLs name, and drops the app's singletons. */
	public static Context setUp() throws Exception {
		ShadowLog.stream = System.out;
		Context context = RuntimeEnvironment.getApplication();
		if (server == null) {
			server = new EzServer(new File("stubs/server/data"));
			server.start(new URL(context.getString(R.string.get_info)).getPort());
		}
		// the app's singletons keep the first context and database they saw; each test has its own
		for (Class<?> type : new Class<?>[] { AdDao.class, AppDao.class, BookLastViewDao.class, BookMarksDao.class,
				FeedbackDao.class, GetVersionDao.class, GroupItemDao.class, ImagesItemDao.class, MessageDao.class,
				ScheduleDownloadDao.class, SetItemDao.class, SetsItemDao.class, PreferencesUtils.class, GcmUtil.class,
				GoogleAnalyticsManager.class, GoogleCloudMessaging.class }) {
			for (Field field : type.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
		AppManager.getActivityStack().clear();
		// the app's AsyncTasks run here, so that each test can wait for its own to end
		tasks = Executors.newCachedThreadPool();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		// as on a device, the external storage is there
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return context;
	}

	/** The same, for an app whose first run is over: the root folder is set. */
	public static Context setUpPastFirstRun() throws Exception {
		Context context = setUp();
		PreferencesUtils prefs = PreferencesUtils.getInstance(context);
		prefs.setFirstInit(false);
		prefs.setRootpath(context.getExternalFilesDir(null).getPath());
		return context;
	}

	/** Opens the home list and waits until it shows the catalogue. */
	public static MainActivity openHome() throws InterruptedException {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final LinearLayout list = (LinearLayout) main.findViewById(com.dorvarix.android.ezone.R.id.mian_list);
		waitUntil(() -> list.getChildCount() > 0);
		return main;
	}

	/** Scrolls a shelf's list to its end, batch by batch, until it shows the given number of rows. */
	public static void scrollToTheEnd(Activity shelf, int rows) throws InterruptedException {
		BorderScrollView scroll = (BorderScrollView) shelf.findViewById(com.dorvarix.android.ezone.R.id.scroll_view);
		final LinearLayout list = (LinearLayout) shelf.findViewById(com.dorvarix.android.ezone.R.id.mian_list);
		scroll.layout(0, 0, 480, 100);
		while (list.getChildCount() / 2 < rows) { // each row is followed by a divider
			final int shown = list.getChildCount();
			list.measure(0, 0);
			scroll.scrollTo(0, list.getMeasuredHeight());
			waitUntil(() -> list.getChildCount() > shown);
		}
	}

	/** Lets the test's background tasks end before the next test changes the host under them. */
	public static void tearDown() throws InterruptedException {
		tasks.shutdown();
		tasks.awaitTermination(20, TimeUnit.SECONDS);
	}

	/** Stops the server; the next test starts it again. */
	public static void stopServer() {
		server.stop();
		server = null;
	}

	public static EzServer server() {
		return server;
	}

	public static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** Runs the main looper (and its delayed posts) while background work finishes, until done. */
	public static void waitUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			if (done.getAsBoolean()) {
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		throw new AssertionError("the app did not get there");
	}

	/** Waits for the next activity the app starts. */
	public static Intent nextStarted() throws InterruptedException {
		final Intent[] next = new Intent[1];
		waitUntil(new BooleanSupplier() {
			public boolean getAsBoolean() {
				next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}
}
