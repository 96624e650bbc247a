/*
 * Path helpers: getDir joins the external storage root, GlobalConfig.Dir.ROOT and a sub-name, and
 * creates that directory on every call. The other methods extract names, check for, delete or
 * thumbnail files.
 */
package com.peldetro.ideallecturer.util;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.provider.MediaStore;

import com.peldetro.ideallecturer.global.GlobalConfig;

import java.io.File;

/**
 * 手机上 /LectureAss/ 下的目录，取用时不存在就创建。
 */
public class FileUtils {

	/**
	 * 路径或地址中最后一个 '/' 之后的部分。
	 */
	public static String getFileName(String path) {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	public static void mkDirs(String dir) {
		new File(dir).mkdirs();
	}

	public static boolean exists(String path) {
		return path != null && new File(path).exists();
	}

	public static void delExists(String path) {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * 删除目录下除 keepName 之外的所有文件。
	 */
	public static void DeleteFile(File dir, String keepName) {
		// listFiles returns null when dir is not a directory or can't be read. A null keepName
		// matches no file, so every file is deleted. Subdirectories are removed only when empty,
		// as File.delete does.
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (!file.getName().equals(keepName)) {
				file.delete();
			}
		}
	}

	private static String getDir(String name) {
		String dir = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ GlobalConfig.Dir.ROOT + name;
		mkDirs(dir);
		return dir;
	}

	public static String getDrawingDir() {
		return getDir(GlobalConfig.Dir.DRAWING);
	}

	public static String getVideoTempDir() {
		return getDir(GlobalConfig.Dir.VIDEO_TEMP);
	}

	public static String getDownloadDir() {
		return getDir(GlobalConfig.Dir.DOWNLOAD);
	}

	public static Bitmap getVideoThumbnail(String videoPath) {
		// ThumbnailUtils returns null when the video can't be decoded.
		return ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
	}
}
