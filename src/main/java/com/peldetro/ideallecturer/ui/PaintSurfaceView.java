/*
 * A shared whiteboard. The user's finger strokes are drawn here and sent to a PC as JSON "p", "m"
 * and "u" actions in PC coordinates. The PC's strokes arrive as JSON in OnReceiveBitmap and are
 * replayed through the same touch_start, touch_move and touch_up steps. Each finished stroke is
 * painted onto an offscreen bitmap and saved with its color in a static list. Undo, redo and
 * resize rebuild that bitmap by replaying the list, and onDraw shows the bitmap plus any stroke
 * still in progress. Coordinates are mapped linearly through the ScaleModel rectangle from
 * MyApplication, and two flags stop local and PC strokes from overlapping.
 */
package com.peldetro.ideallecturer.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.peldetro.ideallecturer.R;
import com.peldetro.ideallecturer.application.MyApplication;
import com.peldetro.ideallecturer.model.DrawPath;
import com.peldetro.ideallecturer.model.LocationModel;
import com.peldetro.ideallecturer.model.RequestControl;
import com.peldetro.ideallecturer.model.RequestControlFPc;
import com.peldetro.ideallecturer.model.ScaleModel;
import com.peldetro.ideallecturer.screencontrol.MulticastReceiveSocket;
import com.peldetro.ideallecturer.screencontrol.PcTogetherPaintSocket;
import com.peldetro.ideallecturer.util.JLogUtils;
import com.peldetro.ideallecturer.util.JsonUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PaintSurfaceView extends SurfaceView implements SurfaceHolder.Callback, MulticastReceiveSocket.OnDataReceiver {
	public static final int TRACK_PAINT = 1;
	public static final int BALL_PAINT = 2;
	/**
	 * touch_move ignores a point less than 4 px from the last one on both axes; from (10,10), a
	 * move to (13,12) is dropped, but a move to (14,10) adds a curve segment.
	 */
	private static final float TOUCH_TOLERANCE = 4;
	private int mWidth = 0;
	private int mHeight = 0;
	private float mStartX = 0;
	private float mStartY = 0;
	private int mPaintType = BALL_PAINT;
	private Paint mBallPaint = null;
	private Paint mBitmapPaint = null;
	private Path mPath = null;
	private Bitmap mBitmapBall = null;
	private Canvas mCanvasBall = null;
	private Context mContext;
	/**
	 * This is the lookup table for getWidthIndexFromPaintWidthArray; width 6 gives index 2, and a
	 * scaled width such as 9 is not in the table, so it gives -1.
	 */
	private int[] mPaintWidth = new int[]{2, 4, 6, 8, 10, 12, 14, 16, 18, 20};
	private String TAG = "miss";
	private boolean mIsDrawing = false;
	private float mScale = 1;
	/**
	 * This list is static, so every instance of the view shares it, and each constructor replaces
	 * it with a new empty list. It holds the committed strokes in draw order, and undo takes from
	 * its end.
	 */
	private static List<DrawPath> mSavePath;
	/**
	 * This holds the strokes removed by undo, and redo restores the last one first. Only clear()
	 * empties it; touch_up adds new strokes without touching it.
	 */
	private static List<DrawPath> mReDoList;
	private Path dp;
	private PaintSurfaceHandler mHandler;
	public PaintSurfaceView(Context context) {
		super(context);
		mContext = context;
		initialize();
	}

	public PaintSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initialize();
	}

	public PaintSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initialize();
	}

	@SuppressLint("HandlerLeak")
	private void initialize() {
		mSavePath = new ArrayList<DrawPath>();
		mReDoList = new ArrayList<DrawPath>();
		mBallPaint = new Paint();
		// STROKE_WIDTH is a final field with a constant initializer, so its value 6 is used here
		// even though the field is declared below.
		initPaint(mBallPaint, mContext.getResources().getColor(R.color.main_red_color), STROKE_WIDTH);
		mBitmapPaint = new Paint(Paint.DITHER_FLAG);
		//Handler 绘图: the PC's strokes are drawn on the UI thread, which alone touches the path,
		// canvas and stroke lists
		mHandler = new PaintSurfaceHandler(Looper.getMainLooper());
	}
	/**
	 * This is the base stroke width; before each local or PC stroke it is multiplied by the
	 * app-wide scale, so a scale of 1.5 gives width 9.
	 */
	private final int STROKE_WIDTH = 6;
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Bitmap.createBitmap throws for a zero dimension, so sizes of zero are skipped. doAllPath
		// then replays the saved strokes so the drawing survives the resize.
		if (w > 0 && h > 0) {
			recycleBitmap();
			// 创建画布
			mBitmapBall = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			mCanvasBall = new Canvas(mBitmapBall);
			mWidth = w;
			mHeight = h;
			doAllPath();
		}
	}

	private void initPaint(Paint paint, int color, int strokeWidth) {
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(strokeWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.TRANSPARENT);
		// The bitmap holds the committed strokes; the live mPath is drawn on top so a stroke shows
		// before touch_up commits it.
		canvas.drawBitmap(mBitmapBall, 0, 0, mBitmapPaint);

		if (mPaintType == BALL_PAINT) {
			if (mPath != null) {
				canvas.drawPath(mPath, mBallPaint);
			}
		}
	}

	public void setPenType(int type) {
		mPaintType = type;
	}

	/**
	 * This only acts after the caller has assigned a new Path. The point becomes the anchor for
	 * the tolerance check and for the next curve.
	 */
	private void touch_start(float x, float y) {
		if (mPath != null) {
			mPath.moveTo(x, y);
			mStartX = x;
			mStartY = y;
		}
	}

	private void touch_move(float x, float y) {
		float dx = Math.abs(x - mStartX);
		float dy = Math.abs(y - mStartY);
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			if (mPath != null) {
				// The previous point is the control point and the midpoint is the end, which
				// smooths the line; from (0,0) to (10,4) the curve ends at (5,2) and (10,4)
				// becomes the new anchor.
				mPath.quadTo(mStartX, mStartY, (x + mStartX) / 2,
						(y + mStartY) / 2);
				mStartX = x;
				mStartY = y;
			}
		}
	}

	private void touch_up() {
		if (mPaintType == BALL_PAINT) {
			if (mPath != null) {
				// The final segment reaches the last recorded point, then the stroke is painted
				// onto the bitmap and saved with its color. Outside BALL_PAINT the stroke is
				// discarded.
				mPath.lineTo(mStartX, mStartY);
				mCanvasBall.drawPath(mPath, mBallPaint);
				DrawPath drawPath = new DrawPath(mPath,mBallPaint.getColor());
				mSavePath.add(drawPath);
			}
		}
		// Clearing the path stops onDraw from showing it and makes later touch_move and touch_up
		// calls do nothing until a new stroke starts.
		mPath = null;
	}

	/**
	 * 设置画笔标签
	 */
	public void setPaintType(int paintType) {
		this.mPaintType = paintType;
	}

	/**
	 * 获取当前画笔标签
	 *
	 * @return int
	 */
	public int getPaintType() {
		return this.mPaintType;
	}

	/**
	 * 设置画笔颜色
	 */
	public void setPaintColor(int labelType, int color) {
		// The color changes only while the current type is BALL_PAINT; otherwise the call does
		// nothing.
		if (mPaintType == BALL_PAINT) {
			mBallPaint.setColor(color);
		}
	}

	/**
	 * 获取画笔颜色
	 *
	 * @return int
	 */
	public int getPaintColor(int labelType) {
		int color = 0;
		if (mPaintType == BALL_PAINT) {
			color = mBallPaint.getColor();
		}
		return color;
	}

	/**
	 * 设置画笔大小
	 */
	public void setPaintWidth(int labelType, int strokeWidth) {
		// Unlike setPaintColor, this tests the labelType argument, not the current type.
		if (labelType == BALL_PAINT) {
			mBallPaint.setStrokeWidth(strokeWidth);

		}
	}

	private void setPenwidth(float penWidth) {
		if (mPaintType == BALL_PAINT) {
			mBallPaint.setStrokeWidth(penWidth);
		}
	}

	private void setPenAlpha(int alpha) {
		if (mPaintType == BALL_PAINT) {
			mBallPaint.setAlpha(alpha);
		}
	}

	/**
	 * 获取画笔大小
	 *
	 * @return int
	 */
	public int getPaintWidth() {
		// The float width is truncated, so 9.6 is reported as 9.
		return mPaintType == BALL_PAINT ? (int) mBallPaint.getStrokeWidth()
				: 0;
	}

	/**
	 * 获取画笔大小在画笔数组中的索引
	 *
	 * @return int
	 */
	public int getWidthIndexFromPaintWidthArray() {
		int[] widths = null;
		int width = 0;
		if (mPaintType == BALL_PAINT) {
			widths = mPaintWidth;
			width = (int) mBallPaint.getStrokeWidth();
		}
		// TRACK_PAINT has no width table, so the result is -1.
		if (widths == null) {
			return -1;
		}

		for (int i = 0; i < widths.length; i++) {
			if (widths[i] == width) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * 释放位图所占的内存
	 */
	public void recycleBitmap() {
		// The field is set to null after recycling so that the next check does not recycle the
		// same bitmap twice.
		if (mBitmapBall != null && !mBitmapBall.isRecycled()) {
			mBitmapBall.recycle();
			mBitmapBall = null;
		}
		System.gc();
	}

	/**
	 * 清空之前画的
	 */
	public void clear() {
		recycleBitmap();
		// 创建画布
		mBitmapBall = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
		mCanvasBall = new Canvas(mBitmapBall);

		// Both lists are emptied, so neither undo nor redo can bring old strokes back.
		mSavePath.clear();
		mReDoList.clear();
		invalidate();
	}

	/**
	 * 撤回
	 */
	public void undo(){
		// A bitmap cannot erase a single stroke, so a blank one is rebuilt from the remaining
		// strokes; with saved strokes [A,B,C], C moves to the redo list and A and B are replayed.
		mBitmapBall = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
		mCanvasBall = new Canvas(mBitmapBall);
		if (mSavePath != null && mSavePath.size() > 0) {
			mReDoList.add(mSavePath.get(mSavePath.size() - 1));
			mSavePath.remove(mSavePath.size() - 1);
			Iterator iter = mSavePath.iterator();
			int color = mBallPaint.getColor();
			while (iter.hasNext()) {
				DrawPath drawPath = (DrawPath) iter.next();
				// Replay uses the current stroke width, since DrawPath keeps only path and color.
				// The pen gets its own color back after the replay.
				mBallPaint.setColor(drawPath.getColor());
				mCanvasBall.drawPath(drawPath.getPath(), mBallPaint);
			}
			mBallPaint.setColor(color);
			invalidate();//刷新
		}
	}

	/**
	 * 重做
	 * */
	public void redo(){
		// The last undone stroke goes back on the end of the saved list before all strokes are
		// replayed; continuing from undo, a redo list of [C] gives saved strokes [A,B,C].
		if (mReDoList!= null && mReDoList.size()>0){
			mBitmapBall = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
			mCanvasBall = new Canvas(mBitmapBall);
			if (mSavePath!=null){
				mSavePath.add(mReDoList.get(mReDoList.size()-1));
				mReDoList.remove(mReDoList.size()-1);

				Iterator iter = mSavePath.iterator();
				int color = mBallPaint.getColor();
				while (iter.hasNext()) {
					DrawPath drawPath = (DrawPath) iter.next();
					mBallPaint.setColor(drawPath.getColor());
					mCanvasBall.drawPath(drawPath.getPath(), mBallPaint);
				}
				mBallPaint.setColor(color);
				invalidate();//刷新
			}
		}
	}

	public void doAllPath(){
		// With no saved strokes or no size yet, the existing bitmap is left as it is.
		if (mSavePath!=null&& mSavePath.size()>0){
			if (mWidth>0&&mHeight>0){
				// 创建画布
				mBitmapBall = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
				mCanvasBall = new Canvas(mBitmapBall);
				if (mSavePath!=null){
					Iterator iter = mSavePath.iterator();
					int color = mBallPaint.getColor();
					while (iter.hasNext()) {
						DrawPath drawPath = (DrawPath) iter.next();
						mBallPaint.setColor(drawPath.getColor());
						mCanvasBall.drawPath(drawPath.getPath(), mBallPaint);
					}
					mBallPaint.setColor(color);
					invalidate();//刷新
				}
			}
		}

	}

	/**
	 * This returns the live static list, so a caller's changes affect undo, redo and replay.
	 */
	public List<DrawPath> getmSavePath() {
		return mSavePath;
	}

	/**
	 * This assigns the static field shared by all instances; the screen shows the new list only
	 * after doAllPath runs, for example from onSizeChanged.
	 */
	public void setmSavePath(List<DrawPath> mSavePath) {
		this.mSavePath = mSavePath;
	}

	private SurfaceHolder mSurfaceHolder;
	private Surface mSurface;
	private int[] mSurfaceResolution = new int[2];

	private void initResource() {
		setZOrderOnTop(true);// 设置置顶
		setZOrderMediaOverlay(true);

		this.getHolder().setFormat(PixelFormat.TRANSLUCENT);// 设置背景透明
		int width = getWidth();
		int height = getHeight();

		//兼容横竖屏
		if (width > height) {
			mSurfaceResolution[0] = width;
			mSurfaceResolution[1] = height;
		} else {
			mSurfaceResolution[0] = height;
			mSurfaceResolution[1] = width;
		}

		mSurfaceHolder = getHolder();
		mSurfaceHolder.addCallback(this);// 为SurfaceView添加状态监听

		mSurface = getHolder().getSurface();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// After this, onSizeChanged or clear must build a new bitmap before the strokes can be
		// shown again.
		recycleBitmap();
	}

	@Override
	public void OnSuccess() {
	}

	@Override
	public void OnReceiveBitmap(byte[] buffer) {
		// PC data is dropped while the local user is mid-stroke. Otherwise mIsPcDrawing is set at
		// once, and onTouchEvent ignores touches until a "u" action is handled. The bytes are
		// decoded with the platform default charset.
		if (!mIsSelfDrawing){
			mIsPcDrawing = true;
			String json = new String(buffer);

			JLogUtils.d("PaintSurfaceView接收到屏幕同步数据：" + json);

			RequestControlFPc requestControl = new JsonUtils<RequestControlFPc>().parse(json, RequestControlFPc.class);

			Message message = Message.obtain();
			message.obj = requestControl;
			mHandler.sendMessage(message);
		}

	}

	public class PaintSurfaceHandler extends Handler{
		public PaintSurfaceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Runs on the UI thread, like onDraw and onTouchEvent.
			RequestControlFPc requestControl = (RequestControlFPc)msg.obj;
			// PC coordinates become view coordinates, and the stroke width is reset to the scaled
			// base for every message.
			PointF phonePoint = getRealPhonePoit(new PointF(requestControl.getDirection_x(),requestControl.getDirection_y()));

			float scale = MyApplication.getInstance().getmScale();
			if (mBallPaint!=null){
				mBallPaint.setStrokeWidth(STROKE_WIDTH*scale);
			}
			if (phonePoint != null) {

				float pointX = phonePoint.x;
				float pointY = phonePoint.y;

				switch (requestControl.getAction()) {
					case "p":
						// A press outside the view is ignored; a press inside starts a new path.
						if (pointX > getWidth() || pointX<0 || pointY<0 || pointY > getHeight()){
							return;
						}else{
							mPath = new Path();
							touch_start(pointX, pointY);
							postInvalidate();
						}
						break;
					case "m":
						// A move that leaves the view commits the stroke. A move back inside with
						// no path starts a new stroke there, so dragging out and back in on the PC
						// gives two strokes.
						if (pointX > getWidth() || pointX<0 || pointY<0 || pointY > getHeight()){
							touch_up();
							postInvalidate();
						}else{
							if (mPath != null) {
								touch_move(pointX, pointY);
								postInvalidate();
							} else {
								mPath = new Path();
								touch_start(pointX, pointY);
								postInvalidate();
							}
						}
						break;
					case "u":
						// mIsPcDrawing is cleared only here, so local touches stay blocked until
						// the PC sends "u".
						touch_up();
						postInvalidate();
						JLogUtils.d("PaintSurfaceView接收到屏幕数据开始画U");
						mIsPcDrawing = false;
						break;
					default:
						break;
				}
			}
		}

		public void removeCallbacksAndMessages() {
			// The null token removes every pending message and callback on this handler.
			super.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public void OnReceiveH264(byte[] buffer) {

	}

	@Override
	public void OnError() {
		JLogUtils.d("PaintSurfaceView连接出错回调");
		// The reconnect runs on its own thread, so the 1.5 second sleep does not block the thread
		// that reported the error.
		new Thread(mRunnable).start();
	}

	/**
	 * The view is mapped linearly onto the PC rectangle from X0,Y0 to X1,Y1. With a view width of
	 * 1000, X0 of 100 and X1 of 1100, a touch at x 250 has a ratio of 0.25 and maps to 100 + 1000
	 * × 0.25 = 350.
	 */
	private PointF getRealPcPoit(PointF pointF){
		ScaleModel mScalModel = MyApplication.getInstance().getmScalModel();

		float X0 = mScalModel.getX0();
		float Y0 = mScalModel.getY0();
		float X1 = mScalModel.getX1();
		float Y1 = mScalModel.getY1();
		float pcWidth = X1 - X0;
		float pcHeight = Y1 - Y0;

		float phoneWidth = getWidth();
		float phoneHeight = getHeight();

		float touchX = pointF.x;
		float touchY = pointF.y;

		float ratioX = touchX / phoneWidth;
		float ratioY = touchY / phoneHeight;

		float pcTouchX = X0+ pcWidth * ratioX;
		float pcTouchY = Y0+ pcHeight * ratioY;

		return new PointF(pcTouchX,pcTouchY);
	}

	/**
	 * 接收到电脑端手势后需要转换成手机屏幕的坐标
	 * @param pcPoint
	 */
	private PointF getRealPhonePoit(PointF pcPoint){
		ScaleModel mScalModel = MyApplication.getInstance().getmScalModel();

		float X0 = mScalModel.getX0();
		float Y0 = mScalModel.getY0();
		float X1 = mScalModel.getX1();
		float Y1 = mScalModel.getY1();
		float pcWidth = X1 - X0;
		float pcHeight = Y1 - Y0;

		float phoneWidth = getWidth();
		float phoneHeight = getHeight();

		// This is the inverse of getRealPcPoit: with the same numbers, PC x 350 gives (350 − 100)
		// / 1000 × 1000 = 250.
		float phoneX = ((pcPoint.x - X0) / pcWidth) * phoneWidth;
		float phoneY = ((pcPoint.y - Y0) / pcHeight)*phoneHeight;

		return new PointF(phoneX, phoneY);
	}

	private boolean mIsPcDrawing = false;
	private boolean mIsSelfDrawing = false;
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// If the sleep is interrupted, getInstance is skipped, but the reconnect log line
				// still runs.
				Thread.sleep(1500);
				PcTogetherPaintSocket.getInstance(PaintSurfaceView.this);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			JLogUtils.d("PcToghtherPaintSocket 重新连接");
		}
	};

	public void close(){
		// This closes the shared socket instance if one exists.
		if(PcTogetherPaintSocket.sInstance!=null){
			PcTogetherPaintSocket.sInstance.close();
		}
	}

	public void OnTouchSend(String msg){
		// Every send goes through getInstance with this view as the receiver.
		PcTogetherPaintSocket.getInstance(this).OnTouchSend(msg);
	}
	/**
	 * This is set when a second finger lands. It suppresses local moves and the final-up handling
	 * until ACTION_UP resets it.
	 */
	private boolean mIsPointerDown = false;

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event){
		if(mIsPcDrawing){
			// While the PC is drawing, touches are consumed and ignored.
			return true;
		}else{
			float x = event.getX();
			float y = event.getY();

			String json;

			// The PC gets the mapped raw touch point, but the local stroke is offset up and left
			// by delPix. At scale 1.5, delPix is 9, so a touch at (100,200) is drawn at (91,191).
			PointF realPcPoit = getRealPcPoit(new PointF(x, y));

			LocationModel locationModel = new LocationModel(realPcPoit.x, realPcPoit.y);
			float scale = MyApplication.getInstance().getmScale();

			float delPix = scale* STROKE_WIDTH;

			if (mBallPaint!=null){
				mBallPaint.setStrokeWidth(scale*STROKE_WIDTH);
			}
			switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					mIsSelfDrawing = true;
					mPath = new Path();
					touch_start(x - delPix, y - delPix);
					invalidate();
					json = new JsonUtils<RequestControl>().parse(new RequestControl("p", locationModel));

					OnTouchSend(json);
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
				// getAction keeps the pointer index in bits 8 and up, so OR-ing in 0x100 matches
				// the second pointer; a third pointer falls to default.
				case MotionEvent.ACTION_POINTER_DOWN | 0x100:
					mIsPointerDown = true;
					// Clearing mIsSelfDrawing lets PC data in again, even though the local stroke
					// ends only at pointer up.
					mIsSelfDrawing = false;
					break;
				case MotionEvent.ACTION_MOVE:
					// getX reads the first pointer, and moves are ignored once a second finger has
					// landed.
					if (!mIsPointerDown) {
						touch_move(x - delPix, y - delPix);
						invalidate();

						json = new JsonUtils<RequestControl>().parse(new RequestControl("m", locationModel));

						OnTouchSend(json);
					}

					break;
				case MotionEvent.ACTION_POINTER_UP:
				case MotionEvent.ACTION_POINTER_UP | 0x100:
					// A lifted finger of two ends the stroke here and on the PC; the final up then
					// does neither again.
					touch_up();
					invalidate();
					json = new JsonUtils<RequestControl>().parse(new RequestControl("u", locationModel));
					OnTouchSend(json);
					break;
				case MotionEvent.ACTION_UP:
					if (!mIsPointerDown){
						touch_up();
						invalidate();

						json = new JsonUtils<RequestControl>().parse(new RequestControl("u", locationModel));
						OnTouchSend(json);
					}
					// Both flags are reset when the last finger lifts, ready for the next gesture.
					mIsPointerDown = false;
					mIsSelfDrawing = false;
					break;
				default:
					break;
			}
			// Returning true, including for ACTION_DOWN, keeps the rest of the gesture coming to
			// this view.
			return true;
		}
	}


}
