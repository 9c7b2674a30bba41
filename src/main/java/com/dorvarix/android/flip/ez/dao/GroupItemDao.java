/*
 * Reads and writes GroupItem rows in the local database through the Dao that DataHelper caches,
 * filtering on the setItemId and deployType columns. The single instance builds its own DataHelper
 * when it is first created. Query methods return null when the query throws, and write methods
 * return false on an SQLException instead of throwing.
 */
package com.dorvarix.android.flip.ez.dao;

import android.content.Context;

import com.dorvarix.android.flip.ez.model.GroupItem;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class GroupItemDao {
    private Context context;
    private DataHelper dataHelper;
    private static GroupItemDao groupItemDao;

    private GroupItemDao(Context context) {
        this.context = context;
        // Each DAO class of this kind builds its own DataHelper, so GroupItemDao, ImagesItemDao
        // and MessageDao each hold a separate helper on the same ez.db.
        dataHelper = new DataHelper(context);
    }

    public static synchronized GroupItemDao getInstance(Context context) {
        if (groupItemDao == null) {
            groupItemDao = new GroupItemDao(context);
        }
        return groupItemDao;
    }

    public List<GroupItem> getGroupItems() {
        List<GroupItem> groupItemList = null;
        Dao<GroupItem, Integer> groupItemManager = dataHelper.getGroupItem();
        try {
            groupItemList = groupItemManager.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return groupItemList;
    }

    public boolean createGroupItem(GroupItem iGroupItem) {
        boolean flag = true;
        Dao<GroupItem, Integer> groupItemManager = dataHelper.getGroupItem();
        try {
            groupItemManager.create(iGroupItem);
        } catch (SQLException e) {
            flag = false;
            e.printStackTrace();
        }
        return flag;
    }

    public boolean createGroupItems(List<GroupItem> groupItems) {
        boolean flag = true;
        Dao<GroupItem, Integer> groupItemManager = dataHelper.getGroupItem();
        try {
            // With auto-commit off, the creates in the loop are finished by the commit call below,
            // and the catch rolls the read-write connection back if any create throws. An empty
            // list commits nothing and returns true. A null list throws NullPointerException,
            // which this catch does not handle.
            groupItemManager.setAutoCommit(false);
            for (GroupItem item : groupItems) {
                groupItemManager.create(item);
            }
            groupItemManager.commit(groupItemManager.getConnectionSource().getReadWriteConnection());
        } catch (SQLException e) {
            flag = false;
            e.printStackTrace();
            try {
                groupItemManager.rollBack(groupItemManager.getConnectionSource().getReadWriteConnection());
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
        }
        return flag;
    }

    public boolean clearGroupItems() {
        boolean flag = true;
        List<GroupItem> groupItemList = null;
        Dao<GroupItem, Integer> groupItemManager = dataHelper.getGroupItem();
        try {
            // Rows are loaded first and then deleted as one list, so every row present at the time
            // of the query is removed. The result is false if either step throws.
            groupItemList = groupItemManager.queryForAll();
            groupItemManager.delete(groupItemList);
        } catch (SQLException e) {
            flag = false;
            e.printStackTrace();
        }
        return flag;
    }

    public boolean clearGroupItemsBydeployType(String deployType) {
        boolean flag = true;
        List<GroupItem> groupItemList = null;
        Dao<GroupItem, Integer> groupItemManager = dataHelper.getGroupItem();
        try {
            // "deployType" and "setItemId" are column names that must match the GroupItem field
            // mapping. A value that no row holds yields an empty list, not null.
            groupItemList = groupItemManager.queryBuilder().where().eq("deployType", deployType).query();
            groupItemManager.delete(groupItemList);
        } catch (SQLException e) {
            flag = false;
            e.printStackTrace();
        }
        return flag;
    }

    public List<GroupItem> getGroupItemsBySetItemId(String setItemId) {
        List<GroupItem> groupItemList = null;
        Dao<GroupItem, Integer> groupItemManager = dataHelper.getGroupItem();
        try {
            groupItemList = groupItemManager.queryBuilder().where().eq("setItemId", setItemId).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return groupItemList;
    }

    public List<GroupItem> getGroupItemsBySetItemIdAndDeployType(String setItemId, String deployType) {
        List<GroupItem> groupItemList = null;
        Dao<GroupItem, Integer> groupItemManager = dataHelper.getGroupItem();
        try {
            // Both conditions must hold, so a row with the right setItemId but a different
            // deployType is left out.
            groupItemList = groupItemManager.queryBuilder().where().eq("setItemId", setItemId)
                    .and().eq("deployType", deployType).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return groupItemList;
    }

}
