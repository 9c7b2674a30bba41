/*
 * Posts a device's schedule-download setting for an app to the URL held in the
 * post_schedule_download string resource, through one shared instance that holds the first Context
 * it was given.
 */
package com.dorvarix.android.flip.ez.dao;

import android.content.Context;

import com.dorvarix.android.ezone.R;
import com.dorvarix.android.flip.AppException;
import com.dorvarix.android.flip.util.HttpUtils;
import com.dorvarix.android.flip.util.StringUtils;

import java.util.HashMap;

public class ScheduleDownloadDao {
    private Context context;
    private static ScheduleDownloadDao scheduleDownloadDao;

    private ScheduleDownloadDao(Context context) {
        this.context = context;
    }

    public static synchronized ScheduleDownloadDao getInstance(Context context) {
        if (scheduleDownloadDao == null) {
            scheduleDownloadDao = new ScheduleDownloadDao(context);
        }
        return scheduleDownloadDao;
    }

    public void scheduleDownload(String deviceId, String appId, String enable) {
        HashMap<String, String> requestParam = new HashMap<String, String>();
        String url = context.getResources().getString(R.string.post_schedule_download);
        // Empty arguments are left out of the request, and enable is sent unchanged as the string
        // it was given.
        if (!StringUtils.isEmpty(deviceId)) {
            requestParam.put("deviceId", deviceId);
        }
        if (!StringUtils.isEmpty(appId)) {
            requestParam.put("appId", appId);
        }
        if (!StringUtils.isEmpty(enable)) {
            requestParam.put("enable", enable);
        }
        try {
            // The reply is ignored and an AppException is only printed, so callers cannot tell
            // whether the server stored the setting.
            HttpUtils.post(url, requestParam);
        } catch (AppException e) {
            e.printStackTrace();
        }
    }
}
