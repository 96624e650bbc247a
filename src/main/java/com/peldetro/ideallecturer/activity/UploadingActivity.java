/*
 * Runs the upload screen: it turns file paths into Upload records, sends each file to the server,
 * shows progress in a grid, and lets the user rate items with stars or drive a laser pointer on
 * the shared board. Paths arrive either through the intent that opened the screen
 * (getPresentIntent) or through camera and picker results (onActivityResult). Each path becomes an
 * Upload that is stored in "Lecture.db" and appended to the application-wide upload list in
 * MyApplication, and then transferUploadFile sends it. The upload callbacks update the grid rows,
 * the shared pending-upload counter and the database, and they publish a completion message on
 * "whiteboard_gettopic" when the counter reaches zero. Star dragging, rating, drawing requests and
 * seat clearing arrive as EventBus events. Board commands go out through ServiceUtils.publish, and
 * laser touches go out through PaintPicSocket.
 */
package com.peldetro.ideallecturer.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.peldetro.ideallecturer.R;
import com.peldetro.ideallecturer.adapter.UploadingAdapter;
import com.peldetro.ideallecturer.application.MyApplication;
import com.peldetro.ideallecturer.global.GlobalConfig;
import com.peldetro.ideallecturer.http.HttpListener;
import com.peldetro.ideallecturer.model.CommentViewSettingMode;
import com.peldetro.ideallecturer.model.DrawPicModel;
import com.peldetro.ideallecturer.model.FounctionClearSeats;
import com.peldetro.ideallecturer.model.FounctionUploadComplete;
import com.peldetro.ideallecturer.model.FounctionUploadSucc;
import com.peldetro.ideallecturer.model.LocationModel;
import com.peldetro.ideallecturer.model.PlayPptCodeModel;
import com.peldetro.ideallecturer.model.RequestLaserPenModel;
import com.peldetro.ideallecturer.model.RequestPanelCtrl;
import com.peldetro.ideallecturer.model.RequestStarModel;
import com.peldetro.ideallecturer.model.Upload;
import com.peldetro.ideallecturer.screencontrol.PaintPicSocket;
import com.peldetro.ideallecturer.ui.MoveImageView;
import com.peldetro.ideallecturer.ui.iosdialog.ActionSheetDialog;
import com.peldetro.ideallecturer.util.FileUtils;
import com.peldetro.ideallecturer.util.JLogUtils;
import com.peldetro.ideallecturer.util.JsonUtils;
import com.peldetro.ideallecturer.util.LectureUtil;
import com.peldetro.ideallecturer.util.SQLiteUtils;
import com.peldetro.ideallecturer.util.ServiceUtils;
import com.peldetro.ideallecturer.util.SharePreferenceUtils;
import com.peldetro.ideallecturer.util.ToastUtil;
import com.peldetro.ideallecturer.util.VibratorUtil;
import com.tangxiaolv.telegramgallery.ActivitiesManager;
import com.yanzhenjie.nohttp.OnUploadListener;
import com.yanzhenjie.nohttp.rest.Response;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class UploadingActivity extends BaseActivity implements View.OnClickListener {

	private Button mBtnUpPic;
	private Button mBtnUpVedio;
	private CheckBox mCbOpenComment;
	private CheckBox mCbOpenLaser;

	/**
	 * Holds the last progress reported for each server file name. onProgress writes the running
	 * value and onSucceed writes 100.
	 */
	public HashMap<String, Integer> mUploadProgress = new HashMap<String, Integer>();
	private UploadingAdapter mUploadAdapter = null;
	/**
	 * Holds the upload list, taken from MyApplication.getmUploadDataList() in onCreate and again
	 * after each append. The code clears and appends through this field and through the
	 * application getter side by side.
	 */
	public List<Upload> mUploadList;
	/**
	 * Holds only the files of the batch being sent now and is cleared at the start of each batch.
	 * onSucceed uses its size to find where the batch sits at the end of mUploadList, and uses its
	 * first item's type to pick the uploaded list that receives the batch.
	 */
	public List<Upload> mNewUploadList = new ArrayList<Upload>();
	/**
	 * Holds "image" or "video". It is set from the "filetype" extra or by the action-sheet
	 * choices, copied into every new Upload, and passed as the type to transferUploadFile.
	 */
	private String mTypeString = null;
	public TextView mNoRecords = null;


	private GridView mUploadListView = null;
	/**
	 * Holds the Upload most recently built. The loops replace it for each file, so after a batch
	 * it holds the last file.
	 */
	Upload mUplod = null;
	private TextView mTvBack = null;
	
	private RelativeLayout mRootMenuBar;
	
	private String mClientId = "";

	private String mPicName = null;
	/**
	 * Holds the camera output path. The action sheets replace the directory default with a full
	 * timestamped file name before starting the camera, and onActivityResult reads it back,
	 * falling back to a MediaStore lookup when nothing was written there.
	 */
	private String mTempPath = Environment.getExternalStorageDirectory()
			+ "/LectureAss/temp/";
	private File mCameraFile = null;
	private File mVideoFile = null;
	/**
	 * Set when a single image comes from the main page. The next successful upload then opens the
	 * painting screen for item 0 and resets the flag.
	 */
	private boolean mNeedShowPic = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("upload", "UploadingActivity onCreate");
		setContentView(R.layout.activity_uploading);
		// Sends the TELLING_SERVER_SOCKET_TYPE command on the board topic before any view is
		// built.
		ServiceUtils.publish(new JsonUtils().parse(new PlayPptCodeModel(GlobalConfig.CmdCode.TELLING_SERVER_SOCKET_TYPE)), "whiteboard_gettopic");
		
		// Loaded before init(), because the view setup reads the list's size and initObjs builds
		// the adapter on it.
		mUploadList = MyApplication.getInstance().getmUploadDataList();
		init();
		// Called only so that the socket singleton exists. The laser handler sends through
		// getInstance(), and backPress closes it through sInstance.
		PaintPicSocket.getInstance();
		// greenrobot EventBus throws if the same subscriber registers twice, so registration is
		// checked first.
		if (!EventBus.getDefault().isRegistered(this)) {
		    EventBus.getDefault().register(this);
		}
		// The per-item star images start out locked and become draggable only while the rating
		// panel is open.
		setPicStarMovable(false);
	}

	@Override
	protected void onResume() {
		Log.i("upload", "UploadingActivity onResume");
		// Redraws the rows on return to the screen, so progress and completion changes made while
		// the screen was hidden appear. The adapter is built in initObjs, which runs during
		// onCreate, before this method.
		mUploadAdapter.notifyDataSetChanged();
		super.onResume();
	}

	private MoveImageView mMove1;
	private MoveImageView mMove2;
	private MoveImageView mMove3;
	private MoveImageView mMove4;
	private MoveImageView mMove5;
	private MoveImageView mMove6;
	private MoveImageView mMove73;
	private MoveImageView mMove84;
	private LinearLayout mLlStarBg;
	private View mVertical1;
	private View mVertical2;
	private View mVertical3;
	private View mHori2;
	private View mHori3Bottom;
	private View mHori3top;
	private RelativeLayout mPercentRelativ;
	private MoveImageView mMoveBottom1;
	private MoveImageView mMoveBottom2;
	private MoveImageView mMoveBottom3;
	private MoveImageView mMoveBottom4;
	private MoveImageView mMoveBottom5;
	private LinearLayout mLlCommentBg;
	private TextView mShadowView;
	private LinearLayout mLlBottom;
	private int mColums;
	private TextView mTvLaserPen;
	@Override
	protected void initViews() {
		Log.i("upload", "UploadingActivity initViews");
		mTvBack = (TextView)findViewById(R.id.tv_back);
		mNoRecords = (TextView)findViewById(R.id.tv_norecord);
		mUploadListView = (GridView)findViewById(R.id.gv_upload);
		mRootMenuBar = (RelativeLayout)findViewById(R.id.menu_bar);
		
		mBtnUpPic = (Button)findViewById(R.id.btn_upload_pic);
		mBtnUpVedio = (Button)findViewById(R.id.btn_upload_video);
		mCbOpenComment = (CheckBox)findViewById(R.id.cb_open_star);
		mCbOpenLaser = (CheckBox)findViewById(R.id.cb_laser_pen);
	
		mLlCommentBg = (LinearLayout) findViewById(R.id.ll_comment_bg);
		mShadowView = (TextView) findViewById(R.id.tv_shadow_view);
		mLlBottom = (LinearLayout) findViewById(R.id.ll_bottom);
		mPercentRelativ = (RelativeLayout) findViewById(R.id.rtlt_comment_bottom);
		mTvLaserPen = (TextView) findViewById(R.id.tv_laser_pen);

		mLlStarBg = (LinearLayout)findViewById(R.id.ll_comment_bg);
		mMove1 = (MoveImageView) findViewById(R.id.iv_comment_1);
		mMove2 = (MoveImageView) findViewById(R.id.iv_comment_2);
		mMove3 = (MoveImageView) findViewById(R.id.iv_comment_3);
		mMove4 = (MoveImageView) findViewById(R.id.iv_comment_4);
		mMove5 = (MoveImageView) findViewById(R.id.iv_comment_5);
		mMove6 = (MoveImageView) findViewById(R.id.iv_comment_6);
		mMove73 = (MoveImageView) findViewById(R.id.iv_comment_73);
		mMove84 = (MoveImageView) findViewById(R.id.iv_comment_84);
		
		// Each per-item star view gets the number of the grid cell it covers. mMove73 shares
		// number 3 with mMove3, and mMove84 is numbered later from the list size.
		mMove1.setmWhichNum(1);
		mMove2.setmWhichNum(2);
		mMove3.setmWhichNum(3);
		mMove4.setmWhichNum(4);
		mMove5.setmWhichNum(5);
		mMove6.setmWhichNum(6);
		mMove73.setmWhichNum(3);

	

		// Marks all eight per-item star views as not belonging to the bottom row. The bottom row's
		// five views instead carry a star count.
		mMove1.setmIsBottomMove(false);
		mMove2.setmIsBottomMove(false);
		mMove3.setmIsBottomMove(false);
		mMove4.setmIsBottomMove(false);
		mMove5.setmIsBottomMove(false);
		mMove6.setmIsBottomMove(false);
		mMove73.setmIsBottomMove(false);
		mMove84.setmIsBottomMove(false);
		
		mMoveBottom1 = (MoveImageView) findViewById(R.id.iv_star_first);
		mMoveBottom2 = (MoveImageView) findViewById(R.id.iv_star_second);
		mMoveBottom3 = (MoveImageView) findViewById(R.id.iv_star_third);
		mMoveBottom4 = (MoveImageView) findViewById(R.id.iv_star_forth);
		mMoveBottom5 = (MoveImageView) findViewById(R.id.iv_star_fifth);
		
		// The bottom row carries star counts 1 to 5. The rating handler turns an incoming star
		// count n into index n-1 of mLevel.
		mMoveBottom1.setmHowManyStar(1);
		mMoveBottom2.setmHowManyStar(2);
		mMoveBottom3.setmHowManyStar(3);
		mMoveBottom4.setmHowManyStar(4);
		mMoveBottom5.setmHowManyStar(5);

		mVertical1 = (View) findViewById(R.id.v_vertical);
		mVertical2 = (View) findViewById(R.id.v_vertical1);
		mVertical3 = (View) findViewById(R.id.v_vertical2);

		mHori3top = (View) findViewById(R.id.v_horizontal);
		mHori3Bottom = (View) findViewById(R.id.v_horizontal1);
		mHori2 = (View) findViewById(R.id.v_hori_cen);
		
		// A measure spec of 0 is MeasureSpec.UNSPECIFIED with size 0, so the line gets a measured
		// size before the first layout. Its position is read later, in the runnable posted in
		// initObjs.
		mHori3top.measure(0, 0);

		mClientId = SharePreferenceUtils.getInstance(UploadingActivity.this)
		.getClientID();
		JLogUtils.d("从数据库获取上传列表"+mUploadList.size());
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Turns dragging on or off for all eight per-item star views at once. setCommentVisible passes
	 * true and setCommentInVisible passes false.
	 */
	private void setPicStarMovable(boolean moveAble) {

		mMove1.setmMoveAble(moveAble);
		mMove2.setmMoveAble(moveAble);
		mMove3.setmMoveAble(moveAble);
		mMove4.setmMoveAble(moveAble);
		mMove5.setmMoveAble(moveAble);
		mMove6.setmMoveAble(moveAble);
		mMove73.setmMoveAble(moveAble);
		mMove84.setmMoveAble(moveAble);
	}
	/**
	 * Wires the buttons, builds the adapter, handles the opening intent, sets up the laser pad and
	 * item clicks, and records grid geometry once layout is done. getPresentIntent must come after
	 * the adapter is built, because it calls mUploadAdapter.setList.
	 */
	@SuppressLint("SimpleDateFormat")
	@Override
	@TargetApi (Build.VERSION_CODES.M)
	protected void initObjs() {
		Log.i("upload", "UploadingActivity initObjs");
		mTvBack.setOnClickListener(this);
		mBtnUpPic.setOnClickListener(this);
		mBtnUpVedio.setOnClickListener(this);
		mCbOpenComment.setOnClickListener(this);
		mCbOpenLaser.setOnClickListener(this);
		// The adapter receives the shared list together with the empty-state text, the grid and
		// the menu bar.
		mUploadAdapter = new UploadingAdapter(this,mUploadList, this, mNoRecords, mUploadListView,mRootMenuBar);	
		mUploadListView.setAdapter(mUploadAdapter);
	
	
		// Returning true consumes every touch, so touches on the drag shadow do not reach the grid
		// underneath. The bottom bar below does the same.
		mShadowView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		mLlBottom.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// Runs after the adapter is built. Without that order, the setList calls in the intent
		// paths would meet a null adapter.
		getPresentIntent();

		// 阻止ll_bg被点击的时候，点击穿透
		mLlCommentBg.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// Turns touches on the laser pad into board messages: "p" on down, "m" on move and "u" on
		// up, each carrying a point scaled to the PC screen, sent through PaintPicSocket.
		mTvLaserPen.setOnTouchListener(new View.OnTouchListener() {
			private PointF pPoint;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The point is converted before the switch, so every branch sends PC coordinates
				// rather than pad pixels.
				pPoint = getRealPcPoit(new PointF(event.getX(), event.getY()));

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mTvLaserPen.setText("");
					String downMsg = new JsonUtils<RequestLaserPenModel>()
							.parse(new RequestLaserPenModel("p",
									new LocationModel(pPoint.x, pPoint.y)));
					PaintPicSocket.getInstance().OnTouchSend(downMsg);
					// Remembers the down point, so the first move interpolates from where the
					// finger landed.
					mPrePoint.set(pPoint.x, pPoint.y);

					JLogUtils.d(downMsg);
					break;

				case MotionEvent.ACTION_UP:
					mTvLaserPen.setText(R.string.laser_pen_tip);
					String upMsg = new JsonUtils<RequestLaserPenModel>()
							.parse(new RequestLaserPenModel("u",
									new LocationModel(pPoint.x, pPoint.y)));
					PaintPicSocket.getInstance().OnTouchSend(upMsg);
					JLogUtils.d(upMsg);
					break;

				case MotionEvent.ACTION_MOVE:
					// Sends three points for each move, at 1/3, 1/2 and the full distance from the
					// previous point. Example: a previous x of 0 and a current x of 60 send x
					// values 20, 30 and 60.
					for (int i = 3; i > 0; i--) { // 获取中间插值离散值，不至于没有填充点
						String moveMsg = new JsonUtils<RequestLaserPenModel>()
								.parse(new RequestLaserPenModel("m",
										new LocationModel(mPrePoint.x
												+ (pPoint.x - mPrePoint.x) / i,
												mPrePoint.y
														+ (pPoint.y - mPrePoint.y)
														/ i)));
						PaintPicSocket.getInstance().OnTouchSend(moveMsg);
					}
					mPrePoint.set(pPoint.x, pPoint.y); // 记录新点
					break;

				default:
					break;
				}
				return true;
			}

		});
		// View numbers that depend on the list size are set here, and again by setStarChange as the
		// list grows on this screen. setStarChange and the rating handler use the same view-to-item
		// mapping.
		if (mUploadList.size() == 2) {
			mMove84.setmWhichNum(2);
			mMove2.setmWhichNum(1);
		} else if (mUploadList.size() == 4) {
			mMove84.setmWhichNum(4);
		}  else if (mUploadList.size() == 1) {
			mMove2.setmWhichNum(1);
		}
		// Sets the same cell numbers again from the list size, then shows the saved ratings. A
		// list of zero items or more than six items reaches its default branch and changes no star
		// visibility.
		setStarChange();
		
		// Video items do nothing on click. An image opens the painting screen only when no upload
		// is pending. The rating panel is closed first, OPEN_DRAWING is published with the item's
		// server name and position, and then this screen finishes.
		mUploadListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!mUploadList.get(position).getTypeString().equals("video")) {
					if (MyApplication.getInstance().getRemainUploads() == 0) {

						if (mCbOpenComment.isChecked()) {
							mCbOpenComment.setChecked(false);
							setCommentInVisible();
						}
						// Writes the list back to the application before this screen finishes.
						MyApplication.getInstance().setmUploadDataList(mUploadList);
						ServiceUtils.publish(new JsonUtils().parse(new DrawPicModel(
								GlobalConfig.CmdCode.OPEN_DRAWING,
								mUploadList.get(position).getName(), position)), "whiteboard_gettopic");
						Intent intent = new Intent(UploadingActivity.this,
								PaintPicActivity.class);
						intent.putExtra("url", mUploadList.get(position).getUrl());
						intent.putExtra("position", position);
						startActivity(intent);
						finish();
						
					} else {
						Toast.makeText(UploadingActivity.this, R.string.transfer_uploading_waitfor_paint, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		// Posted so that it runs after layout, when heights and positions can be read. Each value
		// is stored only if non-zero, so a zero measurement leaves the earlier GlobalConfig value
		// in place.
		mTvLaserPen.post(new Runnable() {
			
			@Override
			public void run() {
				if (mLlStarBg.getHeight() != 0) {

					GlobalConfig.SSTAR_BG_HEIGHT = mLlStarBg.getHeight();
				}

				// All split lines must have non-zero positions. Otherwise none of the four split
				// values is updated.
				if (mPercentRelativ != null && mPercentRelativ.getHeight()!= 0 && mUploadListView.getHeight() != 0 && mVertical1 != null && mVertical1.getLeft()!= 0 && mHori3top.getTop() != 0 && mHori3Bottom.getTop() != 0 &&mHori2.getTop() != 0) {
					float gridHeight = mUploadListView.getHeight();
					float panelHeight = mPercentRelativ.getHeight();
					
					// halfDiff and thirdDiff are the grid height minus the bottom panel height, split into
					// halves and thirds. Example: a grid of 900 and a panel of 300 give halfDiff 300
					// and thirdDiff 200, so the lower third line is placed 400 below its own top.
					float halfDiff = (gridHeight/2) - (panelHeight/2);
					float thirdDiff = (gridHeight/3) - (panelHeight/3);
					
					// Svertical_X holds a horizontal position, while S3Top_X, S3Bottom_X and S2_X
					// hold vertical positions. With the 900 and 300 example, S2_X is the centre
					// line's top plus 300 and S3Top_X is its own top plus 200.
					GlobalConfig.Svertical_X = mVertical1.getLeft();
					GlobalConfig.S3Top_X = (mHori3top.getTop() + thirdDiff);
					GlobalConfig.S3Bottom_X = (mHori3Bottom.getTop() + thirdDiff + thirdDiff);
					GlobalConfig.S2_X = (mHori2.getTop() + halfDiff);

					JLogUtils.d("中分竖线：" + GlobalConfig.Svertical_X);
					JLogUtils.d("3分shang线：" + GlobalConfig.S3Top_X);
					JLogUtils.d("3分xia线：" + GlobalConfig.S3Bottom_X);
					JLogUtils.d("2分线：" + GlobalConfig.S2_X);
				}
				if(mTvLaserPen.getHeight() != 0) {
					// Stores the laser pad height in GlobalConfig for readers outside this method.
					GlobalConfig.SSTAR_PARENTS_HEIGHT = mTvLaserPen.getHeight();
				}
			}
		});
	}
	
	/**
	 * Holds the last point sent, in PC coordinates. The down handler sets it and every move both
	 * reads and updates it.
	 */
	private PointF mPrePoint = new PointF();
	
	/**
	 * Scales a pad point to the PC screen by its fraction of the pad size. Example: a 540x300 pad,
	 * a 1920x1080 PC and a touch at (270,150) give fractions 0.5 and 0.5, so the result is
	 * (960,540). A pad of zero width or height gives Infinity or NaN, because this is float
	 * division.
	 */
	private PointF getRealPcPoit(PointF point) {

		float pPcWidth = MyApplication.getInstance().getmPcWidth();// PC_W
		float pPcHeight = MyApplication.getInstance().getmPcHeight();// PC_H

		float pPhoneWidth = mTvLaserPen.getWidth();// SP_W
		float pPhoneHeight = mTvLaserPen.getHeight();// SP_H

		float x = point.x; // SP_X
		float y = point.y;// SP_Y

		float sx = x / pPhoneWidth;// SX

		float sy = y / pPhoneHeight;// SY

		float pcTouchX = pPcWidth * sx;// TX
		float pcTouchY = pPcHeight * sy;// TY

		return new PointF(pcTouchX, pcTouchY);
	}
	
	/**
	 * 处理接收到本类的intent
	 */
	private void getPresentIntent() {
		Log.i("upload", "UploadingActivity getPresentIntent");
		JLogUtils.d("getPresentIntent()");
		Intent intent = getIntent();
		// 获取点击的是image还是video的标识
		mTypeString = intent.getStringExtra("filetype");
		// 视频时隐藏图片按钮和底部栏，否则隐藏视频按钮
		if (mTypeString != null && mTypeString.equals("video")) {
			mBtnUpPic.setVisibility(View.GONE);
			mLlBottom.setVisibility(View.INVISIBLE);
		} else {
			mBtnUpVedio.setVisibility(View.GONE);
		}
		// 判断是不是从主页面过来的
		boolean isFromMain = intent.getBooleanExtra("isFromMain", false);
		// Without a "flag" extra the value is -1, which reaches the default branch, so nothing is
		// uploaded.
		switch (intent.getIntExtra("flag", -1)) {
		case GlobalConfig.UploadStyleAcReslt.RETURN_URL_LIST:
			List<String> urlList = intent.getStringArrayListExtra("urllist");
			int size = urlList.size();

			// from main page
			if (size == 1 && mTypeString.equals("image") && isFromMain) {
				mNeedShowPic = true;
			}
			if (size > 0) {
				mNewUploadList.clear();
				// Coming from the main page starts a fresh list: both this screen's list and the
				// application list are emptied before the new files are appended.
				if (isFromMain) {
					mUploadList.clear();
					MyApplication.getInstance().getmUploadDataList().clear();
				}
				for (int i = 0; i < size; i++) {
					String urlString = urlList.get(i);
					String localName = FileUtils.getFileName(urlString);
					// The server name is the timestamp to the second, then the file's index in the
					// batch, then the extension from addFooter. Example: a file "photo.jpg" at
					// index 2 gets the 14 timestamp digits followed by "2.jpg". The index keeps
					// names distinct within the same second.
					String fileName = new SimpleDateFormat("yyyyMMddHHmmss")
							.format(new Date()).toString()
							+ i
							+ addFooter(FileUtils.getFileName(urlString));
					mUplod = new Upload();
					mUplod.setName(fileName);
					mUplod.setSender(SharePreferenceUtils.getInstance(this)
							.getClientID());
					mUplod.setProgress(0);
					mUplod.setUrl(urlString);
					mUplod.setTime(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
							.format(new Date()));
					mUplod.setTypeString(mTypeString);
					mUplod.setLocalName(localName);// 用于类型判断显示图片
					mUplod.setComplete(0);
					// The record is stored with complete 0 before sending. onSucceed later sets it
					// to 1, looking it up by the same server name.
					SQLiteUtils.getInstance(MyApplication.getInstance(),
							"Lecture.db").insertUploadRecord(mUplod);
					mNewUploadList.add(mUplod);
					MyApplication.getInstance().getmUploadDataList().add(mUplod);
					mUploadList = MyApplication.getInstance().getmUploadDataList();
					
					
					
					// The thumbnail is sent through a separate request, which does not count
					// toward the pending uploads.
					if (mTypeString.equals("video")) {// 视频压缩一个缩略图上传
						uploadVideoTemp(mUplod);
					}
					Log.i("miss", "列表长度：" + mUploadList.size());
					transferUploadFile(mUploadListView, mUplod.getUrl(),
							mTypeString, i, mUplod.getName());
					JLogUtils.d(mUplod.getUrl());
					mUploadAdapter.setList(mUploadList);
					// Scrolls to the last cell so that the newest upload is in view.
					mUploadListView.setSelection(mUploadListView.getCount() - 1);
				}

			} else {
				ToastUtil.toastShort(this, R.string.upload_no_zhantai);
			}

			break;
		// 拍照获取返回图片
		case GlobalConfig.UploadStyleAcReslt.RETURN_TAKE_PIC:
			// A camera result that arrives by intent is always treated as an image, whatever
			// "filetype" said.
			mTypeString = "image";
			// from main page
			if (isFromMain) {
				mNeedShowPic = true;
			}
			Log.i("upload", "从相机进入此页,拍照的图片上传");
			String urlString = intent.getStringExtra("picpath");
			Log.i("upload", "UploadingActivity getPresentIntent" + urlString);
			uploadRequest(urlString, isFromMain);
			break;

		// 摄像获取返回视频
		case GlobalConfig.UploadStyleAcReslt.RETURN_TAKE_VIDEO:
			mTypeString = "video";
			Log.i("upload", "从相机进入此页, 摄像上传");
			String videoUrl = intent.getStringExtra("videopath");
			// Passes true, so a recorded video that arrives by intent always replaces the current
			// list, whether or not isFromMain was set.
			uploadRequest(videoUrl, true);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 上传拍照或摄像得到的单个文件
	 */
	@SuppressLint("SimpleDateFormat")
	public void uploadRequest(String url, boolean isFromMain) {
		JLogUtils.d("uploadRequest()");
		Log.i("upload", "uploadRequest url:" + url);
		// Emptying the batch list first makes this single file the whole batch, so onSucceed
		// reports only this file.
		mNewUploadList.clear();
		// Files are accepted only while the application reports a positive number of allowed
		// uploads. Otherwise the user gets the upload_no_zhantai toast.
		if (MyApplication.getInstance().getCanUploadNum() > 0) {
			String localNameString = FileUtils.getFileName(url); // 真实文件名
			// Unlike the multi-file paths, no index is added. Example: "clip.mp4" becomes the 14
			// timestamp digits followed by ".mp4".
			String fileName = new SimpleDateFormat("yyyyMMddHHmmss")
					.format(new Date()).toString()
					+ addFooter(localNameString); // 交给服务器的文件名
			mUplod = new Upload();
			mUplod.setName(fileName);
			mUplod.setProgress(0);
			mUplod.setUrl(url);
			mUplod.setTime(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
					.format(new Date()));
			mUplod.setSender(SharePreferenceUtils.getInstance(this)
					.getClientID());
			mUplod.setTypeString(mTypeString);
			mUplod.setLocalName(localNameString);// 用于类型判断显示图片
			mUplod.setComplete(0);
			SQLiteUtils.getInstance(MyApplication.getInstance(),
					"Lecture.db").insertUploadRecord(mUplod);

			// The clear comes after the database insert and before the append, so for a main-page
			// entry the new file ends up as the only item in the list.
			if (isFromMain) {
				mUploadList.clear();
				MyApplication.getInstance().getmUploadDataList().clear();
			}
			
			if (mTypeString.equals("video")) {// 视频压缩一个缩略图上传
				uploadVideoTemp(mUplod);
			}
			mNewUploadList.add(mUplod);

			MyApplication.getInstance().getmUploadDataList().add(mUplod);
			mUploadList = MyApplication.getInstance().getmUploadDataList();

			// A single file always passes location 1.
			transferUploadFile(mUploadListView, mUplod.getUrl(), mTypeString,
					1, mUplod.getName());
			JLogUtils.d(mUplod.getUrl());
			Log.i("upload", mUplod.getUrl());

			mUploadAdapter.setList(mUploadList);
			mUploadListView.setSelection(mUploadListView.getCount() - 1);
		} else {
			ToastUtil.toastShort(this, R.string.upload_no_zhantai);
		}

	}

	@Override
	protected void onDestroy() {
		Log.i("upload", "UploadingActivity onDestroy");
		// Unregisters before teardown, so no EventBus event reaches a destroyed screen.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		removeLatest();
		super.onDestroy();
		setContentView(R.layout.activity_about);
		// Glide's memory cache is cleared here on the main thread. Its disk cache must be cleared
		// off the main thread, which is why the second call runs in a new thread.
		Glide.get(this).clearMemory();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Glide.get(UploadingActivity.this).clearDiskCache();
			}
		}).start();
	}
	
	/**
	 * Under greenrobot EventBus naming, this is delivered on the main thread. It only shows the
	 * position carried by the event.
	 */
	public void onEventMainThread(FounctionUploadSucc upload) {
		int position = upload.getLocation();
		ToastUtil.toastShort(this, "文件" + position + "上传成功！");
	}
	
	/**
	 * 开始上传请求
	 * 上传图片、视频
	 * @param listView
	 * @param url
	 * @param type 上传文件类型（图片、视频）
	 * @param location
	 * @param fileName
	 */
	@SuppressLint("SimpleDateFormat")
	@SuppressWarnings("unused")
	public void transferUploadFile(final GridView listView, final String url, final String type, 
			int location, final String fileName) {
		// The first step counts the file as pending. The remaining steps are startFileUpload and
		// the callbacks: onProgress fills the row's progress bar, and onSucceed hides the bar,
		// marks the row and the database record complete and, once nothing is pending, publishes
		// one completion message for the whole batch.
		JLogUtils.d("transferUploadFile()");
		// Counts this file as pending before the request starts. Only onSucceed, onFailed and
		// onCancel decrement the count. Painting, laser and star controls stay refused while it is
		// non-zero.
		MyApplication.getInstance().setRemainUploads(MyApplication.getInstance().getRemainUploads()+1 );
		com.peldetro.ideallecturer.http.Upload.getInstance(MyApplication.getInstance()).startFileUpload(GlobalConfig.Http.sUploadUrl, url,
				new HttpListener<String>() {

					@Override
					public void onSucceed(int what, Response<String> response) {
						// Each row's progress bar is tagged with the server file name, and the
						// row's image view is tagged with that progress bar object. For video
						// items the image view becomes visible after success.
						ProgressBar pb = (ProgressBar) listView.findViewWithTag(fileName);
						if(pb != null){
							pb.setVisibility(View.INVISIBLE);
							ImageView iv = (ImageView) listView.findViewWithTag(pb);
							if (iv != null) {
								int size = mUploadList.size();
								for (int i = 0; i < size; i++) {
									if (mUploadList.get(i).getName()
											.equals(fileName) && mUploadList.get(i).getTypeString().equals("video")) {
										iv.setVisibility(View.VISIBLE);
										
									}
								}
							}
						}
						
						
						JLogUtils.d("上传成功！");
						// The > 0 check keeps the counter from dropping below zero, for example
						// after backPress has already reset it to 0.
						if (MyApplication.getInstance().getRemainUploads() > 0) {
							MyApplication.getInstance().setRemainUploads(MyApplication.getInstance().getRemainUploads() -1);
						}
						
						MyApplication.getInstance().setUploaded(MyApplication.getInstance().getUploaded()+1);
						
						// The batch is complete only when the counter is back to zero, so a batch
						// of three publishes one message, after its third success.
						if (MyApplication.getInstance().getRemainUploads() == 0) {
							
							List<FounctionUploadSucc> dataArray = new ArrayList<FounctionUploadSucc>();
							for (int i = 0; i < mNewUploadList.size(); i++) {
								Upload model = mNewUploadList.get(i);
								// The batch items are the tail of the list. Example: with 5 items
								// in the list and a batch of 2, the batch items get locations 3
								// and 4.
								int location = mUploadList.size()- mNewUploadList.size() + i;
								dataArray.add(new FounctionUploadSucc(model.getName(), model.getTypeString(), location));//批注，第几张
							}
							
							// A batch is of one type: the type of its first item decides which
							// uploaded list receives the batch.
							if (mNewUploadList.get(0).getTypeString().equals("video")) {			
								MyApplication.getInstance().getmUploadedVedioList().addAll(mNewUploadList);
							} else {
								MyApplication.getInstance().getmUploadedList().addAll(mNewUploadList);
							}
							// Publishes the batch count, the constant 1 and one entry per batch
							// file as a single JSON message on the board topic.
							FounctionUploadComplete uploadFile = new FounctionUploadComplete(mNewUploadList.size(), 1, dataArray);// 批注
							String message = new JsonUtils<FounctionUploadComplete>().parse(uploadFile);
							ServiceUtils.publish(message, "whiteboard_gettopic");
							Log.i("upload", "上传完成：" + message);
						}

						// Removes this path from the upload manager once it has succeeded.
						com.peldetro.ideallecturer.http.Upload.getInstance(MyApplication.getInstance()).remove(url);
						SQLiteUtils
								.getInstance(MyApplication.getInstance(),	"Lecture.db")
								.updateUploadComplete(fileName, 1);
						// Marks every item with this server name complete. Only a row on screen is
						// redrawn: getChildAt returns null for an index outside the visible
						// children. Example: with the first visible position at 3, item 5 maps to
						// child 2, while item 1 maps to -2 and is skipped.
						int size = mUploadList.size();
						for (int i = 0; i < size; i++) {
							if (mUploadList.get(i).getName().equals(fileName)) {
								mUploadList.get(i).setComplete(1);

								if (mUploadAdapter != null) {
									View item = mUploadListView.getChildAt(i - mUploadListView.getFirstVisiblePosition());
									if (item != null) {
										mUploadAdapter.updateItem(item);
									}
								}
							}
						}
						if (mUploadAdapter != null) {
							if (mUploadList.size() != 0) {
								mNoRecords.setVisibility(View.INVISIBLE);
							}
							if (mUploadList.size() == 0) {
								mNoRecords.setVisibility(View.VISIBLE);
							}
						}
						// mUploadProgress keeps the last progress for each server file name; 100
						// marks a finished upload.
						mUploadProgress.put(fileName, 100);

						// 从相机或相册获得的图片直接跳转查看批注状态
						if (mNeedShowPic) {
							ServiceUtils.publish(new JsonUtils().parse(
									new DrawPicModel(
											GlobalConfig.CmdCode.OPEN_DRAWING,
											mUploadList.get(0).getName(), 0)), "whiteboard_gettopic");
							Intent intent = new Intent(UploadingActivity.this,
									PaintPicActivity.class);
							intent.putExtra("url", url);
							intent.putExtra("position", 0);
							intent.putExtra("needclose", true);
							startActivity(intent);
							mNeedShowPic = false;
							finish();
						}
					}

					@Override
					public void onFailed(int what, Response<String> response) {
						// A failure only releases the pending count, which lets the painting,
						// laser and star controls accept input again.
						if (MyApplication.getInstance().getRemainUploads() > 0) {
							MyApplication.getInstance().setRemainUploads(MyApplication.getInstance().getRemainUploads() -1);
						}
					}
				}, new OnUploadListener() {
					@Override
					public void onStart(int what) {
						// Shows the empty-state text only when the list has no items.
						if (mUploadAdapter != null) {
							if (mUploadList.size() != 0) {
								mNoRecords.setVisibility(View.INVISIBLE);
							}
							if (mUploadList.size() == 0) {
								mNoRecords.setVisibility(View.VISIBLE);
							}
						}
					}

					@Override
					public void onProgress(int what, int progressInt) {
						// The bar is looked up on every callback, because the row view can be
						// recycled while scrolling. The map entry is written even when the row is
						// off screen.
						ProgressBar pb = (ProgressBar) listView.findViewWithTag(fileName);
						if(pb != null){
							pb.setProgress(progressInt);
						}
						mUploadProgress.put(fileName, progressInt);
					}

					@Override
					public void onFinish(int what) {
					}

					@Override
					public void onError(int what, Exception exception) {
						JLogUtils.d("上传出错暂不处理，如果网络有问题mqtt肯定也就断了");
					}

					@Override
					public void onCancel(int what) {
						// A cancel releases one pending slot, as a failure does.
						JLogUtils.d("取消+1");
						if (MyApplication.getInstance().getRemainUploads() > 0) {
							MyApplication.getInstance().setRemainUploads(MyApplication.getInstance().getRemainUploads() -1);
						}
						
					}
				}, fileName);
	}

	@Override
	public void onBackPressed() {
		// Back closes one layer at a time: first the laser, then the rating panel, and only then
		// the screen through backPress.
		if (mCbOpenLaser.isChecked()) {
			mTvLaserPen.setVisibility(View.INVISIBLE);
			mCbOpenLaser.setChecked(false);
			PlayPptCodeModel laser = new PlayPptCodeModel(GlobalConfig.CmdCode.CLOSE_LASER);
			ServiceUtils.publish(new JsonUtils().parse(laser), "whiteboard_gettopic");
		} else if (mCbOpenComment.isChecked()) {
			mCbOpenComment.setChecked(false);
			setCommentInVisible();
		} else {
			backPress();
		}
	}
	
	/**
	 * Tears the session down: it closes the laser socket, resets the uploaded count, publishes
	 * CLOSE for the panel and empties the list. It then cancels pending uploads, resets the
	 * drawing slots, clears the drawing and video temp directories through FileUtils.DeleteFile,
	 * and finishes.
	 */
	private void backPress() {
		if (PaintPicSocket.sInstance != null) {
			
			PaintPicSocket.sInstance.close();
		}
		
		MyApplication.getInstance().setUploaded(0);
		RequestPanelCtrl closeCtrl = new RequestPanelCtrl(GlobalConfig.PannelControl.CLOSE);
		ServiceUtils.publish(new JsonUtils().parse(closeCtrl), "whiteboard_gettopic");
		mUploadList.clear();

		MyApplication.getInstance().setUploaded(0);
	
		// The toast is checked before cancelAll, while the counter still shows pending files.
		// Setting it to 0 afterwards leaves it at zero, whatever the onCancel callbacks have done.
		if (MyApplication.getInstance().getRemainUploads() != 0) {
			ToastUtil.toastShort(UploadingActivity.this, R.string.transfer_upload_cancel);
		}
		com.peldetro.ideallecturer.http.Upload.getInstance(MyApplication.getInstance()).cancelAll();
		MyApplication.getInstance().setRemainUploads(0);
		
		// Slots are set to null rather than removed, so both lists keep their length.
		for (int i = 0; i < GlobalConfig.sDrawingUrl.size(); i++) {
			GlobalConfig.sDrawingUrl.set(i, null);
			GlobalConfig.sDrawPath.set(i, null);
		}
		
		String tempDirPath = FileUtils.getDrawingDir();
		String videoTempDirPath = FileUtils.getVideoTempDir();
		File tempDir = new File(tempDirPath);
		File videoTempDir = new File(videoTempDirPath);
		FileUtils.DeleteFile(tempDir, ".nomedia");
		FileUtils.DeleteFile(videoTempDir, ".nomedia");

		finish();
	}

	/**
	 * Returns the extension with its dot, taken after the last dot. Examples: "a.b.png" gives
	 * ".png", "name." gives ".", and a name with no dot gives "".
	 */
	public String addFooter(String fileName) {
		String footer = "";
		if (fileName.lastIndexOf(".") >= 0) {
			footer = "."
					+ fileName.substring(fileName.lastIndexOf(".") + 1);
		}
		return footer;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			backPress();
			break;
		case R.id.btn_upload_pic:
			// 上传图片选择来源（拍照，本地）
			closeStarOrLaserPen();

			// Two checks apply. The allowed-upload count must be positive, or the phone vibrates
			// for 100 ms and shows a toast. No upload may be pending, or the user is told to wait.
			if (MyApplication.getInstance().getCanUploadNum() > 0) {
				if (MyApplication.getInstance().getRemainUploads() == 0) {
					new ActionSheetDialog(UploadingActivity.this)
					.builder()
					.setCancelable(false)
					.setCanceledOnTouchOutside(true)
					.addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue,
							new ActionSheetDialog.OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									mTypeString = "image";
									// Each shot gets a new timestamped file under the temp
									// directory. onActivityResult reads mTempPath back to find it.
									String picName = new SimpleDateFormat(
											"yyyyMMddHHmmss").format(new Date())
											.toString()
											+ ".jpg";
									mTempPath = Environment.getExternalStorageDirectory()
											+ "/LectureAss/temp/" + picName;
									LectureUtil.startCamera(
											UploadingActivity.this, mTempPath);
								}
							})
					.addSheetItem("本地相册", ActionSheetDialog.SheetItemColor.Blue,
							new ActionSheetDialog.OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									mTypeString = "image";
									LectureUtil.selectFile(false,
											UploadingActivity.this,
											UploadingActivity.this, null, 0);
								}
							}).show();
				} else {
					Toast.makeText(this, R.string.transfer_uploading_waitcomplete, Toast.LENGTH_SHORT).show();
				}
			} else {
				VibratorUtil.Vibrate(this, 100L);
				Toast.makeText(this, R.string.upload_no_zhantai, Toast.LENGTH_SHORT).show();
			}


			break;
		case R.id.btn_upload_video:
			closeStarOrLaserPen();
			if (MyApplication.getInstance().getCanUploadNum() > 0) {

				if (MyApplication.getInstance().getRemainUploads() == 0) {
					JLogUtils.d("实际可上传个数>0,可以选择文件！" + MyApplication.getInstance().getCanUploadNum());
					new ActionSheetDialog(UploadingActivity.this)
					.builder()
					.setCancelable(false)
					.setCanceledOnTouchOutside(true)
					.addSheetItem("拍摄", ActionSheetDialog.SheetItemColor.Blue,
							new ActionSheetDialog.OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									mTypeString = "video";
									String videoNameString = new SimpleDateFormat(
											"yyyyMMddHHmmss").format(new Date())
											.toString()
											+ ".mp4";
									mTempPath = Environment.getExternalStorageDirectory()
											+ "/LectureAss/temp/" + videoNameString;
									LectureUtil.startVideo(
											UploadingActivity.this, mTempPath);
								}
							})
					.addSheetItem("本地视频", ActionSheetDialog.SheetItemColor.Blue,
							new ActionSheetDialog.OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									mTypeString = "video";
									LectureUtil.selectFile(true,
											UploadingActivity.this,
											UploadingActivity.this, null, 1);
								}
							}).show();
				} else {
					Toast.makeText(this, R.string.transfer_uploading_waitcomplete, Toast.LENGTH_SHORT).show();
				}
			} else {
				VibratorUtil.Vibrate(this, 100L);
				Toast.makeText(this, R.string.upload_no_zhantai, Toast.LENGTH_SHORT).show();
			}

			break;

		case R.id.cb_laser_pen:

			// A CheckBox toggles its state before the click listener runs, so isChecked() here
			// already holds the state the user just chose.
			if (MyApplication.getInstance().getRemainUploads() == 0) {
				if (!mCbOpenLaser.isChecked()) {//发关闭激光
					PlayPptCodeModel laser = new PlayPptCodeModel(GlobalConfig.CmdCode.CLOSE_LASER);
					ServiceUtils.publish(new JsonUtils().parse(laser), "whiteboard_gettopic");
					mTvLaserPen.setVisibility(View.INVISIBLE);
				} else {//发开启激光
					if (mCbOpenComment.isChecked()) {
						mCbOpenComment.setChecked(false);
						setCommentInVisible();
					}
					PlayPptCodeModel laser = new PlayPptCodeModel(GlobalConfig.CmdCode.OPEN_LASER);
					ServiceUtils.publish(new JsonUtils().parse(laser), "whiteboard_gettopic");

					mTvLaserPen.setVisibility(View.VISIBLE);
				}
			} else {
				// The tick is undone while uploads are pending, so the checkbox never shows the
				// laser as on.
				mCbOpenLaser.setChecked(false);
				Toast.makeText(this, R.string.transfer_uploading_waitcomplete, Toast.LENGTH_SHORT).show();
			}
			
			
			break;
			
		case R.id.cb_open_star:
			// Opening the rating panel turns the laser off first, so the two never run together.
			if (MyApplication.getInstance().getRemainUploads() == 0) {
				if (mCbOpenComment.isChecked()) {
					if(mCbOpenLaser.isChecked()){
						mTvLaserPen.setVisibility(View.INVISIBLE);
						mCbOpenLaser.setChecked(false);
						PlayPptCodeModel laser = new PlayPptCodeModel(GlobalConfig.CmdCode.CLOSE_LASER);
						ServiceUtils.publish(new JsonUtils().parse(laser), "whiteboard_gettopic");
					
					}
					setCommentVisible();
				} else {
					setCommentInVisible();
				}

			} else {
				mCbOpenComment.setChecked(false);
				Toast.makeText(this, R.string.transfer_uploading_waitcomplete, Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Closes whichever of the rating panel and the laser is open. It publishes CLOSE_LASER only
	 * when the laser was on.
	 */
	private void closeStarOrLaserPen() {
		if (mCbOpenComment.isChecked()) {
			mCbOpenComment.setChecked(false);
			setCommentInVisible();
		}
		if (mCbOpenLaser.isChecked()) {
			mTvLaserPen.setVisibility(View.INVISIBLE);
			mCbOpenLaser.setChecked(false);
			PlayPptCodeModel laser = new PlayPptCodeModel(GlobalConfig.CmdCode.CLOSE_LASER);
			ServiceUtils.publish(new JsonUtils().parse(laser), "whiteboard_gettopic");
		}
	}
	/**
	 * Shows the dialog_grade layout in a dialog stretched to MATCH_PARENT on both axes, with a
	 * transparent window background.
	 */
	private void showCommentDialog() {
		final Dialog dlg = new Dialog(this, R.style.MyDialogThemeNoDim);
		dlg.setContentView(R.layout.dialog_grade);
		dlg.setCanceledOnTouchOutside(true);
		Window window = dlg.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));// 全透明

		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;

		window.setAttributes(lp);
		dlg.show();
	}

	/**
	 * Shows the rating panel with its five source stars and unlocks the per-item star views for
	 * dragging.
	 */
	private void setCommentVisible() {

		mLlCommentBg.setVisibility(View.VISIBLE);
		mMoveBottom1.setVisibility(View.VISIBLE);
		mMoveBottom2.setVisibility(View.VISIBLE);
		mMoveBottom3.setVisibility(View.VISIBLE);
		mMoveBottom4.setVisibility(View.VISIBLE);
		mMoveBottom5.setVisibility(View.VISIBLE);
		
		setPicStarMovable(true);
	}

	/**
	 * Hides the panel and locks the per-item star views again. Ratings already shown on items stay
	 * visible.
	 */
	private void setCommentInVisible() {
		mLlCommentBg.setVisibility(View.INVISIBLE);
		mMoveBottom1.setVisibility(View.INVISIBLE);
		mMoveBottom2.setVisibility(View.INVISIBLE);
		mMoveBottom3.setVisibility(View.INVISIBLE);
		mMoveBottom4.setVisibility(View.INVISIBLE);
		mMoveBottom5.setVisibility(View.INVISIBLE);
	
		setPicStarMovable(false);
	}
	
	
	
	/**
	 * Index 0 to 4 picks the one-star to five-star image. An item level of 100 hides the image.
	 * Any other stored level indexes this array, so it must lie in 0 to 4.
	 */
	private int[] mLevel = new int[] { R.drawable.iv_star_first,
			R.drawable.iv_star_second, R.drawable.iv_star_third,
			R.drawable.iv_star_forth, R.drawable.iv_star_fifth };
	/**
	 * Lays the per-item star views out for the current list size and shows each item's saved
	 * rating. The rating handler uses the same mapping from view to item.
	 */
	public void setStarChange() {
		// mMove2 and mMove84 cancel the item they show, which moves with the count.
		mMove2.setmWhichNum(mUploadList.size() <= 2 ? 1 : 2);
		mMove84.setmWhichNum(mUploadList.size() == 2 ? 2 : 4);
		// The mapping by size: with 1 item, item 0 goes to mMove2; with 2, items 0 and 1 go to
		// mMove2 and mMove84; with 3, items 0 to 2 go to mMove1, mMove2 and mMove73; with 4, the
		// same plus mMove84 for item 3; with 5 or 6, items go in order to mMove1 through mMove6.
		switch (mUploadList.size()) {
		case 1:
			mMove1.setVisibility(View.INVISIBLE);
			if (mUploadList.get(0).getmLevel() != 100) {
				mMove2.setVisibility(View.VISIBLE);
				mMove2.setImageResource((mLevel[mUploadList.get(0).getmLevel()]));
			} else {
				mMove2.setVisibility(View.INVISIBLE);
			}
			
			mMove3.setVisibility(View.INVISIBLE);
			mMove4.setVisibility(View.INVISIBLE);
			mMove5.setVisibility(View.INVISIBLE);
			mMove6.setVisibility(View.INVISIBLE);
			
			mMove73.setVisibility(View.INVISIBLE);
			mMove84.setVisibility(View.INVISIBLE);

			
			break;
		case 2:
			mMove1.setVisibility(View.INVISIBLE);
			
			if (mUploadList.get(0).getmLevel() != 100) {
				mMove2.setVisibility(View.VISIBLE);
				mMove2.setImageResource((mLevel[mUploadList.get(0).getmLevel()]));
			} else {
				mMove2.setVisibility(View.INVISIBLE);
			}
			
			mMove3.setVisibility(View.INVISIBLE);
			mMove4.setVisibility(View.INVISIBLE);
			mMove5.setVisibility(View.INVISIBLE);
			mMove6.setVisibility(View.INVISIBLE);
			mMove73.setVisibility(View.INVISIBLE);
			
			if (mUploadList.get(1).getmLevel() != 100) {
				mMove84.setVisibility(View.VISIBLE);
				mMove84.setImageResource((mLevel[mUploadList.get(1).getmLevel()]));
			} else {
				mMove84.setVisibility(View.INVISIBLE);
			}

			break;
		case 3:
			if (mUploadList.get(0).getmLevel() != 100) {
				mMove1.setVisibility(View.VISIBLE);
				mMove1.setImageResource((mLevel[mUploadList.get(0).getmLevel()]));
			} else {
				mMove1.setVisibility(View.INVISIBLE);
			}
			
			if (mUploadList.get(1).getmLevel() != 100) {
				mMove2.setVisibility(View.VISIBLE);
				mMove2.setImageResource((mLevel[mUploadList.get(1).getmLevel()]));
			} else {
				mMove2.setVisibility(View.INVISIBLE);
			}
			
			
			mMove3.setVisibility(View.INVISIBLE);
			mMove4.setVisibility(View.INVISIBLE);
			mMove5.setVisibility(View.INVISIBLE);
			mMove6.setVisibility(View.INVISIBLE);
			mMove84.setVisibility(View.INVISIBLE);
			
			if (mUploadList.get(2).getmLevel() != 100) {
				mMove73.setVisibility(View.VISIBLE);
				mMove73.setImageResource(mLevel[mUploadList.get(2).getmLevel()]);
			} else {
				mMove73.setVisibility(View.INVISIBLE);
			}

			break;
		case 4:
			if (mUploadList.get(0).getmLevel() != 100) {
				mMove1.setVisibility(View.VISIBLE);
				mMove1.setImageResource((mLevel[mUploadList.get(0).getmLevel()]));
			} else {
				mMove1.setVisibility(View.INVISIBLE);
			}
			
			if (mUploadList.get(1).getmLevel() != 100) {
				mMove2.setVisibility(View.VISIBLE);
				mMove2.setImageResource(mLevel[mUploadList.get(1).getmLevel()]);
			} else {
				mMove2.setVisibility(View.INVISIBLE);
			}
			
			mMove3.setVisibility(View.INVISIBLE);
			mMove4.setVisibility(View.INVISIBLE);
			mMove5.setVisibility(View.INVISIBLE);
			mMove6.setVisibility(View.INVISIBLE);
			
			if (mUploadList.get(2).getmLevel() != 100) {
				mMove73.setVisibility(View.VISIBLE);
				mMove73.setImageResource(mLevel[mUploadList.get(2).getmLevel()]);
			} else {
				mMove73.setVisibility(View.INVISIBLE);
			}
			
			if (mUploadList.get(3).getmLevel() != 100) {
				mMove84.setVisibility(View.VISIBLE);

				mMove84.setImageResource(mLevel[mUploadList.get(3).getmLevel()]);
			} else {
				mMove84.setVisibility(View.INVISIBLE);
			}

			break;
		case 5:
			if (mUploadList.get(0).getmLevel() != 100) {
				mMove1.setVisibility(View.VISIBLE);
				mMove1.setImageResource((mLevel[mUploadList.get(0).getmLevel()]));
			} else {
				mMove1.setVisibility(View.INVISIBLE);
			}
			
			if (mUploadList.get(1).getmLevel() != 100) {
				mMove2.setVisibility(View.VISIBLE);
				mMove2.setImageResource(mLevel[mUploadList.get(1).getmLevel()]);
			} else {
				mMove2.setVisibility(View.INVISIBLE);
			}
			
			if (mUploadList.get(2).getmLevel() != 100) {
				mMove3.setVisibility(View.VISIBLE);
				mMove3.setImageResource((mLevel[mUploadList.get(2).getmLevel()]));
			} else {
				mMove3.setVisibility(View.INVISIBLE);
			}
			
			if (mUploadList.get(3).getmLevel() != 100) {
				mMove4.setVisibility(View.VISIBLE);
				mMove4.setImageResource((mLevel[mUploadList.get(3).getmLevel()]));
			} else {
				mMove4.setVisibility(View.INVISIBLE);
			}
			
			if (mUploadList.get(4).getmLevel() != 100) {
				mMove5.setVisibility(View.VISIBLE);
				mMove5.setImageResource((mLevel[mUploadList.get(4).getmLevel()]));
			} else {
				mMove5.setVisibility(View.INVISIBLE);
			}
			
			mMove6.setVisibility(View.INVISIBLE);
			
			mMove73.setVisibility(View.INVISIBLE);
			mMove84.setVisibility(View.INVISIBLE);

			break;
		case 6:
			
			if (mUploadList.get(0).getmLevel() != 100) {
				mMove1.setVisibility(View.VISIBLE);
				mMove1.setImageResource((mLevel[mUploadList.get(0).getmLevel()]));
			} else {
				mMove1.setVisibility(View.INVISIBLE);
			}
			
			if (mUploadList.get(1).getmLevel() != 100) {
				mMove2.setVisibility(View.VISIBLE);
				mMove2.setImageResource(mLevel[mUploadList.get(1).getmLevel()]);
			} else {
				mMove2.setVisibility(View.INVISIBLE);
			}
			
			if (mUploadList.get(2).getmLevel() != 100) {
				mMove3.setVisibility(View.VISIBLE);
				mMove3.setImageResource((mLevel[mUploadList.get(2).getmLevel()]));
			} else {
				mMove3.setVisibility(View.INVISIBLE);
			}
			
			if (mUploadList.get(3).getmLevel() != 100) {
				mMove4.setVisibility(View.VISIBLE);
				mMove4.setImageResource((mLevel[mUploadList.get(3).getmLevel()]));
			} else {
				mMove4.setVisibility(View.INVISIBLE);
			}
			
			mMove73.setVisibility(View.INVISIBLE);
			mMove84.setVisibility(View.INVISIBLE);
			
			if (mUploadList.get(4).getmLevel() != 100) {
				mMove5.setVisibility(View.VISIBLE);
				mMove5.setImageResource((mLevel[mUploadList.get(4).getmLevel()]));
			} else {
				mMove5.setVisibility(View.INVISIBLE);
			}
			
			if (mUploadList.get(5).getmLevel() != 100) {
				mMove6.setVisibility(View.VISIBLE);
				mMove6.setImageResource((mLevel[mUploadList.get(5).getmLevel()]));
			} else {
				mMove6.setVisibility(View.INVISIBLE);
			}

			break;

		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// ActivitiesManager.finishWithOutData() runs before the result is checked, so it also runs
		// for a cancelled result.
		ActivitiesManager.getInstance().finishWithOutData();
		
		// Only a successful result starts uploading, and BEGIN_UPLOADING is published before any
		// file is processed.
		if (resultCode == RESULT_OK) {// 拍照、拍视频或选择完文件进入
			PlayPptCodeModel code = new PlayPptCodeModel(GlobalConfig.CmdCode.BEGIN_UPLOADING);
			String message = new JsonUtils<PlayPptCodeModel>().parse(code);
			ServiceUtils.publish(message, "whiteboard_gettopic");
			switch (requestCode) {
			// 选择文件之后返回
				case GlobalConfig.UploadStyleAcReslt.RETURN_URL_LIST:
					// Picker results are appended to the application list. Unlike the main-page
					// path in getPresentIntent, this keeps the existing items.
					@SuppressWarnings("unchecked")
					List<String> filesPaths = (List<String>) data.getSerializableExtra("urllist");
					int size = filesPaths.size();
					if (size > 0) {
						mNewUploadList.clear();
						for (int i = 0; i < size; i++) {
							String urlString = filesPaths.get(i);
							String localName = FileUtils.getFileName(urlString);
							// Names follow the same timestamp, index and extension pattern as in
							// getPresentIntent.
							String fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()).toString()
									+ i + addFooter(localName);
							mUplod = new Upload();
							mUplod.setName(fileName);
							mUplod.setSender(SharePreferenceUtils.getInstance(this).getClientID());
							mUplod.setProgress(0);
							mUplod.setUrl(urlString);
							mUplod.setTime(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
							mUplod.setTypeString(mTypeString);
							mUplod.setLocalName(localName);// 用于类型判断显示图片
							mUplod.setComplete(0);
							SQLiteUtils.getInstance(MyApplication.getInstance(),
									"Lecture.db").insertUploadRecord(mUplod);
							mNewUploadList.add(mUplod);

							MyApplication.getInstance().getmUploadDataList().add(mUplod);
							if (mTypeString.equals("video")) {//视频压缩一个缩略图上传
								
								uploadVideoTemp(mUplod);	
							}
							transferUploadFile(mUploadListView, mUplod.getUrl(), mTypeString, i, mUplod.getName());
							JLogUtils.d(mUplod.getUrl());
							mUploadAdapter.setList(mUploadList);

							mUploadListView.setSelection(mUploadListView.getCount() - 1);
						}
					} else {
						ToastUtil.toastShort(this, R.string.upload_no_zhantai);
					}
					// Runs once after the whole batch, because the list size that picks the star
					// layout has changed.
					setStarChange();
					JLogUtils.d("startActivity UploadManagerActivity");
					
					break;
			//拍照获取返回图片
				case GlobalConfig.UploadStyleAcReslt.RETURN_TAKE_PIC:
					mTypeString = "image";
					// If the camera did not write to mTempPath, the path is read from the DATA
					// column of the content URI that came back.
					if (!FileUtils.exists(mTempPath)) {
						Uri uri = data.getData();
				
						String[] proj = { MediaStore.Images.Media.DATA };
						Cursor cursor = getContentResolver().query(uri, proj,
								null, null, null);
				
						cursor.moveToFirst();
				
						int column_index = cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						String urlString = cursor.getString(column_index);
						cursor.close();
						mTempPath = urlString;
					}
					LectureUtil.galleryAddPic(mTempPath, UploadingActivity.this);
				
					uploadRequest(mTempPath, false);
				
					setStarChange();
				
					break;
			//摄像获取返回视频
				case GlobalConfig.UploadStyleAcReslt.RETURN_TAKE_VIDEO:
					mTypeString = "video";
					// On device models listed in SSPECIAL_MODE, the recorder returns its path in
					// the "videoPath" extra instead of the URI.
					if (GlobalConfig.SSPECIAL_MODE .contains(Build.MODEL)) {
						mTempPath = data.getStringExtra("videoPath");
					} else {
						if (!FileUtils.exists(mTempPath)) {
							Uri uri = data.getData();
							String[] proj = { MediaStore.Images.Media.DATA };
							Cursor cursor = getContentResolver().query(uri, proj,
									null, null, null);
					
							cursor.moveToFirst();
					
							int column_index = cursor
									.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							String urlString = cursor.getString(column_index);
							cursor.close();
							mTempPath = urlString;
						}
					}
					LectureUtil.galleryAddPic(mTempPath, UploadingActivity.this);
					uploadRequest(mTempPath, false);
					setStarChange();
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * A request from the board to clear seats closes the picker screens and then runs the full
	 * backPress teardown.
	 */
	public void onEventMainThread(FounctionClearSeats clear) {
		JLogUtils.d("正在上传页面接收到清空展台");
		ActivitiesManager.getInstance().finishWithOutData();
		
		backPress();
	}
	/**
	 * Handles two phases of a star drag. While the drag is moving, it places mShadowView over the
	 * target cell, using the split lines stored in GlobalConfig. On drop, it checks that the
	 * target cell exists for the current list size, stores the rating and publishes it.
	 */
	public void onEventMainThread(CommentViewSettingMode model) {
		JLogUtils.d("接收到设置星星位置消息");
		if (model.ismIsmoveSend()) {
			
			mShadowView.setVisibility(View.VISIBLE);
			int listSize = mUploadList.size();
			// Each case chooses the cell that the numbered view covers at the current size.
			// Example: view 3 with 5 or 6 items covers the left column between S3Top_X and
			// S3Bottom_X. Calling layout(0,0,0,0) shrinks the shadow to nothing for a view that
			// has no cell. Bounds set with layout() last only until the parent lays out again.
			switch (model.getWhichView()) {
			case 1:
				if (listSize == 3 || listSize == 4) {
					mShadowView.layout(0, 0, (int) GlobalConfig.Svertical_X, (int) GlobalConfig.S2_X);
				} else if (listSize == 5 || listSize == 6) {
					mShadowView.layout(0, 0, (int) GlobalConfig.Svertical_X, (int) GlobalConfig.S3Top_X);
				}

				break;
			case 2:
				if (listSize == 2) {
					mShadowView.layout(0, 0, mLlCommentBg.getRight(), (int)GlobalConfig.S2_X);
				} else if (listSize == 1) {
					mShadowView.layout(0, 0, mLlCommentBg.getRight(), mLlCommentBg.getBottom());
				} else if (listSize == 3 || listSize == 4) {
					mShadowView.layout((int)GlobalConfig.Svertical_X, 0, mLlCommentBg.getRight(), (int) GlobalConfig.S2_X);
				} else {
					mShadowView.layout((int) GlobalConfig.Svertical_X, 0, mLlCommentBg.getRight(), (int)GlobalConfig.S3Top_X);
				}

				break;
			case 3:
				mShadowView.layout(0, (int) GlobalConfig.S3Top_X, (int) GlobalConfig.Svertical_X, (int)GlobalConfig.S3Bottom_X);

				break;
			case 73:
				mShadowView.layout(0, (int)GlobalConfig.S2_X, (int) GlobalConfig.Svertical_X, mLlCommentBg.getBottom());

				break;
			case 4:
				if (listSize >= 4) {
					mShadowView.layout((int) GlobalConfig.Svertical_X, (int) GlobalConfig.S3Top_X, mLlCommentBg.getRight(), (int) GlobalConfig.S3Bottom_X);
				} else {
					mShadowView.layout(0, 0, 0, 0);
				}

				break;
			case 5:
				mShadowView.layout(0, (int)GlobalConfig.S3Bottom_X, (int) GlobalConfig.Svertical_X, mLlCommentBg.getBottom());

				break;
			case 6:
				if (listSize == 6) {
					mShadowView.layout((int) GlobalConfig.Svertical_X, (int) GlobalConfig.S3Bottom_X, mLlCommentBg.getRight(), mLlCommentBg.getBottom());
				} else {
					mShadowView.layout(0, 0, 0, 0);
				}

				break;
			case 84:
				if (listSize == 2) {
					mShadowView.layout(0, (int)GlobalConfig.S2_X, mUploadListView.getRight(), mLlCommentBg.getBottom());
				} else if (listSize == 4) {
					mShadowView.layout((int) GlobalConfig.Svertical_X, (int)GlobalConfig.S2_X, mUploadListView.getRight(), mLlCommentBg.getBottom());
				}else {
					mShadowView.layout(0, 0, 0, 0);
				}

				break;
			case 100:
				mShadowView.layout(0, 0, 0, 0);
				break;

			default:
				break;
			}
		} else {
			mShadowView.setVisibility(View.INVISIBLE);
			// 开始批注
			int listSize = mUploadList.size();
			int whichView = model.getWhichView();
			// Example: view 2 with 1 item fails whichView <= listSize, so it needs the last
			// clause. View 84 with 3 items passes the check, but case 84 changes nothing unless
			// there are 2 or 4 items.
			if (whichView <= listSize || (whichView == 73 && listSize >= 3) || (whichView ==84 && listSize >= 2) ||(listSize == 1  && whichView == 2)) {
				JLogUtils.d(mUploadList.size() + "正在上传页面接收到评分，第" + model.getWhichView() +  "个，几星：" + model.getWhichStar());
			
				// The star count becomes the mLevel index, so 5 stars gives index 4.
				int level = model.getWhichStar() - 1;
				switch (model.getWhichView()) {
				case 0:
					mShadowView.setVisibility(View.INVISIBLE);
					break;
				case 1:
					// RequestStarModel carries the star count and the item's zero-based index.
					// View 1 always rates item 0.
					ServiceUtils.publish(new JsonUtils()
					.parse(new RequestStarModel(model.getWhichStar(), 0)), "whiteboard_gettopic");
					mMove1.setVisibility(View.VISIBLE);
					mMove1.setImageResource(mLevel[level]);
					mUploadList.get(0).setmLevel(level);

					MyApplication.getInstance().setmUploadDataList(mUploadList);
					break;
				case 73:
					ServiceUtils.publish(new JsonUtils().parse(new RequestStarModel(model.getWhichStar(), 2)), "whiteboard_gettopic");
					mMove73.setVisibility(View.VISIBLE);
					mMove73.setImageResource(mLevel[level]);
					mUploadList.get(2).setmLevel(level);

					break;
				case 2:
					// View 2 rates item 0 when there are one or two items, and item 1 otherwise,
					// matching the layout in setStarChange.
					if (listSize == 2 || listSize == 1) {
						mUploadList.get(0).setmLevel(level);
						ServiceUtils.publish(new JsonUtils().parse(new RequestStarModel(model.getWhichStar(), 0)), "whiteboard_gettopic");
					} else {
						mUploadList.get(1).setmLevel(level);
						ServiceUtils.publish(new JsonUtils().parse(new RequestStarModel(model.getWhichStar(), 1)), "whiteboard_gettopic");
					}

					mMove2.setVisibility(View.VISIBLE);
					mMove2.setImageResource(mLevel[level]);
					break;
				case 84:
					if (listSize == 2) {
						ServiceUtils.publish(new JsonUtils().parse(new RequestStarModel(model.getWhichStar(), 1)), "whiteboard_gettopic");
						mMove84.setVisibility(View.VISIBLE);
						mMove84.setImageResource(mLevel[level]);
						mUploadList.get(1).setmLevel(level);
					} else if (listSize == 4) {
						ServiceUtils.publish(new JsonUtils().parse(new RequestStarModel(model.getWhichStar(), 3)), "whiteboard_gettopic");
						mMove84.setVisibility(View.VISIBLE);
						mMove84.setImageResource(mLevel[level]);
						mUploadList.get(3).setmLevel(level);
					}
					
					break;
				case 3:
					ServiceUtils.publish(new JsonUtils()
							.parse(new RequestStarModel(model.getWhichStar(), 2)), "whiteboard_gettopic");

					mMove3.setVisibility(View.VISIBLE);
					mMove3.setImageResource(mLevel[level]);
					mUploadList.get(2).setmLevel(level);

					break;
				case 4:
					ServiceUtils.publish(new JsonUtils()
							.parse(new RequestStarModel(model.getWhichStar(), 3)), "whiteboard_gettopic");
					mMove4.setVisibility(View.VISIBLE);
					mMove4.setImageResource(mLevel[level]);
					mUploadList.get(3).setmLevel(level);

					break;
				case 5:
					ServiceUtils.publish(new JsonUtils()
					.parse(new RequestStarModel(model.getWhichStar(), 4)), "whiteboard_gettopic");
					mMove5.setVisibility(View.VISIBLE);
					mMove5.setImageResource(mLevel[level]);
					mUploadList.get(4).setmLevel(level);

					break;
				case 6:
					ServiceUtils.publish(new JsonUtils()
					.parse(new RequestStarModel(model.getWhichStar(), 5)), "whiteboard_gettopic");
					mMove6.setVisibility(View.VISIBLE);
					mMove6.setImageResource(mLevel[level]);
					mUploadList.get(5).setmLevel(level);

					break;

				default:
					break;
				}
				// Writes the list back to the application, so the stored level outlives this
				// screen.
				MyApplication.getInstance().setmUploadDataList(mUploadList);
				
			}
		}

	}
	
	/**
	 * Opens the painting screen for the position the board asked for, using that item's URL, and
	 * closes this screen.
	 */
	public void onEventMainThread(DrawPicModel model) {
		ActivitiesManager.getInstance().finishWithOutData();
		JLogUtils.d("接收到批注图片："+model.getLocation());
		Intent intent = new Intent(UploadingActivity.this, PaintPicActivity.class);
		intent.putExtra("url", mUploadList.get(model.getLocation()).getUrl());// 给出URL
		intent.putExtra("position", model.getLocation());
		startActivity(intent);
		finish();
	}
	
	/**
	 * 上传视频时拍视频缩略图上传
	 * @param model
	 */
	public void uploadVideoTemp(final Upload model) {
		// Makes a JPEG thumbnail of the video and uploads it through start(), not startFileUpload,
		// so the pending counter is not touched. Its callbacks do nothing except remove the path
		// after success.
		if (model.getTypeString().equals("video") && model.getUrl() != null && !model.getUrl().equals("")) {
			Bitmap bitmap = FileUtils.getVideoThumbnail(model.getUrl());
			// 取不到缩略图（视频无法解码）就不上传缩略图
			if (bitmap == null) {
				return;
			}
			
			// The cut is at the first dot, which for names built here is the dot addFooter added.
			// Example: a name of 14 timestamp digits, then "0.mp4", becomes the same digits and
			// "0.jpg" in the video temp directory.
			String name = model.getName().substring(0, model.getName().indexOf(".")); 
			final String url = FileUtils.getVideoTempDir() + name + ".jpg";

			File f = new File(url);		
			FileOutputStream fOut;
			try {
				fOut = new FileOutputStream(f);
				// Quality 100 is the top JPEG setting for Bitmap.compress.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
				fOut.flush();
				fOut.close();
				// The bitmap is recycled only after the file is flushed and closed, because a
				// recycled bitmap can no longer be drawn or compressed.
				bitmap.recycle();
				bitmap = null;
				System.gc();			
				com.peldetro.ideallecturer.http.Upload.getInstance(MyApplication.getInstance()).start(GlobalConfig.Http.sUploadUrl, url, new HttpListener<String>() {
					
					@Override
					public void onSucceed(int what, Response<String> response) {
						com.peldetro.ideallecturer.http.Upload.getInstance(MyApplication.getInstance()).remove(url);
					}
					
					@Override
					public void onFailed(int what, Response<String> response) {
						
					}
				}, new OnUploadListener() {
					@Override
					public void onStart(int what) {
						
					}
					
					@Override
					public void onProgress(int what, int progress) {
						
					}
					
					@Override
					public void onFinish(int what) {
						
					}
					
					@Override
					public void onError(int what, Exception exception) {
						
					}
					
					@Override
					public void onCancel(int what) {
						
					}
					
				});
			} catch (IOException e) {
			}			
		}
	}
	
}
