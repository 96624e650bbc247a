/*
 * Mirrors a PC screen and lets the user draw annotations over it, sending every command to the PC
 * as JSON. onCreate publishes an open command on the "whiteboard_gettopic" topic, binds the screen
 * view and a transparent paint layer, and registers for EventBus events. onDestroy stops the
 * connection, closes the paint layer and publishes the matching close command. Three pen
 * checkboxes act as an exclusive group that switches edit mode on and off. Undo and clear notify
 * the PC first and update the local canvas 500 ms later. A lost connection or a kick event
 * finishes the activity.
 */
package com.peldetro.ideallecturer.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.peldetro.ideallecturer.R;
import com.peldetro.ideallecturer.application.MyApplication;
import com.peldetro.ideallecturer.global.GlobalConfig;
import com.peldetro.ideallecturer.model.ActionModel;
import com.peldetro.ideallecturer.model.Code;
import com.peldetro.ideallecturer.model.LocationModel;
import com.peldetro.ideallecturer.model.PenParamsModel;
import com.peldetro.ideallecturer.model.RequestControl;
import com.peldetro.ideallecturer.model.RequestEdit;
import com.peldetro.ideallecturer.model.RequestOpenVirturl;
import com.peldetro.ideallecturer.model.RequestRevoke;
import com.peldetro.ideallecturer.model.ResponseLocation;
import com.peldetro.ideallecturer.screencontrol.PcTogetherPaintSocket;
import com.peldetro.ideallecturer.ui.PaintSurfaceView;
import com.peldetro.ideallecturer.ui.ScreenSurfaceView;
import com.peldetro.ideallecturer.util.JLogUtils;
import com.peldetro.ideallecturer.util.JsonUtils;
import com.peldetro.ideallecturer.util.ServiceUtils;

import de.greenrobot.event.EventBus;

public class PcTogetherActivity extends Activity implements OnClickListener {

