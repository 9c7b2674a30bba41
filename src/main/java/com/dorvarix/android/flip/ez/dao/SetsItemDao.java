/*
 * Gives singleton ORMLite access to the SetsItem table through a DataHelper, in the same way as
 * the SetItem DAO: reads return null on SQLException, inserts and clears return false, and each
 * exception is only printed. Single-row lookups use queryForFirst, which yields null both when
 * nothing matches and when the query fails, so callers cannot tell the two apart.
 */
package com.dorvarix.android.flip.ez.dao;

import android.content.Context;

import com.dorvarix.android.flip.ez.model.SetsItem;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class SetsItemDao {
	private static SetsItemDao setsItemDao = null;
	private Context context;
	private DataHelper dataHelper;

	private SetsItemDao(Context context) {
		this.context = context;
		this.dataHelper = new DataHelper(this.context);
	}

	/**
	 * The Context from the first call builds the only DataHelper; contexts passed later are
	 * ignored.
	 */
	public synchronized static SetsItemDao getInstance(Context context) {
		if (setsItemDao == null) {
			setsItemDao = new SetsItemDao(context);
		}
		return setsItemDao;
	}

	/* retrieve from database */
	public List<SetsItem> getSetsItems() {
		Dao<SetsItem, Integer> setsItemManager = dataHelper.getSetsItem();
		List<SetsItem> setsItemList = null;
		try {
			setsItemList = setsItemManager.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return setsItemList;
	}

	/**
	 * Inserts one row without an explicit transaction and reports failure as false rather than
	 * throwing.
	 */
	public boolean createSetsItem(SetsItem setsItem) {
		boolean commit = true;
		Dao<SetsItem, Integer> setsItemManager = dataHelper.getSetsItem();
		try {
			setsItemManager.create(setsItem);
		} catch (SQLException e) {
			commit = false;
			e.printStackTrace();
		}
		return commit;
	}

	public boolean clearSetsItems() {
		Dao<SetsItem, Integer> setsItemManager = dataHelper.getSetsItem();
		boolean commit = true;
		try {
			// Clearing reads all rows and deletes them as a collection rather than issuing one
			// table-wide delete.
			List<SetsItem> setsItemList = setsItemManager.queryForAll();
			setsItemManager.delete(setsItemList);
		} catch (SQLException e) {
			commit = false;
			e.printStackTrace();
		}
		return commit;
	}

	/**
	 * Filters by the deployType string, such as one of the DeployType constants, then deletes the
	 * matched rows, returning false if the query or the delete throws.
	 */
	public boolean clearSetsItemsBydeployType(String deployType) {
		Dao<SetsItem, Integer> setsItemManager = dataHelper.getSetsItem();
		boolean commit = true;
		try {
			List<SetsItem> setsItemList = setsItemManager.queryBuilder().where()
					.eq("deployType", deployType).query();
			setsItemManager.delete(setsItemList);
		} catch (SQLException e) {
			commit = false;
			e.printStackTrace();
		}
		return commit;
	}
	
	
	/**
	 * Returns the first row whose "id" column equals the given string, or null if there is none
	 * or the query throws.
	 */
	public SetsItem getSetsItemBy(String id){
		Dao<SetsItem, Integer> setsItemManager = dataHelper.getSetsItem();
		SetsItem setsItem = null;
		try {
			setsItem = setsItemManager.queryBuilder().where().eq("id",id).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return setsItem;
	}
	/**
	 * Despite the plural name, this returns only the first row with the given deployType, or null.
	 */
	public SetsItem getSetsItemsBydeployType(String deployType) {
		Dao<SetsItem, Integer> setsItemManager = dataHelper.getSetsItem();
		SetsItem setsItem = null;
		try {
			setsItem = setsItemManager.queryBuilder().where()
					.eq("deployType", deployType).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return setsItem;
	}
	
	
}
