/*
 * Action string plus a point, both fixed at construction and without getters.
 */
package com.peldetro.ideallecturer.model;

/**
 * 双指滚动 vm_dm，location 的 y 为滚动量。
 */
public class RequestDoubleMoveModel {
	private String action;
	private LocationModel location;

	public RequestDoubleMoveModel(String action, LocationModel location) {
		this.action = action;
		this.location = location;
	}
}
