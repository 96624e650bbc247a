/*
 * Singleton that uploads one local file per request as multipart and keeps each active request
 * under its local path for cancellation. The caller's HttpListener is wrapped in
 * HttpResponseListener before it is handed to the request.
 */
package com.peldetro.ideallecturer.http;

import android.content.Context;

import com.yanzhenjie.nohttp.OnUploadListener;
import com.yanzhenjie.nohttp.rest.UploadRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件上传：以本地路径为键保存正在上传的请求，文件以 multipart 方式传到服务器并以给定文件名保存。
 * 回调都在主线程；每个上传以 onSucceed/onFailed（经 HttpListener）或 onCancel 结束。
 */
public class Upload {

	private static Upload sInstance;

	private final Map<String, UploadRequest> mRequestMap = new HashMap<>();
	private int mWhat = 0;

	public static synchronized Upload getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new Upload();
		}
		return sInstance;
	}

	/**
	 * 上传文件，服务器上用文件本身的名字
	 */
	public void start(String uploadUrl, String localPath, HttpListener<String> listener, OnUploadListener uploadListener) {
		// The server-side name is the last path segment, e.g. a local path ending in /pics/a.jpg
		// is saved as a.jpg.
		startFileUpload(uploadUrl, localPath, listener, uploadListener, new File(localPath).getName());
	}

	/**
	 * 上传文件，服务器上保存为 fileName
	 */
	public void startFileUpload(String uploadUrl, String localPath, HttpListener<String> listener,
			OnUploadListener uploadListener, String fileName) {
		UploadRequest request = new UploadRequest(uploadUrl, new File(localPath), fileName, uploadListener,
				new HttpResponseListener<String>(listener));
		// Uploading the same path again replaces the entry, so cancle and cancelAll reach only the
		// newest request for that path.
		mRequestMap.put(localPath, request);
		request.start(mWhat++);
	}

	/**
	 * 取消一个上传
	 */
	public void cancle(String localPath) {
		UploadRequest request = mRequestMap.remove(localPath);
		if (request != null) {
			request.cancel();
		}
	}

	/**
	 * 上传完成后移除
	 */
	public void remove(String localPath) {
		mRequestMap.remove(localPath);
	}

	public void cancelAll() {
		for (UploadRequest request : mRequestMap.values()) {
			request.cancel();
		}
		mRequestMap.clear();
	}
}
