/*
 * Single-method callback through which a Bitmap is handed to a listener.
 */
package com.peldetro.ideallecturer.screencontrol;

import android.graphics.Bitmap;

public interface OnBitmapAvailableListener {
    public void onAvailable(Bitmap bitmap);
}
