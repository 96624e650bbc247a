/*
 * Turns finger gestures on a touch area into remote mouse and touchpad commands, each built as a
 * request model, serialized to JSON with JsonUtils and sent through the shared TouchPadSocket
 * instance. The touch-area listener and the left-click button listener share state: the button
 * sets mIsPressDrag, which switches single-finger moves from scaled pointer moves to unscaled drag
 * moves, while a second finger switches moves to vertical scrolling until release. Short taps,
 * still long presses and the popup menu's items each send their own command. Server events
 * delivered through EventBus close the screen, and onDestroy closes the socket and publishes a
 * close command.
 */
package com.peldetro.ideallecturer.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldetro.ideallecturer.R;
import com.peldetro.ideallecturer.global.GlobalConfig;
import com.peldetro.ideallecturer.model.Code;
import com.peldetro.ideallecturer.model.LocationModel;
import com.peldetro.ideallecturer.model.RequestControl;
import com.peldetro.ideallecturer.model.RequestDoubleMoveModel;
import com.peldetro.ideallecturer.model.RequestMouseModel;
import com.peldetro.ideallecturer.model.RequestOpenVirturl;
import com.peldetro.ideallecturer.model.RequestTouchPadAction;
import com.peldetro.ideallecturer.model.ResponseLocation;
import com.peldetro.ideallecturer.screencontrol.TouchPadSocket;
import com.peldetro.ideallecturer.util.JLogUtils;
import com.peldetro.ideallecturer.util.JsonUtils;
import com.peldetro.ideallecturer.util.PopupWindowUtil;
import com.peldetro.ideallecturer.util.ServiceUtils;

import de.greenrobot.event.EventBus;

public class TouchPadActivity extends Activity implements OnClickListener {

	private TextView mTvTouchPad;
	private TextView mTvBack;
	private ImageView mIvMenu;
	private Button mBtnLeftClick;
	private Button mBtnRightClick;
	public static final int MIN_CLICK_DELAY_TIME = 1000;

	/**
	 * 是否长按了
	 */
	private boolean mDoneLongClick = false;

	// 屏幕分辨率跟960*540分辨率比例
	private float mWidthScale;
	private float mHeightScale;

