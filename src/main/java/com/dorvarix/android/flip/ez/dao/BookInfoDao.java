package com.dorvarix.android.flip.ez.dao;

import android.content.Context;

import com.dorvarix.android.flip.ez.model.BookInfoItem;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class BookInfoDao
{
	private Context context;
	private static BookInfoDao groupDao;
	private DataHelper dataHelper;

	private BookInfoDao(Context context)
	{
		this.context = context;
		dataHelper = new DataHelper(context);
	}

	public static synchronized BookInfoDao getInstance(Context context)
	{
		if (groupDao == null)
		{
			groupDao = new BookInfoDao(context);
		}

		return groupDao;
	}

	public List<BookInfoItem> getGroupItems()
	{
		Dao<BookInfoItem, Integer> groupManager = dataHelper.getBookInfo();

		List<BookInfoItem> groupItemList = null;

		try
		{
			groupItemList = groupManager.queryBuilder().limit(5).orderBy("id", false).query();
		}catch (SQLException e)
		{
			e.printStackTrace();
		}

		return groupItemList;
	}

	public boolean createGroupItem(BookInfoItem groupModel)
	{
		Dao<BookInfoItem, Integer> groupManager = dataHelper.getBookInfo();

		boolean flag = true;

		try
		{
			groupManager.create(groupModel);
		}catch (SQLException e)
		{
			flag = false;
			e.printStackTrace();
		}

		return flag;
	}

	public boolean clearGroupItem()
	{
		Dao<BookInfoItem, Integer> groupManager = dataHelper.getBookInfo();

		boolean flag = true;

		try
		{
			List<BookInfoItem> groupList = groupManager.queryForAll();
			groupManager.delete(groupList);
		}catch (SQLException e)
		{
			flag = false;
			e.printStackTrace();
		}

		return flag;
	}
}
