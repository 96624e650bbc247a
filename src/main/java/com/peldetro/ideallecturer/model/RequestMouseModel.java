/*
 * Action, point and button type are all fixed at construction; the class offers no getters.
 */
package com.peldetro.ideallecturer.model;

/**
 * 触摸板鼠标动作 ps/mt/c/p/u/l，type 为 1（左键拖动）或 3。
 */
public class RequestMouseModel {
	private String action;
	private LocationModel location;
	private int type;

	public RequestMouseModel(String action, LocationModel location, int type) {
		this.action = action;
		this.location = location;
		this.type = type;
	}
}
