package com.peldetro.ideallecturer.activity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;

/**
 * Finds views by type and shown text as a user sees them; and the device's media store.
 */
final class Views {
	static <T extends View> T find(View root, Class<T> type, String text) {
		if (type.isInstance(root) && (text == null
				|| root instanceof TextView && text.equals(((TextView) root).getText().toString()))) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type, text);
				if (found != null) return found;
			}
		}
		return null;
	}

	static void click(View root, String text) {
		find(root, TextView.class, text).performClick();
	}

	/**
	 * The device's media store as far as the camera hand-off uses it (register it as "media"):
	 * Android turns a file:// EXTRA_OUTPUT into the Uri that scanning the file gives; here the file's own.
	 */
	static class MediaStoreScan extends ContentProvider {
		@Override public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}
}
