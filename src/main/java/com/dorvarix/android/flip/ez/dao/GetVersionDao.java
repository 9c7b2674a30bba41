/*
 * Talks to the server about app versions. getVersion posts the app id and current version and
 * turns the XML reply into a VersionContent. pushDevice registers a device for an app without
 * reading any reply. Both URLs come from string resources, and one shared instance keeps the
 * Context from its first getInstance call.
 */
package com.dorvarix.android.flip.ez.dao;

import android.content.Context;

import com.dorvarix.android.ezone.R;
import com.dorvarix.android.flip.AppException;
import com.dorvarix.android.flip.ez.model.VersionContent;
import com.dorvarix.android.flip.util.HttpUtils;
import com.dorvarix.android.flip.util.StringUtils;
import com.dorvarix.android.flip.util.XStream;

import java.util.HashMap;

public class GetVersionDao {
    private Context context;
    private static GetVersionDao getVersionDao;

    private GetVersionDao(Context context) {
        this.context = context;
    }

    public static synchronized GetVersionDao getInstance(Context context) {
        if (getVersionDao == null) {
            getVersionDao = new GetVersionDao(context);
        }
        return getVersionDao;
    }

    public VersionContent getVersion(String appId, String version) {
        VersionContent versionContent = null;
        String result = null;
        String url = null;
        HashMap<String, String> requestParam = new HashMap<String, String>();
        // Empty arguments are left out of the request, so the server only receives the keys that
        // carry values.
        if (!StringUtils.isEmpty(appId)) {
            requestParam.put("appId", appId);
        }
        if (!StringUtils.isEmpty(version)) {
            requestParam.put("version", version);
        }
        url = context.getResources().getString(R.string.get_version);
        try {
            // A failed request leaves result null, and the method then returns null instead of
            // throwing.
            result = HttpUtils.post(url, requestParam);
        } catch (AppException e) {
            e.printStackTrace();
        }
        if (result != null) {
            // processAnnotations must run before fromXML so that XStream maps the reply's element
            // names through the annotations on VersionContent.
            XStream xstream = new XStream();
            xstream.processAnnotations(VersionContent.class);
            versionContent = (VersionContent) xstream.fromXML(result);
        }
        return versionContent;
    }
    public void pushDevice(String userId, String deviceId, String appId) {
        HashMap<String, String> requestParam = new HashMap<String, String>();
        if (!StringUtils.isEmpty(userId)) {
            requestParam.put("userId", userId);
        }
        if (!StringUtils.isEmpty(deviceId)) {
            requestParam.put("deviceId", deviceId);
        }
        if (!StringUtils.isEmpty(appId)) {
            requestParam.put("appId", appId);
        }
        String url = context.getResources().getString(R.string.push_device);
        try {
            // Failures are only printed, so the caller gets no signal about whether the device was
            // registered.
            HttpUtils.post(url, requestParam);
        } catch (AppException e) {
            e.printStackTrace();
        }
    }
}
