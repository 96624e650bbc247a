/*
 * Holds only the fixed code 208, CmdCode.CLOSE_DRAWING, and has no accessors.
 */
package com.peldetro.ideallecturer.model;

import com.peldetro.ideallecturer.global.GlobalConfig;

public class FounctionCloseDrawing {
	private int code = GlobalConfig.CmdCode.CLOSE_DRAWING;

/**
 * 	关闭批注
 {
 	"code":208
 }
 */
}
