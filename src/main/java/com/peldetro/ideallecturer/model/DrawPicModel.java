/*
 * CallbackHandler builds this from incoming JSON when the code is 206; only location has a getter.
 */
package com.peldetro.ideallecturer.model;

/**
 * 206 打开批注、207/210 播放视频、209 批注历史文件；电脑发来 206 时 location 为第几张（从 0 开始）。
 */
public class DrawPicModel {
	private int code;
	private String name;
	private int location;

	public DrawPicModel(int code, String name, int location) {
		this.code = code;
		this.name = name;
		this.location = location;
	}

	public int getLocation() {
		return location;
	}
}
