/*
 * Singleton that starts file downloads into the download directory and keeps each active request
 * under its url so it can be removed or cancelled. Each start may wrap the caller's listener in a
 * retry layer that starts the same download again on error. The count goes down with each attempt
 * until the last one uses the caller's listener directly.
 */
package com.peldetro.ideallecturer.http;

import android.content.Context;

import com.peldetro.ideallecturer.global.GlobalConfig;
import com.peldetro.ideallecturer.util.FileUtils;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 文件下载：以 url 为键保存正在下载的请求，文件存到 FileUtils.getDownloadDir() + fileName。
 * 回调都在主线程。
 */
public class Download {

	private static Download sInstance;

	private final Map<String, DownloadRequest> mRequestMap = new HashMap<>();
	private int mWhat = 0;

	public static synchronized Download getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new Download();
		}
		return sInstance;
	}

	public void start(String url, String fileName, DownloadListener listener) {
		start(url, fileName, listener, GlobalConfig.DOWNLOAD_RETRY_TIMES);
	}

	/**
	 * 下载失败时重试，共重试 retries 次后才回调 onDownloadError。
	 */
	private void start(final String url, final String fileName, final DownloadListener listener, final int retries) {
		// With retries at 0 the caller's listener is used as is, so only the last attempt reports
		// an error. Example: with 2 retries, errors on the first and second attempts start new
		// requests with 1 and 0, and an error on the third reaches onDownloadError.
		DownloadRequest request = new DownloadRequest(url, FileUtils.getDownloadDir() + fileName, retries == 0 ? listener
				: new DownloadListener() {
					public void onStart(int what, boolean isResume, long rangeSize, Headers headers, long allCount) {
						listener.onStart(what, isResume, rangeSize, headers, allCount);
					}

					public void onProgress(int what, int progress, long fileCount, long speed) {
						listener.onProgress(what, progress, fileCount, speed);
					}

					public void onFinish(int what, String filePath) {
						listener.onFinish(what, filePath);
					}

					public void onDownloadError(int what, Exception exception) {
						// A retry starts only while the url is still in mRequestMap, so remove or
						// cancelAll stops further attempts.
						if (mRequestMap.containsKey(url)) {
							start(url, fileName, listener, retries - 1);
						}
					}

					public void onCancel(int what) {
						listener.onCancel(what);
					}
				});
		// A later start for the same url replaces this entry. Each request, retries included,
		// takes the next what number.
		mRequestMap.put(url, request);
		request.start(mWhat++);
	}

	/**
	 * 下载完成后移除
	 */
	public void remove(String url) {
		mRequestMap.remove(url);
	}

	public void cancelAll() {
		for (DownloadRequest request : mRequestMap.values()) {
			request.cancel();
		}
		mRequestMap.clear();
	}

	/**
	 * 正在下载的请求，url 为键
	 */
	public Map<String, DownloadRequest> getmRequestMap() {
		return mRequestMap;
	}
}
