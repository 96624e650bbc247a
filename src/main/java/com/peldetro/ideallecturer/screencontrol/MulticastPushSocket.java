/*
 * Pushes encoded H.264 buffers to the server on a fixed TCP port. The constructor resolves the
 * configured IP and starts the thread, and run keeps trying to connect until it succeeds or close
 * is called. onEncode frames each buffer with a type byte, a digit count and the decimal length.
 * After a write failure it reconnects on the caller's thread. close sets the shared mIsClose flag
 * at once, then a separate thread waits briefly, sends an end byte and closes the socket.
 */
package com.peldetro.ideallecturer.screencontrol;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.util.Log;

import com.peldetro.ideallecturer.global.GlobalConfig;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

@SuppressLint("NewApi")
public class MulticastPushSocket extends Thread implements OnEncodeDataListener{
	private static final int PORT_264 = 8127;
	private Socket mControlSocket;
	private DataOutputStream mContrlOutputStream;
	private InetAddress mIpAddress = null;
	private static final String TAG="MulticastPushSocket";
	/**
	 * Set by close. It stops the reconnect loop and makes sendH264Data drop data.
	 */
	private boolean mIsClose;

	public MulticastPushSocket() {

		String ip = GlobalConfig.SSOCKETIP;
		try {
			if (ip != null && !ip.equals("")) {
				mIpAddress = InetAddress.getByName(ip);
				Log.i(TAG, "获取地址成功");
				start();
			}else{
				Log.i(TAG, "获取地址失败");
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void run() {
		super.run();
		mIsClose=false;
		connectSocket();
	}

	/**
	 * Retries with no delay until a connection succeeds or mIsClose is set. Each attempt first
	 * closes any stale stream and socket so they are not leaked.
	 */
	private void connectSocket() {
		boolean isNoConnect = true;
		while (isNoConnect && !mIsClose) {
			try {
				if (mContrlOutputStream!=null){
					mContrlOutputStream.close();
					mContrlOutputStream=null;
				}
				if (mControlSocket!=null){
					mControlSocket.close();
					mControlSocket=null;
				}
				mControlSocket = new Socket(mIpAddress, PORT_264);
				mContrlOutputStream = new DataOutputStream(mControlSocket.getOutputStream());
				Log.i(TAG, "推送连接成功");
				isNoConnect = false;
			} catch (IOException e) {
				Log.i(TAG, "组播 H264 ConnectSocket error" + e.getMessage());
			}
		}
		if (mIsClose){
			Log.i(TAG, "组播以关闭不再重连");
		}
	}


	@Override
	public void onEncode(byte[] data) {
		sendH264Data(data);
	}

	@Override
	public void onBitmapResult(Bitmap b) {
	}

	/**
	 * Frame layout: 0x08, the number of ASCII digits, the decimal length, then the payload. For
	 * example, a 1500-byte buffer sends {0x08, 4}, "1500", and then the 1500 bytes. Data is
	 * dropped when the socket is not yet connected or after close.
	 */
	public void sendH264Data(byte[] data) {
		if (mContrlOutputStream==null||mIsClose){
			return;
		}
		byte[] head = new byte[2];
		head[0] = 0x08;
		String lenght = Integer.toString(data.length);
		byte[] lengthBytes = lenght.getBytes();
		head[1] = (byte) lengthBytes.length;
		try {
			mContrlOutputStream.write(head);
			mContrlOutputStream.write(lengthBytes);
			mContrlOutputStream.write(data);
			mContrlOutputStream.flush();
		} catch (IOException e) {
			Log.i(TAG, "H264广播断开 :" + e.getMessage()+"尝试重新连接");
			// The reconnect blocks the calling encoder thread until it connects or close is
			// called. The failed buffer is not resent.
			connectSocket();
		}
	}


	public void close() {
		Log.i(TAG, "关闭广播");
       mIsClose=true;
		// Teardown runs on a new thread, so close returns at once.
		new Thread(mCloseRunnable).start();
	}

	private Runnable mCloseRunnable=new Runnable() {
		@Override
		public void run() {

			try {
				// This wait starts after mIsClose is already true, so no new frame begins. A frame
				// that has already passed the check can keep writing during these 150 ms.
				Thread.sleep(150);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			try {
				if(mContrlOutputStream!=null){
					//发送关闭包
					byte over = 9;
					try {
						mContrlOutputStream.write(over);
						mContrlOutputStream.flush();
					} catch (IOException e) {
						e.printStackTrace();
						Log.i(TAG,"发送over 失败");
					}
					mContrlOutputStream.close();
					mContrlOutputStream = null;
				}
				if (mControlSocket != null)
				{
					mControlSocket.close();
					mControlSocket=null;
				}

			} catch (IOException e) {
				Log.i(TAG, "广播连接关闭错误："+e.getMessage());
			}
		}
	};
}
