/*
 * Shows a PC screen stream on a ScreenSurfaceView and turns touches on it into remote-control
 * messages. Frames arrive as bytes through the MulticastReceiveSocket callbacks, become a Bitmap,
 * and are drawn onto the Surface: the rectangle X0,Y0–X1,Y1, in PC frame pixels, is cropped and
 * scaled to the view's size. The touch listener set up in the constructor pans and pinch-zooms
 * that rectangle, copies it into MyApplication's ScaleModel and into mZoomRect, and redraws the
 * last frame. Taps are mapped into PC coordinates and sent as JSON RequestControl messages. While
 * a pan or pinch is under way, mIsZooming makes incoming frames get skipped, and release() stops
 * drawing and closes the socket.
 */
package com.peldetro.ideallecturer.screencontrol;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import com.peldetro.ideallecturer.R;
import com.peldetro.ideallecturer.application.MyApplication;
import com.peldetro.ideallecturer.model.LocationModel;
import com.peldetro.ideallecturer.model.RequestControl;
import com.peldetro.ideallecturer.model.ScaleModel;
import com.peldetro.ideallecturer.ui.ScreenSurfaceView;
import com.peldetro.ideallecturer.util.JsonUtils;

/**
 * The instance is handed to MulticastReceiveSocket.getInstance as its OnDataReceiver, both here
 * and on reconnect, so the success, error and frame callbacks below arrive on this object.
 */
@SuppressLint("NewApi")
public class H264Consumer implements MulticastReceiveSocket.OnDataReceiver {
    private static final String TAG = "miss";
    private OnEncodeDataListener mListener;
    //视频大小
    private Surface mSurface;
    /**
     * Size of the PC frame in its own pixels. Both stay 0 until OnReceiveBitmap takes them from
     * the first decoded bitmap, and they bound the pan and edge-zoom clamps below.
     */
    private float mWidth = 0;
    private float mHeight = 0;
    //是否停止绘图标识
    private boolean isStop = false;
    //绘图dirty
    private Rect mDirtyRect;
    //pc端坐标
    private float X0 = 0;
    private float Y0 = 0;
    private float X1 = 0;
    private float Y1 = 0;
    //是否在缩放标示
    private boolean mIsZooming = false;
    //触摸模式
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 2;
    private static final int MODE_CODE = 3;
    private static final int MODE_PAINT = 4;
    /**
     * Current gesture: one of the MODE_ constants, or 0 when no gesture is active, as after
     * ACTION_POINTER_UP or a finished ACTION_UP outside edit mode.
     */
    private int mode = 0;
    /**
     * startPoint moves to each drag event, so dx and dy are per-event deltas. originalPoint keeps
     * the ACTION_DOWN position, so total travel can cancel a long press.
     */
    private PointF startPoint = new PointF();
    private PointF originalPoint = new PointF();
    //初始距离
    private float startDis;
    //中心点
    private PointF midPoint;
    /**
     * Committed zoom factor. At 1, ACTION_DOWN starts a tap (MODE_CODE) and getRealPcPoit resets
     * the rectangle to the whole frame; above 1, ACTION_DOWN starts a pan.
     */
    private float mScreenScale = 1;
    private float mOriginalDis = 0;

    private float lastX = 0;
    private float lastY = 0;
    /**
     * Down time of the last single click, or 0 before any click and after a double click.
     * thisDownTime holds the down time of the release being handled.
     */
    long lastDownTime = 0;
    long thisDownTime = 0;
    boolean isLongClickModule = false;
    boolean isLongClicking = false;
    /**
     * Running product of the pinch factors. It is copied into mScreenScale when a zoom step is
     * accepted and is capped at 5, where the rectangle is a fifth of the PC frame's width and
     * height.
     */
    private float mAllScale = 1;
    /**
     * Jitter threshold in pixels from the dimension resource R.dimen.x10. Finger moves up to this
     * size are ignored by pan and pinch and do not cancel a long press.
     */
    private float mMoveSize = 0;

    public Rect getmZoomRect() {
        return mZoomRect;
    }

    public void setmZoomRect(Rect mZoomRect) {
        this.mZoomRect = mZoomRect;
    }

    /**
     * Source rectangle passed to Canvas.drawBitmap. When it is null, as before any zoom or after a
     * zoom-out reset, the whole frame is drawn.
     */
    private Rect mZoomRect;

