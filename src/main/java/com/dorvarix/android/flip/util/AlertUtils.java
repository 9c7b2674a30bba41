/*
 * Shows a plain message dialog with a single OK button that only dismisses it.
 */
package com.dorvarix.android.flip.util;

import android.app.AlertDialog;
import android.content.Context;

public class AlertUtils {

	public static void showAlertBox(Context context, String message) {
		new AlertDialog.Builder(context).setMessage(message).setPositiveButton("OK", null).show();
	}
}
