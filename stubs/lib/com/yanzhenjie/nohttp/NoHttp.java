package com.yanzhenjie.nohttp;

import android.content.Context;

/**
 * Stand-in for NoHttp (com.yanzhenjie.nohttp), which no registry serves: only the members this app
 * calls, written from its callers. Requests run on java.net.HttpURLConnection (see BasicRequest).
 */
public class NoHttp {

	static Config sConfig = new Config();

	public static void initialize(Context context, Config config) {
		sConfig = config;
	}

	public static class Config {
		int mConnectTimeout = 10 * 1000;
		int mReadTimeout = 10 * 1000;

		public Config setConnectTimeout(int timeout) {
			mConnectTimeout = timeout;
			return this;
		}

		public Config setReadTimeout(int timeout) {
			mReadTimeout = timeout;
			return this;
		}
	}
}
