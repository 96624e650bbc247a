package com.peldetro.ideallecturer.model;

/**
 * 215 评星：star 为 1..5，location 为第几张（从 0 开始），-1 表示正在批注的这张。
 */
public class RequestStarModel {
	private int code = 215;
	private int star;
	private int location;

	public RequestStarModel(int star, int location) {
		this.star = star;
		this.location = location;
	}
}
