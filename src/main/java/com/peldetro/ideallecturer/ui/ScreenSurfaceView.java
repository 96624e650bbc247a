/*
 * Shows a screen stream decoded by an H264Consumer on this view's surface and passes edit messages
 * on to that consumer. The consumer follows the surface lifecycle. surfaceCreated records the view
 * size, then either builds the consumer on the first surface or hands the new surface to the
 * existing one and resumes it. surfaceDestroyed pauses it, and stopConnect releases and drops it,
 * so the next surfaceCreated builds a fresh one. The recorded size is kept in a static array that
 * any caller can read through getViewSize.
 */
package com.peldetro.ideallecturer.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.peldetro.ideallecturer.screencontrol.H264Consumer;

/**
 * 实现画布功能的控件
 *
 */
@SuppressLint("NewApi")
public class ScreenSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    // 基本属性
    private Context mContext = null;
    private String tag = "ScreenSurfaceView";// log tag

    private Surface mSurface;
    private H264Consumer mConsumer;

    private boolean mCanBeDrawn = false;
    private SurfaceHolder mSurfaceHolder = null;

    /**
     * Shared by every instance and holds the longer side first, then the shorter; whichever
     * instance last ran surfaceCreated sets it.
     */
    private static int[] mSurfaceResolution = new int[2];

    private boolean mIsEdit = false;

    /*** touch input **/
    private PointF mPcTouchPoint;
    public boolean ismIsEdit() {
        return mIsEdit;
    }

    public void setmIsEdit(boolean mIsEdit) {
        this.mIsEdit = mIsEdit;
    }

    public PointF getmPcTouchPoint() {
        return mPcTouchPoint;
    }

    public void setmPcTouchPoint(PointF mPcTouchPoint) {
        this.mPcTouchPoint = mPcTouchPoint;
    }
    public boolean ismAllowLong() {
        return mAllowLong;
    }

    public void setmAllowLong(boolean mAllowLong) {
        this.mAllowLong = mAllowLong;
    }

    private boolean mAllowLong = false;
    /************end*****************/


    public ScreenSurfaceView(Context context) {
        super(context);
        mContext = context;
        this.initResource();
    }

    public ScreenSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        this.initResource();
    }

    public ScreenSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        this.initResource();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Read here, once layout has given the view its size; the consumer below reads it.
        int screenWidth = getWidth();
        int screenHeight = getHeight();
        // Example: a portrait view of 1080 by 1920 is stored as {1920, 1080}, the same as its
        // landscape form.
        if (screenWidth > screenHeight) {
            mSurfaceResolution[0] = screenWidth;
            mSurfaceResolution[1] = screenHeight;
        } else {
            mSurfaceResolution[0] = screenHeight;
            mSurfaceResolution[1] = screenWidth;
        }
        mSurface = this.getHolder().getSurface();
        if (mConsumer == null) {
            mConsumer = new H264Consumer(mSurface, this);
        } else {
            mConsumer.setSurface(mSurface);
            mConsumer.setPlayFlag(true);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mConsumer != null) {
            mConsumer.setPlayFlag(false);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    @SuppressLint("NewApi")
    private void initResource() {
        // The surface stays below the window rather than on top of it, and the translucent format
        // gives it an alpha channel.
        this.setZOrderOnTop(false);
        this.setZOrderMediaOverlay(false);

        this.getHolder().setFormat(PixelFormat.TRANSLUCENT);

        mSurfaceHolder = this.getHolder();
        mSurfaceHolder.addCallback(this);
    }

    public boolean getCanBeDrawn() {
        return mCanBeDrawn;
    }



    /**
     * setPlayFlag runs before release so playback is stopped first; afterwards mConsumer is null
     * until the surface is created again.
     */
    public void stopConnect() {
        mCanBeDrawn = false;
        Log.d(tag , "stopConnect");
        if (mConsumer != null) {
            mConsumer.setPlayFlag(mCanBeDrawn);
            mConsumer.release();
            mConsumer = null;
        }
    }

    /**
     * Returns the shared array itself, so a caller that writes into it changes what every other
     * caller sees.
     */
    public static int[] getViewSize() {
        return mSurfaceResolution;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    /**
     * 将消息交给解码端发送
     */
    public void onEditSend(String result) {
        // Needs a live consumer: call only after surfaceCreated and before stopConnect, because
        // mConsumer is not checked for null here.
        mConsumer.OnTouchSend(result);

    }

}
