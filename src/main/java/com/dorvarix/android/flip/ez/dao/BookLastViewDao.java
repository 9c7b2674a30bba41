package com.dorvarix.android.flip.ez.dao;

import android.content.Context;

import com.dorvarix.android.flip.ez.model.BookLastView;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class BookLastViewDao
{
	private Context context;
	private static BookLastViewDao bookMarksDao;
	private DataHelper dataHelper;

	private BookLastViewDao(Context context)
	{
		this.context = context;
		dataHelper = new DataHelper(context);
	}

	public static synchronized BookLastViewDao getInstance(Context context)
	{
		if (bookMarksDao == null)
		{
			bookMarksDao = new BookLastViewDao(context);
		}

		return bookMarksDao;
	}

	public List<BookLastView> getBookLastView()
	{
		Dao<BookLastView, Integer> bookMarksManager = dataHelper.getBookLastViewDao();

		List<BookLastView> bookMarksList = null;

		try
		{
			bookMarksList = bookMarksManager.queryForAll();
		}catch (SQLException e)
		{
			e.printStackTrace();
		}

		return bookMarksList;
	}

	public List<BookLastView> getBookLastViewByDate(String bookDate)
	{
		Dao<BookLastView, Integer> bookMarksManager = dataHelper.getBookLastViewDao();

		List<BookLastView> bookMarksList = null;

		try
		{
			bookMarksList = bookMarksManager.queryBuilder().where().eq("date", bookDate).query();
		}catch (SQLException e)
		{
			e.printStackTrace();
		}

		return bookMarksList;
	}

	public List<BookLastView> getBookLastViewByDateAndCode(String bookDate, String bookCode)
	{
		Dao<BookLastView, Integer> bookMarksManager = dataHelper.getBookLastViewDao();

		List<BookLastView> bookMarksList = null;

		try
		{
			bookMarksList = bookMarksManager.queryBuilder().where().eq("date", bookDate).and().eq("code", bookCode).query();
		}catch (SQLException e)
		{
			e.printStackTrace();
		}

		return bookMarksList;
	}
	public List<BookLastView> getBookLastViewByNameAndCode(String bookName, String bookCode)
	{
		Dao<BookLastView, Integer> bookMarksManager = dataHelper.getBookLastViewDao();

		List<BookLastView> bookMarksList = null;

		try
		{
			bookMarksList = bookMarksManager.queryBuilder().where().eq("name", bookName).and().eq("code", bookCode).query();
		}catch (SQLException e)
		{
			e.printStackTrace();
		}

		return bookMarksList;
	}
	public List<BookLastView> getBookLastViewByDateCodeAndSetsId(String bookDate, String bookCode,String setsId)
	{
		Dao<BookLastView, Integer> bookMarksManager = dataHelper.getBookLastViewDao();

		List<BookLastView> bookMarksList = null;

		try
		{
			bookMarksList = bookMarksManager.queryBuilder().where().eq("date", bookDate).and().eq("code", bookCode).and().eq("setsId", setsId).query();
		}catch (SQLException e)
		{
			e.printStackTrace();
		}

		return bookMarksList;
	}

	public boolean updateBookLastView(BookLastView bookLastView)
	{
		Dao<BookLastView, Integer> bookMarksManager = dataHelper.getBookLastViewDao();

		boolean flag = true;

		try
		{
			bookMarksManager.update(bookLastView);
		}catch (SQLException e)
		{
			flag = false;
			e.printStackTrace();
		}

		return flag;
	}

	public boolean deleteBooBookLastView(BookLastView bookLastView)
	{
		Dao<BookLastView, Integer> bookMarksManager = dataHelper.getBookLastViewDao();

		boolean flag = true;

		try
		{
			bookMarksManager.delete(bookLastView);
		}catch (SQLException e)
		{
			flag = false;
			e.printStackTrace();
		}

		return flag;
	}

	public boolean createBookLastView(BookLastView bookLastView)
	{
		Dao<BookLastView, Integer> bookMarksManager = dataHelper.getBookLastViewDao();

		boolean flag = true;

		try
		{
			bookMarksManager.create(bookLastView);
		}catch (SQLException e)
		{
			flag = false;
			e.printStackTrace();
		}

		return flag;
	}

	public boolean clearBookLastView()
	{
		Dao<BookLastView, Integer> bookMarksManager = dataHelper.getBookLastViewDao();

		boolean flag = true;

		try
		{
			List<BookLastView> bookMarksList = bookMarksManager.queryForAll();
			bookMarksManager.delete(bookMarksList);
		}catch (SQLException e)
		{
			flag = false;
			e.printStackTrace();
		}

		return flag;
	}

}
