/*
 * Lets the user pinch to zoom this whole layout and, once zoomed in past 1, drag its child within
 * the enlarged area. onTouchEvent splits events by pointer count. Events with two or more pointers
 * go to the ScaleGestureDetector, whose ScaleGestureListener scales the layout itself through
 * ViewHelper; single-pointer events go to the ViewDragHelper. The committed scale preScale is
 * shared by both paths: onScaleEnd writes it, and the drag callback reads it to decide whether to
 * capture a child and how far it may move. onSizeChanged must have run before any drag, since the
 * clamps use the sizes it stores.
 */
package com.peldetro.ideallecturer.ui;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

import com.nineoldandroids.view.ViewHelper;

public class PowerfulLayout extends FrameLayout
{

    private ScaleGestureDetector mScaleGestureDetector = null;
    private float preScale = 1.0f;//上一次变化结束后的比例
    private float scale;//当前的比例
    private long lastMultiTouchTime;//上一次多指触碰结束时的时间

    private int screenWidth;//屏幕宽度
    private int screenHeight;//屏幕高度

    private ViewDragHelper mDragHelper;
    private int originalWidth;
    private int originalHeight;
    private int newWidth;
    private int newHeight;
    private int left, top, right, bottom;
    private int downX, downY;

    public PowerfulLayout(Context context)
    {
        super(context);
        init(context);
    }

    public PowerfulLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public PowerfulLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context)
    {
        mDragHelper = ViewDragHelper.create(this, callback);
        mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureListener());
    }

    /**
     * Drag rules for child views; all three methods read preScale, so their behaviour changes only
     * after a pinch gesture has ended and committed a new scale.
     */
    private ViewDragHelper.Callback callback = new ViewDragHelper.Callback()
    {

        @Override
        public boolean tryCaptureView(View child, int pointerId)
        {
            return preScale > 1;//比例不大于1时，不捕获。意为当小于一定的缩放比例，不允许view拖动
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx)
        {
            // The child's left edge may move by at most half the extra width the zoom adds, on
            // either side. Example: screenWidth 1000 and preScale 1.5 give a range from -250 to
            // 250, so a drag to left = 300 returns 250.
            if (left < (screenWidth - (screenWidth*preScale))/2) left = (int) (screenWidth - (screenWidth*preScale))/2;
            if (left > (screenWidth * preScale - screenWidth)/2) left = (int) (screenWidth * preScale - screenWidth)/2;
            return left;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy)
        {
            // Same clamp vertically: screenHeight 2000 at preScale 1.2 keeps top between -200 and
            // 200.
            if (top < (screenHeight - (screenHeight * preScale))/2) top = (int) (screenHeight - (screenHeight * preScale))/2;
            if (top > (screenHeight * preScale - screenHeight)/2) top = (int) (screenHeight * preScale - screenHeight)/2;
            return top;
        }
    };

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // These are the measured size of this layout, not of the device screen, and the drag
        // clamps are computed from them.
        screenWidth = getMeasuredWidth();
        screenHeight = getMeasuredHeight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        super.onInterceptTouchEvent(ev);
        // Only the drag helper decides interception, and it can capture a child only while
        // preScale > 1.
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    /**
     * Cleared when an extra finger goes down and set again when one of several fingers lifts, so
     * single-pointer events are ignored while a multi-finger gesture is in progress.
     */
    private boolean needToHandle = true;

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        boolean result = true;//默认为true,防止mScaleGestureDetector.onTouchEvent(event)为false时，起始的几个触碰为false而不处理，造成下一次onTouch的MOVE接着处理。
        int count = event.getPointerCount();//多指数量
        if (count>1)
        {
            switch (event.getActionMasked())
            {
                case MotionEvent.ACTION_POINTER_DOWN:
                    needToHandle = false;
                    break;
                // ACTION_POINTER_UP still counts the lifting finger in getPointerCount, so it
                // arrives in this branch and re-enables dragging.
                case MotionEvent.ACTION_POINTER_UP:
                    needToHandle = true;
                    break;
            }
            result = mScaleGestureDetector.onTouchEvent(event);
        }
        else
        {
            long time = System.currentTimeMillis();
            if (time - lastMultiTouchTime > 200 && needToHandle)//当双指产生缩放后，停止接下来的200ms内对拖动事件的处理，防止双指松开时而引起拖动
            {
                try
                {
                    // Exceptions from the drag helper are printed and swallowed, and result stays
                    // true, so the gesture keeps being delivered.
                    mDragHelper.processTouchEvent(event);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                // If this is an ACTION_DOWN, returning false means the view receives no further
                // events of that gesture.
                result = false;
            }
        }
        return result;
    }

    /**
     * 手势监听类
     */
    public class ScaleGestureListener implements  ScaleGestureDetector.OnScaleGestureListener
    {

        /**
         * Both branches reduce to preScale + (currentSpan - previousSpan) / 1000, so each 100 px
         * of finger spread adds 0.1. Returning false marks the event as unhandled, so the detector
         * keeps previousSpan at the last handled value, here the gesture's start, and the delta is
         * the total change: spans going from 400 to 600 with preScale 1.0 give scale 1.2.
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector)
        {
            float previousSpan = detector.getPreviousSpan();//返回手势事件中两个触摸点的上一次距离（pixels）
            float currentSpan = detector.getCurrentSpan();//返回手势事件中两个触摸点的当前距离（pixels）

            if (currentSpan < previousSpan)
            {
                //捏
                scale = preScale - (previousSpan-currentSpan)/1000;
            }
            else
            {
                //移
                scale = preScale + (currentSpan-previousSpan)/1000;
            }
            // Scales of 0.5 or below are not applied to the view, and onScaleEnd does not commit
            // them to preScale.
            if (scale > 0.5)
            {
                ViewHelper.setScaleX(PowerfulLayout.this, scale);
                ViewHelper.setScaleY(PowerfulLayout.this , scale);
            }
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector)
        {
            // Returning true lets the detector go on to call onScale for this gesture.
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector)
        {
            // Committing here makes the next gesture and the drag callbacks start from this scale.
            // The timestamp opens the 200 ms window in which onTouchEvent ignores single-pointer
            // events.
            if (scale > 0.5) preScale = scale;
            lastMultiTouchTime = System.currentTimeMillis();
        }
    }

}
