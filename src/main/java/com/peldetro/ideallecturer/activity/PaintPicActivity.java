/*
 * Shows a picture for annotation on the phone and mirrors each annotation action to a remote
 * whiteboard. The picture path arrives in the intent, is loaded into a DrawImageView, and the pen,
 * laser, undo, clear and star-rating controls each build a JSON message sent through the view's
 * OnTouchSend or ServiceUtils.publish on the "whiteboard_gettopic" topic. Remote commands come
 * back as EventBus onEventMainThread handlers that switch pens, undo, rate or close the screen.
 * Per-picture state lives in the shared GlobalConfig.sDrawingUrl and sDrawPath lists and in
 * MyApplication's upload list, all indexed by mPosition. Leaving the screen saves a snapshot and
 * returns to UploadingActivity, unless the screen was opened from the upload-complete page.
 */
package com.peldetro.ideallecturer.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.peldetro.ideallecturer.R;
import com.peldetro.ideallecturer.application.MyApplication;
import com.peldetro.ideallecturer.global.GlobalConfig;
import com.peldetro.ideallecturer.model.CommentViewSettingMode;
import com.peldetro.ideallecturer.model.ConnectionLost;
import com.peldetro.ideallecturer.model.FounctionClearSeats;
import com.peldetro.ideallecturer.model.FounctionCloseDrawing;
import com.peldetro.ideallecturer.model.FounctionCloseDrawingNew;
import com.peldetro.ideallecturer.model.LocationModel;
import com.peldetro.ideallecturer.model.PenParamsModel;
import com.peldetro.ideallecturer.model.PenRevokeRecovery;
import com.peldetro.ideallecturer.model.PlayPptCodeModel;
import com.peldetro.ideallecturer.model.RequestEdit;
import com.peldetro.ideallecturer.model.RequestLaserPenModel;
import com.peldetro.ideallecturer.model.RequestPanelCtrl;
import com.peldetro.ideallecturer.model.RequestRevoke;
import com.peldetro.ideallecturer.model.RequestStarModel;
import com.peldetro.ideallecturer.model.RequestUndo;
import com.peldetro.ideallecturer.screencontrol.PaintPicSocket;
import com.peldetro.ideallecturer.ui.DrawImageView;
import com.peldetro.ideallecturer.ui.MoveImageViewForPaint;
import com.peldetro.ideallecturer.ui.iosdialog.ActionSheetDialog;
import com.peldetro.ideallecturer.ui.iosdialog.ActionSheetDialog.OnSheetItemClickListener;
import com.peldetro.ideallecturer.ui.iosdialog.ActionSheetDialog.SheetItemColor;
import com.peldetro.ideallecturer.util.FileUtils;
import com.peldetro.ideallecturer.util.GlideLoader;
import com.peldetro.ideallecturer.util.ImageLoader;
import com.peldetro.ideallecturer.util.JLogUtils;
import com.peldetro.ideallecturer.util.JsonUtils;
import com.peldetro.ideallecturer.util.LectureUtil;
import com.peldetro.ideallecturer.util.ServiceUtils;
import com.peldetro.ideallecturer.util.TextUtils;
import com.peldetro.ideallecturer.util.VibratorUtil;
import com.tangxiaolv.telegramgallery.ActivitiesManager;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PaintPicActivity extends Activity implements OnClickListener {
	private ImageLoader mIvLoader;
	private MoveImageViewForPaint mMoveImageView;
	private DrawImageView mPaintView;
	private RadioButton mBack;
	/**
	 * Index of this picture in the shared upload lists; -1 means it has no slot, so no rating is
	 * read or stored and saveDraw writes nothing.
	 */
	private int mPosition = 0;
	private AlertDialog mDialog = null;
	private CheckBox mRed, mYellow, mBlut;
	private ImageButton mBtnUndo, mBtnClear;
	private RelativeLayout mRtltPaint;
	private String mUrl;
	private boolean mNeedClose;
	private LinearLayout mLlTitle;
	private boolean mIsFromComplete = false;
	private Button mUploadPic = null;
	private String mFileType = "";
	/**
	 * Directory where camera shots are written; the camera branch of onClick replaces it with a
	 * full file path.
	 */
	private String mTempPath = Environment.getExternalStorageDirectory()+ "/LectureAss/temp/";
	private TextView mTvBack;
	private LinearLayout mLlParent;
	private LinearLayout mChild;
	private CheckBox mCbComPen;
	private CheckBox mCbStar;
	private CheckBox mCbLaser;
	private LinearLayout mLlCommentBg;
	private MoveImageViewForPaint mMoveBottom1;
	private MoveImageViewForPaint mMoveBottom2;
	private MoveImageViewForPaint mMoveBottom3;
	private MoveImageViewForPaint mMoveBottom4;
	private MoveImageViewForPaint mMoveBottom5;
	private RelativeLayout mRtltCommentStar;
	private TextView mTvLaserPen;
	/**
	 * Last laser point sent, already in PC coordinates, used to interpolate the next ACTION_MOVE.
	 */
	private PointF mPrePoint = new PointF();
	// 显示评价结果的图片组id
	private int[] mLevel = {R.drawable.iv_star_first,R.drawable.iv_star_second,
			R.drawable.iv_star_third,R.drawable.iv_star_forth,R.drawable.iv_star_fifth};
	/**
	 * Registers with EventBus before init so the onEventMainThread handlers below receive remote
	 * commands for the whole life of the screen.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_paint_pic);

		if (!EventBus.getDefault().isRegistered(PaintPicActivity.this)) {
			EventBus.getDefault().register(PaintPicActivity.this);
		}

		Glide.get(this).clearMemory();
		Intent intent = getIntent();
		mUrl = intent.getStringExtra("url");
		mPosition = intent.getIntExtra("position", -1);
		mNeedClose = intent.getBooleanExtra("needclose", false);
		mIsFromComplete = intent.getBooleanExtra("formcomplete", false);
		
		init();

		// Sends the 'c' edit message at start, the same one sent when a pen is unchecked, so the
		// remote side begins with no pen selected.
		String cancel = new JsonUtils<RequestEdit>().parse(
				new RequestEdit("e", new PenParamsModel("c", 1, 2, 1)));
		PaintPicSocket.getInstance().OnTouchSend(cancel);
		// Points the shared socket at this view so incoming strokes are drawn here; onDestroy
		// undoes this only while this view is still the receiver.
		PaintPicSocket.getInstance().setmReceiver(mPaintView);


	}

	private void init() {
		initViews();
		initObjs();
	}

	protected void initViews() {
		mTvBack = (TextView)findViewById(R.id.btn_back);
		mPaintView = (DrawImageView) findViewById(R.id.screen_paint_view);
		mBtnUndo = (ImageButton) findViewById(R.id.btn_revoke);
		mRtltPaint = (RelativeLayout) findViewById(R.id.rtlt_paint);
		mBtnClear = (ImageButton) findViewById(R.id.btn_clear);
		mUploadPic = (Button)findViewById(R.id.btn_upload_pic);
		mLlTitle = (LinearLayout) findViewById(R.id.rg_root);
		mRed = (CheckBox) findViewById(R.id.rb_red_pen);
		mYellow = (CheckBox) findViewById(R.id.rb_yellow_pen);
		mBlut = (CheckBox) findViewById(R.id.rb_blue_pen);
		mCbLaser = (CheckBox) findViewById(R.id.rb_laser_pen);
		mMoveImageView = (MoveImageViewForPaint) findViewById(R.id.miv_paint_comment);
		// The rating view is numbered mPosition + 1, so position 0 becomes 1; initObjs overrides
		// it with 111 when there is no position.
		mMoveImageView.setmWhichNum(mPosition+1);
		mMoveImageView.setmIsBottomMove(false);
		mMoveImageView.setmMoveAble(false);
		mLlParent = (LinearLayout)findViewById(R.id.ll_root1);
		mChild = (LinearLayout) findViewById(R.id.ll_root);
		mCbComPen = (CheckBox) findViewById(R.id.cb_common_pen);
		mCbStar = (CheckBox) findViewById(R.id.cb_star);
		mRtltCommentStar = (RelativeLayout) findViewById(R.id.rtlt_comment_star);
		mLlCommentBg = (LinearLayout) findViewById(R.id.ll_comment_bg);
		mMoveBottom1 = (MoveImageViewForPaint) findViewById(R.id.iv_star_first);
		mMoveBottom2 = (MoveImageViewForPaint) findViewById(R.id.iv_star_second);
		mMoveBottom3 = (MoveImageViewForPaint) findViewById(R.id.iv_star_third);
		mMoveBottom4 = (MoveImageViewForPaint) findViewById(R.id.iv_star_forth);
		mMoveBottom5 = (MoveImageViewForPaint) findViewById(R.id.iv_star_fifth);
		// Each bottom star view is told its rating, 1 to 5, matching the order of mLevel.
		mMoveBottom1.setmHowManyStar(1);
		mMoveBottom2.setmHowManyStar(2);
		mMoveBottom3.setmHowManyStar(3);
		mMoveBottom4.setmHowManyStar(4);
		mMoveBottom5.setmHowManyStar(5);
		mTvLaserPen = (TextView) findViewById(R.id.tv_laser_pen);
	}
	@SuppressLint({ "ResourceAsColor", "NewApi" })
	protected void initObjs() {
		mUploadPic.setOnClickListener(this);
		mRed.setOnClickListener(this);
		mYellow.setOnClickListener(this);
		mBlut.setOnClickListener(this);
		mCbComPen.setOnClickListener(this);
		mCbStar.setOnClickListener(this);
		// A stored level of 100 hides the rating view; any other level picks mLevel[level], so a
		// stored level must lie in 0..4.
		if (mPosition != -1) {
			int level = MyApplication.getInstance().getmUploadDataList().get(mPosition).getmLevel();
			if (level != 100) {
				mMoveImageView.setImageResource(mLevel[level]);
			}else{
				mMoveImageView.setVisibility(View.INVISIBLE);
			}
		}else{
			mMoveImageView.setmWhichNum(111);
		}
		if (mIsFromComplete) {
			mLlTitle.setVisibility(View.INVISIBLE);
			mMoveImageView.setVisibility(View.INVISIBLE);
		}
		mIvLoader = new GlideLoader();
		// A null or empty url loads no picture and leaves the native bitmap size unset.
		if (mUrl != null && !mUrl.equals("")) {
			// 获取原生图片大小以设置评论star点位置
			try {
				FileInputStream fis = new FileInputStream(mUrl);
				Bitmap bitmap = BitmapFactory.decodeStream(fis);
				mPaintView.setmBitmapWidth(bitmap.getWidth());
				mPaintView.setmBitmapHeight(bitmap.getHeight());
				// Only the width and height are needed, so the full decoded bitmap is released
				// right away.
				bitmap.recycle();
				System.gc();
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mIvLoader.displayImage(this, mUrl, mPaintView);
		}
		// Restores the strokes saved by an earlier saveDraw for the same position, so reopening a
		// picture keeps its annotations.
		if (mPosition != -1) {
			if (GlobalConfig.sDrawPath.get(mPosition) != null) {
				mPaintView.setmSavePath(GlobalConfig.sDrawPath.get(mPosition));
			}
		}
		// 批注和评价页面的阻塞事件，阻止下面的页面被滑动
		mLlCommentBg.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// Clearing wipes the local strokes first, then sends the 'cl' revoke message so the remote
		// side clears too.
		mBtnClear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mPaintView.clear();
				
				String clear = new JsonUtils<RequestRevoke>().parse(
						new RequestRevoke("cl", new PenRevokeRecovery(1, 1)));
				mPaintView.OnTouchSend(clear);
			}
		});
		// After the local undo, undoSet re-applies the checked pen's color (or turns drawing off),
		// then the 're' revoke message is sent.
		mBtnUndo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mPaintView.undo();
				undoSet();
				String undo = new JsonUtils<RequestRevoke>().parse(
						new RequestRevoke("re", new PenRevokeRecovery(1, 1)));
				mPaintView.OnTouchSend(undo);
			}
		});
		mTvBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The label works as a mode flag: "返回" means leave the screen, anything else means
				// leave pen mode and return to the main toolbar.
				if (mTvBack.getText().toString().equals("返回")) {
					saveDraw();
					closeThings();
					if (!mIsFromComplete) {
						Intent intent = new Intent(PaintPicActivity.this,
								UploadingActivity.class);
						intent.putExtra("isFromMain", false);
						startActivity(intent);
					}
				}else {
					// Same pen-mode exit as the matching branch of onBackPressed; both must be
					// kept in step.
					String cancel = new JsonUtils<RequestEdit>().parse(
							new RequestEdit("e", new PenParamsModel("c", 1, 2, 1)));
					mPaintView.OnTouchSend(cancel);
					mLlParent.setVisibility(View.VISIBLE);
					mRed.setChecked(false);
					mBlut.setChecked(false);
					mYellow.setChecked(false);
					mCbLaser.setChecked(false);
					mChild.setVisibility(View.INVISIBLE);
					mTvBack.setText("返回");
					mCbComPen.setChecked(false);
					mPaintView.setmCanDraw(false);
				}
			}
		});
		mTvLaserPen.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touch points are scaled from the panel's size to the PC screen size before being
				// sent, so the remote laser lands at the same relative spot.
				PointF point = getRealPcPoit(new PointF(event.getX(), event.getY()));
				float x  = point.x;
				float y  = point.y;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// The hint text is cleared while the finger is down and restored on ACTION_UP.
					mTvLaserPen.setText("");
					String downMsg = new JsonUtils<RequestLaserPenModel>().parse(
							new RequestLaserPenModel("p", new LocationModel(x, y)));
					mPaintView.OnTouchSend(downMsg);
					mPrePoint.set(x, y);
					break;
				case MotionEvent.ACTION_UP:
					mTvLaserPen.setText(R.string.laser_pen_tip);
					String upMsg = new JsonUtils<RequestLaserPenModel>().parse(
							new RequestLaserPenModel("u", new LocationModel(x, y)));
					mPaintView.OnTouchSend(upMsg);
					break;
				case MotionEvent.ACTION_MOVE:
					// Sends three points per move at 1/3, 1/2 and the full way from the previous
					// point to smooth the remote trail; from (0,0) to (60,30) it sends (20,10),
					// (30,15), (60,30).
					for (int i = 3; i > 0; i--) {
						 String moveMsg = new JsonUtils<RequestLaserPenModel>().parse(
								 new RequestLaserPenModel("m", new LocationModel(
										 mPrePoint.x + (x - mPrePoint.x)/i,
										 mPrePoint.y + (y - mPrePoint.y)/i)));
						 mPaintView.OnTouchSend(moveMsg);
					}
					mPrePoint.set(x, y);
					break;

				default:
					break;
				}
				// Always consumes the touch so the views underneath never get laser gestures.
				return true;
			}
		});
		mCbLaser.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Turning the laser on disables local drawing, unchecks the three pens, sends the
				// 'c' edit message and publishes OPEN_LASER; turning it off only hides the pad and
				// publishes CLOSE_LASER.
				if (isChecked) {
					mPaintView.setmCanDraw(false);
					mRed.setChecked(false);
					mBlut.setChecked(false);
					mYellow.setChecked(false);
					mTvLaserPen.setVisibility(View.VISIBLE);
					
					String cancel = new JsonUtils<RequestEdit>().parse(
							new RequestEdit("e", new PenParamsModel("c", 1, 2, 1)));
					mPaintView.OnTouchSend(cancel);
					
					PlayPptCodeModel laser = new PlayPptCodeModel(GlobalConfig.CmdCode.OPEN_LASER);
					ServiceUtils.publish(
							new JsonUtils<PlayPptCodeModel>().parse(laser),
							"whiteboard_gettopic");
				}else{
					mTvLaserPen.setVisibility(View.INVISIBLE);
					
					PlayPptCodeModel laser = new PlayPptCodeModel(GlobalConfig.CmdCode.CLOSE_LASER);
					ServiceUtils.publish(
							new JsonUtils<PlayPptCodeModel>().parse(laser),
							"whiteboard_gettopic");
				}
			}
		});
		
		// Runs after layout, when the panel height is known; the zero check skips the update if
		// layout has not yet given it a size.
		mRtltPaint.post(new Runnable() {
			
			@Override
			public void run() {
				if (mRtltPaint.getHeight() != 0) {
					mMoveImageView.setScreenHeight(mRtltPaint.getHeight());
					mMoveBottom1.setScreenHeight(mRtltPaint.getHeight());
					mMoveBottom2.setScreenHeight(mRtltPaint.getHeight());
					mMoveBottom3.setScreenHeight(mRtltPaint.getHeight());
					mMoveBottom4.setScreenHeight(mRtltPaint.getHeight());
					mMoveBottom5.setScreenHeight(mRtltPaint.getHeight());
				}
				
			}
		});
	}
	/**
	 * Maps a point by its fraction of the panel size onto the PC size from MyApplication; on a
	 * 1080x1600 panel with a 1920x1080 PC, (540, 400) gives rates 0.5 and 0.25 and returns (960,
	 * 270).
	 */
	private PointF getRealPcPoit(PointF point){
		float pcWidth = MyApplication.getInstance().getmPcWidth();
		float pcHeight = MyApplication.getInstance().getmPcHeight();
		float phoneWidth = mRtltPaint.getWidth();
		float phoneHeight = mRtltPaint.getHeight();
		float x = point.x;
		float y = point.y;
		float rateX = x / phoneWidth;
		float rateY = y / phoneHeight;
		
		float pcX = pcWidth * rateX;
		float pcY = pcHeight * rateY;
		
		return new PointF(pcX, pcY);
	}
	/**
	 * Re-applies the color of whichever pen is checked, testing red, then blue, then yellow, so
	 * the first checked one wins; with none checked it turns drawing off and leaves the color as
	 * it was.
	 */
	protected void undoSet() {
		int color = 0;
		int id = -1;
		if (mRed.isChecked()) {
			id = R.id.rb_red_pen;
		}
		else if (mBlut.isChecked()) {
			id = R.id.rb_blue_pen;
		}
		else if (mYellow.isChecked()) {
			id = R.id.rb_yellow_pen;
		}
		switch (id) {
		case -1:
			mPaintView.setmCanDraw(false);
			break;
		case R.id.rb_red_pen:
			color = getResources().getColor(R.color.main_red_color);
			break;
		case R.id.rb_yellow_pen:
			// The yellow pen box uses main_green_color here, matching its branch in onClick and
			// the 'g' branch of the RequestEdit handler.
			color = getResources().getColor(R.color.main_green_color);
			break;
		case R.id.rb_blue_pen:
			color = getResources().getColor(R.color.main_blue_color);
			break;
			
		default:
			break;
		}
		if (id != -1) {
			mPaintView.setPaintColor(DrawImageView.BALL_PAINT, color);
		}
	}

	/**
	 * Each press closes only one layer, in this order: laser pad, star rating, pen mode, and only
	 * then saves and leaves the screen.
	 */
	@Override
	public void onBackPressed() {
		if (mCbLaser.isChecked()) {
			mTvLaserPen.setVisibility(View.INVISIBLE);
			mCbLaser.setChecked(false);
		}else if (mCbStar.isChecked()) {
			mCbStar.setChecked(false);
			setCommentInVisible();
		}else if (mTvBack.getText().toString().equals("退出画笔")) {
			String cancel = new JsonUtils<RequestEdit>().parse(
					new RequestEdit("e", new PenParamsModel("c", 1, 2, 1)));
			mPaintView.OnTouchSend(cancel);
			mLlParent.setVisibility(View.VISIBLE);
			mRed.setChecked(false);
			mBlut.setChecked(false);
			mYellow.setChecked(false);
			mCbLaser.setChecked(false);
			mChild.setVisibility(View.INVISIBLE);
			mTvBack.setText("返回");
			mCbComPen.setChecked(false);
			mPaintView.setmCanDraw(false);
		}else{
			saveDraw();
			closeThings();
			if (!mIsFromComplete) {
				Intent intent = new Intent(PaintPicActivity.this, UploadingActivity.class);
				intent.putExtra("isFromMain", false);
				startActivity(intent);
			}
			super.onBackPressed();
		}
	}

	/**
	 * Dismisses the dialog before finish so no window stays attached to a finished activity.
	 */
	private void closeThings() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		// 可能由上传完成界面跳转过来，所以区分一下
		if (mIsFromComplete) {
			FounctionCloseDrawingNew des = new FounctionCloseDrawingNew();
			ServiceUtils.publish(new JsonUtils<FounctionCloseDrawingNew>()
					.parse(des), "whiteboard_gettopic");
			if( PaintPicSocket.sInstance != null ){
				PaintPicSocket.sInstance.close();
			}
		}else{
			FounctionCloseDrawing des = new FounctionCloseDrawing();
			ServiceUtils.publish(new JsonUtils<FounctionCloseDrawing>()
					.parse(des), "whiteboard_gettopic");
		}
		finish();
	}

	/**
	 * Resets upload counters, publishes panel control 2, cancels pending uploads, nulls every
	 * saved snapshot and stroke path, cleans the drawing directory, then finishes and opens
	 * MainActivity.
	 */
	private void closeIfOne() {
		MyApplication.getInstance().setUploaded(0);
		RequestPanelCtrl close = new RequestPanelCtrl(2);
		ServiceUtils.publish(
				new JsonUtils<RequestPanelCtrl>().parse(close),
				"whiteboard_gettopic");
		MyApplication.getInstance().setUploaded(0);
		com.peldetro.ideallecturer.http.Upload.getInstance(this).cancelAll();
		MyApplication.getInstance().setRemainUploads(0);
		// Both lists are cleared by the index range of sDrawingUrl, so sDrawPath must be at least
		// as long.
		for (int i = 0; i < GlobalConfig.sDrawingUrl.size(); i++) {
			 GlobalConfig.sDrawingUrl.set(i, null);
			 GlobalConfig.sDrawPath.set(i, null);
		}
		FileUtils.DeleteFile(new File(FileUtils.getDrawingDir()), ".nomedia");
		finish();
		startActivity(new Intent(PaintPicActivity.this, MainActivity.class));
	}

	/**
	 * Keeps one snapshot per upload position. The old file is deleted before a new UUID-named one
	 * is written (none is kept when it could not be written), and the stroke path is stored too so
	 * initObjs can restore it next time. Position -1 saves nothing.
	 */
	private void saveDraw() {
		String  tempPath= Environment.getExternalStorageDirectory()+ "/LectureAss/drawing/";
		FileUtils.mkDirs(tempPath);
		// The previous snapshot for this position is deleted first so only one file per position
		// stays on disk.
		if (mPosition != -1 && GlobalConfig.sDrawingUrl.get(mPosition) != null) {
			FileUtils.delExists(GlobalConfig.sDrawingUrl.get(mPosition));
		}
		
		if(mPosition != -1) {
			String filename = TextUtils.getUUID() + ".jpg";
			String path = tempPath + filename;
			saveToSdCard(path, getCurrentBitmap(), false);
			// A write that failed leaves no file, so the slot is set to null rather than to a path
			// that does not exist.
			GlobalConfig.sDrawingUrl.set(mPosition, FileUtils.exists(path) ? path : null);
			GlobalConfig.sDrawPath.set(mPosition, mPaintView.getmSavePath());
		}
	}
	
	/**
	 * Reads the view's drawing cache, so the snapshot holds the picture together with the strokes
	 * drawn over it.
	 */
	private Bitmap getCurrentBitmap() {
		mPaintView.setDrawingCacheEnabled(true);
		mPaintView.buildDrawingCache();
		return mPaintView.getDrawingCache();
	}

	/**
	 * Returns quietly on a null bitmap or empty path; write errors are printed and swallowed, so
	 * callers check whether the file exists.
	 */
	private void saveToSdCard(String filePath, Bitmap image, boolean showHit) {
		if (image == null || filePath == null
				|| filePath.equalsIgnoreCase("")) {
			return;
		}
		FileOutputStream fos;
		try {
			// Opened in append mode, but saveDraw always passes a fresh UUID name, so the file
			// starts empty.
			fos = new FileOutputStream(new File(filePath), true);
			image.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Shows the rating overlay with all five stars and lets the rating view be moved;
	 * setCommentInVisible reverses each step.
	 */
	private void setCommentVisible(){
		mLlCommentBg.setVisibility(View.VISIBLE);
		mMoveBottom1.setVisibility(View.VISIBLE);
		mMoveBottom2.setVisibility(View.VISIBLE);
		mMoveBottom3.setVisibility(View.VISIBLE);
		mMoveBottom4.setVisibility(View.VISIBLE);
		mMoveBottom5.setVisibility(View.VISIBLE);
		mMoveImageView.setmMoveAble(true);
	}
	private void setCommentInVisible(){
		mLlCommentBg.setVisibility(View.INVISIBLE);
		mMoveBottom1.setVisibility(View.INVISIBLE);
		mMoveBottom2.setVisibility(View.INVISIBLE);
		mMoveBottom3.setVisibility(View.INVISIBLE);
		mMoveBottom4.setVisibility(View.INVISIBLE);
		mMoveBottom5.setVisibility(View.INVISIBLE);
		mMoveImageView.setmMoveAble(false);
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onStop() {
		super.onStop();
	}

	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Unregisters from EventBus first so no remote command reaches a view that is being torn down.
	 */
	protected void onDestroy() {
		if (EventBus.getDefault().isRegistered(PaintPicActivity.this)) {
			EventBus.getDefault().unregister(PaintPicActivity.this);
		}
		// The socket outlives this screen: it stops drawing into this view, unless a newer screen took it.
		if (PaintPicSocket.sInstance != null && PaintPicSocket.sInstance.getmReceiver() == mPaintView) {
			PaintPicSocket.sInstance.setmReceiver(null);
		}
		// Drawing cache is turned off and the view's bitmap released before the activity is
		// destroyed.
		mPaintView.setDrawingCacheEnabled(false);
		mPaintView.recycleBitmap();
		super.onDestroy();
		setContentView(R.layout.activity_about);
		// 释放Glide缓存
		Glide.get(this).clearMemory();
		// Glide's disk cache must be cleared off the main thread, so it runs on a new thread while
		// the memory cache is cleared right here.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Glide.get(PaintPicActivity.this).clearDiskCache();
			}
		}).start();
	}

	/**
	 * A remote close saves the snapshot like a local back does but publishes no close message of
	 * its own, since the command came from the other side.
	 */
	public void onEventMainThread(final FounctionCloseDrawing des) {
		ActivitiesManager.getInstance().finishWithOutData();
		JLogUtils.d("接收到关闭批注208");
		saveDraw();
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		if (!mIsFromComplete) {
			JLogUtils.d("208返回前一页面");
			Intent intent = new Intent(PaintPicActivity.this,
					UploadingActivity.class);
			intent.putExtra("isFromMain", false);
			startActivity(intent);
		}
		finish();
	}

	/**
	 * A remote clear-seats command throws away every saved drawing instead of saving this one.
	 */
	public void onEventMainThread(final FounctionClearSeats des) {
		ActivitiesManager.getInstance().finishWithOutData();
		JLogUtils.d("批注页面接收到清空展台");
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		closeSeat();
		finish();
	}

	/**
	 * Same cleanup as closeIfOne but without publishing a panel command or opening MainActivity.
	 */
	private void closeSeat() {
		MyApplication.getInstance().setUploaded(0);
		com.peldetro.ideallecturer.http.Upload.getInstance(this).cancelAll();
		MyApplication.getInstance().setRemainUploads(0);
		for (int i = 0; i < GlobalConfig.sDrawingUrl.size(); i++) {
			 GlobalConfig.sDrawingUrl.set(i, null);
			 GlobalConfig.sDrawPath.set(i, null);
		}
		FileUtils.DeleteFile(new File(FileUtils.getDrawingDir()), ".nomedia");
		finish();
	}

	/**
	 * A remote undo only re-syncs the pen state; the strokes themselves are handled by the view.
	 */
	public void onEventMainThread(RequestUndo undo) {

		undoSet();
	}

	/**
	 * Chooses an integer sample size from how many whole screens fit in the image per axis, taking
	 * the larger; a 4000x3000 image on a 1080x1920 screen gives 3 and 1, so scale is 3, and an
	 * image smaller than the screen keeps scale 1.
	 */
	public Bitmap scalePic(String paths) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		// First pass reads only the bounds; no pixels are decoded until inJustDecodeBounds is
		// turned off.
		BitmapFactory.decodeFile(paths, opt);
		int imageWidth = opt.outWidth;
		int imageHeight = opt.outHeight;
		Display display = getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();

		// 计算图片缩放比例
		int scale = 1;
		int scaleWidth = imageWidth / screenWidth;
		int scaleHeight = imageHeight / screenHeight;
		if (scaleHeight >= scaleWidth && scaleHeight >= 1) {
			scale = scaleHeight;
		} else if (scaleWidth >= scaleHeight && scaleWidth >= 1) {
			scale = scaleWidth;
		}
		opt.inSampleSize = scale;
		opt.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(paths, opt);
	}

	@Override
	protected void onResume() {
		Log.i("upload", "onResume::::::" + mTempPath);
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_upload_pic:
			// Without free upload slots the phone vibrates for 100 ms and shows a toast instead of
			// the picker.
			if ( MyApplication.getInstance().getCanUploadNum() > 0 ) {
				new ActionSheetDialog(this).builder().setCancelable(false)
						.setCanceledOnTouchOutside(true).addSheetItem("拍照", SheetItemColor.Blue,
								new OnSheetItemClickListener() {
									@Override
									public void onClick(int which) {
										// The drawing is saved before the camera or gallery opens,
										// since the screen is closed when the result comes back.
										saveDraw();
										mFileType = "image";
										String picName = new SimpleDateFormat(
												"yyyyMMddHHmmss").format(new Date()).toString()+".jpg";
										mTempPath = Environment.getExternalStorageDirectory()
												+ "/LectureAss/temp/" + picName;
										// The shot path is also stored in GlobalConfig.StempPath,
										// which onActivityResult reads to find the photo.
										GlobalConfig.StempPath = mTempPath;
										LectureUtil.startCamera(PaintPicActivity.this, mTempPath);
										Log.i("upload", "startCamera::::::" + mTempPath);
									}
								}).addSheetItem("本地相册", SheetItemColor.Blue,
								new OnSheetItemClickListener() {
									@Override
									public void onClick(int which) {
										saveDraw();
										mFileType = "image";
										LectureUtil.selectFile(false,
												PaintPicActivity.this,
												PaintPicActivity.this, null, 0);
									}
								}).show();
			} else {
				VibratorUtil.Vibrate(this, 100);
				Toast.makeText(this, R.string.upload_no_zhantai, Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.rb_red_pen:
			// Checking a pen unchecks the other two and the laser, enables drawing, sets its color
			// and sends its pen code; unchecking it turns drawing off and sends the 'c' edit
			// message.
			if (mRed.isChecked()) {
				mYellow.setChecked(false);
				mBlut.setChecked(false);
				// setChecked(false) fires the laser listener only if the laser was on, so
				// CLOSE_LASER is published only in that case.
				mCbLaser.setChecked(false);
				mPaintView.setmCanDraw(true);
				mPaintView.setPaintColor(DrawImageView.BALL_PAINT, getResources().getColor(R.color.main_red_color));
				
				String red = new JsonUtils<RequestEdit>().parse(
						new RequestEdit("e", new PenParamsModel("r", 1, 2, 1)));
				mPaintView.OnTouchSend(red);
				JLogUtils.d(red);
			}else{
				mPaintView.setmCanDraw(false);
				String cancel = new JsonUtils<RequestEdit>().parse(
						new RequestEdit("e", new PenParamsModel("c", 1, 2, 1)));
				mPaintView.OnTouchSend(cancel);
			}
			
			break;
		case R.id.rb_yellow_pen:
			if (mYellow.isChecked()) {
				mRed.setChecked(false);
				mBlut.setChecked(false);
				mCbLaser.setChecked(false);
				mPaintView.setmCanDraw(true);
				mPaintView.setPaintColor(DrawImageView.BALL_PAINT, getResources().getColor(R.color.main_green_color));
				
				String green = new JsonUtils<RequestEdit>().parse(
						new RequestEdit("e", new PenParamsModel("g", 1, 2, 1)));
				mPaintView.OnTouchSend(green);
				JLogUtils.d(green);
			}else{
				mPaintView.setmCanDraw(false);
				String cancel = new JsonUtils<RequestEdit>().parse(
						new RequestEdit("e", new PenParamsModel("c", 1, 2, 1)));
				mPaintView.OnTouchSend(cancel);
			}
						
			break;
		case R.id.rb_blue_pen:
			if (mBlut.isChecked()) {
				mRed.setChecked(false);
				mYellow.setChecked(false);
				mCbLaser.setChecked(false);
				mPaintView.setmCanDraw(true);
				mPaintView.setPaintColor(DrawImageView.BALL_PAINT, getResources().getColor(R.color.main_blue_color));
				
				String blue = new JsonUtils<RequestEdit>().parse(
						new RequestEdit("e", new PenParamsModel("b", 1, 2, 1)));
				mPaintView.OnTouchSend(blue);
				JLogUtils.d(blue);
			}else{
				mPaintView.setmCanDraw(false);
				String cancel = new JsonUtils<RequestEdit>().parse(
						new RequestEdit("e", new PenParamsModel("c", 1, 2, 1)));
				mPaintView.OnTouchSend(cancel);
			}
	
			break;
		case R.id.cb_common_pen:
			// Enters pen mode: closes any rating overlay, changes the label to "退出画笔" and swaps
			// the main toolbar for the pen toolbar; unchecking this box does nothing here, since
			// pen mode is left through the label or back.
			if (mCbComPen.isChecked()) {
				
				if (mCbStar.isChecked()) {
					mCbStar.setChecked(false);
					setCommentInVisible();
				}
				mTvBack.setText("退出画笔");
				setCommentInVisible();
				mLlParent.setVisibility(View.INVISIBLE);
				mChild.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.cb_star:
			// Star mode drops pen mode and the laser pad and disables drawing so touches reach the
			// rating views.
			if (mCbStar.isChecked()) {
				if (mCbComPen.isChecked()) {
					mCbComPen.setChecked(false);
				}
				mTvLaserPen.setVisibility(View.INVISIBLE);
				mPaintView.setmCanDraw(false);
				setCommentVisible();
			}else{
				setCommentInVisible();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("upload", "onActivityResult::::::" + mTempPath);
		// Ignores results other than RESULT_OK; both accepted branches forward the picture to
		// UploadingActivity and then close this screen with closeThings.
		ActivitiesManager.getInstance().finishWithOutData();
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case GlobalConfig.UploadStyleAcReslt.RETURN_URL_LIST: // 相册
				List<String> filesPaths = (List<String>) data
						.getSerializableExtra("urllist");
				Intent intent = new Intent(this, UploadingActivity.class);
				intent.putStringArrayListExtra("urllist",
						(ArrayList<String>) filesPaths);
				intent.putExtra("flag", GlobalConfig.UploadStyleAcReslt.RETURN_URL_LIST);
				intent.putExtra("isFromMain", false);
				intent.putExtra("filetype", mFileType);
				startActivity(intent);
				closeThings();
				JLogUtils.d("startActivity UploadManagerActivity");
				break;
			case GlobalConfig.UploadStyleAcReslt.RETURN_TAKE_PIC: // 拍照
				Log.i("upload", "PaintPicActivity onActivityResult" + mTempPath);
				Intent takePic = new Intent(this, UploadingActivity.class);
				// If the camera wrote to the expected path that file is used; otherwise the path
				// is read from the DATA column of the returned content Uri.
				if (FileUtils.exists(GlobalConfig.StempPath)) {
					takePic.putExtra("picpath", GlobalConfig.StempPath);
					LectureUtil.galleryAddPic(GlobalConfig.StempPath, this);
					Log.i("upload", "mTempPath::::::" + GlobalConfig.StempPath);
				}else {
					Uri uri = data.getData();
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor actualimagecursor = getContentResolver().query(uri,
							proj, null, null, null);
					int actual_image_column_index = actualimagecursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					actualimagecursor.moveToFirst();
					String url = actualimagecursor
							.getString(actual_image_column_index);
					actualimagecursor.close();
					LectureUtil.galleryAddPic(url, this);
					takePic.putExtra("picpath", url);
					Log.i("upload", "url::::::" + url);
				}
				takePic.putExtra("flag", GlobalConfig.UploadStyleAcReslt.RETURN_TAKE_PIC);
				takePic.putExtra("filetype", mFileType);
				takePic.putExtra("isFromMain", false);
				startActivity(takePic);
				closeThings();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Mirrors a pen chosen on the remote side: "r", "g" and "b", the codes the local pen buttons
	 * send, check the matching box and set its color; any other code leaves pen mode as a local
	 * exit would.
	 */
	public void onEventMainThread(RequestEdit edit) {
		mLlParent.setVisibility(View.INVISIBLE);
		mChild.setVisibility(View.VISIBLE);
		mTvBack.setText("退出画笔");
		PenParamsModel pen = edit.getPen();
		if (pen.getPenColor().equals("r")) {
			mRed.setChecked(true);
			mYellow.setChecked(false);
			mBlut.setChecked(false);
			mCbLaser.setChecked(false);
			mTvLaserPen.setVisibility(View.INVISIBLE);
			mPaintView.setmCanDraw(true);
			mPaintView.setPaintColor(DrawImageView.BALL_PAINT, getResources().getColor(R.color.main_red_color));
			
		}else if (pen.getPenColor().equals("g")) {
			mRed.setChecked(false);
			mYellow.setChecked(true);
			mBlut.setChecked(false);
			mCbLaser.setChecked(false);
			mTvLaserPen.setVisibility(View.INVISIBLE);
			mPaintView.setmCanDraw(true);
			mPaintView.setPaintColor(DrawImageView.BALL_PAINT, getResources().getColor(R.color.main_green_color));
			
		}else if (pen.getPenColor().equals("b")) {
			mRed.setChecked(false);
			mYellow.setChecked(false);
			mBlut.setChecked(true);
			mCbLaser.setChecked(false);
			mTvLaserPen.setVisibility(View.INVISIBLE);
			mPaintView.setmCanDraw(true);
			mPaintView.setPaintColor(DrawImageView.BALL_PAINT, getResources().getColor(R.color.main_blue_color));
			
		}else {
			mRed.setChecked(false);
			mYellow.setChecked(false);
			mBlut.setChecked(false);
			mCbLaser.setChecked(false);
			mTvLaserPen.setVisibility(View.INVISIBLE);
			mPaintView.setmCanDraw(false);
			mLlParent.setVisibility(View.VISIBLE);
			mChild.setVisibility(View.INVISIBLE);
			mCbComPen.setChecked(false);
			mTvBack.setText("返回");
		}
	}

	/**
	 * Home and search keys dismiss the dialog and are consumed; back dismisses it on its first
	 * press only and returns false so normal back handling still runs.
	 */
	public void showRoundProcessDialog(Context mContext, int layout) {
		OnKeyListener keyListener = new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_HOME
						|| keyCode == KeyEvent.KEYCODE_SEARCH) {
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
					}
					return true;
				} else {
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getRepeatCount() == 0) {
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
						}
					}
					return false;
				}
			}
		};

		mDialog = new AlertDialog.Builder(mContext).create();
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setOnKeyListener(keyListener);
		mDialog.show();
		// The layout is set after show(), so it replaces the dialog's default content.
		mDialog.setContentView(layout);

	}

	/**
	 * On a lost connection the screen just finishes, without saving the drawing or going back to
	 * UploadingActivity.
	 */
	public void onEventMainThread(ConnectionLost lost) {
		JLogUtils.d("pctogether接收connectionlost");
		finish();
	}
	
	// 添加评价
	public void onEventMainThread(CommentViewSettingMode model){
		// Publishes the chosen star count, then shows it locally; star counts map to mLevel index
		// count - 1, so 3 stars shows iv_star_third and stores level 2.
		ServiceUtils.publish( 
				 new JsonUtils<RequestStarModel>().parse(
				 new RequestStarModel(model.getWhichStar(), -1)),
				"whiteboard_gettopic");
		// The rating is written to the upload list only when the screen was not opened from the
		// upload-complete page and the picture has a place in that list.
		if (!mIsFromComplete && mPosition != -1) {
			MyApplication.getInstance().getmUploadDataList().get(mPosition).setmLevel(model.getWhichStar()-1);
		}
		mMoveImageView.setVisibility(View.VISIBLE);
		mMoveImageView.setImageResource(mLevel[model.getWhichStar()-1]);
	}
}
