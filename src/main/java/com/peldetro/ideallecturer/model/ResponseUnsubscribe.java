/*
 * Holds a result int and a topic string. The no-argument constructor leaves res at -1 and topic
 * null, while the two-argument constructor sets both.
 */
package com.peldetro.ideallecturer.model;

public class ResponseUnsubscribe {
	private int res = -1;
	private String topic = null;

	public ResponseUnsubscribe(){

	}
	public ResponseUnsubscribe(int res, String topic) {
		this.res = res;
		this.topic = topic;
	}
	public int getRes() {
		return res;
	}
	public void setRes(int res) {
		this.res = res;
	}
	public String getTopic() {
		return topic;
	}
	public void setTopic(String topic) {
		this.topic = topic;
	}
}
