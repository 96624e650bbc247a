package com.peldetro.ideallecturer.util;

import android.content.Context;
import android.widget.ImageView;

import java.io.Serializable;

/**
 * Lets callers show an image path in an ImageView without tying them to one loader; every
 * implementation must also be serializable.
 */
public interface ImageLoader extends Serializable {

	void displayImage(Context context, String path, ImageView imageView);
}
