package com.yanzhenjie.nohttp;

/**
 * Stand-in for NoHttp's upload listener (NoHttp is not served). Called on the main thread;
 * progress is 0..100.
 */
public interface OnUploadListener {

	void onStart(int what);

	void onCancel(int what);

	void onProgress(int what, int progress);

	void onFinish(int what);

	void onError(int what, Exception exception);
}
