package com.peldetro.ideallecturer.model;

public class ResponseLocation {
	/**
	 {
	   "result":1 1 成功  0 失败
	}
	 */
	private int code = 201;

	public ResponseLocation(int result) {
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
}
