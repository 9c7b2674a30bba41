/*
 * Background task template. Subclasses override update, which runs off the main thread, and
 * setData, which runs on the main thread afterwards. A loading overlay shows from the start until
 * finish or cancellation, and its view is kept in a field between the show and hide calls.
 */
package com.dorvarix.android.flip.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

public class SimpleAsynTask extends AsyncTask<Boolean, String, String> {
	
	private static final String TAG = "simpleAsynTask";
	private Context context;
	private View loadingLayer;
	
	public SimpleAsynTask(Context c){
		this.context = c;
	}

	@Override
	protected void onPreExecute() {
		Log.d(TAG, "Start to load data.");
		super.onPreExecute();
		
		dialog(true);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		
		dialog(false);
	}

	@Override
	protected String doInBackground(Boolean... forceUpdate) {
		
		try {
			Log.d(TAG, "Updating ....");
			// forceUpdate is true only for exactly one argument that is true. Exceptions from
			// update are logged and not rethrown, so setData still runs.
			update((forceUpdate != null && forceUpdate.length == 1 && forceUpdate[0]));
		} catch (Exception e) {
			Log.e(TAG, "Update failed", e);
		}
		
		return null;
	}
	
	public void update(boolean forceUpdate){};

	@Override
	protected void onProgressUpdate(String... progress) {
		Log.d(TAG, progress[0]);
	}

	@Override
	protected void onPostExecute(String unused) {
		System.out.println("Update finish 123");
		Log.d(TAG, "Update finish");
		setData();
		dialog(false);
	}
	
	public void setData(){};
	
	public void dialog(boolean isOpen){
		if(isOpen)
			loadingLayer = LoadingLayer.show(context);
		else
			LoadingLayer.hide(context , loadingLayer);
	}
}
