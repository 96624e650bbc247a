package com.peldetro.ideallecturer.http;

import com.yanzhenjie.nohttp.rest.Response;

/**
 * Callback for request results; "what" tells the requests apart.
 */
public interface HttpListener<T> {
	/**
	 * @param what 区分请求
	 * @param response 请求响应
	 */
	void onSucceed(int what, Response<T> response);

	/**
	 * @param what  区分请求
	 * @param response 请求响应
	 */
	void onFailed(int what, Response<T> response);

}
