package com.peldetro.ideallecturer.model;

public class RequestSeatNums {
	/**
	 * 205 equals CmdCode.GET_SEAT_NUMS; setCode can overwrite it.
	 */
	private int code = 205;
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
