/*
 * Runs on a HandlerThread's looper and turns each queued string into one frame written to a socket
 * its owner supplies through setmSocket. Messages that arrive before a socket is set are logged
 * and dropped.
 */
package com.peldetro.ideallecturer.screencontrol;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * 发送消息的Handler
 */
public class SendHandler extends Handler {

	private DataOutputStream mContrlOutputStream = null;
	private Socket mSocket = null;

	public SendHandler(Looper looper) {
		super(looper);
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// msg.obj must be a String. Its bytes use the platform default charset, so the sent length
		// counts encoded bytes, not characters.
		String date = (String) msg.obj;

		byte[] head = new byte[2];
		byte[] data = date.getBytes();
		// The frame matches what the reading sockets expect: type byte, digit count, decimal
		// length, payload. For example, "abc" goes out as 0x08, 1, "3", "abc".
		head[0] = (byte) 0x08;
		String lenght = Integer.toString((data.length));
		byte[] lengthBytes = lenght.getBytes();
		head[1] = (byte) lengthBytes.length;

		try {
			if (mSocket != null) {
				// Rebuilds the stream from the socket when only the socket was supplied or the
				// stream was cleared.
				if (mContrlOutputStream == null) {
					mContrlOutputStream = new DataOutputStream(mSocket.getOutputStream());
				}
				mContrlOutputStream.write(head);
				mContrlOutputStream.write(lengthBytes);
				mContrlOutputStream.write(data);
				mContrlOutputStream.flush();
			} else {
				Log.i("miss", "Paintpicsocket onEncode error:" + "等待连接Paintpicsocket");
			}
		} catch (IOException | NullPointerException e) {
			Log.i("miss", "发送socket异常 :" + e.getMessage());
		}
	}

	public void removeCallbacksAndMessages() {
		// Drops pending messages and ends the looper, after which sendMessage on this handler no
		// longer delivers anything; a new connection needs a new handler.
		super.removeCallbacksAndMessages(null);
		// 连接已关闭：结束发送线程，下一个连接会开自己的线程
		getLooper().quitSafely();
		mContrlOutputStream = null;
		mSocket = null;
	}

	public void setmSocket(Socket mSocket, DataOutputStream mContrlOutputStream) {
		this.mSocket = mSocket;
		this.mContrlOutputStream = mContrlOutputStream;
	}
}
