/*
 * Read-only reply that CallbackHandler parses from incoming JSON for code 202; with no setters or
 * constructor arguments, its values come only from that parse.
 */
package com.peldetro.ideallecturer.model;

/**
 * 202 登录回复：success 为 1 表示登录成功；ver、url 为最新版本；width、height 为电脑屏幕像素。
 */
public class ResponseUpdate {
	private int code;
	private int success;
	private String ver;
	private String url;
	private float width;
	private float height;

	public int getSuccess() {
		return success;
	}

	public String getVer() {
		return ver;
	}

	public String getUrl() {
		return url;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}
}
