/*
 * Shows the installed version name; if the package lookup fails, getVersionName returns an empty
 * string and the label shows only the prefix.
 */
package com.peldetro.ideallecturer.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.peldetro.ideallecturer.R;
import com.peldetro.ideallecturer.util.AppUtils;

/**
 * 关于：应用名称和版本号。
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		((TextView) findViewById(R.id.tv_version)).setText("版本 " + AppUtils.getVersionName(this));
	}
}
