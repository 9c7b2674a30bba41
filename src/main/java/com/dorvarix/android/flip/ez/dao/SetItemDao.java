/*
 * Wraps ORMLite access to the SetItem table behind a process-wide singleton: each method fetches
 * the Dao from its DataHelper, runs one query, insert or delete, prints any SQLException and turns
 * it into a null list or a false result instead of throwing. Lookups filter by the setsItemId and
 * deployType columns, and createSetItems groups many inserts into one commit or rollback.
 */
package com.dorvarix.android.flip.ez.dao;

import android.content.Context;

import com.dorvarix.android.flip.ez.model.SetItem;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class SetItemDao {
	private static SetItemDao setItemDao = null;
	private Context context;
	private DataHelper dataHelper;

	private SetItemDao(Context context) {
		this.context = context;
		this.dataHelper = new DataHelper(this.context);
	}

	/**
	 * Only the first call's Context is kept; later callers get the same instance with the
	 * DataHelper built then, and synchronized stops two threads from each creating one.
	 */
	public synchronized static SetItemDao getInstance(Context context) {
		if (setItemDao == null) {
			setItemDao = new SetItemDao(context);
		}
		return setItemDao;
	}

	/* retrieve from database */
	public List<SetItem> getSetItems() {
		Dao<SetItem, Integer> setItemManager = dataHelper.getSetItem();
		List<SetItem> setItemList = null;
		try {
			// Callers must handle null, which is returned when this query throws.
			setItemList = setItemManager.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return setItemList;
	}

	public boolean createSetItem(SetItem setItem) {
		boolean commit = true;
		Dao<SetItem, Integer> setItemManager = dataHelper.getSetItem();
		try {
			setItemManager.create(setItem);
		} catch (SQLException e) {
			commit = false;
			e.printStackTrace();
		}
		return commit;
	}

	public boolean createSetItems(List<SetItem> setItems) {
		boolean commit = true;
		Dao<SetItem, Integer> setItemManager = dataHelper.getSetItem();
		try {
			// Turning auto-commit off lets all inserts land in one commit, so a failure midway
			// rolls back the earlier ones; an empty list reaches commit with no inserts and
			// returns true.
			setItemManager.setAutoCommit(false);
			for (SetItem setItem : setItems) {
				setItemManager.create(setItem);
			}
			setItemManager.commit(setItemManager.getConnectionSource()
					.getReadWriteConnection());
		} catch (SQLException e) {
			commit = false;
			e.printStackTrace();
			try {
				setItemManager.rollBack(setItemManager.getConnectionSource()
						.getReadWriteConnection());
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		}
		return commit;
	}


	public List<SetItem> getSetItemsBySetsItemId(String setsItemId) {
		Dao<SetItem, Integer> setItemManager = dataHelper.getSetItem();
		List<SetItem> setItemList = null;
		try {
			// The column name is passed as a string, so it must match SetItem's column exactly; a
			// null list means the query failed, an empty one means no row matched.
			setItemList = setItemManager.queryBuilder().where()
					.eq("setsItemId", setsItemId).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return setItemList;
	}

	public List<SetItem> getSetItemsBySetsItemIdAndDeployType(
			String setsItemId, String deployType) {
		Dao<SetItem, Integer> setItemManager = dataHelper.getSetItem();
		List<SetItem> setItemList = null;
		try {
			setItemList = setItemManager.queryBuilder().where()
					.eq("setsItemId", setsItemId).and()
					.eq("deployType", deployType).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return setItemList;
	}
	
	public List<SetItem> getSetsItemsBydeployType(String deployType) {
		Dao<SetItem, Integer> setItemManager = dataHelper.getSetItem();
		List<SetItem> setItemList = null;
		try {
			setItemList = setItemManager.queryBuilder().where()
					.eq("deployType", deployType).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return setItemList;
	}
	
	public boolean clearSetItems() {
		Dao<SetItem, Integer> setItemManager = dataHelper.getSetItem();
		boolean commit = true;
		try {
			// Loads every row first and then deletes that collection, so the result is false if
			// either step throws.
			List<SetItem> setItemList = setItemManager.queryForAll();
			setItemManager.delete(setItemList);
		} catch (SQLException e) {
			commit = false;
			e.printStackTrace();
		}
		return commit;
	}

	public boolean clearSetItemsBydeployType(String deployType) {
		Dao<SetItem, Integer> setItemManager = dataHelper.getSetItem();
		boolean commit = true;
		try {
			List<SetItem> setItemList = setItemManager.queryBuilder().where()
					.eq("deployType", deployType).query();
			setItemManager.delete(setItemList);
		} catch (SQLException e) {
			commit = false;
			e.printStackTrace();
		}
		return commit;
	}
}
