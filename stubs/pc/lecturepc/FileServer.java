/*
 * Part of the lecture PC stand-in (see LecturePc): its FileServer on 127.0.0.1:8080. A multipart POST
 * to /FileServer/fileupload stores each file part under its given file name in the uploads folder;
 * GET /FileServer/uploads/<name> serves it back, /FileServer/uploads/pptcache/N.jpg the N-th slide,
 * /FileServer/uploadFile/<name> a file of the update folder (update.apk).
 */
package lecturepc;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class FileServer implements HttpHandler {
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");
	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");
	private final LecturePc pc;
	private final HttpServer server;
	private final ExecutorService threads = Executors.newCachedThreadPool();

	FileServer(LecturePc pc) throws IOException {
		this.pc = pc;
		server = HttpServer.create(new InetSocketAddress(LecturePc.HOST, 8080), 0);
		server.createContext("/FileServer/", this);
		server.setExecutor(threads);
		server.start();
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring("/FileServer/".length());
		System.out.println("HTTP " + ex.getRequestMethod() + " " + path);
		try {
			if (ex.getRequestMethod().equals("POST") && path.equals("fileupload")) {
				Matcher b = BOUNDARY.matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
				int stored = b.find() ? store(ex.getRequestBody().readAllBytes(), b.group(1)) : 0;
				reply(ex, stored > 0 ? 200 : 400, (stored + " file(s) stored").getBytes(StandardCharsets.UTF_8));
				return;
			}
			File f = null;
			if (path.matches("uploads/pptcache/\\d+\\.jpg")) {
				int n = Integer.parseInt(path.replaceAll("\\D", ""));
				File[] slides = pc.slides();
				f = n >= 1 && n <= slides.length ? slides[n - 1] : null;
			} else if (path.startsWith("uploads/")) {
				f = new File(pc.uploads, new File(path).getName());
			} else if (path.startsWith("uploadFile/")) {
				f = new File(pc.updates, new File(path).getName());
			}
			if (f != null && f.isFile()) {
				String type = URLConnection.guessContentTypeFromName(f.getName());
				ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
				reply(ex, 200, Files.readAllBytes(f.toPath()));
			} else {
				reply(ex, 404, "not found".getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			ex.close();
		}
	}

	/** Stores each part that has a file name; returns how many (none while the PC refuses uploads). */
	private int store(byte[] body, String boundary) throws IOException {
		if (pc.refuseUploads) {
			return 0;
		}
		byte[] sep = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int stored = 0;
		int at = indexOf(body, Arrays.copyOfRange(sep, 2, sep.length), 0);
		while (at >= 0) {
			int next = indexOf(body, sep, at + sep.length);
			int head = indexOf(body, blank, at);
			if (next < 0 || head < 0 || head > next) {
				break;
			}
			Matcher m = FILENAME.matcher(new String(body, at, head - at, StandardCharsets.UTF_8));
			if (m.find() && !m.group(1).isEmpty()) {
				File f = new File(pc.uploads, new File(m.group(1)).getName());
				Files.write(f.toPath(), Arrays.copyOfRange(body, head + blank.length, next));
				System.out.println("HTTP stored " + f.getName() + " (" + f.length() + " bytes)");
				stored++;
			}
			at = next + 2;
		}
		return stored;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static void reply(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	void close() {
		server.stop(0);
		threads.shutdownNow();
	}
}
