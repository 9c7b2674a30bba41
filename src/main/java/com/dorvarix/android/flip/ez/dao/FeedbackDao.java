/*
 * Sends a user feedback form to the server URL held in the post_feedback string resource, through
 * a single instance shared across the process.
 */
package com.dorvarix.android.flip.ez.dao;

import android.content.Context;

import com.dorvarix.android.ezone.R;
import com.dorvarix.android.flip.AppException;
import com.dorvarix.android.flip.util.HttpUtils;
import com.dorvarix.android.flip.util.StringUtils;

import java.util.HashMap;

public class FeedbackDao {
    private Context context;
    private static FeedbackDao feedbackDao;

    private FeedbackDao(Context context) {
        this.context = context;
    }

    /**
     * The instance keeps the Context passed on the first call and ignores contexts passed later.
     * synchronized stops two threads from each building an instance.
     */
    public static synchronized FeedbackDao getInstance(Context context) {
        if (feedbackDao == null) {
            feedbackDao = new FeedbackDao(context);
        }
        return feedbackDao;
    }

    /** Returns whether the server took the feedback. */
    public boolean postFeedback(String email, String device, String os,
                             String storage, String restStorage, String contact,
                             String phone, String category, String content, String version) {
        // Any argument for which StringUtils.isEmpty holds is left out, so the request carries
        // only the filled-in fields, each under a key that matches its parameter name.
        HashMap<String, String> requestParam = new HashMap<String, String>();
        if (!StringUtils.isEmpty(email)) {
            requestParam.put("email", email);
        }
        if (!StringUtils.isEmpty(device)) {
            requestParam.put("device", device);
        }
        if (!StringUtils.isEmpty(os)) {
            requestParam.put("os", os);
        }
        if (!StringUtils.isEmpty(storage)) {
            requestParam.put("storage", storage);
        }
        if (!StringUtils.isEmpty(restStorage)) {
            requestParam.put("restStorage", restStorage);
        }
        if (!StringUtils.isEmpty(contact)) {
            requestParam.put("contact", contact);
        }
        if (!StringUtils.isEmpty(phone)) {
            requestParam.put("phone", phone);
        }
        if (!StringUtils.isEmpty(category)) {
            requestParam.put("category", category);
        }
        if (!StringUtils.isEmpty(content)) {
            requestParam.put("content", content);
        }
        if (!StringUtils.isEmpty(version)) {
            requestParam.put("version", version);
        }
        String url = context.getResources().getString(R.string.post_feedback);
        try {
            // The reply body is never read. Any normal return from post counts as accepted, and
            // only an AppException makes the method return false.
            HttpUtils.post(url, requestParam);
        } catch (AppException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

}
