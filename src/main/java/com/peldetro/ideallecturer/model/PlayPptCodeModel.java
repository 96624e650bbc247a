package com.peldetro.ideallecturer.model;

/**
 * 只带一个 code 的消息，例如 220 打开 PPT、225/226 激光笔开关、227 开始上传、228 告知 socket 类型。
 */
public class PlayPptCodeModel {
	private int code;

	public PlayPptCodeModel(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
