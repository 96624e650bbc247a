package com.yanzhenjie.nohttp;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Part of the stand-in for NoHttp (NoHttp is not served): a request that runs on one of three
 * worker threads and hands its callbacks to the main thread. Each request ends with one final
 * callback: its result, or onCancel when cancel() came first.
 */
public abstract class BasicRequest implements Runnable {

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, r -> {
		Thread thread = new Thread(r, "NoHttp");
		thread.setDaemon(true);
		return thread;
	});

	protected final String mUrl;
	protected int mWhat;
	private volatile boolean mCanceled;
	private volatile HttpURLConnection mConnection;

	protected BasicRequest(String url) {
		mUrl = url;
	}

	public void start(int what) {
		mWhat = what;
		EXECUTOR.execute(this);
	}

	/** Stops the transfer; the listener then gets onCancel instead of a result. */
	public void cancel() {
		mCanceled = true;
		HttpURLConnection connection = mConnection;
		if (connection != null)
			connection.disconnect();
	}

	public boolean isCanceled() {
		return mCanceled;
	}

	protected HttpURLConnection open() throws IOException {
		Logger.d("request " + mUrl);
		HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
		connection.setConnectTimeout(NoHttp.sConfig.mConnectTimeout);
		connection.setReadTimeout(NoHttp.sConfig.mReadTimeout);
		mConnection = connection;
		if (mCanceled)
			throw new IOException("canceled");
		return connection;
	}

	/** Runs a callback on the main thread unless the request was cancelled. */
	protected void post(final Runnable callback) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (!mCanceled)
				callback.run();
		});
	}

	/** Runs the final callback on the main thread, or onCanceled() if the request was cancelled. */
	protected void deliver(final Runnable result) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (mCanceled) {
				Logger.d("canceled " + mUrl);
				onCanceled();
			} else {
				result.run();
			}
		});
	}

	protected abstract void onCanceled();
}
