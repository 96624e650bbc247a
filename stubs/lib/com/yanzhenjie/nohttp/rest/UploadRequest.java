package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.BasicRequest;
import com.yanzhenjie.nohttp.OnUploadListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Part of the stand-in for NoHttp (NoHttp is not served): posts one file as multipart/form-data
 * (field "file", the given file name), reporting upload progress; the reply body is the result.
 */
public class UploadRequest extends BasicRequest {

	private final File mFile;
	private final String mFileName;
	private final OnUploadListener mUploadListener;
	private final OnResponseListener<String> mListener;

	public UploadRequest(String url, File file, String fileName, OnUploadListener uploadListener,
			OnResponseListener<String> listener) {
		super(url);
		mFile = file;
		mFileName = fileName;
		mUploadListener = uploadListener;
		mListener = listener;
	}

	@Override
	public void run() {
		post(() -> {
			mListener.onStart(mWhat);
			mUploadListener.onStart(mWhat);
		});
		String boundary = UUID.randomUUID().toString();
		byte[] head = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
				+ mFileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8);
		byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
		try {
			HttpURLConnection connection = open();
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			long length = mFile.length();
			connection.setFixedLengthStreamingMode(head.length + length + tail.length);
			try (InputStream in = new FileInputStream(mFile); OutputStream out = connection.getOutputStream()) {
				out.write(head);
				byte[] buffer = new byte[8192];
				long sent = 0;
				int last = -1;
				for (int n; (n = in.read(buffer)) != -1;) {
					if (isCanceled())
						throw new IOException("canceled");
					out.write(buffer, 0, n);
					sent += n;
					final int progress = (int) (sent * 100 / length);
					if (progress != last)
						post(() -> mUploadListener.onProgress(mWhat, progress));
					last = progress;
				}
				out.write(tail);
			}
			post(() -> mUploadListener.onFinish(mWhat));
			final int code = connection.getResponseCode();
			final Response<String> response = new Response<>(code,
					read(code < 400 ? connection.getInputStream() : connection.getErrorStream()));
			deliver(() -> {
				if (code < 300)
					mListener.onSucceed(mWhat, response);
				else
					mListener.onFailed(mWhat, response);
				mListener.onFinish(mWhat);
			});
		} catch (final IOException e) {
			deliver(() -> {
				mUploadListener.onError(mWhat, e);
				mListener.onFailed(mWhat, new Response<String>(-1, null));
				mListener.onFinish(mWhat);
			});
		}
	}

	@Override
	protected void onCanceled() {
		mUploadListener.onCancel(mWhat);
	}

	private static String read(InputStream in) throws IOException {
		if (in == null)
			return null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		try (InputStream stream = in) {
			for (int n; (n = stream.read(buffer)) != -1;)
				out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}
}
