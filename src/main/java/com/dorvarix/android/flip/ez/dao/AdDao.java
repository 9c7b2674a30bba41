/*
 * Fetches advertisement data for five placements from a server. Every getter takes the same path:
 * put a placement "type" and a fixed "appId" into query parameters, read the endpoint from a
 * string resource, call HttpUtils.get, and, if text came back, turn it into an Ad through XStream
 * set up with Ad's annotations. A failed request is only printed, so callers get null and must
 * check for it.
 */
package com.dorvarix.android.flip.ez.dao;

import android.content.Context;

import com.dorvarix.android.ezone.R;
import com.dorvarix.android.flip.AppException;
import com.dorvarix.android.flip.model.Ad;
import com.dorvarix.android.flip.util.HttpUtils;
import com.dorvarix.android.flip.util.XStream;

import java.util.HashMap;

public class AdDao
{
	private Context context;
	/**
	 * Single shared instance that keeps the Context given on the first getInstance call; Contexts
	 * passed on later calls are ignored.
	 */
	private static AdDao adDao;

	private AdDao(Context context)
	{
		this.context = context;
	}

	/**
	 * Synchronized so that two threads calling at once cannot create two instances.
	 */
	public static synchronized AdDao getInstance(Context context)
	{
		if (adDao == null)
		{
			adDao = new AdDao(context);
		}

		return adDao;
	}

	/**
	 * Uses placement "tablet_splash" and returns null when the request fails or yields no body.
	 */
	public Ad getAdOpening()
	{
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("type", "tablet_splash");
		param.put("appId", "flip-ez-android");

		Ad ad = null;

		String url = context.getResources().getString(R.string.get_ad_opening);

		String adString = null;

		try
		{
			adString = HttpUtils.get(url, param);
		}catch (AppException e1)
		{
			e1.printStackTrace();
		}

		// A null body, from a caught AppException or from HttpUtils itself, skips parsing and
		// leaves ad null.
		if (adString != null)
		{
			XStream xStream = new XStream();
			xStream.processAnnotations(Ad.class);
			ad = (Ad) xStream.fromXML(adString);
		}

		return ad;
	}

	/**
	 * Same flow as getAdOpening, with placement "home_bottom" and its own endpoint resource.
	 */
	public Ad getAdBookself()
	{
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("type", "home_bottom");
		param.put("appId", "flip-ez-android");

		Ad ad = null;

		String url = context.getResources().getString(R.string.get_ad_bookself);

		String adString = null;

		try
		{
			adString = HttpUtils.get(url, param);
		}catch (AppException e1)
		{
			e1.printStackTrace();
		}

		if (adString != null)
		{
			XStream xStream = new XStream();
			xStream.processAnnotations(Ad.class);
			ad = (Ad) xStream.fromXML(adString);
		}

		return ad;
	}

	/**
	 * Same flow, with placement "thumbnail_sliding".
	 */
	public Ad getAdThumb()
	{
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("type", "thumbnail_sliding");
		param.put("appId", "flip-ez-android");

		Ad ad = null;

		String url = context.getResources().getString(R.string.get_ad_thumb);

		String adString = null;

		try
		{
			adString = HttpUtils.get(url, param);
		}catch (AppException e1)
		{
			e1.printStackTrace();
		}
		if (adString != null)
		{
			XStream xStream = new XStream();
			xStream.processAnnotations(Ad.class);
			ad = (Ad) xStream.fromXML(adString);
		}

		return ad;
	}

	/**
	 * Same flow, with placement "content_splash".
	 */
	public Ad getAdContentSplash()
	{
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("type", "content_splash");
		param.put("appId", "flip-ez-android");

		Ad ad = null;

		String url = context.getResources().getString(R.string.get_ad_content_splash);

		String adString = null;
		
		try
		{
			adString = HttpUtils.get(url, param);
		}catch (AppException e1)
		{
			e1.printStackTrace();
		}
		
		if (adString != null)
		{
			XStream xStream = new XStream();
			xStream.processAnnotations(Ad.class);
			ad = (Ad) xStream.fromXML(adString);
		}

		return ad;
	}

	/**
	 * Same flow, with placement "trial_bottom".
	 */
	public Ad getAdTrial()
	{
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("type", "trial_bottom");
		param.put("appId", "flip-ez-android");

		Ad ad = null;

		String url = context.getResources().getString(R.string.get_ad_trial);
		
		String adString = null;

		try
		{
			adString = HttpUtils.get(url, param);
		}catch (AppException e1)
		{
			e1.printStackTrace();
		}
		
		if (adString != null)
		{
			XStream xStream = new XStream();
			xStream.processAnnotations(Ad.class);
			ad = (Ad) xStream.fromXML(adString);
		}

		return ad;
	}
}
