package com.peldetro.ideallecturer.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Implements ImageLoader with Glide, center-cropping the image at path so it fills the ImageView.
 */
public class GlideLoader implements ImageLoader {
	private static final long serialVersionUID = 1L;

	@Override
	public void displayImage(Context context, String path, ImageView imageView) {
		Glide.with(context).load(path).centerCrop().into(imageView);
	}
}
