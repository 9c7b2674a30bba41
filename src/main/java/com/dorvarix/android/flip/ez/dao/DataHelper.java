/*
 * Opens the ez.db SQLite database through ORMLite, builds its ten entity tables when the database
 * is first created, rebuilds some of them on a version change, and hands out one cached Dao per
 * entity type. The Android open-helper machinery calls onCreate or onUpgrade when the database is
 * first opened. The getters are then called by the table-specific DAO classes. All getters share
 * the daoMaps cache, keyed by a fixed string per entity. close empties that cache, so the next
 * getter call fetches a fresh Dao.
 */
package com.dorvarix.android.flip.ez.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dorvarix.android.flip.ez.model.AppContent;
import com.dorvarix.android.flip.ez.model.BookInfoItem;
import com.dorvarix.android.flip.ez.model.BookLastView;
import com.dorvarix.android.flip.ez.model.BookMarks;
import com.dorvarix.android.flip.ez.model.Email;
import com.dorvarix.android.flip.ez.model.GroupItem;
import com.dorvarix.android.flip.ez.model.ImagesItem;
import com.dorvarix.android.flip.ez.model.Message;
import com.dorvarix.android.flip.ez.model.SetItem;
import com.dorvarix.android.flip.ez.model.SetsItem;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * 数据库的帮助类
 */
public class DataHelper extends OrmLiteSqliteOpenHelper {

    private static final String TAG = "DataHelper";
    private static final String DATABASE_NAME = "ez.db";
    /**
     * Raising this number makes the open helper call onUpgrade on devices whose stored ez.db has
     * an older version, passing that stored number as oldVersion.
     */
    private static final int DATABASE_VERSION = 4;
    /**
     * Cache of Dao objects keyed by names such as "messageManager". Each key belongs to one
     * getter, so two getters sharing a key would hand back a Dao of the wrong entity type.
     */
    Map<String, Dao> daoMaps = null;

