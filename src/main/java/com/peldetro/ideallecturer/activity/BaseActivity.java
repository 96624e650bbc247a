/*
 * Keeps a process-wide static list of every created subclass instance so that one screen can close
 * the others or all of them. Entries are added in onCreate and leave the list only through
 * removeLatest, removeAllActivity or exitWithoutQuite.
 */
package com.peldetro.ideallecturer.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

/**
 * 界面基类：init() 先 initViews() 再 initObjs()；记录打开的界面，供登录页关闭其余界面、退出时全部关闭。
 */
public abstract class BaseActivity extends Activity {

	private static final List<Activity> sActivities = new ArrayList<Activity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sActivities.add(this);
	}

	/**
	 * onCreate here does not call this, so each subclass must call it itself. Views are set up
	 * first so that initObjs can use them.
	 */
	protected void init() {
		initViews();
		initObjs();
	}

	protected abstract void initViews();

	protected abstract void initObjs();

	/**
	 * 关闭除自己之外的所有界面（登录页打开时调用）。
	 */
	public void removeAllActivity() {
		// Loops over a copy because entries are removed from sActivities inside the loop.
		for (Activity activity : new ArrayList<Activity>(sActivities)) {
			if (activity != this) {
				activity.finish();
				sActivities.remove(activity);
			}
		}
	}

	/**
	 * 界面销毁时把自己移出记录。
	 */
	public void removeLatest() {
		sActivities.remove(this);
	}

	/**
	 * 关闭所有界面并结束进程。
	 */
	public void exit() {
		exitWithoutQuite();
		Process.killProcess(Process.myPid());
	}

	/**
	 * 关闭所有界面，进程（和后台服务）保留。
	 */
	public static void exitWithoutQuite() {
		for (Activity activity : new ArrayList<Activity>(sActivities)) {
			activity.finish();
		}
		sActivities.clear();
	}
}
