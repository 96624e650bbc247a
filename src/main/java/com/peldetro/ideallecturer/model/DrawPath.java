/*
 * Pairs a Path with its stroke color; both are set once and only read afterwards.
 */
package com.peldetro.ideallecturer.model;

import android.graphics.Path;

/**
 * 一笔及其颜色。
 */
public class DrawPath {
	private Path path;
	private int color;

	public DrawPath(Path path, int color) {
		this.path = path;
		this.color = color;
	}

	public Path getPath() {
		return path;
	}

	public int getColor() {
		return color;
	}
}
