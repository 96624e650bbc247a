/*
 * Callback pair for encoded byte buffers and Bitmap results, implemented by both socket classes.
 */
package com.peldetro.ideallecturer.screencontrol;

import android.graphics.Bitmap;

public interface OnEncodeDataListener {
	void onEncode(byte[] data);
	void onBitmapResult(Bitmap b);
}
