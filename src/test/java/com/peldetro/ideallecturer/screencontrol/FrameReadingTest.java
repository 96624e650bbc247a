/*
 * Tests the phone-side socket threads by playing the PC with a loopback ServerSocket on the port
 * each one connects to. frame writes the PC's format: type byte, digit count, ASCII length digits,
 * then payload. Received images and errors go into one queue, so the tests can check what arrived
 * and in what order. Closing the PC side must end each reader thread, and for the paint sockets it
 * must also clear the singleton.
 */
package com.peldetro.ideallecturer.screencontrol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.peldetro.ideallecturer.global.GlobalConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** How the phone reads the PC's frames: screen images on 8127, and the end of the PC's 8130 sockets. */
@RunWith(RobolectricTestRunner.class)
public class FrameReadingTest {
	/**
	 * Images arrive as byte arrays and OnError as the string "error", so one queue keeps their
	 * order.
	 */
	private final LinkedBlockingQueue<Object> got = new LinkedBlockingQueue<>();
	private final MulticastReceiveSocket.OnDataReceiver receiver = new MulticastReceiveSocket.OnDataReceiver() {
		public void OnReceiveBitmap(byte[] data) { got.add(data); }
		public void OnReceiveH264(byte[] data) { }
		public void OnError() { got.add("error"); }
		public void OnSuccess() { }
	};

	private static ServerSocket pc(int port) throws Exception {
		// Must be set before getInstance, because the socket thread connects to this address.
		GlobalConfig.SSOCKETIP = "127.0.0.1";
		return new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1"));
	}

	/**
	 * For a 50000-byte payload it writes type, then 5, then the ASCII digits "50000", then the
	 * bytes; write(int) keeps only the low byte.
	 */
	private static void frame(OutputStream out, int type, byte[] payload) throws Exception {
		String length = Integer.toString(payload.length);
		out.write(type);
		out.write(length.length());
		out.write(length.getBytes());
		out.write(payload);
	}

	@Test
	public void screenFramesAreReadWholeOnlyImagesAreDeliveredAndTheEndIsAnError() throws Exception {
		byte[] image = new byte[50000];
		new Random(1).nextBytes(image);
		try (ServerSocket server = pc(GlobalConfig.SCREEN_PORT)) {
			MulticastReceiveSocket socket = MulticastReceiveSocket.getInstance(receiver);
			try (Socket phone = server.accept()) {
				OutputStream out = phone.getOutputStream();
				// The 0x08 keep-alive frame must be skipped, so the first item delivered is the
				// 0x03 image.
				frame(out, 0x08, "{\"keep\":\"alive\"}".getBytes());
				frame(out, 0x03, image);
				out.flush();
				assertArrayEquals(image, (byte[]) got.poll(5, TimeUnit.SECONDS));
			}
			// Closing the accepted socket ends the stream, which the reader reports through
			// OnError before its thread stops.
			assertEquals("error", got.poll(5, TimeUnit.SECONDS));
			socket.join(5000);
			assertFalse(socket.isAlive());
		}
	}

	@Test
	public void paintSocketsStopReadingWhenThePcCloses() throws Exception {
		// Both paint sockets connect to the same port, so each accept takes the next connection
		// and closes it at once.
		try (ServerSocket server = pc(GlobalConfig.SPAINT_TOUCH_PORT)) {
			PcTogetherPaintSocket share = PcTogetherPaintSocket.getInstance(receiver);
			server.accept().close();
			PaintPicSocket paint = PaintPicSocket.getInstance();
			server.accept().close();
			share.join(5000);
			paint.join(5000);
			assertFalse(share.isAlive() || paint.isAlive());
			// the next use connects again
			assertNull(PcTogetherPaintSocket.sInstance);
			assertNull(PaintPicSocket.sInstance);
		}
	}
}
