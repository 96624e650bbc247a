/*
 * A slide image path plus a selection flag; only selected can change after construction, and url
 * stays fixed.
 */
package com.peldetro.ideallecturer.model;

/**
 * 一页 PPT 图片（本地路径）及是否选中。
 */
public class PptPicModel {
	private String url;
	private boolean selected;

	public PptPicModel(String url, boolean selected) {
		this.url = url;
		this.selected = selected;
	}

	public String getUrl() {
		return url;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
