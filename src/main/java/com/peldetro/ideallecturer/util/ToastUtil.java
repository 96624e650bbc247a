/*
 * Static helpers that show a Toast, either long or short, from a string resource id or from
 * literal text.
 */
package com.peldetro.ideallecturer.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	/**
	 * Looks up the resource text first, so the id must be a valid string resource.
	 */
	public static void toastLong(Context context, int textId) {
		String text=context.getResources().getString(textId);
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	public static void toastShort(Context context, int textId) {
		String text=context.getResources().getString(textId);
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void toastLong(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	public static void toastShort(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
