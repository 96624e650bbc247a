/*
 * Shows a waiting screen: as soon as its surface is created, it paints a black rectangle with the
 * white text "connecting, please wait" centred in it. The surface is set translucent and kept
 * below the window, and the view registers itself as its own holder callback. Nothing is drawn
 * after that, since the change and destroy callbacks are empty.
 */
package com.peldetro.ideallecturer.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

@SuppressLint("NewApi")
public class LoadingSurface extends SurfaceView implements
		android.view.SurfaceHolder.Callback {

	private Surface mSurface;
	private int[] mSurfaceResolution= new int[2];
	private SurfaceHolder mSurfaceHolder;

	public LoadingSurface(Context context) {
		super(context);
		initResource();
	}

	public LoadingSurface(Context context, AttributeSet attrs) {
		super(context, attrs);
		initResource();
	}
	
	private void initResource() {
		setZOrderOnTop(false);
		setZOrderMediaOverlay(false);
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
		
		mSurfaceHolder = getHolder();
		mSurfaceHolder.addCallback(this);
		// The Surface is taken once here, and surfaceCreated draws through it.
		mSurface = getHolder().getSurface();
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		canvasWaitFor();
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}
	
	// 画“连接中请稍候...”
	private void canvasWaitFor() {
		// The longer side becomes the width, so the rectangle matches a landscape surface. Read
		// here, once layout has given the view its size.
		int tmpW = getWidth();
		int tmpH = getHeight();
		
		// 较长的一边作为宽
		if (tmpW > tmpH) {
			mSurfaceResolution[0] = tmpW;
			mSurfaceResolution[1] = tmpH;
		} else {
			mSurfaceResolution[0] = tmpH;
			mSurfaceResolution[1] = tmpW;
		}
		Rect mRect = new Rect(0, 0, mSurfaceResolution[0], mSurfaceResolution[1]);
		// When no canvas is given, nothing is drawn and nothing needs unlocking.
		Canvas waitCanvas = mSurface.lockCanvas(mRect);
		if (waitCanvas != null) {
			Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mPaint.setStrokeWidth(3);
			mPaint.setTextSize(30);

			String mLineOne = "连接中请稍候...";
			
			mPaint.setColor(Color.BLACK);
			waitCanvas.drawRect(mRect, mPaint);

			mPaint.setColor(Color.WHITE);
			Paint.FontMetricsInt fonts = mPaint.getFontMetricsInt();
			// Centres the text vertically, because top is negative and bottom is positive.
			// Example: height 600, top -32 and bottom 8 give (600 - 8 + 32) / 2 = 312.
			int baseline = (mRect.bottom + mRect.top - fonts.bottom - fonts.top) / 2;

			mPaint.setTextAlign(Paint.Align.CENTER);
			waitCanvas.drawText(mLineOne, mRect.centerX(), baseline, mPaint);

			// Each successful lock must be paired with this call, which also shows the frame.
			mSurface.unlockCanvasAndPost(waitCanvas);
		}		
	}
}
