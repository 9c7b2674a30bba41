/*
 * Checks the DAOs that call the test server from AppTest.server, and checks the image download
 * service over real HTTP. Catalogue, sign-in, version and ad calls are checked on their replies,
 * and the posts are checked by searching the server's request record for their fields. Downloads
 * run in ImageDownloadService and report through its listener, so each download test blocks on a
 * CountDownLatch that the matching callback counts down. A second local HttpServer serves a page
 * without a content length.
 */
package com.dorvarix.android.flip.ez.dao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dorvarix.android.flip.AppTest;
import com.dorvarix.android.flip.ez.model.AppContent;
import com.dorvarix.android.flip.ez.model.GroupItem;
import com.dorvarix.android.flip.ez.model.SetItem;
import com.dorvarix.android.flip.ez.model.SetsItem;
import com.dorvarix.android.flip.model.Ad;
import com.dorvarix.android.flip.service.ImageDownloadService;
import com.dorvarix.android.flip.util.EncryptUtil;
import com.dorvarix.flip.gallery.widget.ReadImage;
import com.dorvarix.server.EzServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ServerDaoTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Context context;
	private EzServer server;

	@Before
	public void setUp() throws Exception {
		context = AppTest.setUp();
		server = AppTest.server();
	}

	@After
	public void tearDown() throws Exception {
		AppTest.tearDown();
	}

	/**
	 * Signs in with fixed device fields and the password run through
	 * EncryptUtil.getEncryptContent; reader123 gives a profile, and wrong gives an error.
	 */
	private AppContent books(String password) throws Exception {
		return AppDao.getInstance(context).getBooks("reader@example.com", EncryptUtil.getEncryptContent(password),
				"127.0.0.1", "flip-ez-android", "1.0", "uuid", "android_15", "model", "800", "480");
	}

	@Test
	public void catalogueAndSignIn() throws Exception {
		AppContent info = AppDao.getInstance(context).getInfos();
		SetsItem ez = info.getItems().get(0);
		assertEquals("EZ", ez.getId());
		assertTrue(ez.getItems().size() > 5);
		assertNotNull(AppDao.getInstance(context).getProductionSetsItem("EZ-trial"));
		// The anonymous catalogue carries no profile, while the signed-in reply does.
		assertNull(info.getProfileItem());

		AppContent subscriber = books("reader123");
		assertTrue(subscriber.getError() == null || subscriber.getError().isEmpty());
		assertEquals("u1001", subscriber.getProfileItem().getUserId());
		assertEquals("EZ", subscriber.getItems().get(0).getId());
		assertNotNull(subscriber.getSocialItem().getFacebookItem().getDescription());

		assertFalse(books("wrong").getError().isEmpty());
	}

	@Test
	public void versionCheckForcesOnlyOutdatedVersions() {
		GetVersionDao dao = GetVersionDao.getInstance(context);
		// Version 1.0 is current and 0.9 must update with a message; the flag comes back as the
		// string true or false.
		assertEquals("false", dao.getVersion("flip-ez-android", "1.0").getForceUdpate());
		assertEquals("true", dao.getVersion("flip-ez-android", "0.9").getForceUdpate());
		assertFalse(dao.getVersion("flip-ez-android", "0.9").getMessage().isEmpty());
	}

	@Test
	public void adsAndPostsReachTheServer() {
		Ad ad = AdDao.getInstance(context).getAdOpening();
		assertEquals("true", ad.getEnable());
		assertEquals(Integer.valueOf(768), ad.getWidth());
		assertNotNull(ad.getDisplayTime());

		FeedbackDao.getInstance(context).postFeedback("a@b.c", "model", "Android 15", "1 GB", "2 GB", "Amy", "",
				"speed", "slow", "1.0");
		ScheduleDownloadDao.getInstance(context).scheduleDownload("dev1", "flip-ez-android", "true");
		// Posts are checked only through the server's request record, searched for each endpoint
		// name and one field.
		String records = server.getRecords().toString();
		assertTrue(records, records.contains("post_feedback") && records.contains("content=slow"));
		assertTrue(records, records.contains("post_schedule_download") && records.contains("enable=true"));
	}

	@Test
	public void encryptedPageDownloadsAndDecryptsWithTheIssueKey() throws Exception {
		SetsItem ez = AppDao.getInstance(context).getInfos().getItems().get(0);
		SetItem issue = ez.getItems().get(0);
		GroupItem group = issue.getItems().get(0);
		// The page URL is built as prefix + issue date + / + large prefix + 001 + extension.
		String url = ez.getPrefix() + issue.getDate() + "/" + group.getImagesItem().getLarge() + "001"
				+ group.getImagesItem().getExtension();
		final CountDownLatch done = new CountDownLatch(1);
		File dir = tmp.newFolder("large");
		new ImageDownloadService(dir.getPath(), new ArrayList<String>(Arrays.asList(url)),
				new ImageDownloadService.DownloadStateListener() {
					public void onFinish() { done.countDown(); }
					public void onFailed() { }
					public void onCancel() { }
					public void addAFile(int size) { }
				}).startDownload();
		// The download runs off the test thread, so the test waits up to 20 seconds for onFinish.
		assertTrue(done.await(20, TimeUnit.SECONDS));

		// The page is saved under the last path segment of its URL.
		File page = new File(dir, url.substring(url.lastIndexOf('/') + 1));
		byte[] plain = Files.readAllBytes(new File("stubs/server/data/page.png").toPath());
		// The stored bytes differ from the plain page, and decrypting them with the issue key
		// restores them exactly.
		assertFalse(Arrays.equals(plain, Files.readAllBytes(page.toPath())));
		assertArrayEquals(plain, ReadImage.decryption(page, issue.getKey(), "ez", null));
		// encrypt gives Base64 text, which decryptToByte reads back
		assertArrayEquals("reader123".getBytes("UTF-8"),
				EncryptUtil.decryptToByte(EncryptUtil.encrypt("reader123", issue.getKey()), issue.getKey()));
	}

	@Test
	public void aPageWithNoLengthArrivesWholeAndAMissingOneFails() throws Exception {
		final byte[] plain = Files.readAllBytes(new File("stubs/server/data/page.png").toPath());
		com.sun.net.httpserver.HttpServer chunked = com.sun.net.httpserver.HttpServer
				.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		chunked.createContext("/", exchange -> {
			boolean found = exchange.getRequestURI().getPath().equals("/page.png");
			// A length of -1 sends the 404 with no body at all.
			exchange.sendResponseHeaders(found ? 200 : 404, found ? 0 : -1); // 0: chunked, no length
			if (found) {
				exchange.getResponseBody().write(plain);
			}
			exchange.close();
		});
		chunked.start();
		try {
			String base = "http://127.0.0.1:" + chunked.getAddress().getPort() + "/";
			final CountDownLatch failed = new CountDownLatch(1);
			File dir = tmp.newFolder("chunked");
			// page.png is listed before gone.png, and once the 404 has fired onFailed, page.png
			// must hold every byte.
			new ImageDownloadService(dir.getPath(), new ArrayList<String>(Arrays.asList(base + "page.png", base + "gone.png")),
					new ImageDownloadService.DownloadStateListener() {
						public void onFinish() { }
						public void onFailed() { failed.countDown(); }
						public void onCancel() { }
						public void addAFile(int size) { }
					}).startDownload();
			assertTrue(failed.await(20, TimeUnit.SECONDS));
			assertArrayEquals(plain, Files.readAllBytes(new File(dir, "page.png").toPath()));
		} finally {
			// Stopping in finally releases the port even when an assertion fails.
			chunked.stop(0);
		}
	}
}
