/*
 * Keeps one TCP connection to the screen port, reads length-prefixed frames from it and passes
 * type 0x03 payloads to an OnDataReceiver as bitmap bytes. The same socket is used for sending.
 * onEncode writes raw bytes directly, and OnTouchSend queues strings for a SendHandler on its own
 * HandlerThread, which receives the socket once connected. Incoming frames use the same header
 * layout as the push socket: a type byte, a digit count, then the decimal payload length. Any IO
 * failure reports OnError and runs close, which clears the singleton and the receiver.
 */
package com.peldetro.ideallecturer.screencontrol;

import android.graphics.Bitmap;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.peldetro.ideallecturer.global.GlobalConfig;
import com.peldetro.ideallecturer.util.JLogUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

public class MulticastReceiveSocket extends Thread implements
        OnEncodeDataListener {
    private static final String TAG = "MulticastReceiveSocket";
    private Socket mSocket;
    public DataOutputStream mContrlOutputStream;
    private OnDataReceiver mReceiver;
    private InetAddress mIpAddress;
    private SendHandler mHandler;
    private DataInputStream mInputStream;
    private static MulticastReceiveSocket sInstance;
    /**
     * True only between a successful connect and close. The read loop reads nothing while it is
     * false.
     */
    private boolean mIsConnection;

    /**
     * The receiver argument is used only when the instance is created. Later calls ignore it, so
     * use setOnDataReceiver to change it.
     */
    public static MulticastReceiveSocket getInstance(OnDataReceiver receiver) {
        if (sInstance == null) {
            synchronized (MulticastReceiveSocket.class) {
                if (sInstance == null) {
                    sInstance = new MulticastReceiveSocket(receiver);
                }
            }
        }
        return sInstance;
    }

    /**
     * The reading thread starts only when the configured IP resolves. The HandlerThread is started
     * either way.
     */
    public MulticastReceiveSocket(OnDataReceiver receiver) {
        mReceiver = receiver;
        String ip = GlobalConfig.SSOCKETIP;
        HandlerThread thread = new HandlerThread("send_date");
        thread.start();
        mHandler = new SendHandler(thread.getLooper());
        try {
            if (ip != null && !ip.equals("")) {
                mIpAddress = InetAddress.getByName(ip);
                Log.i(TAG, "获取地址成功");
                start();
            } else {
                Log.i(TAG, "获取地址失败");
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }

    public void setOnDataReceiver(OnDataReceiver onReceiver) {
        mReceiver = onReceiver;
    }

    @Override
    public void run() {
        super.run();
        try {
            mSocket = new Socket(GlobalConfig.SSOCKETIP, GlobalConfig.SCREEN_PORT);
            Log.i(TAG, "学生广播接收连接成功");
            // A silent stream for 10 seconds raises a SocketTimeoutException, which is an
            // IOException. It ends the loop through OnError and close.
            mSocket.setSoTimeout(10 * 1000);
            mSocket.setKeepAlive(true);
            mInputStream = new DataInputStream(mSocket.getInputStream());
            mContrlOutputStream = new DataOutputStream(mSocket.getOutputStream());
            mIsConnection = true;
            mHandler.setmSocket(mSocket, mContrlOutputStream);
            if (mReceiver != null) {
                mReceiver.OnSuccess();
            }
            // The loop ends when close interrupts this thread or when any read throws.
            while (!Thread.interrupted()) {
                if (!mIsConnection) {
                    continue;
                }
                // Header example: bytes {0x03, 4}, then "1500", then 1500 payload bytes. Because
                // bytes are signed, a count above 127 becomes negative, and readData rejects it.
                byte[] headerData = readData(2);
                int type = headerData[0];
                int lenght = headerData[1];
                byte[] bytes = readData(lenght);
                String lenghts = new String(bytes);
                try {
                    // A non-numeric length is turned into an IOException so it takes the same
                    // error path as a broken socket.
                    lenght = Integer.parseInt(lenghts);
                } catch (NumberFormatException e) {
                    throw new IOException("invalid length " + lenghts);
                }
                byte[] frame = readData(lenght);
                if (mReceiver != null) {
                    // Frames of any other type are still read fully and then discarded, which
                    // keeps the stream aligned on the next header.
                    if (type == 0x03) {
                        mReceiver.OnReceiveBitmap(frame);
                    }
                }
            }
        } catch (IOException e) {
            // The receiver is notified before close, because close sets mReceiver to null.
            if (mReceiver != null) {
                mReceiver.OnError();
            }
            close();
            Log.i(TAG, "学生广播接收IO异常" + e.toString());
        }
        // Releases anything close has not already closed and set to null.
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
            Log.i(TAG, "学生广播接收关闭接收IO异常" + e.getMessage());
        }
        Log.i(TAG, "学生广播结束接收");
    }

    /**
     * Inflates GZIP data in 256-byte chunks until the end of the stream. Null or empty input is
     * returned as it is.
     */
    public byte[] unCompress(byte[] compressedBytes) throws IOException {
        if (compressedBytes == null || compressedBytes.length <= 0) {
            return compressedBytes;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayInputStream in = new ByteArrayInputStream(compressedBytes);
        GZIPInputStream unGzip = new GZIPInputStream(in);
        byte[] buffer = new byte[256];
        int count = -1;
        while ((count = unGzip.read(buffer)) >= 0) {
            out.write(buffer, 0, count);
        }
        compressedBytes = out.toByteArray();
        out.close();
        return compressedBytes;
    }

    /**
     * Returns exactly lenght bytes. The buffer starts at no more than 8192 bytes and doubles,
     * capped at lenght, only as data arrives, so a large claimed length is not allocated up front.
     * For example, 20000 grows 8192, 16384, 20000. A length of 0 returns an empty array.
     */
    private byte[] readData(int lenght) throws IOException {
        if (lenght < 0) {
            throw new IOException("invalid length " + lenght);
        }
        byte[] bytes = new byte[Math.min(lenght, 8192)];
        int readLenght = 0;
        while (readLenght < lenght) {
            // Reads the field on each pass, so a close from another thread becomes an IOException
            // here instead of a NullPointerException.
            DataInputStream in = mInputStream;
            if (in == null) {
                throw new IOException("mInputStream closed");
            }
            if (readLenght == bytes.length) {
                bytes = Arrays.copyOf(bytes, (int) Math.min((long) lenght, (long) bytes.length * 2));
            }
            int result = in.read(bytes, readLenght, bytes.length - readLenght);
            if (result == -1) {
                throw new IOException("mInputStream read -1");
            }
            readLenght += result;
        }
        return bytes;
    }

    /**
     * Interrupting first ends the loop, and closing the socket makes a blocked read throw so the
     * loop can see it. Clearing sInstance and mReceiver stops further callbacks and lets
     * getInstance create a new instance.
     */
    public void close() {
        interrupt();
        mIsConnection = false;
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
            JLogUtils.d("paintpicsocket接收关闭接收IO异常" + e.getMessage());
        }
        JLogUtils.d("关闭paintpicsocket");
        mHandler.removeCallbacksAndMessages();
        sInstance = null;
        mReceiver = null;
    }

    //接收回调接口
    public interface OnDataReceiver {
        void OnReceiveBitmap(byte[] data);

        void OnReceiveH264(byte[] data);

        void OnError();

        void OnSuccess();
    }

    /**
     * Writes the bytes with no frame header. It recreates the output stream if close set it to
     * null while mSocket is still present. Write errors are only logged.
     */
    @Override
    public void onEncode(byte[] data) {
        if (mSocket != null) {
            if (mContrlOutputStream == null) {
                try {
                    mContrlOutputStream = new DataOutputStream(mSocket.getOutputStream());
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }
            try {

                mContrlOutputStream.write(data);
            } catch (IOException e) {
                JLogUtils.d("Multicasere onEncode error:" + e.toString());
            }
        } else {
            JLogUtils.d("Multicasere onEncode error:等待连接socket");
        }
    }

    @Override
    public void onBitmapResult(Bitmap b) {

    }

    /**
     * Only enqueues the string; sending happens on the send_date handler thread through
     * SendHandler.
     */
    public void OnTouchSend(String date) {
        Message msg = new Message();
        msg.obj = date;
        mHandler.sendMessage(msg);
    }

}
