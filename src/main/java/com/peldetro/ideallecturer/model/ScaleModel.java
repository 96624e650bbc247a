/*
 * Immutable visible rectangle whose size is the difference of its corners, e.g. x0 of 480 and x1
 * of 1440 give a visible width of 960 pixels.
 */
package com.peldetro.ideallecturer.model;

/**
 * 电脑画面中可见部分，单位为画面像素：(x0, y0) 到 (x1, y1)。
 */
public class ScaleModel {
	private float x0;
	private float y0;
	private float x1;
	private float y1;

	public ScaleModel(float x0, float y0, float x1, float y1) {
		this.x0 = x0;
		this.y0 = y0;
		this.x1 = x1;
		this.y1 = y1;
	}

	public float getX0() {
		return x0;
	}

	public float getY0() {
		return y0;
	}

	public float getX1() {
		return x1;
	}

	public float getY1() {
		return y1;
	}
}
