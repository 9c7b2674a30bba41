/*
 * Shows a toast whose text is a white 16 sp TextView, added to the default toast layout on a black
 * background; time is passed straight through as the toast duration.
 */
package com.dorvarix.android.flip.util;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class MsgTools {
	
	public static void toast(Context context, String msg, int time){
		
		Toast toast = Toast.makeText(context, null, time);
	
		// Relies on the platform's default toast view being a LinearLayout; the cast fails
		// otherwise.
		LinearLayout layout = (LinearLayout) toast.getView();
		layout.setBackgroundColor(Color.parseColor("#000000"));
		layout.setOrientation(LinearLayout.HORIZONTAL);
	    layout.setGravity(Gravity.CENTER_VERTICAL);
		
		TextView tv = new TextView(context);
	    tv.setLayoutParams(new LinearLayout.LayoutParams(
	            LinearLayout.LayoutParams.MATCH_PARENT, 
	            LinearLayout.LayoutParams.WRAP_CONTENT));
	    tv.setGravity(Gravity.CENTER_VERTICAL);
	    tv.setTextColor(Color.parseColor("#ffffffff"));
	    tv.setTextSize(2, 16);
	    tv.setPadding(0, 0, 0, 0);
	    tv.setText(msg);
		
		layout.addView(tv);

		toast.show(); 
	}
}
