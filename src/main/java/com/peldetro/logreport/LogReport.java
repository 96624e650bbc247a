/*
 * Keeps the crash-report settings in one eagerly built instance. The chained setters fill it in,
 * and CrashWriter reads it back at crash time, so settings changed after init still apply. init
 * installs the configured CrashWriter as the default handler. setUploadType sends the logs that
 * are in the directory at that moment on a background thread, and deletes them only if the send
 * succeeded.
 */
package com.peldetro.logreport;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.peldetro.logreport.save.imp.CrashWriter;
import com.peldetro.logreport.upload.email.EmailReporter;

import java.io.File;

/**
 * 崩溃日志上报：CrashWriter 把未捕获的异常写进日志目录，设置上传方式后把目录里的日志发出去，发送成功后删除。
 */
public class LogReport {

	private static final LogReport sInstance = new LogReport();

	/**
	 * Defaults to 0, and CrashWriter deletes until the total is at most this. So with writing on
	 * and no size set, every older log with content is removed before each new one.
	 */
	private long mCacheSize;
	private String mLogDir;
	private boolean mWifiOnly;
	/**
	 * False by default, so nothing is written until setmIsWrite(true) is called.
	 */
	private boolean mIsWrite;
	private boolean mIsShowLog;
	private CrashWriter mLogSaver;
	private Context mContext;

	public static LogReport getInstance() {
		return sInstance;
	}

	/**
	 * 日志目录的最大字节数，超出时先删最旧的日志
	 */
	public LogReport setCacheSize(long cacheSize) {
		mCacheSize = cacheSize;
		return this;
	}

	public LogReport setLogDir(Context context, String logDir) {
		mContext = context.getApplicationContext();
		mLogDir = logDir;
		return this;
	}

	public LogReport setWifiOnly(boolean wifiOnly) {
		mWifiOnly = wifiOnly;
		return this;
	}

	public LogReport setmIsWrite(boolean isWrite) {
		mIsWrite = isWrite;
		return this;
	}

	public LogReport setmIsShowLog(boolean isShowLog) {
		mIsShowLog = isShowLog;
		return this;
	}

	public LogReport setLogSaver(CrashWriter logSaver) {
		mLogSaver = logSaver;
		return this;
	}

	/**
	 * 把 CrashWriter 设为未捕获异常的处理者
	 */
	public void init(Context context) {
		mContext = context.getApplicationContext();
		// Without a saver nothing is installed, and crashes go to whichever handler was already
		// set.
		if (mLogSaver != null) {
			Thread.setDefaultUncaughtExceptionHandler(mLogSaver);
		}
	}

	/**
	 * 设置上传方式，并在后台发送日志目录里已有的日志（只在 wifi 下时需有 wifi）
	 */
	public void setUploadType(final EmailReporter reporter) {
		// The file list is taken now, so logs written during the send wait for a later call. A
		// null or empty directory, or no wifi when wifi-only is set, means nothing is sent.
		final File[] logs = mLogDir == null ? null : new File(mLogDir).listFiles();
		if (logs == null || logs.length == 0 || (mWifiOnly && !isWifi())) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (reporter.sendFiles(logs)) {
					for (File log : logs) {
						log.delete();
					}
				}
			}
		}, "LogReport").start();
	}

	private boolean isWifi() {
		// mContext comes from setLogDir or init, one of which must run before a wifi-only upload.
		ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public long getCacheSize() {
		return mCacheSize;
	}

	public String getLogDir() {
		return mLogDir;
	}

	public boolean isWrite() {
		return mIsWrite;
	}

	public boolean isShowLog() {
		return mIsShowLog;
	}
}
