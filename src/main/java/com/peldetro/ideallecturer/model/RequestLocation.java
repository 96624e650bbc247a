package com.peldetro.ideallecturer.model;

public class RequestLocation {
	/**
	 * 201 equals CmdCode.RESERVE_POSITION; setCode can overwrite it.
	 */
	private int code = 201;
	private String client_ID ="";

public RequestLocation(String client_ID){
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
