/*
 * Sent as 222 and parsed from incoming 210 by CallbackHandler; in both cases page counts from 1,
 * so page 1 is the first slide.
 */
package com.peldetro.ideallecturer.model;

/**
 * 222 手机跳到某页（发给电脑时从 1 开始）；电脑发来 210 时 page 也从 1 开始。
 */
public class OpenIndexPpt {
	private int code;
	private int page;

	public OpenIndexPpt(int code, int page) {
		this.code = code;
		this.page = page;
	}

	public int getCode() {
		return code;
	}

	public int getPage() {
		return page;
	}
}
