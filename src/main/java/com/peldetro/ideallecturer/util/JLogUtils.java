/*
 * Writes debug messages to Logcat under a tag that stays "lecture" until init sets it to the
 * package name.
 */
package com.peldetro.ideallecturer.util;

import android.content.Context;
import android.util.Log;

import com.peldetro.ideallecturer.global.GlobalConfig;

/**
 * 调试日志，GlobalConfig.DEBUG_ENABLED 为 false 时不输出。
 */
public class JLogUtils {
	private static String sTag = "lecture";

	public static void init(Context context) {
		sTag = context.getPackageName();
	}

	public static void d(String msg) {
		if (GlobalConfig.DEBUG_ENABLED) {
			// String.valueOf turns a null message into "null" instead of throwing.
			Log.d(sTag, String.valueOf(msg));
		}
	}
}
