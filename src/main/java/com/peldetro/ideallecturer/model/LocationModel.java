/*
 * Immutable x, y pair with no getters, used as the nested point in the control messages.
 */
package com.peldetro.ideallecturer.model;

/**
 * 一个点：电脑屏幕像素坐标；触摸板发的是相对按下点的位移。
 */
public class LocationModel {
	private float x;
	private float y;

	public LocationModel(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
