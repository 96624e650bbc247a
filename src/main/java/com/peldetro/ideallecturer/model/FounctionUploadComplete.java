/*
 * Outgoing batch report whose code is always 200; num, flag and the per-file list are set once and
 * have no getters.
 */
package com.peldetro.ideallecturer.model;

import java.util.List;

/**
 * 200 一批文件上传完成，data 为每个文件。
 */
public class FounctionUploadComplete {
	private int code = 200;
	private int num;
	private int flag;
	private List<FounctionUploadSucc> data;

	public FounctionUploadComplete(int num, int flag, List<FounctionUploadSucc> data) {
		this.num = num;
		this.flag = flag;
		this.data = data;
	}
}
