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

    public static synchronized ImagesItemDao getInstance(Context context) {
        if (imagesItemDao == null) {
            imagesItemDao = new ImagesItemDao(context);
        }
        return imagesItemDao;
    }

    public List<ImagesItem> getImagesItems() {
        List<ImagesItem> imagesItemItemList = null;
        Dao<ImagesItem, Integer> imagesItemManager = dataHelper.getImagesItem();
        try {
            imagesItemItemList = imagesItemManager.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return imagesItemItemList;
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

    public boolean cleareImagesItems() {
        boolean flag = true;
        List<ImagesItem> imagesItemItemList = null;
        Dao<ImagesItem, Integer> imagesItemManager = dataHelper.getImagesItem();
        try {
            imagesItemItemList = imagesItemManager.queryForAll();
            imagesItemManager.delete(imagesItemItemList);
        } catch (SQLException e) {
            flag = false;
            e.printStackTrace();
        }
        return flag;
    }

    public boolean cleareImagesItemsBydeployType(String deployType) {
        boolean flag = true;
        List<ImagesItem> imagesItemItemList = null;
        Dao<ImagesItem, Integer> imagesItemManager = dataHelper.getImagesItem();
        try {
            imagesItemItemList = imagesItemManager.queryBuilder().where().eq("deployType", deployType).query();
            imagesItemManager.delete(imagesItemItemList);
        } catch (SQLException e) {
            flag = false;
            e.printStackTrace();
        }
        return flag;
    }

    public List<ImagesItem> getImagesItemsBySetItemIdAndDeployType(String setItemId, String deployType) {
        List<ImagesItem> imagesItemItemList = null;
        Dao<ImagesItem, Integer> imagesItemManager = dataHelper.getImagesItem();
        try {
            imagesItemItemList = imagesItemManager.queryBuilder().where().eq("setItemId", setItemId)
                    .and().eq("deployType", deployType).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return imagesItemItemList;
    }

    public List<ImagesItem> getImagesItemsBySetItemId(String setItemId) {
        List<ImagesItem> imagesItemItemList = null;
        Dao<ImagesItem, Integer> imagesItemManager = dataHelper.getImagesItem();
        try {
            imagesItemItemList = imagesItemManager.queryBuilder().where().eq("setItemId", setItemId).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return imagesItemItemList;
    }

}
