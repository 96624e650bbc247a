/*
 * Opens a send-only TCP connection to the configured host and paint/touch port. run only connects
 * and gives the socket to a SendHandler, then ends; OnTouchSend queues strings that the handler
 * frames and writes. Nothing in this class reads from the socket. close shuts the streams, stops
 * the handler thread and clears the singleton, so getInstance then builds a new instance.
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

public class TouchPadSocket extends Thread{

	private static TouchPadSocket sInstance;
	
	public Socket mSocket;
	public DataOutputStream mContrlOutputStream;
	public DataInputStream mInputStream;
	private SendHandler mHandler;
	
	public static TouchPadSocket getInstance() {
		if (sInstance == null) {
			synchronized (TouchPadSocket.class) {
				if (sInstance == null) {
					sInstance = new TouchPadSocket();
				}
			}
		}
		return sInstance;
	}
	
	/**
	 * The constructor is public, so an instance made directly is not the one getInstance returns;
	 * each instance starts its own handler thread.
	 */
	public TouchPadSocket(){
		
			String ip = GlobalConfig.SSOCKETIP;

			HandlerThread thread = new HandlerThread("send_date");
			thread.start();
			mHandler = new SendHandler(thread.getLooper());
			
			// With no address the thread never starts, and every string sent through the handler
			// is logged and dropped.
			if (ip != null && !ip.equals("")) {
				this.start();
			}
	}
	public void run() {
		super.run();
		try {
			mSocket = new Socket(GlobalConfig.SSOCKETIP, GlobalConfig.SPAINT_TOUCH_PORT);
			Log.i("miss","开启soket");
			mSocket.setSoTimeout(1000*10);
			mSocket.setKeepAlive(true);
			mInputStream = new DataInputStream(mSocket.getInputStream());
			mContrlOutputStream = new DataOutputStream(mSocket.getOutputStream());
			mHandler.setmSocket(mSocket, mContrlOutputStream);
		} catch (IOException e) {
			// A failed connect stops the handler thread, and because sInstance becomes null, the
			// next getInstance tries again with a new instance.
			close();
		}
	}

	public void close() {
		Log.i("miss", "关闭soket");
		this.interrupt();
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
		// After this, OnTouchSend on this instance queues to a stopped looper and nothing is sent.
		mHandler.removeCallbacksAndMessages();
		sInstance = null;
	}

	/**
	 * Returns immediately; the frame is built and written on the handler thread once the socket
	 * has been supplied.
	 */
	public void OnTouchSend(String date) {
		Message msg = new Message();
		msg.obj = date;
		mHandler.sendMessage(msg);
	}
}
