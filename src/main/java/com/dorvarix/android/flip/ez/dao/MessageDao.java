/*
 * Serves two tables through one DataHelper. Email rows can be listed, filtered by status, created,
 * updated, deleted one at a time or cleared. Message rows are read newest first by updateDate.
 * Each method fetches the cached Dao from the helper on every call, and returns null or false when
 * ORMLite throws an SQLException.
 */
package com.dorvarix.android.flip.ez.dao;

import android.content.Context;

import com.dorvarix.android.flip.ez.model.Email;
import com.dorvarix.android.flip.ez.model.Message;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MessageDao {

    private Context context;
    private DataHelper dataHelper;
    private static MessageDao messageDao;

    private MessageDao(Context context) {
        this.context = context;
        dataHelper = new DataHelper(context);
    }

    public static synchronized MessageDao getInstance(Context context) {
        if (messageDao == null) {
            messageDao = new MessageDao(context);
        }
        return messageDao;
    }

    public List<Email> getEmail() {
    List<Email> emailList = null;
    Dao<Email, Integer> emailManager = dataHelper.getEmailDao();
        try {
            emailList = emailManager.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return emailList;
    }
    public List<Email>  getEmailByStatus(String status){
        List<Email> emailList = null;
        Dao<Email, Integer> emailManager = dataHelper.getEmailDao();
        try {
            // status is compared by equality on the status column. No matching row gives an empty
            // list, and an SQLException gives null.
            emailList = emailManager.queryBuilder().where().eq("status", status).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return emailList;
    }
    public boolean createEmail(Email iEmail) {
        boolean flag = true;
        Dao<Email, Integer> emailManager = dataHelper.getEmailDao();
        try {
            emailManager.create(iEmail);
        } catch (SQLException e) {
            flag = false;
            e.printStackTrace();
        }
        return flag;
    }
    public boolean updateEmail(Email iEmail) {
        boolean flag = true;
        Dao<Email, Integer> emailManager = dataHelper.getEmailDao();
        try {
            // update writes the row whose id matches that of iEmail. The method still returns true
            // when no row has that id, because only an exception sets the flag to false.
            emailManager.update(iEmail);
        } catch (SQLException e) {
            flag = false;
            e.printStackTrace();
        }
        return flag;
    }
    public boolean deleteEmail(Email iEmail) {
        boolean flag = true;
        Dao<Email, Integer> emailManager = dataHelper.getEmailDao();
        try {
            emailManager.delete(iEmail);
        } catch (SQLException e) {
            flag = false;
            e.printStackTrace();
        }
        return flag;
    }
    public boolean clearEmail() {
        boolean flag = true;
        List<Email> emailList = null;
        Dao<Email, Integer> emailManager = dataHelper.getEmailDao();
        try {
            emailList = emailManager.queryForAll();
            // Every row present at the time of the query is removed in a single delete call.
            emailManager.delete(emailList);
        } catch (SQLException e) {
            flag = false;
            e.printStackTrace();
        }
        return flag;
    }

    public List<Message> getMessages() {
        List<Message> messages = null;
        Message message;
        Dao<Message, Integer> messageManager = dataHelper.getMessageDao();
        try {
            // Passing false sorts updateDate in descending order, so the newest message comes
            // first.
            messages = messageManager.queryBuilder().orderBy("updateDate", false).query();
            // With no stored messages, fill the list with 20 placeholder entries
            if (messages == null || messages.isEmpty()) {
                messages = new ArrayList<Message>();
                // The entries get the contents test1 to test20, since i runs from 0 to 19 and i +
                // 1 is appended. They are never written to the table, and an SQLException from the
                // query skips this step and returns null.
                for (int i = 0; i < 20; i ++) {
                    message = new Message();
                    message.setContent("test" + (i + 1));
                    messages.add(message);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return messages;
    }
    
}