	private TouchPadSocket mTouchPadSocket;
	private PopupWindow mPopupWindow;
	/**
	 * Position of the first finger at ACTION_DOWN; every move and drag location sent is an offset
	 * from this point, not an absolute position.
	 */
	PointF mStartPoint = new PointF();
	/**
	 * Position last reported to the remote side; it advances after each batch of sends so that the
	 * next batch interpolates from here.
	 */
	PointF mPrePoint = new PointF();
	private float mWidth;
	private float mHeight;
	private long mLastClickTime = 1;
	private boolean mIsPressDrag = false;
	private boolean mHasSendPress = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_touch_pad);
		init();

		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		setScale();

	}

	/**
	 * 设置屏幕比例
	 */
	private void setScale() {
		// A 1080x1920 display gives mWidthScale = 1080 / 540 = 2.0 and mHeightScale = 1920 / 960 =
		// 2.0.
		float desWidth = 540.0f;
		float desHeight = 960.0f;
		Display display = getWindowManager().getDefaultDisplay();
		mWidth = display.getWidth();
		mHeight = display.getHeight();
		mWidthScale = mWidth / desWidth;
		mHeightScale = mHeight / desHeight;

		JLogUtils.d("本设备宽：" + mWidth + "高：" + mHeight + "宽比：" + mWidthScale + "高比：" + mHeightScale);

	}

	private void init() {
		initViews();
		initObjs();
	}

	protected void initViews() {
		mTouchPadSocket = TouchPadSocket.getInstance();
		mTvTouchPad = (TextView) findViewById(R.id.tv_touch);
		mTvBack = (TextView) findViewById(R.id.tv_back);
		mIvMenu = (ImageView) findViewById(R.id.iv_about);
		mBtnLeftClick = (Button) findViewById(R.id.btn_left_click);
		mBtnRightClick = (Button) findViewById(R.id.btn_right_click);

	}

	@SuppressLint("ClickableViewAccessibility")
	protected void initObjs() {

		mTvBack.setOnClickListener(this);
		mIvMenu.setOnClickListener(this);

		// Returns false for every event, so the view's own touch handling still runs after this
		// listener.
		mTvTouchPad.setOnTouchListener(new OnTouchListener() {

			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					// Both points start at the down position so the first move's offsets are
					// measured from the touch origin.
					mStartPoint.set(event.getX(), event.getY());
					mPrePoint.set(event.getX(), event.getY());
					String sendDown = new JsonUtils<RequestMouseModel>()
							.parse(new RequestMouseModel("ps", new LocationModel(0, 0), 3));
					mTouchPadSocket.OnTouchSend(sendDown);
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					// A second finger puts the gesture into scroll mode and cancels drag mode, so
					// the move branches below scroll until ACTION_UP clears the flag.
					mScroolPage = true;
					mIsPressDrag = false;
					break;
				case MotionEvent.ACTION_MOVE:
					PointF curMovePoint = new PointF(event.getX(), event.getY());// 当前触摸点
					float moveLength;
					// moveLength is the larger of the horizontal and vertical distance from the
					// start point; with dx = 3 and dy = 4 it is 4, and mMaxMoveLength keeps the
					// largest such value in this gesture.
					if (Math.abs(event.getX() - mStartPoint.x) > Math.abs(event.getY() - mStartPoint.y)) {
						moveLength = Math.abs(event.getX() - mStartPoint.x);
					} else {
						moveLength = Math.abs(event.getY() - mStartPoint.y);
					}
					mMaxMoveLength = mMaxMoveLength > moveLength ? mMaxMoveLength : moveLength;

					/** 拖动 */
					if (mIsPressDrag) {
						if ((Math.abs((curMovePoint.x - mPrePoint.x)) > 0)
								|| (Math.abs((curMovePoint.y - mPrePoint.y)) > 0)) {

							// Sends five intermediate offsets from the previous point toward the
							// current one; with start x 100, previous x 110 and current x 120 the
							// loop sends 12, 12.5, 13.33, 15 and 20.
							for (float i = 5; i > 0; i--) {
								float xLocation = ((curMovePoint.x - mPrePoint.x) / i + (mPrePoint.x - mStartPoint.x));
								float yLocation = ((curMovePoint.y - mPrePoint.y) / i + (mPrePoint.y - mStartPoint.y));

								RequestMouseModel request = new RequestMouseModel("mt",
										new LocationModel(xLocation, yLocation), 1);
								String sendMove = new JsonUtils<RequestMouseModel>().parse(request);
								mTouchPadSocket.OnTouchSend(sendMove);
							}
							mPrePoint.set(curMovePoint);
						}
						/** 双手滑动滚动页面 */
					} else if (mScroolPage) {
						// Only the vertical change since the last sent point is sent, and
						// mPrePoint moves only when something is sent, so small moves add up
						// instead of being lost.
						if (Math.abs((curMovePoint.y - mPrePoint.y)) > 0) {
							RequestDoubleMoveModel scroll = new RequestDoubleMoveModel("vm_dm",
									new LocationModel(0f, (curMovePoint.y - mPrePoint.y)));
							String sendMove = new JsonUtils<RequestDoubleMoveModel>().parse(scroll);
							mTouchPadSocket.OnTouchSend(sendMove);
							mPrePoint.set(curMovePoint);
						}
						/** 触摸板长按 */
					} else if (!mDoneLongClick
							&& ((event.getEventTime() - event.getDownTime()) > 500)
							&& ((Math.abs(event.getX() - mPrePoint.x) < 5 || Math.abs(event.getY() - mPrePoint.y) < 5)
							&& (Math.abs(event.getX() - mStartPoint.x) < 5 || Math.abs(event.getY() - mStartPoint.y) < 5))
							&& mMaxMoveLength < 5) {
						String sendLongClick = new JsonUtils<RequestControl>()
								.parse(new RequestControl("l", new LocationModel(0, 0)));
						mTouchPadSocket.OnTouchSend(sendLongClick);
						JLogUtils.d("长按事件" + sendLongClick);
						mDoneLongClick = true;
						/** 移动鼠标 */
					} else {
						if ((Math.abs((curMovePoint.x - mStartPoint.x)) > 0)
								|| (Math.abs((curMovePoint.y - mStartPoint.y)) > 0)) {
							// Same five-step interpolation as dragging, but each offset is divided
							// by the display ratio and multiplied by 2.5; on a 2.0-ratio display
							// an offset of 20 is sent as 20 / 2 * 2.5 = 25.
							for (float i = 5; i > 0; i--) {
								float xLocation = ((curMovePoint.x - mPrePoint.x) / i + (mPrePoint.x - mStartPoint.x));
								float yLocation = ((curMovePoint.y - mPrePoint.y) / i + (mPrePoint.y - mStartPoint.y));
								RequestMouseModel request = new RequestMouseModel("mt",
										new LocationModel(xLocation / mWidthScale * 2.5f, yLocation / mHeightScale
												* 2.5f), 3);
								String sendMove = new JsonUtils<RequestMouseModel>().parse(request);
								mTouchPadSocket.OnTouchSend(sendMove);
							}
							mPrePoint.set(curMovePoint);
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					// Clears the per-gesture long-press and distance state so the next touch
					// starts fresh.
					mDoneLongClick = false;
					mMaxMoveLength = 0;
					long downTime = event.getDownTime();// 点击的时刻
					long upTime = event.getEventTime();// 松开的时刻
					// A tap counts only if it lasted under 300 ms, was not a two-finger scroll and
					// ended within 10 px of where it began on both axes.
					if (((upTime - downTime) < 300) && !mScroolPage && Math.abs((mStartPoint.x - event.getX())) < 10
							&& Math.abs((mStartPoint.y - event.getY())) < 10) {

						String sendUp = new JsonUtils<RequestMouseModel>().parse(new RequestMouseModel("c",
								new LocationModel(0, 0), 3));
						mTouchPadSocket.OnTouchSend(sendUp);
						JLogUtils.d("触摸板单击" + sendUp);
					}
					// Cleared after the tap check, since that check needs to know whether this
					// gesture scrolled.
					mScroolPage = false;

					break;
				default:
					break;
				}
				return false;
			}
		});

		// onClick has no case for the left button, so all of its behavior comes from the touch
		// listener below.
		mBtnLeftClick.setOnClickListener(this);
		mBtnRightClick.setOnClickListener(this);
		mBtnLeftClick.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					mIsPressDrag = true;
					break;
				case MotionEvent.ACTION_MOVE:
					// A press lasting over 300 ms sends a press command once, on the first move
					// after that point; mHasSendPress blocks repeats until release.
					if (!mHasSendPress) {
						long downTimeMove = event.getDownTime();// 按下的时刻
						long upTimeMove = event.getEventTime();// 当前时刻
						if ((upTimeMove - downTimeMove) > 300) {
							String sendDown = new JsonUtils<RequestMouseModel>().parse(new RequestMouseModel("p",
									new LocationModel(0, 0), 3));
							mTouchPadSocket.OnTouchSend(sendDown);
							JLogUtils.d("触摸板单击" + sendDown);
							mHasSendPress = true;
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					mHasSendPress = false;
					long downTime = event.getDownTime();// 按下的时刻
					long upTime = event.getEventTime();// 松开的时刻
					// Releasing within 300 ms counts as a click; a longer hold sends the release
					// command that ends a drag.
					if ((upTime - downTime) < 300) {
						String sendUp = new JsonUtils<RequestMouseModel>().parse(new RequestMouseModel("c",
								new LocationModel(0, 0), 3));
						mTouchPadSocket.OnTouchSend(sendUp);
						JLogUtils.d("触摸板单击" + sendUp);
					} else {
						String sendUp = new JsonUtils<RequestMouseModel>().parse(new RequestMouseModel("u",
								new LocationModel(0, 0), 3));
						mTouchPadSocket.OnTouchSend(sendUp);
						JLogUtils.d("触摸板拖动取消" + sendUp);
					}
					// Clearing the flag returns the touch area to plain pointer moves.
					mIsPressDrag = false;
					break;
				default:
					break;
				}
				return false;
			}
		});
	}

	/**
	 * Set by a second finger and read by the move and up branches of the touch-area listener.
	 */
	private boolean mScroolPage = false;
	private float mMaxMoveLength = 0;

	@Override
	protected void onDestroy() {
		// Order matters: the popup is dismissed and the socket closed before the close command is
		// published on the "whiteboard_gettopic" topic.
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
		if (mTouchPadSocket != null) {
			mTouchPadSocket.close();
			// Nulling the reference means later callbacks that use the socket would fail rather
			// than send on a closed one.
			mTouchPadSocket = null;
		}
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		RequestOpenVirturl closeTouchPad = new RequestOpenVirturl(GlobalConfig.CmdCode.CLOSE_VIRTURL);
		ServiceUtils.publish(new JsonUtils<RequestOpenVirturl>().parse(closeTouchPad), "whiteboard_gettopic");
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_about:
			showTipPopupWindow(mIvMenu);
			break;
		case R.id.tv_back:
			finish();
			break;
		case R.id.btn_right_click:
			// The right-click button sends the same "l" action that the long-press branch sends,
			// with a zero location.
			String sendRightClick = new JsonUtils<RequestMouseModel>().parse(new RequestMouseModel("l",
					new LocationModel(0, 0), 3));
			mTouchPadSocket.OnTouchSend(sendRightClick);
			break;
		default:
			break;
		}

	}

	/**
	 * 显示菜单PopupWindow
	 */
	public void showTipPopupWindow(View anchorView) {
		View contentView = LayoutInflater.from(this).inflate(R.layout.popup_touchpad, null);
		// Measuring with zero specs, which are unspecified with no size limit, gives the content's
		// natural size, used as the popup size before it is shown.
		contentView.measure(0, 0);
		mPopupWindow = new PopupWindow(contentView, contentView.getMeasuredWidth(), contentView.getMeasuredHeight(),
				false);
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
		// Arrow placement needs on-screen positions that exist only after layout, so this runs on
		// the first layout pass and then removes itself to run only once.
		contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				autoAdjustArrowPos(mPopupWindow, contentView, anchorView);
				contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
		// A non-null background together with setOutsideTouchable is what lets a touch outside the
		// popup dismiss it.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable());
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(false);
		mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		TextView tvSwitchWindow = (TextView) contentView.findViewById(R.id.tv_switch_window);
		tvSwitchWindow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each of the three menu items sends a RequestTouchPadAction with its own action
				// string, then closes the menu.
				String sendAction = new JsonUtils<RequestTouchPadAction>().parse(new RequestTouchPadAction("vm_sw"));
				mTouchPadSocket.OnTouchSend(sendAction);
				JLogUtils.d(sendAction);
				mPopupWindow.dismiss();
			}
		});
		TextView tvCloseWindow = (TextView) contentView.findViewById(R.id.tv_close_window);
		tvCloseWindow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String sendAction = new JsonUtils<RequestTouchPadAction>().parse(new RequestTouchPadAction("vm_cw"));
				mTouchPadSocket.OnTouchSend(sendAction);
				JLogUtils.d(sendAction);
				mPopupWindow.dismiss();
			}
		});
		TextView tvReturnDes = (TextView) contentView.findViewById(R.id.tv_return_desktop);
		tvReturnDes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String sendAction = new JsonUtils<RequestTouchPadAction>().parse(new RequestTouchPadAction("vm_bd"));
				mTouchPadSocket.OnTouchSend(sendAction);
				JLogUtils.d(sendAction);
				mPopupWindow.dismiss();
			}
		});

		// The helper returns the top-left corner for the popup relative to the anchor; it is
		// shifted 10 px left before showing.
		int[] location = PopupWindowUtil.calculatePopWindowPos(anchorView, contentView);
		int xOff = 10;// 可以自己调整偏移
		location[0] -= xOff;

		mPopupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.START, location[0], location[1]);
	}

	/**
	 * Centers the visible arrow under or over the anchor: shows the up arrow when the popup opens
	 * below the anchor and the down arrow when it opens above.
	 */
	private void autoAdjustArrowPos(PopupWindow popupWindow, View contentView, View anchorView) {
		View upArrow = contentView.findViewById(R.id.up_arrow);
		View downArrow = contentView.findViewById(R.id.down_arrow);

		final int[] location = new int[2];
		contentView.getLocationOnScreen(location);
		int popLeftPos = location[0];

		anchorView.getLocationOnScreen(location);
		int anchorLeftPos = location[0];

		// With the anchor's left edge at 600, the popup's at 400, anchor width 48 and arrow width
		// 20, the margin is 600 - 400 + 24 - 10 = 214.
		int arrowLeftMargin = anchorLeftPos - popLeftPos + anchorView.getWidth() / 2 - upArrow.getWidth() / 2;

		upArrow.setVisibility(popupWindow.isAboveAnchor() ? View.INVISIBLE : View.VISIBLE);
		downArrow.setVisibility(!popupWindow.isAboveAnchor() ? View.INVISIBLE : View.VISIBLE);

		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) upArrow.getLayoutParams();
		// The margin changes the layout params in place without requesting a new layout.
		param.leftMargin = arrowLeftMargin;

		param = (RelativeLayout.LayoutParams) downArrow.getLayoutParams();
		param.leftMargin = arrowLeftMargin;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The popup's position was computed for the old screen layout, so it is closed instead of
		// being left misplaced.
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}

		super.onConfigurationChanged(newConfig);
	}

	/**
	 * EventBus calls methods with this name on the main thread; only REAL_DISCONNECT codes close
	 * the screen, and any other code is ignored.
	 */
	public void onEventMainThread(Code code) {
		if (code.getCode() == GlobalConfig.CmdCode.REAL_DISCONNECT) {
			finish();
		}
	}

	/**
	 * 关闭触摸板
	 */
	public void onEventMainThread(ResponseLocation event) {
		JLogUtils.d("touchpad接收被踢201");
		finish();
	}
}
