/*
 * Static helpers for the app version, the update decision, the upgrade download path, APK install
 * and hiding the navigation bar.
 */
package com.peldetro.ideallecturer.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.peldetro.ideallecturer.global.GlobalConfig;

import java.io.File;

public class AppUtils {

	public static String getVersionName(Context context) {
		try {
			// Reads versionName of the installed package; returns an empty string if the lookup
			// fails.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * 比较本地与服务器版本（如 "1.2.3"）。主版本号不同必须更新：服务器的大则强制更新APK，
	 * 本地的大则需更新服务器；主版本相同而服务器版本更高时为可选更新。
	 * @return 是否需要显示更新对话框
	 */
	public static boolean needUpgrade(String localVer, String serverVer, Context context) {
		if (localVer == null || serverVer == null || serverVer.trim().isEmpty()) {
			return false;
		}
		String[] local = localVer.trim().split("\\.");
		String[] server = serverVer.trim().split("\\.");
		int localMajor = toInt(local[0]);
		int serverMajor = toInt(server[0]);
		// Differing major numbers always need a dialog and write both force flags, e.g. local 2.0
		// against server 1.9 sets SFORCE_UPDATE_SERVER to true and SFORCE_UPDATE_APK to false.
		// With equal majors the flags keep their earlier values.
		if (serverMajor != localMajor) {
			GlobalConfig.SFORCE_UPDATE_APK = serverMajor > localMajor;
			GlobalConfig.SFORCE_UPDATE_SERVER = serverMajor < localMajor;
			return true;
		}
		// The remaining parts are compared left to right, and a missing or non-numeric part counts
		// as 0. Local 1.2.3 against server 1.3 returns true at the second part, 1.2 against 1.2.0
		// returns false, and a lower server version returns false.
		for (int i = 1; i < Math.max(local.length, server.length); i++) {
			int l = i < local.length ? toInt(local[i]) : 0;
			int s = i < server.length ? toInt(server[i]) : 0;
			if (s != l) {
				return s > l;
			}
		}
		return false;
	}

	private static int toInt(String part) {
		try {
			return Integer.parseInt(part.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 升级包下载目录，以 '/' 结尾。
	 */
	public static String getDownloadAbsDir() {
		return Environment.getExternalStorageDirectory().getAbsolutePath()
				+ GlobalConfig.Dir.ROOT + GlobalConfig.Dir.UPGRADE;
	}

	/**
	 * 交给系统安装器安装下载目录里的 apk。
	 */
	public static void installInterAction(Context context, String apkName) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(getDownloadAbsDir() + apkName)),
				"application/vnd.android.package-archive");
		// NEW_TASK lets this start the installer from a context that is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 隐藏底部导航键。
	 */
	public static void hideBottomKey(Activity activity) {
		activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}
}