    public DataHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // The cache must exist before any getter runs, because each getter reads it without a null
        // check.
        initDaoMaps();
    }

    private void initDaoMaps() {
        // The null check keeps a map that already exists, so a second call leaves cached Dao
        // objects in place.
        if (daoMaps == null) {
            daoMaps = new HashMap<String, Dao>();
        }
    }

    /**
     * 创建数据库
     */
    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            // createTableIfNotExists leaves an existing table and its rows untouched, so this
            // method can also be rerun from onUpgrade after only some tables were dropped.
            TableUtils.createTableIfNotExists(connectionSource, BookInfoItem.class);
            TableUtils.createTableIfNotExists(connectionSource, BookMarks.class);
            TableUtils.createTableIfNotExists(connectionSource, BookLastView.class);
            TableUtils.createTableIfNotExists(connectionSource, Message.class);
            TableUtils.createTableIfNotExists(connectionSource, AppContent.class);
            TableUtils.createTableIfNotExists(connectionSource, SetsItem.class);
            TableUtils.createTableIfNotExists(connectionSource, SetItem.class);
            TableUtils.createTableIfNotExists(connectionSource, GroupItem.class);
            TableUtils.createTableIfNotExists(connectionSource, ImagesItem.class);
            TableUtils.createTableIfNotExists(connectionSource, Email.class);
            Log.i(TAG, "create database sucessfully");
        } catch (Exception e) {
            // Any exception, not only SQLException, lands here and is logged. A failure on one
            // table stops the later tables in the list from being created, while the database
            // stays open without them.
            Log.i(TAG, "create database error", e);
            e.printStackTrace();
        }

    }

    /**
     * 升级
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // Only these four tables are dropped and recreated, losing their rows. The AppContent,
            // SetsItem, SetItem, GroupItem, ImagesItem and Email tables keep their rows, because
            // onCreate skips tables that already exist. The true flag tells ORMLite to ignore
            // errors, for example when a table is absent.
            TableUtils.dropTable(connectionSource, BookInfoItem.class, true);
            TableUtils.dropTable(connectionSource, BookMarks.class, true);
            TableUtils.dropTable(connectionSource, BookLastView.class, true);
            TableUtils.dropTable(connectionSource, Message.class, true);
            // onCreate catches its own failures, so the catch below only sees errors from the drop
            // calls. The success log therefore runs even if onCreate logged an error.
            onCreate(sqLiteDatabase, connectionSource);
            Log.e(TAG, "update database sucessfully");
        } catch (SQLException e) {
            Log.e(TAG, "update database error", e);
            e.printStackTrace();
        }
    }

    /**
     * 关闭数据库
     */
    @Override
    public void close() {
        super.close();
        // Emptying the cache after the connection closes makes a later getter ask getDao again
        // instead of returning a Dao from the closed helper.
        daoMaps.clear();
    }

    public Dao<BookLastView, Integer> getBookLastViewDao() {
        // Looks up the cached Dao first and, on a miss, asks ORMLite's getDao and stores the
        // result. Every getter below follows this pattern with its own key.
        Dao<BookLastView, Integer> bookLastViewManager = daoMaps.get("bookLastViewManager");
        if (bookLastViewManager == null) {
            try {
                bookLastViewManager = getDao(BookLastView.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // If getDao threw, null is stored and returned. Because a stored null reads back as a
            // miss, the next call tries getDao again.
            daoMaps.put("bookLastViewManager", bookLastViewManager);
        }
        return bookLastViewManager;
    }

    public Dao<Message, Integer> getMessageDao() {
        Dao<Message, Integer> messageManager = daoMaps.get("messageManager");
        if (messageManager == null) {
            try {
                messageManager = getDao(Message.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            daoMaps.put("messageManager", messageManager);
        }
        return messageManager;
    }

    public Dao<BookMarks, Integer> getBookMarksDao() {
        Dao<BookMarks, Integer> bookMarksManager = daoMaps.get("bookMarksManager");
        if (bookMarksManager == null) {
            try {
                bookMarksManager = getDao(BookMarks.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            daoMaps.put("bookMarksManager", bookMarksManager);
        }
        return bookMarksManager;
    }

    public Dao<BookInfoItem, Integer> getBookInfo() {
        Dao<BookInfoItem, Integer> bookInfoManager = daoMaps.get("bookInfoManager");
        if (bookInfoManager == null) {
            try {
                bookInfoManager = getDao(BookInfoItem.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            daoMaps.put("bookInfoManager", bookInfoManager);
        }
        return bookInfoManager;
    }

    public Dao<AppContent, Integer> getAppContent() {
        Dao<AppContent, Integer> appContentManager = daoMaps.get("appContentManager");
        if (appContentManager == null) {
            try {
                appContentManager = getDao(AppContent.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            daoMaps.put("appContentManager", appContentManager);
        }
        return appContentManager;
    }

    public Dao<SetsItem, Integer> getSetsItem() {
        Dao<SetsItem, Integer> setsItemManager = daoMaps.get("setsItemManager");
        if (setsItemManager == null) {
            try {
                setsItemManager = getDao(SetsItem.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            daoMaps.put("setsItemManager", setsItemManager);
        }
        return setsItemManager;
    }

    public Dao<SetItem, Integer> getSetItem() {
        Dao<SetItem, Integer> setItemManager = daoMaps.get("setItemManager");
        if (setItemManager == null) {
            try {
                setItemManager = getDao(SetItem.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            daoMaps.put("setItemManager", setItemManager);
        }
        return setItemManager;
    }

    public Dao<GroupItem, Integer> getGroupItem() {
        Dao<GroupItem, Integer> groupItemManager = daoMaps.get("groupItemManager");
        if (groupItemManager == null) {
            try {
                groupItemManager = getDao(GroupItem.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            daoMaps.put("groupItemManager", groupItemManager);
        }
        return groupItemManager;
    }

    public Dao<ImagesItem, Integer> getImagesItem() {
        Dao<ImagesItem, Integer> imagesItemManager = daoMaps.get("imagesItemManager");
        if (imagesItemManager == null) {
            try {
                imagesItemManager = getDao(ImagesItem.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            daoMaps.put("imagesItemManager", imagesItemManager);
        }
        return imagesItemManager;
    }

    public Dao<Email, Integer> getEmailDao() {
        Dao<Email, Integer> emailManager = daoMaps.get("emailManager");
        if (emailManager == null) {
            try {
                emailManager = getDao(Email.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            daoMaps.put("emailManager", emailManager);
        }
        return emailManager;
    }
}
