/*
 * Outgoing message with a code and a client ID, both fixed at construction and without getters.
 */
package com.peldetro.ideallecturer.model;

/**
 * 登录/检查更新 204，电脑以 202 回复。
 */
public class FounctionUpdate {
	private int code;
	private String client_ID;

	public FounctionUpdate(int code, String client_ID) {
		this.code = code;
		this.client_ID = client_ID;
	}
}
