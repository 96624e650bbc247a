/*
 * Tests the app's Upload and Download singletons against an in-process HTTP server on a free
 * loopback port. POST requests under /FileServer/ are parsed as a single-part multipart upload and
 * stored by filename. GET requests are served from the served map and counted. Every listener
 * callback appends a short tag to events. The tests then use idleUntil to idle the main looper
 * until the expected tags appear, and check their order and count.
 */
package com.peldetro.ideallecturer.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.peldetro.ideallecturer.util.FileUtils;
import com.sun.net.httpserver.HttpServer;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.OnUploadListener;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.rest.Response;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UploadDownloadTest {

	/**
	 * Uploaded file bytes, keyed by the multipart filename the client sent.
	 */
	private final Map<String, byte[]> stored = new ConcurrentHashMap<>();
	/**
	 * Bodies for GET, keyed by the full request path; a missing key gives a 404.
	 */
	private final Map<String, byte[]> served = new ConcurrentHashMap<>();
	/**
	 * Starts with no permits, so a POST to /slow blocks in its handler until the test or
	 * stopServer releases it.
	 */
	private final Semaphore release = new Semaphore(0);
	private HttpServer server;
	private String base;
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Callback tags in the order they ran; tests check both membership and relative position.
	 */
	private final List<String> events = new ArrayList<>();
	/**
	 * Counts every GET, found or not, so retry counts can be checked.
	 */
	private final AtomicInteger gets = new AtomicInteger();

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port; base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A cached pool gives each exchange its own thread, so a /slow upload held on the
		// semaphore doesn't stall other requests.
		server.setExecutor(Executors.newCachedThreadPool());
		// 按 multipart 的 filename 保存文件；/slow 等到测试放行才读
		server.createContext("/FileServer/", ex -> {
			if (ex.getRequestMethod().equals("GET")) {
				gets.incrementAndGet();
				byte[] page = served.get(ex.getRequestURI().getPath());
				// A length of -1 sends a 404 with no body.
				ex.sendResponseHeaders(page == null ? 404 : 200, page == null ? -1 : page.length);
				if (page != null)
					ex.getResponseBody().write(page);
				ex.close();
				return;
			}
			if (ex.getRequestURI().getPath().endsWith("/slow"))
				release.acquireUninterruptibly();
			// ISO-8859-1 maps each byte to one char, so string indices equal byte offsets and
			// binary file data comes back unchanged in getBytes.
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
			// Strips everything up to and including "boundary=" from the Content-Type, leaving the
			// boundary token.
			String boundary = ex.getRequestHeaders().getFirst("Content-Type").replaceAll(".*boundary=", "");
			Matcher name = Pattern.compile("filename=\"([^\"]+)\"").matcher(body);
			name.find();
			// Takes the bytes from the first blank line (end of the part headers) to the last
			// "\r\n--boundary", so the file must be the only part.
			stored.put(name.group(1), body.substring(body.indexOf("\r\n\r\n") + 4, body.lastIndexOf("\r\n--" + boundary))
					.getBytes(StandardCharsets.ISO_8859_1));
			ex.sendResponseHeaders(200, 2);
			ex.getResponseBody().write("ok".getBytes());
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/FileServer/";
	}

	@After
	public void stopServer() {
		// Frees any upload still blocked on /slow before stopping, so no handler thread stays
		// waiting.
		release.release(9);
		server.stop(0);
	}

	@Test
	public void uploadStoresFileUnderGivenNameWithProgress() throws Exception {
		// 300,000 bytes is large enough for the upload to report progress before 100.
		File photo = file("photo.jpg", 300_000);
		File thumb = file("thumb.jpg", 10);
		Upload upload = Upload.getInstance(context);
		// startFileUpload stores the file under the name it is given, while start below keeps the
		// file's own name, thumb.jpg.
		upload.startFileUpload(base + "fileupload", photo.getPath(), listener("photo"), uploadListener("photo"), "20240101.jpg");
		upload.start(base + "fileupload", thumb.getPath(), listener("thumb"), uploadListener("thumb"));
		idleUntil(() -> events.contains("photo succeed") && events.contains("thumb succeed"));

		assertArrayEquals(Files.readAllBytes(photo.toPath()), stored.get("20240101.jpg"));
		assertArrayEquals(Files.readAllBytes(thumb.toPath()), stored.get("thumb.jpg"));
		int done = events.indexOf("photo progress 100");
		// Requires start, then progress 100, then succeed; indexOf gives -1 for a missing tag, so
		// a missing "photo start" fails the first check.
		assertTrue(events.toString(), -1 < events.indexOf("photo start") && events.indexOf("photo start") < done
				&& done < events.indexOf("photo succeed"));
		assertFalse(events.toString().contains("cancel"));
	}

	@Test
	public void cancelEndsUploadWithOnCancelOnly() throws Exception {
		File video = file("video.mp4", 2_000_000);
		// The /slow path keeps the server from answering, so the cancel arrives while the request
		// is still open.
		Upload.getInstance(context).startFileUpload(base + "slow", video.getPath(), listener("video"), uploadListener("video"), "v.mp4");
		idleUntil(() -> events.contains("video start"));
		// cancle is keyed by the local file path that was passed to startFileUpload.
		Upload.getInstance(context).cancle(video.getPath());
		idleUntil(() -> events.contains("video cancel"));
		// Lets the blocked handler answer after the cancel; the sleep and idle give any late
		// result time to be delivered, so the asserts below would catch it.
		release.release(9);
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(events.contains("video succeed"));
		assertFalse(events.contains("video error"));
		assertEquals(1, events.stream().filter("video cancel"::equals).count());
	}

	@Test
	public void downloadSavesPagesIntoDownloadDir() throws Exception {
		served.put("/FileServer/uploads/pptcache/1.jpg", bytes(200_000));
		served.put("/FileServer/uploads/pptcache/2.jpg", bytes(3));
		download(1);
		download(2);
		idleUntil(() -> events.size() == 2);
		String dir = FileUtils.getDownloadDir();
		assertArrayEquals(bytes(200_000), Files.readAllBytes(new File(dir + "p1.jpg").toPath()));
		assertArrayEquals(bytes(3), Files.readAllBytes(new File(dir + "p2.jpg").toPath()));
		// Only the page that finishes second sees an empty request map, and either page may finish
		// second.
		assertTrue(events.toString(), events.contains("1 finish, left 0") || events.contains("2 finish, left 0"));

		// A page that is missing at first is fetched again until it comes; one that never comes
		// ends in onDownloadError after GlobalConfig.DOWNLOAD_RETRY_TIMES retries.
		gets.set(0);
		download(3);
		// At least two GETs means the first attempt got a 404 and the page was requested again
		// before it existed.
		idleUntil(() -> gets.get() >= 2);
		served.put("/FileServer/uploads/pptcache/3.jpg", bytes(5));
		idleUntil(() -> events.contains("3 finish, left 0"));
		gets.set(0);
		download(4);
		idleUntil(() -> events.contains("4 error"));
		// Eleven GETs are the first request plus ten retries for a page that stays 404.
		assertEquals(11, gets.get());
		assertFalse(new File(dir + "p4.jpg").exists());
		// Clears the singleton's pending requests so later tests start empty.
		Download.getInstance(context).cancelAll();
	}

	private void download(final int page) {
		final String url = base + "uploads/pptcache/" + page + ".jpg";
		final Download download = Download.getInstance(context);
		download.start(url, "p" + page + ".jpg", new DownloadListener() {
			@Override
			public void onDownloadError(int what, Exception exception) {
				events.add(page + " error");
			}

			@Override
			public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {
			}

			@Override
			public void onProgress(int what, int progress, long fileCount, long speed) {
			}

			@Override
			public void onFinish(int what, String filePath) {
				// 与 PlayPptActivity 一样：完成后移除，剩余个数为 0 时全部下载完毕
				download.remove(url);
				// The URL is removed before the size is read, so the last finished page reports
				// left 0.
				events.add(page + " finish, left " + download.getmRequestMap().size());
			}

			@Override
			public void onCancel(int what) {
				events.add(page + " cancel");
			}
		});
	}

	private File file(String name, int size) throws Exception {
		// Test files live in the app's cache directory, where the upload reads them by path.
		File file = new File(context.getCacheDir(), name);
		Files.write(file.toPath(), bytes(size));
		return file;
	}

	private static byte[] bytes(int size) {
		byte[] data = new byte[size];
		// Deterministic pattern, so equal sizes give equal contents; for example i = 9 gives 279,
		// stored as the byte 23.
		for (int i = 0; i < size; i++)
			data[i] = (byte) (i * 31);
		return data;
	}

	private HttpListener<String> listener(final String tag) {
		return new HttpListener<String>() {
			@Override
			public void onSucceed(int what, Response<String> response) {
				events.add(tag + " succeed");
			}

			@Override
			public void onFailed(int what, Response<String> response) {
				events.add(tag + " failed");
			}
		};
	}

	private OnUploadListener uploadListener(final String tag) {
		return new OnUploadListener() {
			@Override
			public void onStart(int what) {
				events.add(tag + " start");
			}

			@Override
			public void onCancel(int what) {
				events.add(tag + " cancel");
			}

			@Override
			public void onProgress(int what, int progress) {
				events.add(tag + " progress " + progress);
			}

			@Override
			public void onFinish(int what) {
				events.add(tag + " finish");
			}

			@Override
			public void onError(int what, Exception exception) {
				events.add(tag + " error");
			}
		};
	}

	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// Waits up to 1000 rounds of 10 ms (about ten seconds), idling the main looper each round
		// so posted callbacks run on the test thread.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A condition still false after the last round fails the test here.
		assertTrue(done.getAsBoolean());
	}
}
