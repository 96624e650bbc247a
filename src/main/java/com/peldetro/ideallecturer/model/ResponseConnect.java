/*
 * ActionListener posts this with 1 when a connect succeeds and 0 when it fails.
 */
package com.peldetro.ideallecturer.model;

/**
 * 连接结果：1 成功，0 失败。
 */
public class ResponseConnect {
	private int res;

	public ResponseConnect(int res) {
		this.res = res;
	}

	public int getRes() {
		return res;
	}
}
