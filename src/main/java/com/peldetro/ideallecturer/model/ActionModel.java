/*
 * Holds one action string, fixed at construction and read through getAction.
 */
package com.peldetro.ideallecturer.model;

public class ActionModel {
	private String action;

	public ActionModel(String action) {
		this.action = action;
	}

	public String getAction() {
		return action;
	}
}
