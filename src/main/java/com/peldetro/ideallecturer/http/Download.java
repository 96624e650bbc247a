package com.peldetro.ideallecturer.http;

import android.content.Context;

import com.peldetro.ideallecturer.util.FileUtils;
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
		DownloadRequest request = new DownloadRequest(url, FileUtils.getDownloadDir() + fileName, listener);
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
