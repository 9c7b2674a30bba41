/*
 * Exercises the local data layer. It parses the catalogue XML into AppContent, stores it through
 * the per-table DAOs keyed by deploy type, and checks the bookmark, last-view and inbox tables.
 * CATALOGUE is a fixed catalogue of two sets. parse maps it through the annotations on AppContent,
 * and store writes one set so that the cache test can clear one deploy type and read the other.
 * One test drops tables under the DAOs to check that batch inserts report failure per table and
 * that DataHelper.onUpgrade rebuilds them.
 */
package com.dorvarix.android.flip.ez.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import com.dorvarix.android.flip.AppTest;
import com.dorvarix.android.flip.ez.Constant;
import com.dorvarix.android.flip.ez.model.AppContent;
import com.dorvarix.android.flip.ez.model.BookLastView;
import com.dorvarix.android.flip.ez.model.BookMarks;
import com.dorvarix.android.flip.ez.model.Email;
import com.dorvarix.android.flip.ez.model.GroupItem;
import com.dorvarix.android.flip.ez.model.ImagesItem;
import com.dorvarix.android.flip.ez.model.SetItem;
import com.dorvarix.android.flip.ez.model.SetsItem;
import com.dorvarix.android.flip.util.XStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

	/**
	 * The first SETS holds issue 1002 with group A (pages 1 to 4) and group B (pages 1 to 6). The
	 * second SETS, EZ-trial, has no SET, and its item list parses to null.
	 */
	static final String CATALOGUE = "<app>"
			+ "<SETS><id>EZ</id><prefix>http://127.0.0.1:18080/files/EZ/</prefix>"
			+ "<SET><issue>1002</issue><name>n1002</name><date>20261201</date><key>k2</key><year>2026</year><month>12</month>"
			+ "<group code=\"A\" size=\"3\" download=\"true\" cover=\"cover.png\"><description>first</description>"
			+ "<images><start>1</start><end>4</end><large>ipad_</large><small>ipad_TN_</small><extension>.jpg</extension></images></group>"
			+ "<group code=\"B\" size=\"5\" download=\"false\" cover=\"cover.png\"><description>second</description>"
			+ "<images><start>1</start><end>6</end><large>ipad_</large><small>ipad_TN_</small><extension>.jpg</extension></images></group>"
			+ "</SET></SETS>"
			+ "<SETS><id>EZ-trial</id><prefix>http://127.0.0.1:18080/files/EZ-trial/</prefix></SETS>"
			+ "<message/><error/>"
			+ "<profile><identity>subscriber</identity><userId>u7</userId></profile>"
			+ "<social><facebook><url>http://fb</url><description>caption</description></facebook>"
			+ "<googlePlus><url>http://gp</url></googlePlus><weibo><url>http://wb</url></weibo><youtube><url>http://yt</url></youtube></social>"
			+ "</app>";

	private Context context;

	@Before
	public void setUp() throws Exception {
		context = AppTest.setUp();
	}

	@After
	public void tearDown() throws Exception {
		AppTest.tearDown();
	}

	/**
	 * Registers AppContent's annotations with a fresh XStream and casts the parsed root to
	 * AppContent.
	 */
	static AppContent parse(String xml) {
		XStream xStream = new XStream();
		xStream.processAnnotations(AppContent.class);
		return (AppContent) xStream.fromXML(xml);
	}

	@Test
	public void catalogueParsesIntoSetsIssuesGroupsProfileAndSocial() {
		AppContent app = parse(CATALOGUE);
		// The two SETS elements give two items, and only the first carries issues.
		assertEquals(2, app.getItems().size());
		SetsItem ez = app.getItems().get(0);
		assertEquals("EZ", ez.getId());
		assertEquals("http://127.0.0.1:18080/files/EZ/", ez.getPrefix());
		SetItem issue = ez.getItems().get(0);
		assertEquals("1002", issue.getIssue());
		assertEquals("20261201", issue.getDate());
		assertEquals("k2", issue.getKey());
		assertEquals("12", issue.getMonth());
		// Index 1 is group B, so these values come from the second group element.
		GroupItem group = issue.getItems().get(1);
		assertEquals("B", group.getCode());
		assertEquals("false", group.getDownload());
		assertEquals("second", group.getDescription());
		assertEquals("6", group.getImagesItem().getEnd());
		assertEquals("ipad_TN_", group.getImagesItem().getSmall());
		assertNull(app.getItems().get(1).getItems());
		assertEquals("u7", app.getProfileItem().getUserId());
		assertEquals("subscriber", app.getProfileItem().getIdentity());
		assertEquals("caption", app.getSocialItem().getFacebookItem().getDescription());
		assertEquals("http://yt", app.getSocialItem().getYoutubeItem().getUrl());
		// The empty error element may parse to null or to an empty string, and both count as no
		// error.
		assertTrue(app.getError() == null || app.getError().isEmpty());
	}

	/** Stores a parsed set the way the shelves do: set, issues, then groups and images keyed by issue. */
	private void store(SetsItem setsItem, String deployType) {
		// Every row gets the deploy type, so the clear and lookup calls by deploy type can tell
		// the two stored copies apart.
		setsItem.setDeployType(deployType);
		SetsItemDao.getInstance(context).createSetsItem(setsItem);
		List<SetItem> setItems = new ArrayList<SetItem>();
		List<GroupItem> groupItems = new ArrayList<GroupItem>();
		List<ImagesItem> imagesItems = new ArrayList<ImagesItem>();
		for (SetItem setItem : setsItem.getItems()) {
			setItem.setSetsItemId(setsItem.getId());
			setItem.setDeployType(deployType);
			setItems.add(setItem);
			for (GroupItem groupItem : setItem.getItems()) {
				// Groups and images link to their issue by issue number, which is why the lookups
				// below pass values such as 1002.
				groupItem.setSetItemId(setItem.getIssue());
				groupItem.setDeployType(deployType);
				groupItems.add(groupItem);
				ImagesItem imagesItem = groupItem.getImagesItem();
				imagesItem.setSetItemId(setItem.getIssue());
				imagesItem.setDeployType(deployType);
				imagesItems.add(imagesItem);
			}
		}
		// Rows are collected first and then written in one batch per table.
		SetItemDao.getInstance(context).createSetItems(setItems);
		GroupItemDao.getInstance(context).createGroupItems(groupItems);
		ImagesItemDao.getInstance(context).createImagesItems(imagesItems);
	}

	@Test
	public void catalogueCacheIsKeptPerDeployType() {
		// The same parsed set is stored twice, under EZ and under EZ-subscriber, and then every EZ
		// row is cleared.
		store(parse(CATALOGUE).getItems().get(0), "EZ");
		store(parse(CATALOGUE).getItems().get(0), "EZ-subscriber");

		SetsItemDao.getInstance(context).clearSetsItemsBydeployType("EZ");
		SetItemDao.getInstance(context).clearSetItemsBydeployType("EZ");
		GroupItemDao.getInstance(context).clearGroupItemsBydeployType("EZ");
		ImagesItemDao.getInstance(context).clearImagesItemsBydeployType("EZ");

		// The set is still found by its id after the EZ clear, because the EZ-subscriber copy
		// shares the id EZ.
		SetsItem cached = SetsItemDao.getInstance(context).getSetsItemBy("EZ");
		assertEquals("http://127.0.0.1:18080/files/EZ/", cached.getPrefix());
		// nothing stored reads as null
		assertNull(SetsItemDao.getInstance(context).getSetsItemsBydeployType("EZ"));
		// EZ-trial was never stored and no AppContent was written, so both reads return null.
		assertNull(SetsItemDao.getInstance(context).getSetsItemBy("EZ-trial"));
		assertNull(AppDao.getInstance(context).getAppContent());
		List<SetItem> issues = SetItemDao.getInstance(context).getSetItemsBySetsItemIdAndDeployType("EZ", "EZ-subscriber");
		assertEquals(1, issues.size());
		assertEquals("k2", issues.get(0).getKey());
		assertEquals("20261201", issues.get(0).getDate());
		// Only the EZ-subscriber copy survives: one issue, with its key and date intact.
		assertTrue(SetItemDao.getInstance(context).getSetItemsBySetsItemIdAndDeployType("EZ", "EZ").isEmpty());

		List<GroupItem> groups = GroupItemDao.getInstance(context).getGroupItemsBySetItemIdAndDeployType("1002", "EZ-subscriber");
		List<ImagesItem> images = ImagesItemDao.getInstance(context).getImagesItemsBySetItemIdAndDeployType("1002", "EZ-subscriber");
		// Both groups and both image rows of issue 1002 remain, with group B second.
		assertEquals(2, groups.size());
		assertEquals("B", groups.get(1).getCode());
		assertEquals("6", images.get(1).getEnd());
		assertEquals(".jpg", images.get(1).getExtension());
	}

	@Test
	public void aFailedBatchIsReportedAndLocksNoOtherTable() throws Exception {
		// Dropping a table makes the DAO's next batch into it return false, while batches into
		// tables still present return true.
		android.database.sqlite.SQLiteDatabase db = new DataHelper(context).getWritableDatabase();
		db.execSQL("DROP TABLE set_items");
		assertFalse(SetItemDao.getInstance(context).createSetItems(java.util.Arrays.asList(new SetItem())));
		assertTrue(GroupItemDao.getInstance(context).createGroupItems(java.util.Arrays.asList(new GroupItem())));
		db.execSQL("DROP TABLE group_items");
		assertFalse(GroupItemDao.getInstance(context).createGroupItems(java.util.Arrays.asList(new GroupItem())));
		assertTrue(ImagesItemDao.getInstance(context).createImagesItems(java.util.Arrays.asList(new ImagesItem())));
		db.execSQL("DROP TABLE images_items");
		assertFalse(ImagesItemDao.getInstance(context).createImagesItems(java.util.Arrays.asList(new ImagesItem())));
		db.execSQL("DROP TABLE email");

		// an upgrade recreates the dropped tables and makes those missing from the older version
		DataHelper helper = new DataHelper(context);
		// Upgrading from 3 to 4 lets set_items and images_items accept inserts again and leaves
		// email present with zero rows.
		helper.onUpgrade(helper.getWritableDatabase(), helper.getConnectionSource(), 3, 4);
		assertTrue(SetItemDao.getInstance(context).createSetItems(java.util.Arrays.asList(new SetItem())));
		assertTrue(ImagesItemDao.getInstance(context).createImagesItems(java.util.Arrays.asList(new ImagesItem())));
		assertEquals(0, android.database.DatabaseUtils.queryNumEntries(db, "email"));
	}

	@Test
	public void bookmarksAreFoundByIssueAndPage() {
		BookMarksDao dao = BookMarksDao.getInstance(context);
		// Two bookmarks are stored for date 20261201 and group A, on pages 2 and 5.
		for (int page : new int[] { 2, 5 }) {
			BookMarks marks = new BookMarks();
			marks.setDate("20261201");
			marks.setCode("A");
			marks.setName("n1002");
			marks.setMarksPosition(page);
			dao.createBookMarks(marks);
		}
		assertEquals(2, dao.getBookMarksByDateAndCode("20261201", "A").size());
		assertTrue(dao.getBookMarksByDateAndCode("20261201", "B").isEmpty());
		// The lookup by name, code and page narrows to the page 5 mark; deleting it leaves one
		// bookmark.
		List<BookMarks> onPage = dao.getBookMarksByNameCodeMarksPosition("n1002", "A", 5);
		assertEquals(1, onPage.size());
		dao.deleteBookMarks(onPage.get(0));
		assertEquals(1, dao.getBookMarks().size());
	}

	@Test
	public void lastViewedPageIsKeptPerIssue() {
		BookLastViewDao dao = BookLastViewDao.getInstance(context);
		BookLastView view = new BookLastView();
		view.setSetsId("EZ");
		view.setDate("20261201");
		view.setCode("A");
		view.setLastViewPosition(3);
		dao.createBookLastView(view);

		// The stored row is read back, changed and passed to updateBookLastView, so the later read
		// by date and code sees position 7.
		BookLastView stored = dao.getBookLastViewByDateCodeAndSetsId("20261201", "A", "EZ").get(0);
		stored.setLastViewPosition(7);
		dao.updateBookLastView(stored);

		assertEquals(7, dao.getBookLastViewByDateAndCode("20261201", "A").get(0).getLastViewPosition());
		// Lookups by sets id keep the EZ entry apart from EZ-trial.
		assertTrue(dao.getBookLastViewByDateCodeAndSetsId("20261201", "A", "EZ-trial").isEmpty());
	}

	@Test
	public void newMailCountsAsUnreadUntilMarkedRead() {
		MessageDao dao = MessageDao.getInstance(context);
		Email email = new Email();
		email.setTitle("t");
		email.setContent("hello");
		dao.createEmail(email);
		// The new Email counts under STATUS_NO even though no status was set before createEmail.
		assertEquals(1, dao.getEmailByStatus(Constant.STATUS_NO).size());

		Email stored = dao.getEmail().get(0);
		stored.setStatus(Constant.STATUS_YES);
		dao.updateEmail(stored);
		assertTrue(dao.getEmailByStatus(Constant.STATUS_NO).isEmpty());
	}
}
