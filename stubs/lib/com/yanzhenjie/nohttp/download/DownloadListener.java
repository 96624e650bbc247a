package com.yanzhenjie.nohttp.download;

import com.yanzhenjie.nohttp.Headers;

/**
 * Stand-in for NoHttp's download listener (NoHttp is not served). Called on the main thread;
 * progress is 0..100, fileCount the file's length, speed in bytes per second.
 */
public interface DownloadListener {

	void onDownloadError(int what, Exception exception);

	void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount);

	void onProgress(int what, int progress, long fileCount, long speed);

	void onFinish(int what, String filePath);

	void onCancel(int what);
}
