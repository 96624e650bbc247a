/*
 * Holds a single code chosen by the caller, with no default and no accessors.
 */
package com.peldetro.ideallecturer.model;

public class RequestOpenVirturl {

	private int code;

	public RequestOpenVirturl(int code){
		this.code = code;
	}
}
