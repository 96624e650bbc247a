/*
 * A single-instance thread that opens a TCP connection for laser-pen touch data and hands its
 * socket and output stream to a SendHandler running on its own HandlerThread. The constructor
 * starts that handler thread and then starts the socket thread only when an IP is configured.
 * Callers post strings through OnTouchSend, which queues them on the handler's looper. close tears
 * everything down and clears the singleton, so the next getInstance builds a fresh instance.
 */
package com.peldetro.ideallecturer.screencontrol;

import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.peldetro.ideallecturer.global.GlobalConfig;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public class LaserPenSocket extends Thread {
	public  DataInputStream mInputStream;
	public DataOutputStream mContrlOutputStream;
	public  Socket mSocket;
	private SendHandler mHandler;
	private static LaserPenSocket sInstance;

	/**
	 * Double-checked lazy creation. After close clears sInstance, this creates a new thread
	 * object, because a finished Thread cannot be started again.
	 */
	public static LaserPenSocket getInstance() {
		if (sInstance == null) {
			synchronized (LaserPenSocket.class) {
				if (sInstance == null) {
					sInstance = new LaserPenSocket();
				}
			}

		}
		return sInstance;
	}

	/**
	 * With an empty or null IP the socket thread never starts, so the handler never receives a
	 * socket.
	 */
	public LaserPenSocket() {
		String ip = GlobalConfig.SSOCKETIP;
		//激光笔
		HandlerThread thread = new HandlerThread("send_laser");
		thread.start();
		mHandler = new SendHandler(thread.getLooper());
		if (ip != null && !ip.equals("")) {
			start();
		}
	}

	@Override
	public void run() {
		super.run();
		try {
			mSocket = new Socket(GlobalConfig.SSOCKETIP, GlobalConfig.SPAINT_TOUCH_PORT);
			//激光笔的soket连接
			Log.i("miss","开启soket");
			// A blocking read on this socket gives up after 10 seconds with an IOException.
			mSocket.setSoTimeout(10000);
			mSocket.setKeepAlive(true);
			mInputStream = new DataInputStream(mSocket.getInputStream());
			mContrlOutputStream = new DataOutputStream(mSocket.getOutputStream());
			mHandler.setmSocket(mSocket, mContrlOutputStream);
		} catch (IOException e) {
			// A failed connect goes through close, which also clears the singleton.
			close();
		}
	}
	public void close() {
		Log.i("miss","关闭soket");
		interrupt();
		try {
			if (mInputStream != null) {
				mInputStream.close();
				mInputStream = null;
			}
			if (mContrlOutputStream != null) {
				mContrlOutputStream.close();
				mContrlOutputStream = null;
			}
			if (mSocket != null) {
				mSocket.close();
				mSocket = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		mHandler.removeCallbacksAndMessages();
		// Cleared last so that getInstance returns a new instance from now on.
		sInstance = null;
	}

	/**
	 * Only enqueues the string; the network write happens on the send_laser handler thread.
	 */
	public void OnTouchSend(String date) {
		Message msg = new Message();
		msg.obj = date;
		mHandler.sendMessage(msg);
	}
}
