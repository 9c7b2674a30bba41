/*
 * Keeps the stored AppContent in an ORMLite table through DataHelper and also fetches fresh
 * AppContent from the server. getBooks posts login and device details, while getInfos does a GET
 * with no parameters; both turn the reply into AppContent through XStream and return null when the
 * request fails. getTrialSetsItem and getProductionSetsItem run getInfos on each call, so every
 * lookup costs one network request, and then pick one SetsItem by id. Database errors are printed
 * and reported as false or null rather than thrown.
 */
package com.dorvarix.android.flip.ez.dao;

import android.content.Context;
import android.util.Log;

import com.dorvarix.android.flip.AppException;
import com.dorvarix.android.flip.R;
import com.dorvarix.android.flip.ez.model.AppContent;
import com.dorvarix.android.flip.ez.model.SetsItem;
import com.dorvarix.android.flip.util.HttpUtils;
import com.dorvarix.android.flip.util.StringUtils;
import com.dorvarix.android.flip.util.XStream;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppDao
{
	private Context context;
	/**
	 * Shared instance holding the Context from the first getInstance call; its DataHelper is made
	 * once, in the constructor.
	 */
	private static AppDao appDao;
	private DataHelper dataHelper;

	private AppDao(Context context)
	{
		this.context = context;
		dataHelper = new DataHelper(context);
	}

	public static synchronized AppDao getInstance(Context context)
	{
		if (appDao == null)
		{
			appDao = new AppDao(context);
		}

		return appDao;
	}

	/**
	 * Inserts a new row and returns false only when ORMLite throws SQLException.
	 */
	public boolean createAppContent(AppContent appContent)
	{
		Dao<AppContent, Integer> appContentManager = dataHelper.getAppContent();

		boolean flag = true;

		try
		{
			appContentManager.create(appContent);
		}catch (SQLException e)
		{
			flag = false;
			e.printStackTrace();
		}

		return flag;
	}

	public AppContent getAppContent()
	{
		Dao<AppContent, Integer> appContentManager = dataHelper.getAppContent();

		AppContent appContent = null;

		try
		{
			// queryForFirst yields null on an empty table, so a null result can mean either that
			// nothing is stored or that a database error occurred.
			appContent = appContentManager.queryBuilder().queryForFirst();
		}catch (SQLException e)
		{
			e.printStackTrace();
		}

		return appContent;
	}

	public boolean clearAppContent()
	{
		Dao<AppContent, Integer> appContentManager = dataHelper.getAppContent();

		boolean flag = true;

		try
		{
			// Loads every row and deletes them as one collection, which empties the table.
			List<AppContent> appContentList = appContentManager.queryForAll();
			appContentManager.delete(appContentList);
		}catch (SQLException e)
		{
			flag = false;
			e.printStackTrace();
		}

		return flag;
	}
	/**
	 * Each argument is sent only when StringUtils.isEmpty returns false for it, so missing values
	 * are left out of the request rather than posted as empty fields.
	 */
	public AppContent getBooks(String loginId,String password,String clientIp,String appId,String appVersion,String deviceUuid,String osVersion,String deviceModel,String screenHeight,String screenWidth)
	{
		HashMap<String, String> param = new HashMap<String, String>();
		
		if (!StringUtils.isEmpty(loginId))
		{
			param.put("loginId", loginId);
		}
		if (!StringUtils.isEmpty(password))
		{
			param.put("password", password);
		}
		if (!StringUtils.isEmpty(clientIp))
		{
			param.put("clientIp", clientIp);
		}
		if (!StringUtils.isEmpty(appId))
		{
			param.put("appId", appId);
		}
		if (!StringUtils.isEmpty(appVersion))
		{
			param.put("appVersion", appVersion);
		}
		if (!StringUtils.isEmpty(deviceUuid))
		{
			param.put("deviceUuid", deviceUuid);
		}
		if (!StringUtils.isEmpty(osVersion))
		{
			param.put("osVersion", osVersion);
		}
		if (!StringUtils.isEmpty(deviceModel))
		{
			param.put("deviceModel", deviceModel);
		}
		
		if (!StringUtils.isEmpty(screenHeight))
		{
			param.put("screenHeight", screenHeight);
		}
		
		if (!StringUtils.isEmpty(screenWidth))
		{
			param.put("screenWidth", screenWidth);
		}
		AppContent appContent = null;

		String url = context.getResources().getString(R.string.get_books);

		String appContentString = null;

		try
		{
			// Uses POST here, while the other fetches in this class use GET.
			appContentString = HttpUtils.post(url, param);
		}catch (AppException e1)
		{
			e1.printStackTrace();
		}

		if (appContentString != null)
		{
			XStream xStream = new XStream();
			xStream.processAnnotations(AppContent.class);
			appContent = (AppContent) xStream.fromXML(appContentString);
		}

		return appContent;
	}

	public AppContent getInfos()
	{
		HashMap<String, String> param = new HashMap<String, String>();

		AppContent appContent = null;

		String url = context.getResources().getString(R.string.get_info);
		
		String appContentString = null;
		// The two log lines bracket the request, so their timestamps show how long it took.
		Log.i("aaa", "getappContentString start");
		try
		{
			appContentString = HttpUtils.get(url, param);
		}catch (AppException e1)
		{
			e1.printStackTrace();
		}

		Log.i("aaa", "getappContentString finish");
		if (appContentString != null)
		{
			XStream xStream = new XStream();
			xStream.processAnnotations(AppContent.class);
			appContent = (AppContent) xStream.fromXML(appContentString);
		}

		return appContent;
	}

	public SetsItem getTrialSetsItem()
	{
		AppContent appContent = getInfos();
		Map<String, SetsItem> setsMap = new HashMap<String, SetsItem>();
		SetsItem setItem = null;

		// A null reply, or one without items, returns null without building the map.
		if(appContent != null && appContent.getItems() != null && !appContent.getItems().isEmpty())
		{
			for(SetsItem setsItem : appContent.getItems())
			{
				// Maps each id to its set; if two sets share an id, the later one wins. For
				// example, with ids "A", "EZ-trial" and "EZ-trial", the third set is returned.
				setsMap.put(setsItem.getId(), setsItem);
			}

			setItem = setsMap.get("EZ-trial");
		}

		return setItem;

	}

	/**
	 * Same lookup as getTrialSetsItem but with the caller's id; an unknown id gives null.
	 */
	public SetsItem getProductionSetsItem(String settingKeyProductionId)
	{
		AppContent appContent = getInfos();
		Map<String, SetsItem> setsMap = new HashMap<String, SetsItem>();
		SetsItem setItem = null;

		if(appContent != null && appContent.getItems() != null && !appContent.getItems().isEmpty())
		{
			for(SetsItem setsItem : appContent.getItems())
			{
				setsMap.put(setsItem.getId(), setsItem);
			}

			setItem = setsMap.get(settingKeyProductionId);
		}

		return setItem;

	}
}
