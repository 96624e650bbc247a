/*
 * One uploaded file; CallbackHandler also builds this type from incoming JSON with code 200. Only
 * location can be read back.
 */
package com.peldetro.ideallecturer.model;

/**
 * 上传完成的一个文件：服务器文件名、类型（image/video）和第几张（从 0 开始）。
 */
public class FounctionUploadSucc {
	private String name;
	private String type;
	private int location;

	public FounctionUploadSucc(String name, String type, int location) {
		this.name = name;
		this.type = type;
		this.location = location;
	}

	public int getLocation() {
		return location;
	}
}
