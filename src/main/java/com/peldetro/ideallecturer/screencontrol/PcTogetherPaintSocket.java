/*
 * Keeps a TCP connection to the configured host and paint/touch port, reading image frames on its
 * own thread and passing them to a receiver fixed at creation. Given a non-null receiver, the
 * constructor starts a HandlerThread for SendHandler, then starts this thread if an address is
 * set. run connects, hands the socket to the handler, and loops reading frames. Strings go out
 * framed through OnTouchSend and the handler thread, while onEncode writes raw bytes on the
 * caller's thread to the same stream. close, or the end of the read loop, shuts the streams and
 * the handler thread; close also clears the singleton.
 */
package com.peldetro.ideallecturer.screencontrol;

import android.graphics.Bitmap;
import android.os.HandlerThread;
import android.os.Message;

import com.peldetro.ideallecturer.global.GlobalConfig;
import com.peldetro.ideallecturer.util.JLogUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public class PcTogetherPaintSocket extends Thread implements OnEncodeDataListener {

	private volatile boolean isConnection;
	private Socket mSocket;
	public DataOutputStream mContrlOutputStream;
	private DataInputStream mInputStream;
	private MulticastReceiveSocket.OnDataReceiver mReceiver;
	public static PcTogetherPaintSocket sInstance;
	private SendHandler mHandler;

	/**
	 * The receiver takes effect only when this call creates the instance; while one exists it is
	 * returned unchanged and the argument is ignored.
	 */
	public static PcTogetherPaintSocket getInstance(MulticastReceiveSocket.OnDataReceiver receiver) {
		if (sInstance == null) {
			synchronized (PcTogetherPaintSocket.class) {
				if (sInstance == null) {
					sInstance = new PcTogetherPaintSocket(receiver);
				}
			}
		}
		return sInstance;
	}

	private PcTogetherPaintSocket(MulticastReceiveSocket.OnDataReceiver receiver) {

		// With a null receiver, no handler thread is created and this thread never starts, so the
		// instance has no connection.
		if (receiver != null) {
			mReceiver = receiver;
			String SSOCKETIP = GlobalConfig.SSOCKETIP;

			// 启动handler
			HandlerThread thread = new HandlerThread("send_date");
			thread.start();
			mHandler = new SendHandler(thread.getLooper());

			if (SSOCKETIP != null && !SSOCKETIP.equals("")) {
				JLogUtils.d("PcToghtherPaintSocket获取地址成功 " + SSOCKETIP);
				this.start();
			} else {
				JLogUtils.d("PcToghtherPaintSocket获取地址失败");
			}
		}
	}

	public void run() {
		super.run();
		try {
			mSocket = new Socket(GlobalConfig.SSOCKETIP, GlobalConfig.SPAINT_TOUCH_PORT);
			JLogUtils.d("PcToghtherPaintSocket连接成功");
			// A read idle for 10 s throws a timeout that the loop catches and retries, so silence
			// alone does not end the connection.
			mSocket.setSoTimeout(1000 * 10);
			mSocket.setKeepAlive(true);
			mInputStream = new DataInputStream(mSocket.getInputStream());
			mContrlOutputStream = new DataOutputStream(mSocket.getOutputStream());
			isConnection = true;

			// 设置socket给handler
			mHandler.setmSocket(mSocket, mContrlOutputStream);
		} catch (IOException e) {
			if (mReceiver != null) {
				mReceiver.OnError();
			}
			// close leaves isConnection false, so the loop is skipped and only the cleanup below
			// runs.
			close();
			JLogUtils.d("PcTogetherPaintSocket接收IO异常" + e.getMessage());
		}
		while (isConnection) {
			try {

				// 读出帧头
				byte[] header = readData(2);
				// 帧头第二个字节是长度字符串的字节数
				int type = header[0];
				int lengthDigits = header[1];
				byte[] picLength = readData(lengthDigits);
				// 读出图片Len
				String imgLengthStr = new String(picLength);
				int imgLength = Integer.parseInt(imgLengthStr);
				// 读出图片
				byte[] bitmap = readData(imgLength);
				if (mReceiver != null) {
					mReceiver.OnReceiveBitmap(bitmap);
				}
			} catch (IOException | NumberFormatException e1) {
				e1.printStackTrace();
			}
		}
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
			// Also ends the handler's looper, so strings queued after the connection ends are
			// discarded rather than written to the closed socket.
			mHandler.removeCallbacksAndMessages();
		} catch (IOException e) {
			JLogUtils.d("PcTogetherPaintSocket关闭接收IO异常" + e.getMessage());
		}
		JLogUtils.d("PcTogetherPaintSocket结束接收");

	}

	/**
	 * Loops until exactly length bytes are read, since one read may return fewer. Reads take at
	 * most 8192 bytes at a time, and a length of 0 yields an empty array.
	 */
	private byte[] readData(int length) throws IOException {

		if (length < 0) {
			throw new IOException("invalid length " + length);
		}
		int bufferSize = Math.min(length, 8192);
		ByteArrayOutputStream contrlContent = new ByteArrayOutputStream(bufferSize);
		byte[] buffer = new byte[bufferSize];
		int readLen = 0;
		while (readLen < length) {
			int tmpReadLen = mInputStream.read(buffer, 0, Math.min(buffer.length, length - readLen));
			// The peer closed the stream; close clears isConnection so the read loop stops after
			// this exception.
			if (tmpReadLen == -1) {
				close();
				throw new IOException("mInputStream read -1");
			}
			contrlContent.write(buffer, 0, tmpReadLen);
			readLen += tmpReadLen;
		}

		return contrlContent.toByteArray();
	}

	/**
	 * Interrupting does not unblock a socket read; closing the streams and socket is what makes a
	 * blocked read fail, so the loop can then see isConnection false.
	 */
	public void close() {
		this.interrupt();
		isConnection = false;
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
			JLogUtils.d("PcToghterPiantSoket关闭接收IO异常" + e.getMessage());
		}
		JLogUtils.d("关闭PcToghterPiantSoket");
		mHandler.removeCallbacksAndMessages();
		sInstance = null;
		mReceiver = null;
	}

	@Override
	public void onEncode(byte[] outData) {

		if (isConnection) {
			// If the stream field is null while still connected, a new stream is wrapped around
			// the socket's output stream before writing.
			if (mContrlOutputStream == null) {
				try {
					mContrlOutputStream = new DataOutputStream(mSocket.getOutputStream());
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
			}

			try {
				mContrlOutputStream.write(outData);
				return;
			} catch (IOException e) {
				JLogUtils.d("PcTogherPaintSocket onEncode error:" + e.toString());
				// close clears isConnection whether or not a receiver is set; only the OnError
				// report depends on it.
				if (mReceiver != null) {
					mReceiver.OnError();
					isConnection = false;
				}
				close();
				return;
			}
		} else {
			JLogUtils.d("PcTogherPaintSocket onEncode error:" + "等待连接socket");
		}
	}

	@Override
	public void onBitmapResult(Bitmap bitmap) {
	}

	/**
	 * 通过发送线程把数据发给服务端
	 * 
	 * @param date
	 */
	public void OnTouchSend(String date) {
		// Returns at once; the handler thread adds the frame header and writes the string.
		Message msg = new Message();
		msg.obj = date;
		mHandler.sendMessage(msg);
	}
}
