package com.peldetro.ideallecturer.model;

public class FounctionCloseDrawing {
	/**
	 * 208 is written as a literal here; it equals CmdCode.CLOSE_DRAWING.
	 */
	private int code = 208;

/**
 * 	关闭批注
 {
 	"code":208
 }
 */
}
