/*
 * Starts the system camera to save a photo or video at a given path, and asks the media scanner to
 * index a saved file. It also opens the gallery picker, limited to the number of files that can
 * still be uploaded. Photo and video capture share capture() and differ only in intent action and
 * request code. Results arrive in the calling activity's onActivityResult.
 */
package com.peldetro.ideallecturer.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.peldetro.ideallecturer.application.MyApplication;
import com.peldetro.ideallecturer.global.GlobalConfig;
import com.tangxiaolv.telegramgallery.GalleryActivity;
import com.tangxiaolv.telegramgallery.GalleryConfig;

import java.io.File;

/**
 * 拍照（请求码 98）、摄像（99）用系统相机存到给定路径；相册选择（0）在结果的 "urllist" 里返回路径。
 */
public class LectureUtil {

	/**
	 * Extensions passed to the gallery as its filter when picking videos; picture mode passes an
	 * empty array instead.
	 */
	private static final String[] VIDEO_TYPES = { ".mp4", ".3gp", ".wmv", ".ts", ".rmvb", ".mov", ".m4v",
			".avi", ".m3u8", ".3gpp", ".3gpp2", ".mkv", ".flv", ".divx", ".f4v", ".rm", ".asf", ".ram",
			".mpg", ".v8", ".swf", ".m2v", ".asx", ".ra", ".ndivx", ".xvid" };

	public static void startCamera(Activity activity, String outPath) {
		capture(activity, MediaStore.ACTION_IMAGE_CAPTURE, outPath,
				GlobalConfig.UploadStyleAcReslt.RETURN_TAKE_PIC);
	}

	public static void startVideo(Activity activity, String outPath) {
		capture(activity, MediaStore.ACTION_VIDEO_CAPTURE, outPath,
				GlobalConfig.UploadStyleAcReslt.RETURN_TAKE_VIDEO);
	}

	private static void capture(Activity activity, String action, String outPath, int requestCode) {
		File file = new File(outPath);
		// getParentFile is null for a bare file name, so outPath needs a directory part; missing
		// directories are created so the camera app can write there.
		file.getParentFile().mkdirs();
		Intent intent = new Intent(action);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 通知媒体库扫描新文件，使其出现在相册里。
	 */
	public static void galleryAddPic(String path, Context context) {
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
	}

	/**
	 * 同 MainActivity.selectFile：最多选还可上传的个数。
	 */
	public static void selectFile(boolean isVideo, Context context, Activity activity, Object extra, int flags) {
		// The limit comes from MyApplication; with 0 or less the picker is not opened and a toast
		// is shown instead. For example, 3 in picture mode gives a limit of 3 and the hint
		// "最多选择3张图片".
		int nums = MyApplication.getInstance().getCanUploadNum();
		GalleryConfig config = new GalleryConfig.Build().limitPickPhoto(nums).singlePhoto(false)
				.hintOfPick("最多选择" + nums + (isVideo ? "部视频" : "张图片"))
				.filterMimeTypes(isVideo ? VIDEO_TYPES : new String[] {}).build();
		if (nums > 0) {
			GalleryActivity.openActivity(activity, GlobalConfig.UploadStyleAcReslt.RETURN_URL_LIST, config, extra, flags);
		} else {
			ToastUtil.toastShort(context, "展台位置不足，请清空后再上传！");
		}
	}
}
