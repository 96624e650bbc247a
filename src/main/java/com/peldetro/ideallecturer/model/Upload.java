/*
 * Mutable record of one upload with a getter and a setter for each field except location, which
 * has only a getter and so stays 0 through this class's own methods.
 */
package com.peldetro.ideallecturer.model;

/**
 * 一条上传记录。name 是服务器上的文件名，url 是本地路径；mLevel 是星级下标 0..4，100 表示没有星。
 */
public class Upload {
	private String name;
	private String time;
	private int progress;
	private String url;
	private String sender;
	private int status;
	private String typeString;
	private int location;
	private String localName;
	private int complete;
	private int mLevel = 100;

	/**
	 * With the empty constructor every field starts at null or 0, except mLevel, which starts at
	 * 100.
	 */
	public Upload() {
	}

	public String getName() {
		return name;
	}

	public String getTime() {
		return time;
	}

	public int getProgress() {
		return progress;
	}

	public String getUrl() {
		return url;
	}

	public String getSender() {
		return sender;
	}

	public int getStatus() {
		return status;
	}

	public String getTypeString() {
		return typeString;
	}

	public int getLocation() {
		return location;
	}

	public String getLocalName() {
		return localName;
	}

	public int getComplete() {
		return complete;
	}

	public int getmLevel() {
		return mLevel;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTypeString(String typeString) {
		this.typeString = typeString;
	}

	public void setLocalName(String localName) {
		this.localName = localName;
	}

	public void setComplete(int complete) {
		this.complete = complete;
	}

	public void setmLevel(int mLevel) {
		this.mLevel = mLevel;
	}
}
