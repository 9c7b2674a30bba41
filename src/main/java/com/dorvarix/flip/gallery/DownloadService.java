/*
 * Starts a background download for each start request. The request parameters come from the intent
 * extras and are passed to a new MyThread. The service is started, not bound: onBind returns null.
 * Each start command overwrites the fields and spawns a separate thread.
 */
package com.dorvarix.flip.gallery;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.dorvarix.flip.gallery.widget.MyThread;

public class DownloadService extends Service {
    private String prefix;
    private String date;
    private String large;
    private String fileName;
    private String code;
    private String type;
    private int totalPages;
    private int downloadCount;

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public void onStart(Intent intent, int startId) {
        Log.d("DownloadService", "----------DownloadService    onStart");
        // The intent can be null when the system restarts the service; then nothing starts.
        if (intent != null) {

            prefix = intent.getStringExtra("prefix");
            date = intent.getStringExtra("date");
            large = intent.getStringExtra("large");
            // Missing integer extras default to 0.
            totalPages = intent.getIntExtra("totalPages", 0);
            downloadCount = intent.getIntExtra("downloadCount", 0);
            fileName = intent.getStringExtra("fileName");
            code = intent.getStringExtra("code");
            type = intent.getStringExtra("type");
            MyThread myThread = new MyThread(this, prefix, date, large, totalPages,
                    downloadCount, fileName, code, type);
            myThread.start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("DownloadService", "----------DownloadService    onDestroy");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
