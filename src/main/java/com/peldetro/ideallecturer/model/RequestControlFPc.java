/*
 * Has no constructor arguments and no action setter, so action keeps whatever value the object was
 * filled with. Only the two coordinates can be replaced afterwards.
 */
package com.peldetro.ideallecturer.model;

/**
 * 电脑发来的笔迹 p/m/u，坐标为电脑像素。
 */
public class RequestControlFPc {
	private String action;
	private float direction_x;
	private float direction_y;

	public String getAction() {
		return action;
	}

	public float getDirection_x() {
		return direction_x;
	}

	public float getDirection_y() {
		return direction_y;
	}

	public void setDirection_x(float direction_x) {
		this.direction_x = direction_x;
	}

	public void setDirection_y(float direction_y) {
		this.direction_y = direction_y;
	}
}
