/*
 * Serves as the app's main menu, sending each tap to an upload, upload-manager, PC, touch-pad or
 * slides screen, and tearing the service connection down on disconnect, double back press or final
 * destroy. Uploads start by setting mFileType, plus mTempPath for capture, then launching the
 * camera, recorder or gallery; onActivityResult reads that state back and passes the chosen paths
 * to UploadingActivity. Both fields are saved in onSaveInstanceState so a recreated activity still
 * finds them. When started with the "needupdate" extra, it shows an update dialog whose confirm
 * button runs startDownload, a background thread that polls DownloadManager status and installs
 * the APK.
 */
package com.peldetro.ideallecturer.activity;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.peldetro.ideallecturer.R;
import com.peldetro.ideallecturer.application.MyApplication;
import com.peldetro.ideallecturer.global.GlobalConfig;
import com.peldetro.ideallecturer.model.RequestOpenVirturl;
import com.peldetro.ideallecturer.ui.iosdialog.ActionSheetDialog;
import com.peldetro.ideallecturer.util.AppUtils;
import com.peldetro.ideallecturer.util.DownloadUtils;
import com.peldetro.ideallecturer.util.FileUtils;
import com.peldetro.ideallecturer.util.JLogUtils;
import com.peldetro.ideallecturer.util.JsonUtils;
import com.peldetro.ideallecturer.util.LectureUtil;
import com.peldetro.ideallecturer.util.ServiceUtils;
import com.peldetro.ideallecturer.util.SharePreferenceUtils;
import com.peldetro.ideallecturer.util.ToastUtil;
import com.peldetro.ideallecturer.util.VibratorUtil;
import com.tangxiaolv.telegramgallery.ActivitiesManager;
import com.tangxiaolv.telegramgallery.GalleryActivity;
import com.tangxiaolv.telegramgallery.GalleryConfig;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener {
	private TextView mIvUploadPic = null;
	private TextView mIvUploadVideo = null;
	private TextView mIvUploadManager = null;
	private TextView mIvPcTogether;
	private TextView mIvVirtualMouse;
	private TextView mIvComing;
	private ImageView mIvAbout;
	private String mDownloadVerString = null;
	private String mDownloadUrl = null;
	private TextView mTvDisConnect;
	private long mClick = 0;
	/**
	 * Holds "image" or "video", set just before a picker or capture starts and forwarded to
	 * UploadingActivity as the "filetype" extra.
	 */
	private String mFileType = "";

	/**
	 * Starts as the temp folder itself; a camera or video tap replaces it with a full file path in
	 * that folder, and onActivityResult checks whether the capture wrote there.
	 */
	private String mTempPath = Environment.getExternalStorageDirectory()
			+ "/LectureAss/temp/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Recreated while the camera or the gallery ran: the result is for the file asked then.
		if (savedInstanceState != null) {
			mTempPath = savedInstanceState.getString("tempPath");
			mFileType = savedInstanceState.getString("fileType");
		}
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		JLogUtils.d("屏幕的分辨率为：" + dm.widthPixels + "*" + dm.heightPixels);
		init();
		checkUpdate();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones onCreate reads back; if they were not saved, a result
		// arriving after recreation would look for a file the camera never wrote.
		outState.putString("tempPath", mTempPath);
		outState.putString("fileType", mFileType);
	}

	@Override
	protected void onDestroy() {
		JLogUtils.d("maingactivity ondestroy");
		// A turned phone recreates the menu; the connection stays.
		if (!isChangingConfigurations()) {
			ServiceUtils.stop(this);
		}
		super.onDestroy();
	}

	@Override
	public void initViews() {
		mIvUploadPic = (TextView) findViewById(R.id.tv_upload_pic);
		mIvUploadVideo = (TextView) findViewById(R.id.tv_upload_video);
		mIvUploadManager = (TextView) findViewById(R.id.tv_upload_manager);
		mIvPcTogether = (TextView) findViewById(R.id.tv_pc_together);
		mIvVirtualMouse = (TextView) findViewById(R.id.tv_virtual_mouse);
		mIvComing = (TextView) findViewById(R.id.tv_coming);
		mTvDisConnect = (TextView) findViewById(R.id.tv_disconnect);
		mIvAbout = (ImageView) findViewById(R.id.iv_about);
	}

	@Override
	public void initObjs() {
		mIvUploadPic.setOnClickListener(this);
		mIvUploadVideo.setOnClickListener(this);
		mIvUploadManager.setOnClickListener(this);
		mIvPcTogether.setOnClickListener(this);
		mIvVirtualMouse.setOnClickListener(this);
		mIvComing.setOnClickListener(this);
		mTvDisConnect.setOnClickListener(this);
		mIvAbout.setOnClickListener(this);
		// Asks FileUtils to create the temp folder that photo and video captures are written into
		// before any capture is started.
		FileUtils.mkDirs(Environment.getExternalStorageDirectory()
				+ "/LectureAss/temp/");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_about:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		case R.id.tv_disconnect:
			showConfirmDisconnectDialog();
			break;
		case R.id.tv_upload_pic:
			// The same free-slot check guards picking and capturing, so nothing starts when the
			// display stand has no room; otherwise the phone vibrates for 100 ms and a toast asks
			// the user to clear space.
			if (MyApplication.getInstance().getCanUploadNum() > 0) {
				new ActionSheetDialog(this).builder().setCancelable(false)
						.setCanceledOnTouchOutside(true)
						.addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								mFileType = "image";
								// The pattern "yyyyMMddHHmmss" yields a 14-digit stamp plus
								// ".jpg", so two photos taken within the same second get the same
								// name.
								String picName = new SimpleDateFormat("yyyyMMddHHmmss")
										.format(new Date()).toString() + ".jpg";
								mTempPath = Environment.getExternalStorageDirectory()
										+ "/LectureAss/temp/" + picName;
								// mTempPath must be set before the camera starts because
								// onActivityResult reads it to find the photo.
								LectureUtil.startCamera(MainActivity.this, mTempPath);
							}
						})
						.addSheetItem("本地相册", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								mFileType = "image";
								selectFile(false);
							}
						}).show();
			} else {
				VibratorUtil.Vibrate(this, 100);
				Toast.makeText(this, "展台位置不足，请清空后再上传！", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.tv_upload_video:
			// Same slot check and feedback as the picture case, but with video capture and the
			// video filter in selectFile.
			if (MyApplication.getInstance().getCanUploadNum() > 0) {
				JLogUtils.d("实际可上传个数>0,可以选择文件！"
						+ MyApplication.getInstance().getCanUploadNum());
				new ActionSheetDialog(this).builder().setCancelable(false)
						.setCanceledOnTouchOutside(true)
						.addSheetItem("拍摄", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								mFileType = "video";
								String videoNameString = new SimpleDateFormat(
										"yyyyMMddHHmmss").format(new Date())
										.toString() + ".mp4";
								mTempPath = Environment.getExternalStorageDirectory()
										+ "/LectureAss/temp/" + videoNameString;
								LectureUtil.startVideo(MainActivity.this, mTempPath);
							}
						})
						.addSheetItem("本地视频", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								mFileType = "video";
								selectFile(true);
							}
						}).show();
			} else {
				VibratorUtil.Vibrate(this, 100);
				Toast.makeText(this, "展台位置不足，请清空后再上传！", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.tv_upload_manager:
			Intent uploadManagerIntent = new Intent(this, UploadedActivity.class);
			startActivity(uploadManagerIntent);
			break;
		case R.id.tv_pc_together:
			startActivity(new Intent(this, PcTogetherActivity.class));
			break;
		case R.id.tv_virtual_mouse:
			// The open-touchpad command is sent as JSON on the "whiteboard_gettopic" topic before
			// the touch pad screen opens, so the PC side is told to switch into pointer mode.
			RequestOpenVirturl openMouse = new RequestOpenVirturl(GlobalConfig.CmdCode.OPEN_VIRTURL);
			ServiceUtils.publish(new JsonUtils().parse(openMouse), "whiteboard_gettopic");
			startActivity(new Intent(this, TouchPadActivity.class));
			break;
		case R.id.tv_coming:
			startActivity(new Intent(this, PlayPptActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// mClick starts at 0, so the first press always shows the toast; a second press 1500 ms
		// later gives 1500 ≤ 2000 and stops the service before exiting, while one 2500 ms later
		// only shows the toast again.
		if (System.currentTimeMillis() - mClick > 2000) {
			ToastUtil.toastShort(this, "再次点击退出授课宝");
			mClick = System.currentTimeMillis();
		} else {
			ServiceUtils.stop(this);
			exit();
		}
	}

	private void checkUpdate() {
		Intent intent = getIntent();
		// Runs only when the launching intent carries "needupdate" true; the version comes from
		// the "ver" extra and the base URL from GlobalConfig.
		if (intent.getBooleanExtra("needupdate", false)) {
			mDownloadVerString = intent.getStringExtra("ver");
			mDownloadUrl = GlobalConfig.Http.sUpdatedUrl;
			showUpdateDialog(mDownloadUrl, mDownloadVerString);
		}
	}

	/** 显示确认更新的对话框 ， */
	private void showUpdateDialog(String downloadUrl, String verString) {
		// 自定义对话框
		final String url = downloadUrl;
		final String version = verString;

		// 自定义Dialog
		final Dialog dialog = new Dialog(this, R.style.MyDialogTheme);
		dialog.setContentView(R.layout.dialog_update);
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		final TextView tvTitle = (TextView) window.findViewById(R.id.tv_update);
		TextView tvUpdateLater = (TextView) window
				.findViewById(R.id.tv_update_later);
		tvUpdateLater.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		View v = (View) window.findViewById(R.id.view_line2);
		// In forced mode the "later" button and its divider are hidden, leaving only the confirm
		// button or a touch outside the dialog to close it.
		if (GlobalConfig.SFORCE_UPDATE_APK
				|| GlobalConfig.SFORCE_UPDATE_SERVER) {
			tvUpdateLater.setVisibility(View.GONE);
			v.setVisibility(View.GONE);
		}

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Every dismissal runs this listener, including the one at the end of the confirm
				// click, so in forced mode the service stops and the app returns to login even
				// while the download thread keeps going.
				if (GlobalConfig.SFORCE_UPDATE_APK
						|| GlobalConfig.SFORCE_UPDATE_SERVER) {
					ServiceUtils.stop(MainActivity.this);
					startActivity(new Intent(MainActivity.this,
							LoginActivity.class));
					finish();
				}
			}
		});

		final TextView tvUpdateNow = (TextView) window
				.findViewById(R.id.tv_update_now);

		if (GlobalConfig.SFORCE_UPDATE_APK) {
			tvTitle.setText("检测到新版本");
			tvUpdateNow.setText("立即更新！");
		}
		// Checked after the APK flag, so when both flags are set the server message and button
		// text are what the user sees.
		if (GlobalConfig.SFORCE_UPDATE_SERVER) {
			tvTitle.setText("服务器版本低，请更新服务器");
			tvUpdateNow.setText("立即更新服务器！");
		}

		tvUpdateNow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 立即下载更新
				if (GlobalConfig.SFORCE_UPDATE_APK
						|| tvTitle.getText().toString().equals("检测到新版本")) {
					startDownload(url + "update.apk", version);
				}
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/** 断开确认对话框 ， */
	private void showConfirmDisconnectDialog() {
		// 自定义Dialog
		final Dialog dialog = new Dialog(this, R.style.MyDialogTheme);
		// Reuses the update dialog layout and relabels its title and two buttons for the
		// disconnect question.
		dialog.setContentView(R.layout.dialog_update);
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		final TextView tvTitle = (TextView) window.findViewById(R.id.tv_update);
		tvTitle.setText("确定断开");
		TextView tvUpdateLater = (TextView) window
				.findViewById(R.id.tv_update_later);
		tvUpdateLater.setText("取消");
		tvUpdateLater.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		View v = (View) window.findViewById(R.id.view_line2);

		final TextView tvUpdateNow = (TextView) window
				.findViewById(R.id.tv_update_now);
		tvUpdateNow.setText("确定");
		tvUpdateNow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stopping the service before opening login and finishing means the login screen
				// starts with no connection held.
				ServiceUtils.stop(MainActivity.this);
				startActivity(new Intent(MainActivity.this, LoginActivity.class));
				finish();
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/** 开启更新下载 ， */
	private void startDownload(final String url, final String downloadVer) {
		// The preference key is the file name, an underscore, then the version, so each file and
		// version pair keeps its own download id, with -1 meaning none is queued.
		final String name = FileUtils.getFileName(url);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Each pass either reuses a queued download or enqueues a new one, then polls it;
				// a failed or missing-file result clears the id and moves on to the next pass,
				// which then enqueues afresh.
				for (int count = 0; count < GlobalConfig.DOWNLOAD_RETRY_TIMES; count++) {
					long downloadIdInFile = SharePreferenceUtils.getInstance(
							MainActivity.this).getDownloadId(
							name + "_" + downloadVer);
					// No stored id: enqueue the URL and record both the id under the versioned key
					// and the version under the bare file name.
					if (downloadIdInFile == -1) {
						downloadIdInFile = DownloadUtils.getInstance(
								MainActivity.this).addDownloadRequest(url);
						SharePreferenceUtils.getInstance(MainActivity.this)
								.setDownloadId(name + "_" + downloadVer,
										downloadIdInFile);

						SharePreferenceUtils.getInstance(MainActivity.this)
								.setDownloadVer(name, downloadVer);
					} else {
						String versionInFile = SharePreferenceUtils
								.getInstance(MainActivity.this).getDownloadVer(
										name);
						// A stored id whose recorded version differs from the requested one is
						// removed and replaced, so an outdated download is never installed.
						if (!versionInFile.equals(downloadVer)) {
							DownloadUtils.getInstance(MainActivity.this)
									.removeDownload(downloadIdInFile);
							downloadIdInFile = DownloadUtils.getInstance(
									MainActivity.this).addDownloadRequest(url);
							SharePreferenceUtils.getInstance(MainActivity.this)
									.setDownloadId(name + "_" + downloadVer,
											downloadIdInFile);

							SharePreferenceUtils.getInstance(MainActivity.this)
									.setDownloadVer(name, downloadVer);
						}
					}
					// Polls the status every PROGRESS_CHECK ms until it fails, succeeds or the
					// download disappears; other states just wait.
					while (true) {
						int status = DownloadUtils.getInstance(
								MainActivity.this).getDownloadStatus(
								downloadIdInFile);
						if (status == DownloadManager.STATUS_FAILED) {// 失败
							DownloadUtils.getInstance(MainActivity.this)
									.removeDownload(downloadIdInFile);
							SharePreferenceUtils.getInstance(MainActivity.this)
									.setDownloadId(name + "_" + downloadVer,
											(long) -1);
							break;
						} else if (status == DownloadManager.STATUS_SUCCESSFUL) {// 完成
							File f = new File(
									AppUtils.getDownloadAbsDir() + name);
							// A successful status is trusted only if the file is actually present
							// in the download folder; otherwise the entry is dropped and the next
							// pass starts again.
							if (f.exists()) {
								AppUtils.installInterAction(MainActivity.this,
										name);
								return;
							} else {
								DownloadUtils.getInstance(MainActivity.this)
										.removeDownload(downloadIdInFile);
								SharePreferenceUtils.getInstance(
										MainActivity.this).setDownloadId(
										name + "_" + downloadVer, (long) -1);
								break;
							}
						} else if (status == GlobalConfig.DownloadStatus.NO) {// 已被移除
							SharePreferenceUtils.getInstance(MainActivity.this)
									.setDownloadId(name + "_" + downloadVer, (long) -1);
							return;
						}
						try {
							Thread.sleep(GlobalConfig.TimeSpan.PROGRESS_CHECK);
						} catch (InterruptedException e) {

						}
					}
				}
			}
		}).start();
	}

	public void selectFile(boolean isVideo) {
		// The pick limit equals the free slots, so with 3 free slots the gallery allows at most 3
		// items and shows that number in its hint.
		int nums = MyApplication.getInstance().getCanUploadNum();
		JLogUtils.d("可用位置个数：" + nums);
		GalleryConfig config = null;
		// Images pass an empty filter array, while videos are limited to the extension list below.
		if (!isVideo) {
			config = new GalleryConfig.Build().limitPickPhoto(nums)
					.singlePhoto(false).hintOfPick("最多选择" + nums + "张图片")
					.filterMimeTypes(new String[] {}).build();
		} else {
			config = new GalleryConfig.Build()
					.limitPickPhoto(nums)
					.singlePhoto(false)
					.hintOfPick("最多选择" + nums + "部视频")
					.filterMimeTypes(
							new String[] { ".mp4", ".3gp", ".wmv", ".ts",
									".rmvb", ".mov", ".m4v", ".avi", ".m3u8",
									".3gpp", ".3gpp2", ".mkv", ".flv", ".divx",
									".f4v", ".rm", ".asf", ".ram", ".mpg",
									".v8", ".swf", ".m2v", ".asx", ".ra",
									".ndivx", ".xvid" }).build();
		}
		if (nums > 0) {
			// The gallery result comes back with request code RETURN_URL_LIST, handled in
			// onActivityResult.
			GalleryActivity.openActivity(MainActivity.this, GlobalConfig.UploadStyleAcReslt.RETURN_URL_LIST, config, null, 0);
		} else {
			ToastUtil.toastShort(MainActivity.this, "展台位置不足，请清空后再上传！");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Closes any gallery screens that are still open before the result is handled, whatever
		// the result code.
		ActivitiesManager.getInstance().finishWithOutData();
		// Cancelled or failed results do nothing, so mTempPath and mFileType keep whatever values
		// they had.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case GlobalConfig.UploadStyleAcReslt.RETURN_TAKE_PIC:
				Intent takePicIntent = new Intent(this, UploadingActivity.class);
				// If the camera wrote to mTempPath that path is used; otherwise the returned
				// content URI is resolved to a file path through the MediaStore DATA column.
				if (FileUtils.exists(mTempPath)) {
					takePicIntent.putExtra("picpath", mTempPath);
					LectureUtil.galleryAddPic(mTempPath, this);
					Log.i("upload", "mTempPath::::::" + mTempPath);
				} else {
					Uri uri = data.getData();

					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor cursor = this.getContentResolver().query(uri, proj,
							null, null, null);
					cursor.moveToFirst();
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					String url = cursor.getString(column_index);
					cursor.close();
					LectureUtil.galleryAddPic(url, this);
					takePicIntent.putExtra("picpath", url);
					Log.i("upload", "url::::::" + url);
				}
				takePicIntent.putExtra("flag", GlobalConfig.UploadStyleAcReslt.RETURN_TAKE_PIC);
				takePicIntent.putExtra("filetype", mFileType);
				takePicIntent.putExtra("isFromMain", true);
				startActivity(takePicIntent);
				break;
			case GlobalConfig.UploadStyleAcReslt.RETURN_TAKE_VIDEO:
				Intent takeVideoIntent = new Intent(this,
						UploadingActivity.class);
				// For device models listed in SSPECIAL_MODE the recorder returns its path in the
				// "videoPath" extra, which replaces mTempPath.
				if (GlobalConfig.SSPECIAL_MODE.contains(Build.MODEL)) {
					mTempPath = data.getStringExtra("videoPath");
					takeVideoIntent.putExtra("videopath", mTempPath);
					LectureUtil.galleryAddPic(mTempPath, this);
				} else {
					if (FileUtils.exists(mTempPath)) {
						takeVideoIntent.putExtra("videopath", mTempPath);
						LectureUtil.galleryAddPic(mTempPath, this);
					} else {
						Uri uri = data.getData();
						String[] proj = { MediaStore.Images.Media.DATA };
						Cursor cursor = this.getContentResolver().query(uri, proj,
								null, null, null);
						cursor.moveToFirst();
						int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						String urlString = cursor.getString(column_index);
						cursor.close();
						takeVideoIntent.putExtra("videopath", urlString);
						LectureUtil.galleryAddPic(urlString, this);
					}
				}
				takeVideoIntent.putExtra("isFromMain", true);
				takeVideoIntent.putExtra("flag", GlobalConfig.UploadStyleAcReslt.RETURN_TAKE_VIDEO);
				takeVideoIntent.putExtra("filetype", mFileType);
				startActivity(takeVideoIntent);
				break;
			case GlobalConfig.UploadStyleAcReslt.RETURN_URL_LIST:
				// The gallery returns its chosen paths under "urllist"; the list is cast to
				// ArrayList so it can be passed on as a string array list extra.
				@SuppressWarnings("unchecked")
				List<String> filesPaths = (List<String>) data
						.getSerializableExtra("urllist");
				Intent intent = new Intent(this, UploadingActivity.class);
				intent.putStringArrayListExtra("urllist", (ArrayList<String>)filesPaths);
				// UploadingActivity receives the request code as "flag", so it can tell a list of
				// picked files from a single capture.
				intent.putExtra("flag", GlobalConfig.UploadStyleAcReslt.RETURN_URL_LIST);
				intent.putExtra("isFromMain", true);
				intent.putExtra("filetype", mFileType);
				startActivity(intent);
				AppUtils.hideBottomKey(this);
				JLogUtils.d("startActivity UploadManagerActivity");
				break;
			default:
				break;
			}

		}

	}
}
