/*
 * Pairs an action string with a PenParamsModel. The field is named penParameter, but its accessors
 * are getPen and setPen. The constructor sets both values and accepts null.
 */
package com.peldetro.ideallecturer.model;

public class RequestEdit {

	private String action = "";
	private PenParamsModel penParameter = null;

	public RequestEdit(String action, PenParamsModel pen) {
		this.action = action;
		this.penParameter = pen;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public PenParamsModel getPen() {
		return penParameter;
	}

	public void setPen(PenParamsModel pen) {
		this.penParameter = pen;
	}
}
