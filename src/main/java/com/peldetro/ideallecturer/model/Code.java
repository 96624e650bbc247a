/*
 * Bare code holder; CallbackHandler parses each incoming message as this type first to choose its
 * full type.
 */
package com.peldetro.ideallecturer.model;

public class Code {
	private int code;

	public Code() {
	}

	public Code(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
}
