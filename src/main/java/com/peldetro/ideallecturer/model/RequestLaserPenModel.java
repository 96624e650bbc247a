/*
 * Action and point are fixed at construction, and no method reads them back.
 */
package com.peldetro.ideallecturer.model;

/**
 * 激光笔 p/m/u，带电脑坐标。
 */
public class RequestLaserPenModel {
	private String action;
	private LocationModel location;

	public RequestLaserPenModel(String action, LocationModel location) {
		this.action = action;
		this.location = location;
	}
}
