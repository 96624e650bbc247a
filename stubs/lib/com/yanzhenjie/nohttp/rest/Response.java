package com.yanzhenjie.nohttp.rest;

/**
 * Stand-in for NoHttp's Response (NoHttp is not served): the HTTP status (-1 when none came) and
 * the body.
 */
public class Response<T> {

	private final int mResponseCode;
	private final T mResult;

	public Response(int responseCode, T result) {
		mResponseCode = responseCode;
		mResult = result;
	}

	public int responseCode() {
		return mResponseCode;
	}

	public T get() {
		return mResult;
	}
}