	/**
	 * Shows the PC screen and holds the edit-mode flag, the long-press permission and the last
	 * PC-side touch point.
	 */
	private ScreenSurfaceView surface = null;
	/**
	 * Transparent drawing overlay; every outgoing message in this activity is sent through its
	 * OnTouchSend.
	 */
	private PaintSurfaceView mPaintSurfaceView = null;
	private ImageButton mShutDown;
	private ImageButton mBtnClearDraw;
	private ImageButton mBtnUndo;
	/**
	 * Pen selectors for red, green-coloured "yellow" and blue; the click listeners keep at most
	 * one checked.
	 */
	private CheckBox mRed, mYellow, mBlut;
	private LinearLayout mLlPenRoot;

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pc_together);
		Log.i("together", "onCreate");

		// Announces the session before the views are built; onDestroy publishes CLOSE_PCTOGETHER
		// on the same topic to end it.
		RequestOpenVirturl openVirtual = new RequestOpenVirturl(GlobalConfig.CmdCode.OPEN_PCTOGETHER);
		JsonUtils jUtils = new JsonUtils();
		String backMsg = jUtils.parse(openVirtual);
		ServiceUtils.publish(backMsg, "whiteboard_gettopic");

		init();
		// 注册事件
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		MyApplication.getInstance().setmScale(1f);
	}

	private void init() {

		// Views must be looked up first, because initObjs attaches listeners to those fields and
		// passes the paint view to the socket.
		initViews();
		initObjs();
	}

	@SuppressLint("ResourceAsColor")
	private void initViews() {
		surface = (ScreenSurfaceView) findViewById(R.id.surface_view_screen);

		mPaintSurfaceView = (PaintSurfaceView) findViewById(R.id.screen_paint);
		mPaintSurfaceView.setBackgroundColor(getResources().getColor(android.R.color.transparent));

		mLlPenRoot = (LinearLayout) findViewById(R.id.ll_edit);
		mShutDown = (ImageButton) findViewById(R.id.rb_shut_down);
		mRed = (CheckBox) findViewById(R.id.rb_red_pen);
		mYellow = (CheckBox) findViewById(R.id.rb_yellow_pen);
		mBlut = (CheckBox) findViewById(R.id.rb_blue_pen);
		mBtnUndo = (ImageButton) findViewById(R.id.btn_undo);
		mBtnClearDraw = (ImageButton) findViewById(R.id.btn_clear_draw);
	}

	@SuppressLint("ResourceAsColor")
	private void initObjs() {
		mBtnClearDraw.setOnClickListener(this);
		mBtnUndo.setOnClickListener(this);
		mShutDown.setOnClickListener(this);
		// 初始化msg传输socket
		PcTogetherPaintSocket.getInstance(mPaintSurfaceView);
		/*
		 * pc端的长按事件处理
		 */
		surface.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Long presses reach the PC only when the surface allows them, as an "l" message
				// carrying the surface's stored PC touch point. Returning false leaves the event
				// unconsumed.
				if (surface.ismAllowLong()) {
					PointF location = surface.getmPcTouchPoint();
					JsonUtils jUtils = new JsonUtils<RequestControl>();
					RequestControl control = new RequestControl("l",
							new LocationModel(location.x, location.y));
					String backMsg = jUtils.parse(control);
					mPaintSurfaceView.OnTouchSend(backMsg);
					JLogUtils.d("长按事件" + backMsg);

				}
				return false;
			}
		});

		mRed.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checking red unchecks the other two pens. It shows the overlay in red, enters
				// edit mode and sends an "e" message with pen code "r".
				if (mRed.isChecked()) {
					mYellow.setChecked(false);
					mBlut.setChecked(false);
					mPaintSurfaceView.setVisibility(View.VISIBLE);
					mPaintSurfaceView.setPaintColor(PaintSurfaceView.BALL_PAINT, getResources()
							.getColor(R.color.main_red_color));
					surface.setmIsEdit(true);
					JsonUtils jUtils = new JsonUtils<RequestEdit>();
					RequestEdit msg = new RequestEdit("e", new PenParamsModel(
							"r", 1, 2, 1));
					String backMsg = jUtils.parse(msg);
					mPaintSurfaceView.OnTouchSend(backMsg);
					JLogUtils.d("选笔：" + backMsg);
				} else {
					// setChecked on the other boxes does not fire their click listeners, so this
					// branch is the only route out of editing. It sends "ce", wipes and hides the
					// overlay and leaves edit mode only when no pen remains checked.
					if (!mYellow.isChecked() && !mBlut.isChecked()) {
						JsonUtils jUtils = new JsonUtils<ActionModel>();
						ActionModel cancelAction = new ActionModel("ce");
						String backMsg = jUtils.parse(cancelAction);
						mPaintSurfaceView.OnTouchSend(backMsg);
						JLogUtils.d("取消编辑：" + backMsg);
						mPaintSurfaceView.clear();
						surface.setmIsEdit(false);
						mPaintSurfaceView.setVisibility(View.INVISIBLE);
					}
				}

			}
		});
		mYellow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same pattern as red, with main_green_color and pen code "g".
				if (mYellow.isChecked()) {
					mRed.setChecked(false);
					mBlut.setChecked(false);
					mPaintSurfaceView.setVisibility(View.VISIBLE);
					mPaintSurfaceView.setPaintColor(PaintSurfaceView.BALL_PAINT, getResources()
							.getColor(R.color.main_green_color));
					surface.setmIsEdit(true);
					JsonUtils jUtils = new JsonUtils<RequestEdit>();
					RequestEdit msg = new RequestEdit("e", new PenParamsModel(
							"g", 1, 2, 1));
					String backMsg = jUtils.parse(msg);
					mPaintSurfaceView.OnTouchSend(backMsg);
					JLogUtils.d("选笔：" + backMsg);
				} else {
					if (!mRed.isChecked() && !mBlut.isChecked()) {
						JsonUtils jUtils = new JsonUtils<ActionModel>();
						ActionModel cancelAction = new ActionModel("ce");
						String backMsg = jUtils.parse(cancelAction);
						mPaintSurfaceView.OnTouchSend(backMsg);
						JLogUtils.d("取消编辑：" + backMsg);
						mPaintSurfaceView.clear();
						surface.setmIsEdit(false);
						mPaintSurfaceView.setVisibility(View.INVISIBLE);
					}
				}

			}
		});
		mBlut.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same pattern as red, with main_blue_color and pen code "b".
				if (mBlut.isChecked()) {
					mRed.setChecked(false);
					mYellow.setChecked(false);
					mPaintSurfaceView.setVisibility(View.VISIBLE);
					mPaintSurfaceView.setPaintColor(PaintSurfaceView.BALL_PAINT, getResources()
							.getColor(R.color.main_blue_color));
					surface.setmIsEdit(true);
					JsonUtils jUtils = new JsonUtils<RequestEdit>();
					RequestEdit msg = new RequestEdit("e", new PenParamsModel(
							"b", 1, 2, 1));
					String backMsg = jUtils.parse(msg);
					mPaintSurfaceView.OnTouchSend(backMsg);
					JLogUtils.d("选笔：" + backMsg);
				} else {
					if (!mYellow.isChecked() && !mRed.isChecked()) {
						JsonUtils jUtils = new JsonUtils<ActionModel>();
						ActionModel cancelAction = new ActionModel("ce");
						String backMsg = jUtils.parse(cancelAction);
						mPaintSurfaceView.OnTouchSend(backMsg);
						JLogUtils.d("取消编辑：" + backMsg);
						mPaintSurfaceView.clear();
						surface.setmIsEdit(false);
						mPaintSurfaceView.setVisibility(View.INVISIBLE);
					}
				}
			}
		});

	}

	@Override
	protected void onStop() {
		Log.i("together", "onStop");
		super.onStop();
	}

	@Override
	protected void onPause() {
		Log.i("together", "onPause");
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		Log.i("together", "onDestroy");
		// Teardown stops the screen connection, then closes and clears the overlay, then tells the
		// PC to close the session. EventBus is unregistered last, so no event reaches a
		// half-destroyed activity.
		surface.stopConnect();
		mPaintSurfaceView.close();
		mPaintSurfaceView.clear();
		RequestOpenVirturl openVirtual = new RequestOpenVirturl(GlobalConfig.CmdCode.CLOSE_PCTOGETHER);
		JsonUtils jUtils = new JsonUtils();
		String backMsg = jUtils.parse(openVirtual);
		ServiceUtils.publish(backMsg, "whiteboard_gettopic");
		// 去掉事件注册
		if (EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {

		Log.i("together", "onResume");
		/*
		 * 默认不编辑
		 */
		mRed.setChecked(false);
		mYellow.setChecked(false);
		mBlut.setChecked(false);
		mPaintSurfaceView.setVisibility(View.INVISIBLE);
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Sends "ce" so the PC leaves edit mode before finish() triggers the teardown in
		// onDestroy.
		case R.id.rb_shut_down:
			JsonUtils jUtils = new JsonUtils<ActionModel>();
			ActionModel cancelAction = new ActionModel("ce");
			String backMsg = jUtils.parse(cancelAction);
			mPaintSurfaceView.OnTouchSend(backMsg);
			JLogUtils.d("取消编辑：" + backMsg);
			this.finish();
			break;
		case R.id.btn_undo:
			JsonUtils jUtils1 = new JsonUtils<RequestRevoke>();
			RequestRevoke msg = new RequestRevoke("re", null);
			String backMsg1 = jUtils1.parse(msg);
			mPaintSurfaceView.OnTouchSend(backMsg1);

			// The local undo runs 500 ms after "re" is sent. undoSet then re-applies the current
			// pen colour, because the undo may have left a different one on the overlay.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// 要撤销的画笔点
					mPaintSurfaceView.undo();
					undoSet();
				}
			}, 500);

			break;
		case R.id.btn_clear_draw:
			// Scheduled before "cl" is sent, but it runs 500 ms later, so the PC receives the
			// clear before the local canvas empties.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// 清空画布
					mPaintSurfaceView.clear();
				}
			}, 500);

			JsonUtils jUtils2 = new JsonUtils<RequestRevoke>();
			RequestRevoke msg2 = new RequestRevoke("cl", null);
			String backMsg2 = jUtils2.parse(msg2);
			mPaintSurfaceView.OnTouchSend(backMsg2);

			break;
		default:
			break;
		}

	}

	/**
	 * Derives the overlay colour from the checkboxes, checking red first, then yellow, and falling
	 * back to blue. For example, if none is checked, id becomes rb_blue_pen and the colour becomes
	 * main_blue_color. The id is always one of the three cases, so color never stays 0.
	 */
	protected void undoSet() {
		int color = 0;
		int id;
		if (mRed.isChecked()) {
			id = R.id.rb_red_pen;
		} else {
			if (mYellow.isChecked()) {
				id = R.id.rb_yellow_pen;
			}else{
				id=R.id.rb_blue_pen;
			}
		}
		switch (id) {
		case R.id.rb_red_pen:
			color = getResources().getColor(R.color.main_red_color);
			break;
		case R.id.rb_yellow_pen:
			color = getResources().getColor(R.color.main_green_color);
			break;
		case R.id.rb_blue_pen:
			color = getResources().getColor(R.color.main_blue_color);
			break;
		default:
			break;
		}
		mPaintSurfaceView.setPaintColor(PaintSurfaceView.BALL_PAINT, color);

	}

	/**
	 * 连接失败
	 * 
	 * @param des
	 */
	public void onEventMainThread(Code des) {
		JLogUtils.d("pctogether接收connectionlost");
		// Only code -1 ends the activity; any other code is logged and ignored.
		if (des.getCode() == -1) {
			finish();
		}
	}

	/**
	 * 被踢201的处理
	 * 
	 * @param des
	 */
	public void onEventMainThread(ResponseLocation des) {
		JLogUtils.d("pctogether接收被踢201");
		// Every ResponseLocation event finishes the activity, whatever its content.
		finish();
	}

}
