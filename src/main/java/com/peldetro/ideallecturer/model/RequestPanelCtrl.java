/*
 * Code is always 203; only the control value varies per instance.
 */
package com.peldetro.ideallecturer.model;

/**
 * 203 展台控制，control 取 GlobalConfig.PannelControl 的值。
 */
public class RequestPanelCtrl {
	private int code = 203;
	private int control;

	public RequestPanelCtrl(int control) {
		this.control = control;
	}
}
