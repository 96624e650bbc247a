/*
 * Part of the lecture PC stand-in (see LecturePc): one of its TCP ports on 127.0.0.1, 8130 (paint,
 * touchpad, laser) or 8127 (screen). It takes several connections at once, prints and keeps the JSON
 * of each frame it reads (type byte, count of length digits, length in ASCII digits, payload) and
 * sends its own frames to every open connection.
 */
package lecturepc;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FrameServer {
	/** The payload of every frame received, in order. */
	public final List<String> received = new CopyOnWriteArrayList<>();
	private final List<Socket> open = new CopyOnWriteArrayList<>();
	private final ServerSocket server = new ServerSocket();
	private final int port;

	FrameServer(int port) throws IOException {
		this.port = port;
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(LecturePc.HOST, port));
		thread(this::accept);
	}

	private static void thread(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	private void accept() {
		try {
			while (true) {
				Socket s = server.accept();
				System.out.println(port + " connected");
				open.add(s);
				thread(() -> read(s));
			}
		} catch (IOException e) {
			// closed
		}
	}

	private void read(Socket s) {
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			while (true) {
				in.readUnsignedByte();
				byte[] digits = new byte[in.readUnsignedByte()];
				in.readFully(digits);
				byte[] payload = new byte[Integer.parseInt(new String(digits, StandardCharsets.US_ASCII))];
				in.readFully(payload);
				String text = new String(payload, StandardCharsets.UTF_8);
				System.out.println(port + " <- " + text);
				received.add(text);
			}
		} catch (IOException | NumberFormatException e) {
			System.out.println(port + " connection closed: " + e);
			open.remove(s);
			close(s);
		}
	}

	public int connections() {
		return open.size();
	}

	/** Sends one frame of the given type to every open connection. */
	public void send(int type, String json) {
		System.out.println(port + " -> " + json);
		send(type, json.getBytes(StandardCharsets.UTF_8));
	}

	void send(int type, byte[] payload) {
		byte[] digits = Integer.toString(payload.length).getBytes(StandardCharsets.US_ASCII);
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		frame.write(type);
		frame.write(digits.length);
		frame.write(digits, 0, digits.length);
		frame.write(payload, 0, payload.length);
		for (Socket s : open) {
			try {
				synchronized (s) {
					s.getOutputStream().write(frame.toByteArray());
				}
			} catch (IOException e) {
				open.remove(s);
				close(s);
			}
		}
	}

	private static void close(Socket s) {
		try {
			s.close();
		} catch (IOException e) {
			// already closed
		}
	}

	void close() {
		close(server);
		for (Socket s : open) {
			close(s);
		}
		open.clear();
	}

	private static void close(ServerSocket s) {
		try {
			s.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
