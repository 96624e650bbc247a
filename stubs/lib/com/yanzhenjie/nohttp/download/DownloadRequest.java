/*
 * Fetches the url with a plain GET and always writes the file from its start, so onStart always
 * reports isResume false and rangeSize 0, whereas NoHttp's download request can resume a partial
 * file.
 */
package com.yanzhenjie.nohttp.download;

import com.yanzhenjie.nohttp.BasicRequest;
import com.yanzhenjie.nohttp.Headers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Part of the stand-in for NoHttp (NoHttp is not served): GETs the url into a file, reporting
 * progress; a partial file is deleted on error or cancel.
 */
public class DownloadRequest extends BasicRequest {

	private final String mFilePath;
	private final DownloadListener mListener;

	public DownloadRequest(String url, String filePath, DownloadListener listener) {
		super(url);
		mFilePath = filePath;
		mListener = listener;
	}

	@Override
	public void run() {
		File file = new File(mFilePath);
		try {
			HttpURLConnection connection = open();
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + code + " " + mUrl);
			final Headers headers = new Headers();
			headers.putAll(connection.getHeaderFields());
			final long length = connection.getContentLengthLong();
			post(() -> mListener.onStart(mWhat, false, 0, headers, length));
			file.getParentFile().mkdirs();
			long begin = System.currentTimeMillis();
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[8192];
				long count = 0;
				int last = -1;
				for (int n; (n = in.read(buffer)) != -1;) {
					if (isCanceled())
						throw new IOException("canceled");
					out.write(buffer, 0, n);
					count += n;
					final int progress = length > 0 ? (int) (count * 100 / length) : 0;
					final long speed = count * 1000 / Math.max(1, System.currentTimeMillis() - begin);
					if (progress != last)
						post(() -> mListener.onProgress(mWhat, progress, length, speed));
					last = progress;
				}
			}
			deliver(() -> mListener.onFinish(mWhat, mFilePath));
		} catch (final IOException e) {
			file.delete();
			deliver(() -> mListener.onDownloadError(mWhat, e));
		}
	}

	@Override
	protected void onCanceled() {
		mListener.onCancel(mWhat);
	}
}
