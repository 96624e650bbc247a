package com.peldetro.ideallecturer.model;

/**
 * 画笔 p/m/u、单击 c、双击 d、长按 l 等，带一个点。
 */
public class RequestControl {
	private String action;
	private LocationModel location;

	public RequestControl(String action, LocationModel location) {
		this.action = action;
		this.location = location;
	}
}
