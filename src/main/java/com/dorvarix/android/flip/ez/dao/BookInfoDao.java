/*
 * Stores and reads BookInfoItem rows through the ORMLite Dao from its own DataHelper, behind a
 * shared instance that keeps the first Context passed in. Reads return null and writes return
 * false when a SQLException is caught.
 */
package com.dorvarix.android.flip.ez.dao;

import android.content.Context;

import com.dorvarix.android.flip.ez.model.BookInfoItem;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class BookInfoDao
{
	private Context context;
	private static BookInfoDao bookInfoDao;
	private DataHelper dataHelper;

	private BookInfoDao(Context context)
	{
		this.context = context;
		dataHelper = new DataHelper(context);
	}

	public static synchronized BookInfoDao getInstance(Context context)
	{
		if (bookInfoDao == null)
		{
			bookInfoDao = new BookInfoDao(context);
		}

		return bookInfoDao;
	}

	public List<BookInfoItem> getBookInfoItems()
	{
		Dao<BookInfoItem, Integer> bookInfoManager = dataHelper.getBookInfo();

		List<BookInfoItem> bookInfoList = null;

		try
		{
			// Sorting by descending "id" with a limit of 5 gives at most the five rows with the
			// largest ids, largest first. For example, with ids 1 to 7 the result is 7, 6, 5, 4,
			// 3.
			bookInfoList = bookInfoManager.queryBuilder().limit(5).orderBy("id", false).query();
		}catch (SQLException e)
		{
			e.printStackTrace();
		}

		return bookInfoList;
	}

	public boolean createBookInfoItem(BookInfoItem bookInfoItem)
	{
		Dao<BookInfoItem, Integer> bookInfoManager = dataHelper.getBookInfo();

		boolean flag = true;

		try
		{
			bookInfoManager.create(bookInfoItem);
		}catch (SQLException e)
		{
			flag = false;
			e.printStackTrace();
		}

		return flag;
	}

	/**
	 * Reads all rows first and then deletes that list.
	 */
	public boolean clearBookInfoItems()
	{
		Dao<BookInfoItem, Integer> bookInfoManager = dataHelper.getBookInfo();

		boolean flag = true;

		try
		{
			List<BookInfoItem> bookInfoList = bookInfoManager.queryForAll();
			bookInfoManager.delete(bookInfoList);
		}catch (SQLException e)
		{
			flag = false;
			e.printStackTrace();
		}

		return flag;
	}
}
