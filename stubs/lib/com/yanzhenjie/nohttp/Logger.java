package com.yanzhenjie.nohttp;

import android.util.Log;

/**
 * Stand-in for NoHttp's Logger (NoHttp is not served): logs the stand-in's requests when debug is on.
 */
public class Logger {

	private static boolean sDebug;
	private static String sTag = "NoHttp";

	public static void setDebug(boolean debug) {
		sDebug = debug;
	}

	public static void setTag(String tag) {
		sTag = tag;
	}

	public static void d(String msg) {
		if (sDebug)
			Log.d(sTag, msg);
	}
}
