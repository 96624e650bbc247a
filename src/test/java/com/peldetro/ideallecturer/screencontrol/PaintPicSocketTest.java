/*
 * Checks the framing on the 8130 paint socket in both directions with a loopback ServerSocket as
 * the PC. The PC sends one 0x08 frame first, and the test expects its payload at the receiver's
 * OnReceiveBitmap. OnTouchSend must then produce the same framing back to the PC. The socket is
 * closed in finally, so the singleton's connection doesn't outlive the test.
 */
package com.peldetro.ideallecturer.screencontrol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.peldetro.ideallecturer.global.GlobalConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Frames on the 8130 socket: type byte, digit count, length digits, payload, both ways. */
@RunWith(RobolectricTestRunner.class)
public class PaintPicSocketTest {

	@Test
	public void framesGoBothWays() throws Exception {
		LinkedBlockingQueue<byte[]> received = new LinkedBlockingQueue<>();
		// Bound before getInstance, so the socket's connect finds a listener; a backlog of 1 is
		// enough for one phone.
		try (ServerSocket pc = new ServerSocket(GlobalConfig.SPAINT_TOUCH_PORT, 1, InetAddress.getByName("127.0.0.1"))) {
			GlobalConfig.SSOCKETIP = "127.0.0.1";
			PaintPicSocket socket = PaintPicSocket.getInstance();
			socket.setmReceiver(new MulticastReceiveSocket.OnDataReceiver() {
				public void OnReceiveBitmap(byte[] data) { received.add(data); }
				public void OnReceiveH264(byte[] data) { }
				public void OnError() { }
				public void OnSuccess() { }
			});
			try (Socket phone = pc.accept()) {
				// The PC's frame comes first: once it is read the socket's send side is set up too.
				byte[] stroke = "{\"action\":\"re\"}".getBytes(StandardCharsets.UTF_8);
				OutputStream out = phone.getOutputStream();
				// Header: type 0x08, two length digits, then "15", which is the byte length of
				// {"action":"re"}.
				out.write(new byte[] {0x08, 2, '1', '5'});
				out.write(stroke);
				out.flush();
				assertArrayEquals(stroke, received.poll(5, TimeUnit.SECONDS));

				// The outgoing message is also 15 bytes, so the header must again be 0x08, 2, '1',
				// '5'.
				socket.OnTouchSend("{\"action\":\"ce\"}");
				DataInputStream in = new DataInputStream(phone.getInputStream());
				byte[] head = new byte[4];
				in.readFully(head);
				assertArrayEquals(new byte[] {0x08, 2, '1', '5'}, head);
				byte[] payload = new byte[15];
				in.readFully(payload);
				assertEquals("{\"action\":\"ce\"}", new String(payload, StandardCharsets.UTF_8));
			} finally {
				// Closes the singleton's connection even when an assert fails.
				socket.close();
			}
		}
	}
}