    private MulticastReceiveSocket mReceiveSocket;

    /**
     * Writes the four fields only. Callers update the ScaleModel and mZoomRect themselves when the
     * display must follow.
     */
    public void setXY(float x0, float y0, float x1, float y1) {
        X0 = x0;
        Y0 = y0;
        X1 = x1;
        Y1 = y1;
    }


    /**
     * Run on a new thread by OnError. It waits 1.5 s, then, if the Surface is still valid, asks
     * MulticastReceiveSocket.getInstance for a socket again with this instance as receiver. An
     * interrupt during the wait only prints its stack trace and carries on.
     */
    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                //延时1.5秒
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (mSurface != null && mSurface.isValid()) {
                Log.i(TAG, "MulticastReceiveSocket 重新连接");
                mReceiveSocket = MulticastReceiveSocket.getInstance(H264Consumer.this);
            }
        }

    };
    private Context mContext;
    /**
     * Latest decoded frame. OnReceiveBitmap replaces it, pan and pinch redraw it, and it is
     * recycled on replacement and in release().
     */
    private Bitmap mBitmap = null;

    private ScreenSurfaceView mSurfaceView;

    /**
     * The socket is fetched before the listener is attached. The dirty rectangle comes from
     * ScreenSurfaceView.getViewSize(), and every touch on the view goes to the listener below.
     */
    public H264Consumer(Surface surface, ScreenSurfaceView view) {
        super();
        this.mSurface = surface;
        mSurfaceView = view;
        mContext = MyApplication.getInstance();
        mReceiveSocket = MulticastReceiveSocket.getInstance(H264Consumer.this);
        mMoveSize = mContext.getResources().getDimensionPixelSize(R.dimen.x10);
        int[] viewSize = ScreenSurfaceView.getViewSize();
        // Frames are drawn into this full-view rectangle each time; cropping happens only through
        // mZoomRect.
        mDirtyRect = new Rect(0, 0, viewSize[0], viewSize[1]);
        X1 = getmWidth();
        Y1 = getmHeight();
        // Publishes the starting rectangle to MyApplication; OnReceiveBitmap publishes it again
        // once the first bitmap sets the PC size.
        MyApplication.getInstance().setmScalModel(new ScaleModel(X0, Y0, X1, Y1));
        mSurfaceView.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every event is mapped to PC coordinates first, and at scale 1 that mapping also
                // resets X0..Y1 to the whole frame. Example: a view 1080 wide, a rectangle
                // 480..1440 and a touch at x 540 give 480 + 960 × 0.5 = 960.
                PointF pcTouchPoint = getRealPcPoit(new PointF(event.getX(), event.getY()));
                mSurfaceView.setmPcTouchPoint(pcTouchPoint);
                // The midpoint pinch branch bounds the rectangle by these sizes from
                // MyApplication, while pan and edge zoom use mWidth and mHeight.
                float pcWidth = MyApplication.getInstance().getmPcWidth();
                float pcHeight = MyApplication.getInstance().getmPcHeight();
                // Masking drops the pointer-index bits, so a second finger shows up as
                // ACTION_POINTER_DOWN or ACTION_POINTER_UP.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        Log.i("scale", "ACTION_DOWN");
                        // In edit mode the gesture is a paint stroke: start points are left as
                        // they were, and later moves return true at once.
                        if (mSurfaceView.ismIsEdit()) {
                            mode = MODE_PAINT;
                        } else {
                            // Outside edit mode the committed scale picks the gesture. At 1 a
                            // finger is a possible tap or long press on the PC; above 1 it pans,
                            // and frames are held from the moment it touches down.
                            if (mScreenScale == 1) {
                                mode = MODE_CODE;
                                mSurfaceView.setmAllowLong(true);
                            } else {
                                mode = MODE_DRAG;
                                setmIsZooming(true);
                            }
                            startPoint.set(event.getX(), event.getY());
                            originalPoint.set(event.getX(), event.getY());
                        }
                        break;
                    // Lifting one of two fingers ends the gesture. Later moves of the remaining
                    // finger match no mode, and its ACTION_UP counts as view-only, so no tap goes
                    // to the PC.
                    case MotionEvent.ACTION_POINTER_UP:
                        mode = 0;
                        setmIsZooming(false);
                        break;
                    // Both distances start equal. startDis then tracks the last accepted step,
                    // while mOriginalDis keeps the first spread. The midpoint is taken only when
                    // the fingers are farther apart than mMoveSize, and it stays fixed for the
                    // whole pinch.
                    case MotionEvent.ACTION_POINTER_DOWN:
                        mode = MODE_ZOOM;
                        startDis = distance(event);
                        mOriginalDis = distance(event);
                        if (startDis > mMoveSize) {
                            midPoint = mid(event);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        switch (mode) {
                            case MODE_PAINT:
                                return true;
                            case MODE_DRAG:
                                setmIsZooming(true);
                                // Starts from the current rectangle. xAmount and yAmount are its
                                // size, which each clamp branch below keeps.
                                X0 = getX0();
                                Y0 = getY0();
                                X1 = getX1();
                                Y1 = getY1();
                                float xAmount = X1 - X0;
                                float yAmount = Y1 - Y0;
                                float dx = event.getX() - startPoint.x;
                                float dy = event.getY() - startPoint.y;
                                // Once the finger has travelled more than mMoveSize from where it
                                // went down, on either axis, the press can no longer count as a
                                // long press.
                                if (Math.abs(event.getX() - originalPoint.x) > mMoveSize
                                        || Math.abs(event.getY() - originalPoint.y) > mMoveSize) {
                                    mSurfaceView.setmAllowLong(false);
                                }
                                startPoint.set(event.getX(), event.getY());
                                // On each axis, a move of no more than mMoveSize from the last
                                // accepted position gives no pan. Example: with mMoveSize 10 and
                                // lastX 100, x 105 gives dx 0 and keeps lastX, while x 115 keeps
                                // dx and sets lastX to 115.
                                if (Math.abs(event.getX() - lastX) > mMoveSize) {
                                    lastX = event.getX();
                                } else {
                                    dx = 0;
                                }
                                if (Math.abs(event.getY() - lastY) > mMoveSize) {
                                    lastY = event.getY();
                                } else {
                                    dy = 0;
                                }
                                // Subtracting the finger's delta moves the rectangle the other
                                // way, so the picture follows the finger. Only the first branch
                                // moves freely; each other branch pins a side that would leave the
                                // frame to that edge or corner and keeps the size. Example: X0
                                // 100, X1 1060 and dx 150 give X0 − dx = −50, so the left-edge
                                // branch sets X0 0 and X1 960. If no branch matches, the rectangle
                                // keeps its values.
                                if (X0 - dx >= 0 && X1 - dx <= getmWidth() && Y0 - dy >= 0 && Y1 - dy <= getmHeight()) {
                                    X0 = X0 - dx;
                                    Y0 = Y0 - dy;
                                    X1 = X0 + xAmount;
                                    Y1 = Y0 + yAmount;
                                } else if (X0 - dx < 0 && X1 - dx < getmWidth() && Y0 - dy > 0 && Y1 - dy < getmHeight()) {
                                    X1 = xAmount;
                                    X0 = 0;
                                    Y0 = Y0 - dy;
                                    Y1 = Y1 - dy;
                                } else if (X0 - dx > 0 && X1 - dx > getmWidth() && Y0 - dy >= 0 && Y1 - dy < getmHeight()) {
                                    X0 = getmWidth() - xAmount;
                                    Y0 = Y0 - dy;
                                    X1 = getmWidth();
                                    Y1 = Y1 - dy;
                                } else if (X0 - dx > 0 && X1 - dx < getmWidth() && Y0 - dy < 0 && Y1 - dy <= getmHeight()) {
                                    X0 = X0 - dx;
                                    X1 = X1 - dx;
                                    Y1 = yAmount;
                                    Y0 = 0;
                                } else if (X0 - dx > 0 && X1 - dx < getmWidth() && Y0 - dy > 0 && Y1 - dy > getmHeight()) {
                                    X0 = X0 - dx;
                                    Y0 = getmHeight() - yAmount;

                                    X1 = X1 - dx;
                                    Y1 = getmHeight();
                                } else if (X0 - dx < 0 && X1 - dx < getmWidth() && Y0 - dy < 0 && Y1 - dy < getmHeight()) {
                                    X1 = xAmount;
                                    Y1 = yAmount;
                                    X0 = 0;
                                    Y0 = 0;
                                } else if (X0 - dx < 0 && X1 - dx < getmWidth() && Y0 - dy > 0 && Y1 - dy > getmHeight()) {
                                    X1 = xAmount;
                                    X0 = 0;
                                    Y0 = getmHeight() - yAmount;
                                    Y1 = getmHeight();
                                } else if (X0 - dx > 0 && X1 - dx > getmWidth() && Y0 - dy < 0 && Y1 - dy < getmHeight()) {
                                    X0 = getmWidth() - xAmount;
                                    Y1 = yAmount;
                                    Y0 = 0;
                                    X1 = getmWidth();
                                } else if (X0 - dx > 0 && X1 - dx > getmWidth() && Y0 - dy >= 0 && Y1 - dy > getmHeight()) {
                                    X0 = getmWidth() - xAmount;
                                    Y0 = getmHeight() - yAmount;
                                    X1 = getmWidth();
                                    Y1 = getmHeight();
                                }

                                // Publishes the new rectangle through setXY, MyApplication and
                                // mZoomRect, then redraws the last received frame, since new
                                // frames are skipped while mIsZooming is set.
                                startPoint.set(event.getX(), event.getY());
                                setXY(X0, Y0, X1, Y1);
                                MyApplication.getInstance().setmScalModel(new ScaleModel(X0, Y0, X1, Y1));
                                setmZoomRect(new Rect((int) X0, (int) Y0, (int) X1, (int) Y1));
                                DrawBitmap(mBitmap);
                                break;

                            case MODE_ZOOM:
                                // In edit mode a pinch changes nothing.
                                if (!mSurfaceView.ismIsEdit()) {
                                    mSurfaceView.setmAllowLong(false);
                                    setmIsZooming(true);
                                    float endDis = distance(event);// 结束距离

                                    // A step needs three things: the fingers spread beyond
                                    // mMoveSize, the running scale not past 5, and a change from
                                    // startDis larger than mMoveSize. Small wobbles leave startDis
                                    // unchanged until they add up.
                                    if (endDis > mMoveSize && mAllScale <= 5 && Math.abs(endDis - startDis) > mMoveSize) {
                                        // The factor is relative to the last accepted step,
                                        // because startDis moves to endDis after one, and
                                        // mAllScale multiplies the factors. Example: 200→250 gives
                                        // 1.25, then 250→300 gives 1.2, so mAllScale goes 1 → 1.25
                                        // → 1.5.
                                        float scale = endDis / startDis;// 得到缩放倍数
                                        mAllScale *= scale;
                                        if (mAllScale <= 5) {//放大比例不超过5
                                            // This branch runs only when zooming out (scale below
                                            // 1) from a zoomed view whose rectangle touches at
                                            // least one frame edge; every other step within the
                                            // cap zooms about the midpoint.
                                            if (mScreenScale > 1 && scale < 1 && (X0 == 0 || X1 == mWidth || Y0 == 0 || Y1 == mHeight)) {//已放大且贴边时缩小
                                                // Zooming out while the rectangle touches an edge
                                                // keeps that edge fixed and grows the opposite side
                                                // by 1/scale. For example, X0=0, X1=960 and scale
                                                // 0.8 give X1=1200. Sides that touch no edge move
                                                // away from the midpoint by 1/scale. A rectangle that
                                                // then leaves the frame goes back to the whole frame.
                                                if (X0 <= 0 && X1 < mWidth && Y0 > 0 && Y1 < mHeight) {
                                                    //贴左边沿
                                                    X0 = 0;
                                                    X1 = X1 / scale;
                                                    Y0 = midPoint.y - (midPoint.y - Y0) / scale;
                                                    Y1 = midPoint.y + (Y1 - midPoint.y) / scale;
                                                } else if (X0 > 0 && X1 >= mWidth && Y0 > 0 && Y1 < mHeight) {
                                                    //贴右边沿
                                                    X0 = mWidth - (X1 - X0) / scale;
                                                    X1 = mWidth;
                                                    Y0 = midPoint.y - (midPoint.y - Y0) / scale;
                                                    Y1 = midPoint.y + (Y1 - midPoint.y) / scale;
                                                } else if (X0 > 0 && X1 < mWidth && Y0 <= 0 && Y1 < mHeight) {
                                                    //贴上边沿
                                                    X0 = midPoint.x - (midPoint.x - X0) / scale;
                                                    X1 = midPoint.x + (X1 - midPoint.x) / scale;
                                                    Y0 = 0;
                                                    Y1 = Y1 / scale;
                                                } else if (X0 > 0 && X1 < mWidth && Y0 > 0 && Y1 >= mHeight) {
                                                    //贴下边沿
                                                    X0 = midPoint.x - (midPoint.x - X0) / scale;
                                                    X1 = midPoint.x + (X1 - midPoint.x) / scale;
                                                    Y0 = mHeight - (Y1 - Y0) / scale;
                                                    Y1 = mHeight;
                                                } else if (X0 <= 0 && X1 < mWidth && Y0 <= 0 && Y1 < mHeight) {
                                                    //左上角
                                                    X0 = 0;
                                                    X1 = X1 / scale;
                                                    Y0 = 0;
                                                    Y1 = Y1 / scale;
                                                } else if (X0 > 0 && X1 >= mWidth && Y0 <= 0 && Y1 < mHeight) {
                                                    //右上角
                                                    X0 = mWidth - (X1 - X0) / scale;
                                                    X1 = mWidth;
                                                    Y0 = 0;
                                                    Y1 = Y1 / scale;
                                                } else if (X0 <= 0 && X1 < mWidth && Y0 > 0 && Y1 >= mHeight) {
                                                    //左下角
                                                    X0 = 0;
                                                    X1 = X1 / scale;
                                                    Y0 = mHeight - (Y1 - Y0) / scale;
                                                    Y1 = mHeight;
                                                } else if (X0 > 0 && X1 >= mWidth && Y0 > 0 && Y1 >= mHeight) {
                                                    //右下角
                                                    X0 = mWidth - (X1 - X0) / scale;
                                                    X1 = mWidth;
                                                    Y0 = mHeight - (Y1 - Y0) / scale;
                                                    Y1 = mHeight;
                                                }
                                                // If any side is still outside the frame after the
                                                // edge step, the view goes back to the whole frame
                                                // at scale 1. The setXY that follows then writes
                                                // those same values again.
                                                if (X0 < 0 || Y0 < 0 || X1 > mWidth || Y1 > mHeight) {
                                                    //放回原图
                                                    mAllScale = 1;
                                                    setXY(0, 0, mWidth, mHeight);
                                                }

                                                // Commits the step: mScreenScale, MyApplication's
                                                // scale, the rectangle and the crop all follow it,
                                                // and startDis moves to endDis so the next factor is
                                                // measured from here.
                                                mScreenScale = mAllScale;
                                                MyApplication.getInstance().setmScale(mAllScale);

                                                setXY(X0, Y0, X1, Y1);
                                                MyApplication.getInstance().setmScalModel(new ScaleModel(X0, Y0, X1, Y1));
                                                setmZoomRect(new Rect((int) X0, (int) Y0, (int) X1, (int) Y1));
                                                startDis = endDis;// 初始化移动距离
                                            } else {//以中心点缩放
                                                // Zooms about midPoint, which is in PC coordinates.
                                                // Each side's distance to midPoint is divided by
                                                // scale, so the width is the frame's width / mAllScale.
                                                // For example, X0=0, X1=1920, mid.x=960 and scale
                                                // 1.25 give 192..1728, a width of 1536.
                                                float tempX0 = midPoint.x - (midPoint.x - X0) / scale;
                                                float tempY0 = midPoint.y - (midPoint.y - Y0) / scale;
                                                float tempX1 = midPoint.x + (X1 - midPoint.x) / scale;
                                                float tempY1 = midPoint.y + (Y1 - midPoint.y) / scale;
                                                // The candidate is rejected when a side would fall
                                                // outside the PC frame or the rectangle would turn
                                                // inside out. The view then returns to the full
                                                // frame at scale 1 with a null crop, which draws the
                                                // whole bitmap.
                                                if (tempX0 < 0 || tempY0 < 0 || tempX1 > pcWidth || tempY1 > pcHeight
                                                        || tempX1 < tempX0 || tempY1 < tempY0) {
                                                    //放回原图
                                                    mScreenScale = 1;
                                                    mAllScale = 1;
                                                    X0 = 0;
                                                    Y0 = 0;
                                                    X1 = pcWidth;
                                                    Y1 = pcHeight;
                                                    MyApplication.getInstance().setmScale(1);
                                                    setXY(X0, Y0, X1, Y1);
                                                    MyApplication.getInstance().setmScalModel(new ScaleModel(X0, Y0, X1, Y1));
                                                    setmZoomRect(null);
                                                } else if ((tempX1 - tempX0) / pcWidth < 0.2 || (tempY1 - tempY0) / pcHeight < 0.2) {
                                                    //放大倍数超出上限
                                                    mAllScale = 5;
                                                    mScreenScale = 5;
                                                    X1 = pcWidth / 5 + X0;
                                                    Y1 = pcHeight / 5 + Y0;
                                                    MyApplication.getInstance().setmScale(mAllScale);
                                                    setXY(X0, Y0, X1, Y1);
                                                    MyApplication.getInstance().setmScalModel(new ScaleModel(X0, Y0, X1, Y1));
                                                    setmZoomRect(new Rect((int) X0, (int) Y0, (int) X1, (int) Y1));
                                                } else {

                                                    mScreenScale = mAllScale;
                                                    MyApplication.getInstance().setmScale(mAllScale);
                                                    setXY(tempX0, tempY0, tempX1, tempY1);
                                                    MyApplication.getInstance().setmScalModel(new ScaleModel(X0, Y0, X1, Y1));
                                                    setmZoomRect(new Rect((int) X0, (int) Y0, (int) X1, (int) Y1));
                                                    startDis = endDis;// 初始化移动距离
                                                }
                                            }
                                        } else {
                                            //不能大于5倍
                                            mAllScale = 5;
                                            mScreenScale = 5;
                                            X1 = pcWidth / 5 + X0;
                                            Y1 = pcHeight / 5 + Y0;
                                            MyApplication.getInstance().setmScale(mAllScale);
                                            setXY(X0, Y0, X1, Y1);
                                            MyApplication.getInstance().setmScalModel(new ScaleModel(X0, Y0, X1, Y1));
                                            setmZoomRect(new Rect((int) X0, (int) Y0, (int) X1, (int) Y1));
                                        }
                                        // Redraws the last frame with the new crop after every
                                        // accepted pinch step.
                                        DrawBitmap(mBitmap);
                                    }
                                }

                                break;
                            // At scale 1 a move only helps tell a tap from a long press; nothing
                            // is panned or sent.
                            case MODE_CODE:
                                if (Math.abs(event.getX() - originalPoint.x) > mMoveSize
                                        || Math.abs(event.getY() - originalPoint.y) > mMoveSize) {
                                    //已移动
                                    mSurfaceView.setmAllowLong(false);
                                }


                                break;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // A pinch (mode cleared on ACTION_POINTER_UP) or a pan past mMoveSize only
                        // moved or zoomed the view, so its release is not sent to the PC.
                        boolean viewOnly = mode == 0 || (mode == MODE_DRAG && !mSurfaceView.ismAllowLong());
                        // Long press is allowed again for the next gesture before this release is
                        // handled.
                        mSurfaceView.setmAllowLong(true);
                        // In edit mode the release sends nothing and leaves mode unchanged.
                        if (!mSurfaceView.ismIsEdit()) {
                            mode = 0;
                            lastX = 0;
                            setmIsZooming(false);
                            if (viewOnly) {
                                break;
                            }
                            // Down times of successive taps are compared. A press that starts less
                            // than 300 ms after the last recorded click is a double click and
                            // clears lastDownTime, so a third quick tap starts fresh. Example: a
                            // click down at 5000 ms records 5000; a tap down at 5200 sends "d".
                            thisDownTime = event.getDownTime();
                            if (lastDownTime != 0 && thisDownTime - lastDownTime < 300)//双击
                            {
                                RequestControl doubleCon = new RequestControl("d", new LocationModel(pcTouchPoint.x, pcTouchPoint.y));
                                JsonUtils<RequestControl> requestUtils = new JsonUtils<RequestControl>();
                                String doubleMsg = requestUtils.parse(doubleCon);
                                OnTouchSend(doubleMsg);
                                lastDownTime = 0;
                            } else if (thisDownTime - lastDownTime > 300 && event.getEventTime() - event.getDownTime() < 300)//单击
                            {
                                RequestControl clickCon = new RequestControl("c", new LocationModel(pcTouchPoint.x, pcTouchPoint.y));
                                JsonUtils<RequestControl> requestUtils = new JsonUtils<RequestControl>();
                                String clickMsg = requestUtils.parse(clickCon);
                                OnTouchSend(clickMsg);
                                lastDownTime = thisDownTime;
                            } else {
                                RequestControl upCon = new RequestControl("u", new LocationModel(pcTouchPoint.x, pcTouchPoint.y));
                                JsonUtils<RequestControl> requestUtils = new JsonUtils<RequestControl>();
                                String upMsg = requestUtils.parse(upCon);
                                OnTouchSend(upMsg);
                            }
                        }
                        break;
                    default:
                        break;
                }

                // Returning false, as every path except paint moves does, lets the view's own
                // touch handling see the event too.
                return false;
            }
        });

    }

    /**
     * Needs at least two pointers. It is called only on ACTION_POINTER_DOWN and in MODE_ZOOM,
     * which ACTION_POINTER_UP ends. The result is in view pixels, not PC pixels.
     */
    private float distance(MotionEvent event) {
        float x = event.getX(1) - event.getX(0);
        float y = event.getY(1) - event.getY(0);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Both fingers are mapped into PC coordinates before averaging, so the zoom centre lines up
     * with the rectangle it is applied to. The mapping also resets that rectangle when the scale
     * is 1.
     */
    private PointF mid(MotionEvent event) {
        float touchX1 = event.getX(0);
        float touchY1 = event.getY(0);
        PointF realPcPoit1 = getRealPcPoit(new PointF(touchX1, touchY1));
        float touchX2 = event.getX(1);
        float touchY2 = event.getY(1);
        PointF realPcPoit2 = getRealPcPoit(new PointF(touchX2, touchY2));
        float midX = (realPcPoit1.x + realPcPoit2.x) / 2;
        float midY = (realPcPoit1.y + realPcPoit2.y) / 2;
        return new PointF(midX, midY);
    }

    /**
     * 返回pc实际坐标点
     *
     * @param point 手机的坐标点
     * @return pc实际坐标点
     */
    private PointF getRealPcPoit(PointF point) {
        // At scale 1 the visible rectangle is the whole frame, so it is rewritten here as a side
        // effect of every mapping.
        if (mScreenScale == 1) {
            X1 = getmWidth();
            Y1 = getmHeight();
            X0 = 0;
            Y0 = 0;
        }
        float xAmount = X1 - X0;
        float yAmount = Y1 - Y0;
        float viewWidth = mSurfaceView.getWidth();
        float viewHeight = mSurfaceView.getHeight();
        float touchX = point.x;
        float touchY = point.y;
        // The touch's fraction across the view is placed at the same fraction across the visible
        // rectangle.
        float xPercent = touchX / viewWidth;
        float yPercent = touchY / viewHeight;
        float realPcX = X0 + (xAmount * xPercent);
        float realPcY = Y0 + (yAmount * yPercent);
        return new PointF(realPcX, realPcY);
    }

    /**
     * Stops drawing first, then closes the socket and recycles the frame while holding the monitor
     * that DrawBitmap uses, so no draw is in progress when the bitmap goes. The listener is
     * cleared only when a socket was still held.
     */
    @SuppressLint("NewApi")
    public synchronized void release() {
        Log.i(TAG, "销毁解码器");
        isStop = true;
        if (mReceiveSocket != null) {
            mReceiveSocket.close();
            mReceiveSocket = null;
            mListener = null;
            Log.i(TAG, "mReceiveSocket release,aaa = null");
        }
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            System.gc();
        }

    }


    /**
     * Pausing sets isStop, which OnReceiveBitmap and DrawBitmap both check, so no frames are drawn
     * until play is set again.
     */
    public void setPlayFlag(boolean playFlag) {
        isStop = !playFlag;
    }

    /**
     * Later frames draw onto this Surface, and the reconnect in OnError and mRunnable checks its
     * validity.
     */
    public void setSurface(Surface surface) {
        mSurface = surface;
    }

    @Override
    public void OnSuccess() {
        Log.i(TAG, "MulticastReceiveSocket 连接成功");
    }


    /**
     * Uses the same monitor as the synchronized release() and OnReceiveBitmap's recycle, so the
     * bitmap cannot be recycled in the middle of a draw. isStop and a recycled bitmap both skip drawing.
     */
    public void DrawBitmap(Bitmap bitmap) {
        synchronized (H264Consumer.this) {
            if ((bitmap != null && !bitmap.isRecycled() && !isStop)) {
                // If the canvas is null, nothing is drawn. Otherwise the mZoomRect part of the
                // frame, or the whole frame when it is null, is scaled into mDirtyRect, the full
                // view.
                Canvas canvas = mSurface.lockCanvas(mDirtyRect);
                if (canvas != null && bitmap != null) {
                    canvas.drawBitmap(bitmap, mZoomRect, mDirtyRect, null);
                    try {
                        mSurface.unlockCanvasAndPost(canvas);
                    } catch (Exception e) {
                    }
                }
            }
        }
    }


    /**
     * Frames are skipped while a pan or pinch holds mIsZooming, so the picture stays still under
     * the finger and the gesture redraws it itself. The old bitmap is recycled under the draw lock
     * before the new one is decoded.
     */
    @SuppressLint("NewApi")
    @Override
    public void OnReceiveBitmap(byte[] data) {
        if (!mIsZooming && !isStop) {
            synchronized (H264Consumer.this) {
                if (mBitmap != null && !mBitmap.isRecycled()) {
                    mBitmap.recycle();
                }
            }
            mBitmap = ByteUtil.bytes2Bimap(data);
            // The first decoded frame fixes the PC frame size and the rectangle's far corner;
            // later frames do not change them.
            if (mWidth == 0 && mHeight == 0) {
                setmWidth(mBitmap.getWidth());
                setmHeight(mBitmap.getHeight());
                X1 = mBitmap.getWidth();
                Y1 = mBitmap.getHeight();
                MyApplication.getInstance().setmScalModel(new ScaleModel(X0, Y0, X1, Y1));
            }
            DrawBitmap(mBitmap);
        }
    }

    /**
     * H.264 data is ignored here; only the bitmap callback draws.
     */
    @SuppressLint("NewApi")
    @Override
    public void OnReceiveH264(byte[] data) {

    }


    /**
     * A reconnect is tried only while the Surface is valid, and mRunnable checks again after its
     * wait, so no reconnect is made for a view whose Surface is gone.
     */
    @Override
    public void OnError() {
        Log.i(TAG, "MulticastReceiveSocket 连接出错回调");
        if (mSurface != null && mSurface.isValid()) {
            new Thread(mRunnable).start();
        }
    }

    /**
     * pc端真实的宽
     */
    public float getmWidth() {
        return mWidth;
    }

    /**
     * 设置pc端真实宽
     */
    public void setmWidth(float mWidth) {
        Log.i(TAG, "设置宽" + mWidth);
        this.mWidth = mWidth;
    }


    /**
     * 获取pc端真实高
     */
    public float getmHeight() {
        return mHeight;
    }

    /**
     * 设置pc端真实高
     */
    public void setmHeight(float mHeight) {
        Log.i(TAG, "设置高" + mHeight);
        this.mHeight = mHeight;
    }


    /**
     * 发送触摸控制消息
     */
    public void OnTouchSend(String msg) {
        // Goes through MulticastReceiveSocket.getInstance each time rather than the mReceiveSocket
        // field, which release() and the reconnect path change.
        MulticastReceiveSocket.getInstance(H264Consumer.this).OnTouchSend(msg);
    }

    /**
     * @return the x0
     */
    public float getX0() {
        return X0;
    }

    /**
     * @return the y0
     */
    public float getY0() {
        return Y0;
    }

    /**
     * @return the x1
     */
    public float getX1() {
        return X1;
    }

    /**
     * @return the y1
     */
    public float getY1() {
        return Y1;
    }

    public boolean ismIsZooming() {
        return mIsZooming;
    }

    /**
     * Read by OnReceiveBitmap. It is set on ACTION_DOWN at a scale above 1 and during pan and
     * pinch moves, and cleared on ACTION_POINTER_UP and on ACTION_UP outside edit mode.
     */
    public void setmIsZooming(boolean mIsZooming) {
        this.mIsZooming = mIsZooming;
    }

}
