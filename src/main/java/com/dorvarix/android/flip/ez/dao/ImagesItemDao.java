/*
 * Stores and fetches ImagesItem rows in the local database, using the Dao cached by the DataHelper
 * this class builds for itself. Lookups filter on the setItemId column, alone or together with
 * deployType. The clear methods remove either every row or only the rows of one deployType. A
 * query that throws yields null and a write that throws yields false, so callers never see an
 * SQLException.
 */
package com.dorvarix.android.flip.ez.dao;

import android.content.Context;

import com.dorvarix.android.flip.ez.model.ImagesItem;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class ImagesItemDao {
    private Context context;
    private DataHelper dataHelper;
    private static ImagesItemDao imagesItemDao;

    private ImagesItemDao(Context context) {
        this.context = context;
        dataHelper = new DataHelper(context);
    }

    /**
     * Only the first Context passed is kept, because later calls return the instance already
     * built. synchronized stops two threads from building two instances.
     */
    public static synchronized ImagesItemDao getInstance(Context context) {
        if (imagesItemDao == null) {
            imagesItemDao = new ImagesItemDao(context);
        }
        return imagesItemDao;
    }

    public List<ImagesItem> getImagesItems() {
        List<ImagesItem> imagesItemList = null;
        Dao<ImagesItem, Integer> imagesItemManager = dataHelper.getImagesItem();
        try {
            imagesItemList = imagesItemManager.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return imagesItemList;
    }

    public boolean createImagesItem(ImagesItem iImagesItem) {
        boolean flag = true;
        Dao<ImagesItem, Integer> imagesItemManager = dataHelper.getImagesItem();
        try {
            imagesItemManager.create(iImagesItem);
        } catch (SQLException e) {
            flag = false;
            e.printStackTrace();
        }
        return flag;
    }

    public boolean createImagesItems(List<ImagesItem> imagesItems) {
        boolean flag = true;
        Dao<ImagesItem, Integer> imagesItemManager = dataHelper.getImagesItem();
        try {
            // Auto-commit is switched off so that the commit call completes all of the loop's
            // creates together. If a create throws, the catch rolls the read-write connection back
            // and the method returns false. With an empty list nothing is created and the result
            // is true.
            imagesItemManager.setAutoCommit(false);
            for (ImagesItem item : imagesItems) {
                imagesItemManager.create(item);
            }
            imagesItemManager.commit(imagesItemManager.getConnectionSource().getReadWriteConnection());
        } catch (SQLException e) {
            flag = false;
            e.printStackTrace();
            try {
                imagesItemManager.rollBack(imagesItemManager.getConnectionSource().getReadWriteConnection());
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
        }
        return flag;
    }

    public boolean clearImagesItems() {
        boolean flag = true;
        List<ImagesItem> imagesItemList = null;
        Dao<ImagesItem, Integer> imagesItemManager = dataHelper.getImagesItem();
        try {
            imagesItemList = imagesItemManager.queryForAll();
            // The delete takes the whole list just queried. If either the query or the delete
            // throws, the method returns false.
            imagesItemManager.delete(imagesItemList);
        } catch (SQLException e) {
            flag = false;
            e.printStackTrace();
        }
        return flag;
    }

    public boolean clearImagesItemsBydeployType(String deployType) {
        boolean flag = true;
        List<ImagesItem> imagesItemList = null;
        Dao<ImagesItem, Integer> imagesItemManager = dataHelper.getImagesItem();
        try {
            // Only rows whose deployType equals the argument are fetched and then deleted, so rows
            // of other deploy types stay.
            imagesItemList = imagesItemManager.queryBuilder().where().eq("deployType", deployType).query();
            imagesItemManager.delete(imagesItemList);
        } catch (SQLException e) {
            flag = false;
            e.printStackTrace();
        }
        return flag;
    }

    public List<ImagesItem> getImagesItemsBySetItemIdAndDeployType(String setItemId, String deployType) {
        List<ImagesItem> imagesItemList = null;
        Dao<ImagesItem, Integer> imagesItemManager = dataHelper.getImagesItem();
        try {
            // Both conditions must hold, so a row with the right setItemId but a different
            // deployType is not returned.
            imagesItemList = imagesItemManager.queryBuilder().where().eq("setItemId", setItemId)
                    .and().eq("deployType", deployType).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return imagesItemList;
    }

    public List<ImagesItem> getImagesItemsBySetItemId(String setItemId) {
        List<ImagesItem> imagesItemList = null;
        Dao<ImagesItem, Integer> imagesItemManager = dataHelper.getImagesItem();
        try {
            imagesItemList = imagesItemManager.queryBuilder().where().eq("setItemId", setItemId).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return imagesItemList;
    }

}
