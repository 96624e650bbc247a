/*
 * Lets the user draw freehand strokes over the image and mirrors them to a PC, and draws the PC's
 * strokes and commands on the same image. Local touches are drawn into the offscreen bitmap
 * mBitmapBall, and each point is multiplied by mScale and sent as a JSON "p", "m" or "u" message
 * through PaintPicSocket. Messages from the PC arrive in OnReceiveBitmap, are divided by mScale
 * and passed to PaintPicHandler on the main looper. The handler runs them through the same
 * touch_start, touch_move and touch_up steps, or runs undo, redo or clear. Finished strokes are
 * kept with their colour in mSavePath, so undo, redo and a size change can repaint by replaying
 * them. mIsSelfDrawing and mIsPcDrawing keep a local stroke and a PC stroke from mixing.
 */
package com.peldetro.ideallecturer.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.peldetro.ideallecturer.R;
import com.peldetro.ideallecturer.application.MyApplication;
import com.peldetro.ideallecturer.model.ActionModel;
import com.peldetro.ideallecturer.model.DrawPath;
import com.peldetro.ideallecturer.model.LocationModel;
import com.peldetro.ideallecturer.model.PenParamsModel;
import com.peldetro.ideallecturer.model.RequestControl;
import com.peldetro.ideallecturer.model.RequestControlFPc;
import com.peldetro.ideallecturer.model.RequestEdit;
import com.peldetro.ideallecturer.model.RequestUndo;
import com.peldetro.ideallecturer.screencontrol.MulticastReceiveSocket;
import com.peldetro.ideallecturer.screencontrol.PaintPicSocket;
import com.peldetro.ideallecturer.util.JLogUtils;
import com.peldetro.ideallecturer.util.JsonUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DrawImageView extends ImageView implements MulticastReceiveSocket.OnDataReceiver {

	public DrawImageView(Context context) {
		super(context);
		mContext = context;
		initialize();
	}

	public DrawImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initialize();
	}

	public DrawImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initialize();
	}

	private Context mContext;
	/**
	 * View size from onSizeChanged. clear, postClear, undo, postUndo and redo build bitmaps of
	 * this size, so they need a positive size, because Bitmap.createBitmap rejects zero.
	 */
	private int mWidth = 0;
	private int mHeight = 0;
	/**
	 * Last point added to mPath. touch_move measures the tolerance from it and uses it as the
	 * curve's control point.
	 */
	private float mStartX = 0;
	private float mStartY = 0;

	//画笔类型,默认是球笔
	private int mPaintType = BALL_PAINT; 
	
	/**
	 * The one pen for both live strokes and replayed strokes; replay loops change its colour and
	 * then restore it.
	 */
	private Paint mBallPaint = null;
	private Paint mBitmapPaint = null; // 画布的画笔
	private Path mPath = null;

	/**
	 * Holds every finished stroke. onDraw copies it first and then draws the live mPath on top.
	 */
	private Bitmap mBitmapBall = null;
	private Canvas mCanvasBall = null;

	public static final int TRACK_PAINT = 1;
	public static final int BALL_PAINT = 2;

	// 用来标识mPointWidth的元素单位
	private int[] mPaintWidth = { 2, 4, 6, 8, 10, 12, 14, 16, 18, 20 };

	/**
	 * In view pixels: a move of under 4 px on both axes does not extend the path.
	 */
	private final static float TOUCH_TOLERANCE = 4;

	private String TAG = "miss";
	/** 判断是否是PC端发来指令 */
	private boolean mIsPcDrawing = false;
	/** 判断是否是本地绘制 */
	private boolean mIsSelfDrawing = false;

	private Path dp;

	private PaintPicHandler mHandler;
	/**
	 * Static, so every instance shares these lists, and each constructor replaces them with empty
	 * ones through initialize.
	 */
	private static List<DrawPath> mSavePath;
	private static List<DrawPath> mReDoList;

	/**
	 * While false, onTouchEvent swallows touches without drawing or sending; OnSuccess sets it
	 * false.
	 */
	private boolean mCanDraw = false;

	// 图片缩放
	private float mScale;
	/**
	 * Set by callers through the setters; setScale compares them with the PC screen size.
	 */
	private float mBitmapWidth = 0;
	private float mBitmapHeight = 0;
	
	/**
	 * Where the current local touch went down; an ACTION_MOVE exactly at this point is dropped.
	 */
	PointF startPoint = new PointF();
	
	@SuppressLint("HandlerLeak")
	private void initialize() {

		mSavePath = new ArrayList<DrawPath>();
		mReDoList = new ArrayList<DrawPath>();

		mBallPaint = new Paint();
        // Red pen, width 6, which is index 2 of mPaintWidth, so getWidthIndexFromPaintWidthArray
        // starts at 2.
        initPaint(mBallPaint,mContext.getResources().getColor(R.color.main_red_color),6);


		mBitmapPaint = new Paint(Paint.DITHER_FLAG);

		// PC commands run on the UI thread, so they never change the bitmap, path or stroke lists
		// while onDraw or a touch uses them.
		mHandler = new PaintPicHandler(Looper.getMainLooper());
	}

	/**
	 * Strokes are stored in view coordinates, so they are replayed unscaled onto the new blank
	 * bitmap; only mScale is recomputed. A zero width or height is skipped.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w > 0 && h > 0) {
			recycleBitmap();
			mBitmapBall = Bitmap.createBitmap(w, h, Config.ARGB_8888);
			mCanvasBall = new Canvas(mBitmapBall);
			mWidth = w;
			mHeight = h;

			setScale();
			doAllPath();
		}

	}
	
    private void initPaint(Paint paint, int paintColor, int paintWidth){
    	paint.setAntiAlias(true);
    	paint.setDither(true);
        paint.setColor(paintColor);// 画笔颜色
        paint.setStyle(Style.STROKE);// 画笔style
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(paintWidth);// 画笔默认宽度
        
    }

	/**
	 * mScale maps view coordinates to PC coordinates: onTouchEvent multiplies by it and
	 * OnReceiveBitmap divides by it. Example: PC 1920x1080, view 960x600, bitmap sizes 0, so the
	 * last branch is taken; widthS is 2 and heightS is 1.8, so mScale is 1.8.
	 */
	public void setScale() {
		// Pc端屏幕尺寸
		float pcWidth = MyApplication.getInstance().getmPcWidth();
		float pcHeight = MyApplication.getInstance().getmPcHeight();

		float widthS = pcWidth / mWidth;
		float heightS = pcHeight / mHeight;

		// 宽度会超出pc端
		if (mBitmapWidth >= pcWidth && mBitmapHeight <= pcHeight) {
			mScale = widthS;
			// 高度会超出pc端
		} else if (mBitmapWidth <= pcWidth && mBitmapHeight >= pcHeight) {
			mScale = heightS;

			// 宽高都会超出pc端
		} else if (mBitmapWidth >= pcWidth && mBitmapHeight >= pcHeight) {
			float wS = mBitmapWidth / pcWidth;
			float hS = mBitmapHeight / pcHeight;
			if (wS >= hS) {
				mScale = widthS;
			} else {
				mScale = heightS;
			}
			// 宽高均小于pc端
		} else {
			// Takes the smaller ratio, so both PC dimensions fit; in the example, a touch at
			// (100,50) is sent as (180,90).
			mScale = widthS > heightS ? heightS : widthS;
		}

	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		

		if (!mCanDraw) {
			return true;
		}

		if (mIsPcDrawing) {
			return true;
		}
		
		// 比例
		float actualX = event.getX() * mScale;
		float actualY = event.getY() * mScale;		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startPoint.set(event.getX(), event.getY());
			mIsSelfDrawing = true;
			mPath = new Path();
			touch_start(event.getX(), event.getY());
			invalidate();
	    	// 消息
	    	String touchDwon_str = new JsonUtils<RequestControl>().parse(new RequestControl(
	    			"p",
	    			new LocationModel(actualX,actualY)));
	    	OnTouchSend(touchDwon_str);
			break;
		case MotionEvent.ACTION_MOVE:
			PointF executePoint = new PointF(event.getX(), event.getY());
			// Compares only with the down point. A move back onto that exact spot is dropped too,
			// and no message is sent for it.
			if(Math.abs(executePoint.x - startPoint.x)==0&&Math.abs(executePoint.y - startPoint.y)==0){
				return true;
			}
			// The message is sent even when touch_move did not extend the path because of the
			// tolerance.
			touch_move(event.getX(), event.getY());
			invalidate();
			// 消息
			String touchMove_str = new JsonUtils<RequestControl>().parse(new RequestControl(
	    			"m",
	    			new LocationModel(actualX,actualY)));
	    	OnTouchSend(touchMove_str);
			break;
		// A cancelled gesture is committed like a release, so the PC still gets "u" and ends its
		// stroke.
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			touch_up();
			invalidate();
			// 消息
	    	String touchUp_str = new JsonUtils<RequestControl>().parse(new RequestControl(
	    			"u",
	    			new LocationModel(actualX,actualY)));
	    	OnTouchSend(touchUp_str);

			// Cleared only after "u" is sent; until then OnReceiveBitmap drops PC messages rather
			// than queuing them.
			mIsSelfDrawing = false;
			break;
		}
		return true;
	}

	public boolean ismCanDraw() {
		return mCanDraw;
	}

	public void setmCanDraw(boolean mCanDraw) {
		this.mCanDraw = mCanDraw;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.TRANSPARENT);
		// Needs mBitmapBall, which onSizeChanged creates.
		canvas.drawBitmap(mBitmapBall, 0, 0, mBitmapPaint);
		if (mPaintType == BALL_PAINT) { // 球迹
			if (mPath != null) {
				canvas.drawPath(mPath, mBallPaint);
			}
		}
		
		
	}

	public void setPenType(int type) {
		mPaintType = type;
	}

	private void touch_start(float x, float y) {
		if (mPath != null) {

			// The caller must have set mPath first; with a null path nothing is recorded.
			mPath.moveTo(x, y);
			mStartX = x;
			mStartY = y;
		}
	}

	// 移动距离达到TOUCH_TOLERANCE时用二次曲线延伸mPath
	private void touch_move(float x, float y) {
		float dx = Math.abs(x - mStartX);
		float dy = Math.abs(y - mStartY);

		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			if (mPath != null) {
				// Ends each curve at the midpoint, with the previous point as control, for a
				// smooth line. Example: start (0,0), move to (10,0) gives control (0,0), end
				// (5,0), and mStartX becomes 10.
				mPath.quadTo(mStartX, mStartY, (x + mStartX) / 2,
						(y + mStartY) / 2);
				mStartX = x;
				mStartY = y;
			}

		}
	}
	
	// 球迹时把mPath画到画布上并保存
	private void touch_up() {
		if (mPaintType == BALL_PAINT && (mPath != null)) {
			// Extends to the last touched point, covering the half segment that the midpoint
			// curves leave out.
			mPath.lineTo(mStartX, mStartY);
			mCanvasBall.drawPath(mPath, mBallPaint);
			
			// Saves the Path object itself; a new stroke gets a new Path, so this one is not
			// changed later.
			mSavePath.add(new DrawPath(mPath, mBallPaint.getColor()));
			
		}
		// A stroke of another pen type is thrown away here, and onDraw stops drawing a live path.
		mPath = null;
	}

	// 用于设置是轨迹还是球迹
	public void setPaintType(int Paint_type) {
		this.mPaintType = Paint_type;
	}

	public int getPaintType() {
		return mPaintType;
	}

	// 分别设置color值
	public void setPaintColor(int type, int color) {
		if (mPaintType == BALL_PAINT) {
			// Later strokes save the new colour; strokes already saved keep their own.
			mBallPaint.setColor(color);
		}
	}

	// 分别设置width值
	public void setPaintWidth(int type, int index) {
		if (type == BALL_PAINT) {
			// index selects from mPaintWidth: 3 gives width 8. An index outside 0 to 9 throws
			// ArrayIndexOutOfBoundsException.
			mBallPaint.setStrokeWidth(mPaintWidth[index]);
		}
	}

	private void setPenwidth(float width) {
		if (mPaintType == BALL_PAINT) {
			mBallPaint.setStrokeWidth(width);
		}
	}

	private void setPenAlpha(int alpha) {
		if (mPaintType == BALL_PAINT) {
			mBallPaint.setAlpha(alpha);
		}
	}

	public int getPaintColor(int type) {
		int color = 0;
		if (mPaintType == BALL_PAINT) {
			color = mBallPaint.getColor();
		}
		return color;
	}

	public int getPaintWidth() {
		// The cast drops any fraction of the width.
		return mPaintType == BALL_PAINT ? ((int) mBallPaint.getStrokeWidth())
				: 0;
	}

	// 返回参数mPointWidth的下标
	public int getWidthIndexFromPaintWidthArray() {
		int[] widths = null;
		int width = 0;

		if (mPaintType == BALL_PAINT) {
			widths = mPaintWidth;
			width = (int) mBallPaint.getStrokeWidth();
		}
		if (widths == null) {
			return -1;
		}

		for (int i = 0; i < widths.length; i++) {
			if (widths[i] == width) {
				return i;
			}
		}
		// Returns -1 for a pen type other than BALL_PAINT, or when the current stroke width is not
		// in mPaintWidth, for example after setPenwidth with an odd value.
		return -1;

	}

	public float getmBitmapWidth() {
		return mBitmapWidth;
	}

	public void setmBitmapWidth(float mBitmapWidth) {
		this.mBitmapWidth = mBitmapWidth;
	}

	public float getmBitmapHeight() {
		return mBitmapHeight;
	}

	public void setmBitmapHeight(float mBitmapHeight) {
		this.mBitmapHeight = mBitmapHeight;
	}

	/** 释放图片 */
	public void recycleBitmap() {
		// The field is cleared only when a bitmap was actually recycled here.
		if (mBitmapBall != null && !mBitmapBall.isRecycled()) {
			mBitmapBall.recycle();
			mBitmapBall = null;
		}
		System.gc();

	}

	/**
	 * Uses invalidate, so it must run on the UI thread; postClear differs only in using
	 * postInvalidate.
	 */
	public void clear() {
		recycleBitmap();
		mBitmapBall = Bitmap.createBitmap(mWidth, mHeight, Config.ARGB_8888);
		mCanvasBall = new Canvas(mBitmapBall);
		mSavePath.clear();
		// 当同时清除时，撤销的数据无意义，直接清空
		mReDoList.clear();
		invalidate();
	}
	public void postClear() {
		recycleBitmap();
		mBitmapBall = Bitmap.createBitmap(mWidth, mHeight, Config.ARGB_8888);
		mCanvasBall = new Canvas(mBitmapBall);
		mSavePath.clear();
		// 当同时清除时，撤销的数据无意义，直接清空
		mReDoList.clear();
		postInvalidate();
	}

	/**
	 * Moves the newest stroke to the redo list and redraws the rest on a fresh bitmap. On an empty
	 * list the bitmap is still replaced by a blank one, but nothing is invalidated. mBallPaint keeps
	 * its colour.
	 */
	public void undo() {

		mBitmapBall = Bitmap.createBitmap(mWidth, mHeight, Config.ARGB_8888);
		mCanvasBall = new Canvas(mBitmapBall);
		DrawPath dp = null;
		if (mSavePath != null && mSavePath.size() > 0) {
			dp = mSavePath.get(mSavePath.size() - 1);
			mReDoList.add(dp);
			mSavePath.remove(mSavePath.size() - 1);

			Iterator<DrawPath> iter = mSavePath.iterator();
			int color = mBallPaint.getColor();
			while (iter.hasNext()) {
				DrawPath drawPath = iter.next();
				mBallPaint.setColor(drawPath.getColor());
				mCanvasBall.drawPath(drawPath.getPath(), mBallPaint);
			}
			mBallPaint.setColor(color);
			invalidate();
		}
	}
	/**
	 * Same as undo(), but repaints with postInvalidate; the PC's undo runs it.
	 */
	public void postUndo() {

		mBitmapBall = Bitmap.createBitmap(mWidth, mHeight, Config.ARGB_8888);
		mCanvasBall = new Canvas(mBitmapBall);
		DrawPath dp = null;
		if (mSavePath != null && mSavePath.size() > 0) {
			dp = mSavePath.get(mSavePath.size() - 1);
			mReDoList.add(dp);
			mSavePath.remove(mSavePath.size() - 1);

			Iterator<DrawPath> iter = mSavePath.iterator();
			int color = mBallPaint.getColor();
			while (iter.hasNext()) {
				DrawPath drawPath = iter.next();
				mBallPaint.setColor(drawPath.getColor());
				mCanvasBall.drawPath(drawPath.getPath(), mBallPaint);
			}
			mBallPaint.setColor(color);
			postInvalidate();
		}
	}

	/**
	 * Example: saved [A,B]; after undo, saved [A] and redo [B]; redo brings back saved [A,B] and
	 * replays both onto a blank bitmap.
	 */
	public void redo() {
		if (mReDoList != null && mReDoList.size() > 0) {
			mBitmapBall = Bitmap.createBitmap(mWidth, mHeight, Config.ARGB_8888);
			mCanvasBall = new Canvas(mBitmapBall);

			if (mSavePath != null) {

				mSavePath.add(mReDoList.get(mReDoList.size() - 1));

				mReDoList.remove(mReDoList.size() - 1);
				Iterator<DrawPath> iter = mSavePath.iterator();
				int color = mBallPaint.getColor();
				while (iter.hasNext()) {
					DrawPath drawPath = iter.next();
					mBallPaint.setColor(drawPath.getColor());
					mCanvasBall.drawPath(drawPath.getPath(), mBallPaint);
				}
				mBallPaint.setColor(color);
				invalidate();
			}
		}
	}

	/**
	 * Draws over the current bitmap without clearing it, so it suits a freshly created bitmap. On
	 * a bitmap that already has strokes, it paints them a second time.
	 */
	public void doAllPath() {
		if (mSavePath != null && mSavePath.size() > 0) {
			if (mWidth > 0 && mHeight > 0) {
				// 重新绘制所有保存的球迹
				if (mSavePath == null) {
					return;
				}
				Iterator<DrawPath> iter = mSavePath.iterator();
				DrawPath drawPath = null;
				int color = mBallPaint.getColor();
				while (iter.hasNext()) {
					drawPath = iter.next();
					mBallPaint.setColor(drawPath.getColor());
					mCanvasBall.drawPath(drawPath.getPath(), mBallPaint);
				}
				// Restores the pen's own colour after replay, as undo() and redo() do.
				mBallPaint.setColor(color);
				invalidate();
			}
		}
	}

	/**
	 * Returns the shared static list itself; changes to it show in later replays.
	 */
	public List<DrawPath> getmSavePath() {
		return mSavePath;
	}

	/**
	 * Replaces the history for every instance; nothing is repainted until a replay such as
	 * doAllPath.
	 */
	public void setmSavePath(List<DrawPath> mSavePath) {
		DrawImageView.mSavePath = mSavePath;
	}

	/**
	 * Called once a connection succeeds: sends the "e" pen edit to the PC and turns local drawing
	 * off until setmCanDraw(true).
	 */
	@Override
	public void OnSuccess() {
		//初始化项目笔
    	String cancel = new JsonUtils<RequestEdit>().parse(new RequestEdit("e",new PenParamsModel(
    			"c", 1, 2, 1)));
    	
    	OnTouchSend(cancel);
		setmCanDraw(false);
	}

	/**
	 * Runs on its own thread: sleeps 1.5 s and then calls PaintPicSocket.getInstance(). An
	 * interrupt skips that call, but the log line still runs.
	 */
	private Runnable mRunnable = new Runnable() {
		
		public void run() {
			try {
				Thread.sleep(1500);
				PaintPicSocket.getInstance();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			JLogUtils.d("PaintpicSocket 重新连接");
		}
	};

	@Override
	public void OnError() {
		JLogUtils.d("PaintpicSocket 连接出错回调");		
		// 重启链接知道成功
        new Thread(mRunnable).start();
		
	}

	@Override
	public void OnReceiveBitmap(byte[] bytes) {
		if (mIsSelfDrawing) {
			return;
		}
		String recValue = new String(bytes);
		
		ActionModel am = new JsonUtils<ActionModel>().parse(recValue, ActionModel.class);
		//过滤不处理的action
		String action = am.getAction();
		
		Message mes;
		switch (action) {
		case "p":
		case "m":
		case "u":
			RequestControlFPc rcfc =new JsonUtils<RequestControlFPc>().parse(recValue, RequestControlFPc.class);
			float x = rcfc.getDirection_x();
			float y = rcfc.getDirection_y();
			// 比例
			float actualX = x / mScale;
			float actualY = y / mScale;

			rcfc.setDirection_x(actualX);
			rcfc.setDirection_y(actualY);

			mes = Message.obtain();
			// Setting obj marks a stroke for the handler; what stays 0.
			mes.obj = rcfc;
			mHandler.sendMessage(mes);
			break;
		case "re":
			mes = Message.obtain();
			mes.what = 1;
			mHandler.sendMessage(mes);
			break;
		case "ry":
			mes = Message.obtain();
			mes.what = 2;
			mHandler.sendMessage(mes);
			break;
		case "cl":
			mes = Message.obtain();
			mes.what = 3;
			mHandler.sendMessage(mes);
			break;
		// "ce" is accepted and ignored.
		case "ce":
			break;
		case "e":
			//广播给主activity,不在此处理
			EventBus.getDefault().post(new JsonUtils<RequestEdit>().parse(recValue, RequestEdit.class));
			break;		
		}		
	}

	
	/**
	 * Runs on the main looper, so PC strokes and commands change the view's state on the same
	 * thread as touches and onDraw.
	 */
	public class PaintPicHandler extends Handler {
		
		public PaintPicHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A non-null obj marks a stroke event. Otherwise what selects the command: 1 is undo,
			// 2 redo and 3 clear.
			if (msg.obj != null) {
				RequestControlFPc rcfc = (RequestControlFPc) msg.obj;				
				String touch_flag = rcfc.getAction();	

				float localX = rcfc.getDirection_x();
				float localY = rcfc.getDirection_y();
				switch (touch_flag) {
				case "p":
					// Read in onTouchEvent, which blocks local drawing during a PC stroke.
					mIsPcDrawing = true;
					// A new path for every PC stroke, so strokes already saved are not changed.
					mPath=new Path();
					touch_start(localX, localY);
					postInvalidate();
					break;
				case "m":
					touch_move(localX, localY);
					postInvalidate();
					break;
				case "u":
					touch_up();
					postInvalidate();
					mIsPcDrawing = false;
					break;
				}
			} else {
				switch (msg.what) {
				case 1:	//撤销
					postUndo();
					// After the local undo, posts RequestUndo on EventBus so subscribers can
					// react.
					EventBus.getDefault().post(new RequestUndo());
					break;
				case 2: //重做
					// redo uses invalidate, which is allowed here because this handler runs on the
					// main looper.
					redo();
					break;
				case 3: //清空 
					postClear();
					break;
				default:
					break;
				}
			}
		}
		
		/** 退出当前页面时调用 */
		public void removeCallbacksAndMessages() {
			// Drops any PC stroke or command still queued, so none runs after the page closes.
			super.removeCallbacksAndMessages(null);
		}
	}


	@Override
	public void OnReceiveH264(final byte[] bytes) {
	}
	
	/** 退出当前页面时调用 */
	public void close() {
		if (null != PaintPicSocket.sInstance) {
			PaintPicSocket.sInstance.close();
		}
		mHandler.removeCallbacksAndMessages();
	}

	
	/**
	 * 传入UDP的发送消息
	 */
	public void OnTouchSend(String data){
		// Every send goes through PaintPicSocket.getInstance() rather than a held reference.
		PaintPicSocket.getInstance().OnTouchSend(data);
	}

}
