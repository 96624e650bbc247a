/*
 * Holds a code that starts at CmdCode.RESERVE_POSITION (201). The code can be read through getCode
 * or replaced through setCode.
 */
package com.peldetro.ideallecturer.model;

import com.peldetro.ideallecturer.global.GlobalConfig;

public class ResponseLocation {
	/**
	 {
	   "result":1 1 成功  0 失败
	}
	 */
	private int code = GlobalConfig.CmdCode.RESERVE_POSITION;

	public ResponseLocation(int result) {
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
}
