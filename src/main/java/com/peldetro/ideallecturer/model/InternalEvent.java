/*
 * Local event carrying an int code, set once and read through getCode.
 */
package com.peldetro.ideallecturer.model;

/**
 * 本地事件，999 表示 PPT 全部下载完成。
 */
public class InternalEvent {
	private int code;

	public InternalEvent(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
