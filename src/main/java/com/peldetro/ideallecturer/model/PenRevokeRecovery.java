/*
 * Holds two ints, longType and shortType. Both are set by the constructor and can be replaced
 * through setters, which store any value without checks.
 */
package com.peldetro.ideallecturer.model;

public class PenRevokeRecovery {
	private int longType;
	private int shortType;

	public PenRevokeRecovery(int longType, int shortType) {
		this.longType = longType;
		this.shortType = shortType;
	}

	public int getLongType() {
		return longType;
	}

	public void setLongType(int longType) {
		this.longType = longType;
	}

	public int getShortType() {
		return shortType;
	}

	public void setShortType(int shortType) {
		this.shortType = shortType;
	}
}
