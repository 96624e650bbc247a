/*
 * Code is always 216; only the slot location is set.
 */
package com.peldetro.ideallecturer.model;

/**
 * 216 取消评星，location 同 RequestStarModel。
 */
public class RequestCancelStar {
	private int code = 216;
	private int location;

	public RequestCancelStar(int location) {
		this.location = location;
	}
}
