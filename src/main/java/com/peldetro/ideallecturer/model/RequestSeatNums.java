/*
 * Holds a client ID and a code that starts at CmdCode.GET_SEAT_NUMS (205). setCode replaces the
 * code with any int and leaves the client ID untouched, so one class can carry different codes.
 */
package com.peldetro.ideallecturer.model;

import com.peldetro.ideallecturer.global.GlobalConfig;

public class RequestSeatNums {
	/**
	 * setCode can overwrite it.
	 */
	private int code = GlobalConfig.CmdCode.GET_SEAT_NUMS;
	private String client_ID ="";

public RequestSeatNums(String client_ID){
	this.client_ID = client_ID;
}
	public String getClient_ID() {
		return client_ID;
	}

	public void setClient_ID(String client_ID) {
		this.client_ID = client_ID;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
}
