/*
 * Read-only view of a 211 reply that CallbackHandler parses from incoming JSON; nothing in the
 * class can set its fields.
 */
package com.peldetro.ideallecturer.model;

/**
 * 211 能否放映：flag 为 1 表示有 PPT，count 为页数，currentSelectPage 从 1 开始。
 */
public class ResponsePlayPptModel {
	private int code;
	private int flag;
	private int count;
	private int currentSelectPage;

	public int getCode() {
		return code;
	}

	public int getFlag() {
		return flag;
	}

	public int getCount() {
		return count;
	}

	public int getCurrentSelectPage() {
		return currentSelectPage;
	}
}
