/*
 * Persists BookLastView rows through an ORMLite Dao from a DataHelper made with the shared
 * instance. The finders filter with equality on "date", "code", "name" and "setsId", joined by
 * and(), so those strings must match the column names of BookLastView. Each operation catches
 * SQLException, prints it, and returns null for queries or false for writes, so a null list means
 * an error while an empty list means no match.
 */
package com.dorvarix.android.flip.ez.dao;

import android.content.Context;

import com.dorvarix.android.flip.ez.model.BookLastView;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class BookLastViewDao
{
	private Context context;
	/**
	 * Created once by getInstance; the Context from that first call is kept for the life of the
	 * process.
	 */
	private static BookLastViewDao bookLastViewDao;
	private DataHelper dataHelper;

	private BookLastViewDao(Context context)
	{
		this.context = context;
		dataHelper = new DataHelper(context);
	}

	public static synchronized BookLastViewDao getInstance(Context context)
	{
		if (bookLastViewDao == null)
		{
			bookLastViewDao = new BookLastViewDao(context);
		}

		return bookLastViewDao;
	}

	public List<BookLastView> getBookLastView()
	{
		Dao<BookLastView, Integer> bookLastViewManager = dataHelper.getBookLastViewDao();

		List<BookLastView> bookLastViewList = null;

		try
		{
			bookLastViewList = bookLastViewManager.queryForAll();
		}catch (SQLException e)
		{
			e.printStackTrace();
		}

		return bookLastViewList;
	}

	public List<BookLastView> getBookLastViewByDate(String bookDate)
	{
		Dao<BookLastView, Integer> bookLastViewManager = dataHelper.getBookLastViewDao();

		List<BookLastView> bookLastViewList = null;

		try
		{
			bookLastViewList = bookLastViewManager.queryBuilder().where().eq("date", bookDate).query();
		}catch (SQLException e)
		{
			e.printStackTrace();
		}

		return bookLastViewList;
	}

	public List<BookLastView> getBookLastViewByDateAndCode(String bookDate, String bookCode)
	{
		Dao<BookLastView, Integer> bookLastViewManager = dataHelper.getBookLastViewDao();

		List<BookLastView> bookLastViewList = null;

		try
		{
			// Both conditions must hold: date and code must each equal the arguments exactly.
			bookLastViewList = bookLastViewManager.queryBuilder().where().eq("date", bookDate).and().eq("code", bookCode).query();
		}catch (SQLException e)
		{
			e.printStackTrace();
		}

		return bookLastViewList;
	}
	public List<BookLastView> getBookLastViewByNameAndCode(String bookName, String bookCode)
	{
		Dao<BookLastView, Integer> bookLastViewManager = dataHelper.getBookLastViewDao();

		List<BookLastView> bookLastViewList = null;

		try
		{
			// Matches on "name" instead of "date", for callers that know a book by its name and
			// code.
			bookLastViewList = bookLastViewManager.queryBuilder().where().eq("name", bookName).and().eq("code", bookCode).query();
		}catch (SQLException e)
		{
			e.printStackTrace();
		}

		return bookLastViewList;
	}
	public List<BookLastView> getBookLastViewByDateCodeAndSetsId(String bookDate, String bookCode,String setsId)
	{
		Dao<BookLastView, Integer> bookLastViewManager = dataHelper.getBookLastViewDao();

		List<BookLastView> bookLastViewList = null;

		try
		{
			// Three-way match that narrows the date and code lookup to one set id.
			bookLastViewList = bookLastViewManager.queryBuilder().where().eq("date", bookDate).and().eq("code", bookCode).and().eq("setsId", setsId).query();
		}catch (SQLException e)
		{
			e.printStackTrace();
		}

		return bookLastViewList;
	}

	public boolean updateBookLastView(BookLastView bookLastView)
	{
		Dao<BookLastView, Integer> bookLastViewManager = dataHelper.getBookLastViewDao();

		boolean flag = true;

		try
		{
			// ORMLite's update finds the row by the object's id field, so the object must come
			// from a query or an earlier create.
			bookLastViewManager.update(bookLastView);
		}catch (SQLException e)
		{
			flag = false;
			e.printStackTrace();
		}

		return flag;
	}

	public boolean deleteBookLastView(BookLastView bookLastView)
	{
		Dao<BookLastView, Integer> bookLastViewManager = dataHelper.getBookLastViewDao();

		boolean flag = true;

		try
		{
			// Deletes by id as well; an id that matches no row removes nothing and still reports
			// true.
			bookLastViewManager.delete(bookLastView);
		}catch (SQLException e)
		{
			flag = false;
			e.printStackTrace();
		}

		return flag;
	}

	public boolean createBookLastView(BookLastView bookLastView)
	{
		Dao<BookLastView, Integer> bookLastViewManager = dataHelper.getBookLastViewDao();

		boolean flag = true;

		try
		{
			// Adds a row without checking for an existing one with the same date and code.
			bookLastViewManager.create(bookLastView);
		}catch (SQLException e)
		{
			flag = false;
			e.printStackTrace();
		}

		return flag;
	}

	public boolean clearBookLastView()
	{
		Dao<BookLastView, Integer> bookLastViewManager = dataHelper.getBookLastViewDao();

		boolean flag = true;

		try
		{
			// Clears the table by fetching every row and deleting that list.
			List<BookLastView> bookLastViewList = bookLastViewManager.queryForAll();
			bookLastViewManager.delete(bookLastViewList);
		}catch (SQLException e)
		{
			flag = false;
			e.printStackTrace();
		}

		return flag;
	}

}
