/*
 * Records an uncaught exception in the log directory, then passes it to the handler that was the
 * default when this writer was built. Settings are read from LogReport at crash time. It logs to
 * Logcat when showing is on, and writes a file when writing is on, trimming the oldest files to
 * the cache size first.
 */
package com.peldetro.logreport.save.imp;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.peldetro.logreport.LogReport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * 崩溃写入：未捕获的异常写成日志目录下的 crash_时间.log，然后交给原来的处理者。
 */
public class CrashWriter implements Thread.UncaughtExceptionHandler {

	private final Context mContext;
	/** 原来的处理者（系统的会结束进程） */
	private final Thread.UncaughtExceptionHandler mDefaultHandler;

	public CrashWriter(Context context) {
		mContext = context;
		// Captured at construction, so this is whichever handler was the default then, not at
		// crash time.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		LogReport report = LogReport.getInstance();
		if (report.isShowLog()) {
			Log.e("LogReport", "崩溃", ex);
		}
		if (report.isWrite()) {
			write(new File(report.getLogDir()), report.getCacheSize(), ex);
		}
		// Delegating last lets the previous handler end the process only after the log is on disk.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private void write(File dir, long cacheSize, Throwable ex) {
		dir.mkdirs();
		// 超出缓存大小时删除最旧的日志
		File[] logs = dir.listFiles();
		long size = 0;
		for (File log : logs) {
			size += log.length();
		}
		// Oldest first by modified time. For example, with a 100 KB cache and logs of 60, 50 and
		// 30 KB from oldest, the total of 140 drops to 80 after the 60 KB file goes, and the loop
		// stops.
		Arrays.sort(logs, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		// The check runs before the new report is added, so the new report's size is not counted
		// against cacheSize.
		for (int i = 0; size > cacheSize && i < logs.length; i++) {
			size -= logs[i].length();
			logs[i].delete();
		}

		Date now = new Date();
		StringWriter text = new StringWriter();
		PrintWriter writer = new PrintWriter(text);
		writer.println("时间: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now));
		try {
			writer.println("版本: " + mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			writer.println("版本: ?");
		}
		writer.println("设备: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
		ex.printStackTrace(writer);
		writer.flush();
		// Milliseconds in the name keep two crashes in the same second from sharing a file.
		File file = new File(dir, "crash_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(now) + ".log");
		// A write failure is only logged, and the crash still reaches the previous handler.
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(text.toString().getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			Log.e("LogReport", "写崩溃日志失败", e);
		}
	}
}
