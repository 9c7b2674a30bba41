/*
 * Stores bookmark rows through an ORMLite Dao obtained from a DataHelper, behind a shared instance
 * made by the synchronized getInstance. Finders match on "date" or "name" together with "code",
 * optionally adding the integer "marksPosition", all joined with and(). This class has no update
 * method, so a bookmark is changed by deleting it and creating it again. Queries return null and
 * writes return false when a SQLException is caught.
 */
package com.dorvarix.android.flip.ez.dao;

import android.content.Context;

import com.dorvarix.android.flip.ez.model.BookMarks;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class BookMarksDao
{
	private Context context;
	/**
	 * Holds the instance made on the first getInstance call, together with that call's Context.
	 */
	private static BookMarksDao bookMarksDao;
	private DataHelper dataHelper;

	private BookMarksDao(Context context)
	{
		this.context = context;
		dataHelper = new DataHelper(context);
	}

	public static synchronized BookMarksDao getInstance(Context context)
	{
		if (bookMarksDao == null)
		{
			bookMarksDao = new BookMarksDao(context);
		}

		return bookMarksDao;
	}

	/**
	 * Returns every stored bookmark in the order the database gives them; the result is null only
	 * on SQLException.
	 */
	public List<BookMarks> getBookMarks()
	{
		Dao<BookMarks, Integer> bookMarksManager = dataHelper.getBookMarksDao();

		List<BookMarks> bookMarksList = null;

		try
		{
			bookMarksList = bookMarksManager.queryForAll();
		}catch (SQLException e)
		{
			e.printStackTrace();
		}

		return bookMarksList;
	}

	public List<BookMarks> getBookMarksByDateAndCode(String bookDate, String bookCode)
	{
		Dao<BookMarks, Integer> bookMarksManager = dataHelper.getBookMarksDao();

		List<BookMarks> bookMarksList = null;

		try
		{
			// Both "date" and "code" must equal the arguments; an empty list means no bookmark
			// exists for that book.
			bookMarksList = bookMarksManager.queryBuilder().where().eq("date", bookDate).and().eq("code", bookCode).query();
		}catch (SQLException e)
		{
			e.printStackTrace();
		}

		return bookMarksList;
	}
	public List<BookMarks> getBookMarksByNameAndCode(String bookName, String bookCode)
	{
		Dao<BookMarks, Integer> bookMarksManager = dataHelper.getBookMarksDao();

		List<BookMarks> bookMarksList = null;

		try
		{
			bookMarksList = bookMarksManager.queryBuilder().where().eq("name", bookName).and().eq("code", bookCode).query();
		}catch (SQLException e)
		{
			e.printStackTrace();
		}

		return bookMarksList;
	}

	/**
	 * Adds the page position to the date and code match, so a non-empty result means that position
	 * is already marked. For example, date "d", code "c" and position 12 return only rows stored
	 * with all three values.
	 */
	public List<BookMarks> getBookMarksByDateCodeMarksPosition(String bookDate, String bookCode, int bookMarksPosition)
	{
		Dao<BookMarks, Integer> bookMarksManager = dataHelper.getBookMarksDao();

		List<BookMarks> bookMarksList = null;

		try
		{
			bookMarksList = bookMarksManager.queryBuilder().where().eq("date", bookDate).and().eq("code", bookCode)
					.and().eq("marksPosition", bookMarksPosition).query();
		}catch (SQLException e)
		{
			e.printStackTrace();
		}

		return bookMarksList;
	}
	/**
	 * Same position check, keyed by "name" instead of "date".
	 */
	public List<BookMarks> getBookMarksByNameCodeMarksPosition(String bookName, String bookCode, int bookMarksPosition)
	{
		Dao<BookMarks, Integer> bookMarksManager = dataHelper.getBookMarksDao();
	
		List<BookMarks> bookMarksList = null;
	
		try
		{
			bookMarksList = bookMarksManager.queryBuilder().where().eq("name", bookName).and().eq("code", bookCode)
					.and().eq("marksPosition", bookMarksPosition).query();
		}catch (SQLException e)
		{
			e.printStackTrace();
		}
	
		return bookMarksList;
	}


	/**
	 * Deletes by the object's id; an id that matches no row leaves the table unchanged and still
	 * returns true.
	 */
	public boolean deleteBookMarks(BookMarks bookMarks)
	{
		Dao<BookMarks, Integer> bookMarksManager = dataHelper.getBookMarksDao();

		boolean flag = true;

		try
		{
			bookMarksManager.delete(bookMarks);
		}catch (SQLException e)
		{
			flag = false;
			e.printStackTrace();
		}

		return flag;
	}

	/**
	 * Inserts without checking for an existing bookmark at the same position.
	 */
	public boolean createBookMarks(BookMarks bookMarks)
	{
		Dao<BookMarks, Integer> bookMarksManager = dataHelper.getBookMarksDao();

		boolean flag = true;

		try
		{
			bookMarksManager.create(bookMarks);
		}catch (SQLException e)
		{
			flag = false;
			e.printStackTrace();
		}

		return flag;
	}

	/**
	 * Empties the table by reading every row and deleting that list.
	 */
	public boolean clearBookMarks()
	{
		Dao<BookMarks, Integer> bookMarksManager = dataHelper.getBookMarksDao();

		boolean flag = true;

		try
		{
			List<BookMarks> bookMarksList = bookMarksManager.queryForAll();
			bookMarksManager.delete(bookMarksList);
		}catch (SQLException e)
		{
			flag = false;
			e.printStackTrace();
		}

		return flag;
	}

}
