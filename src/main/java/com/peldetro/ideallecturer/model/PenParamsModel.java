/*
 * Holds four pen settings: a color string plus integer alpha, width and type. The single
 * constructor requires all four. Plain accessors read or replace each value with no range checks,
 * so any int is stored as given. RequestEdit carries an instance of this class.
 */
package com.peldetro.ideallecturer.model;

public class PenParamsModel {
private String penColor;
private int penAlpha;
private int penWidth;
private int penType;

public PenParamsModel(String penColor, int penAlpha, int penWidth, int penType){
	this.penColor = penColor;
	this.penAlpha = penAlpha;
	this.penWidth = penWidth;
	this.penType = penType;
}
public String getPenColor() {
	return penColor;
}
public void setPenColor(String penColor) {
	this.penColor = penColor;
}
public int getPenAlpha() {
	return penAlpha;
}
public void setPenAlpha(int penAlpha) {
	this.penAlpha = penAlpha;
}
public int getPenWidth() {
	return penWidth;
}
public void setPenWidth(int penWidth) {
	this.penWidth = penWidth;
}
public int getPenType() {
	return penType;
}
public void setPenType(int penType) {
	this.penType = penType;
}
}
