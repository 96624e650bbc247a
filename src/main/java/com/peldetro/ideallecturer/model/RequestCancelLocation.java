/*
 * Outgoing message whose code is always 202, carrying the slot location and the client ID, with no
 * getters.
 */
package com.peldetro.ideallecturer.model;

/**
 * 202 取消未完成上传所占的位置。
 */
public class RequestCancelLocation {
	private int code = 202;
	private int location;
	private String client_ID;

	public RequestCancelLocation(int location, String client_ID) {
		this.location = location;
		this.client_ID = client_ID;
	}
}
