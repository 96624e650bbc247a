/*
 * Code and action are independent arguments, so the caller must keep them paired.
 */
package com.peldetro.ideallecturer.model;

/**
 * 223 "next" 下一页，224 "front" 上一页。
 */
public class RequestNextPptModel {
	private int code;
	private String action;

	public RequestNextPptModel(int code, String action) {
		this.code = code;
		this.action = action;
	}
}
