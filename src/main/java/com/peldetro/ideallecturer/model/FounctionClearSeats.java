/*
 * Has no fields except a fixed code of 203; CallbackHandler posts it when code 203 arrives.
 */
package com.peldetro.ideallecturer.model;

/**
 * 203 电脑清空展台。
 */
public class FounctionClearSeats {
	private int code = 203;
}
