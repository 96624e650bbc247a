/*
 * Queues file downloads with the system DownloadManager into the app's download directory. It
 * later removes them or reads their status by the id that enqueue returned. One shared instance,
 * made on the first getInstance, holds the DownloadManager. addDownloadRequest clears any
 * same-named file first, and getDownloadStatus reports a missing row as
 * GlobalConfig.DownloadStatus.NO.
 */
package com.peldetro.ideallecturer.util;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.peldetro.ideallecturer.global.GlobalConfig;

import java.io.File;

/**
 * 系统 DownloadManager 下载到 AppUtils.getDownloadAbsDir()。
 */
public class DownloadUtils {

	private static DownloadUtils sInstance;
	private DownloadManager mManager;

	private DownloadUtils(Context context) {
		mManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
	}

	public static synchronized DownloadUtils getInstance(Context context) {
		if (sInstance == null) {
			// The application context is kept so the singleton holds no activity; the first
			// caller's context is used and later callers' contexts are ignored.
			sInstance = new DownloadUtils(context.getApplicationContext());
		}
		return sInstance;
	}

	/**
	 * 同名旧文件先删除，否则系统会另存为别的名字。
	 * @return 下载 id
	 */
	public long addDownloadRequest(String url) {
		String dir = AppUtils.getDownloadAbsDir();
		FileUtils.mkDirs(dir);
		// The directory is joined to the name with no separator, so getDownloadAbsDir must end
		// with '/'; the name is everything after the URL's last '/', query string included.
		File file = new File(dir + FileUtils.getFileName(url));
		FileUtils.delExists(file.getPath());
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setDestinationUri(Uri.fromFile(file));
		if (GlobalConfig.Http.SHOW_DOWNLOAD_NOTIFY) {
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		}
		return mManager.enqueue(request);
	}

	public void removeDownload(long id) {
		mManager.remove(id);
	}

	/**
	 * @return DownloadManager.STATUS_*，查不到时为 GlobalConfig.DownloadStatus.NO
	 */
	public int getDownloadStatus(long id) {
		Cursor cursor = mManager.query(new DownloadManager.Query().setFilterById(id));
		if (cursor == null) {
			return GlobalConfig.DownloadStatus.NO;
		}
		try {
			// An id that was removed or never existed gives an empty cursor, which is reported as
			// NO just like a null cursor.
			if (cursor.moveToFirst()) {
				return cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
			}
			return GlobalConfig.DownloadStatus.NO;
		} finally {
			cursor.close();
		}
	}
}
