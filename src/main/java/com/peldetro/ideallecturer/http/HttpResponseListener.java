/*
 * Adapts NoHttp's OnResponseListener to the app's two-method HttpListener. Start and finish events
 * are dropped, while success and failure are passed on with their what tag and response unchanged.
 * A null callback turns both forwards into no-ops.
 */
package com.peldetro.ideallecturer.http;

import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;

public class HttpResponseListener<T> implements OnResponseListener<T> {

	/**
	 * 回调对象，接受请求结果.
	 */
	private HttpListener<T> mCallback = null;

	/**
	 *
	 * @param callback 获取网络请求响应
	 */
	public HttpResponseListener(HttpListener<T> callback) {
		this.mCallback = callback;
	}

	/**
	 * 开始请求, 这里可以拿到请求的标记.
	 */
	@Override
	public void onStart(int what) {
	}

	/**
	 * 请求结束.
	 */
	@Override
	public void onFinish(int what) {
	}

	/**
	 * 成功回调.
	 */
	@Override
	public void onSucceed(int what, Response<T> response) {
		if (mCallback != null)
			mCallback.onSucceed(what, response);
	}

	/**
	 * 失败回调.
	 */
	@Override
	public void onFailed(int what, Response<T> response) {
		if (mCallback != null) {
			mCallback.onFailed(what, response);
		}
	}
}
