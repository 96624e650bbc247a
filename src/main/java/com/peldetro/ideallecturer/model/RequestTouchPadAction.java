/*
 * One menu action string, set once with no getter.
 */
package com.peldetro.ideallecturer.model;

/**
 * 触摸板菜单：vm_sw 切换窗口、vm_cw 关闭窗口、vm_bd 回到桌面。
 */
public class RequestTouchPadAction {
	private String action;

	public RequestTouchPadAction(String action) {
		this.action = action;
	}
}
