/*
 * Pairs a ProgressBar and a TextView in public fields set by the constructor, so one object passes
 * both views along together.
 */
package com.peldetro.ideallecturer.model;

import android.widget.ProgressBar;
import android.widget.TextView;

public class FounctionUploadProgres {
	public ProgressBar progress = null;
	public TextView textPro = null;
	public FounctionUploadProgres(ProgressBar progress,TextView textPro){
		this.progress = progress;
		this.textPro = textPro;
	}
}
