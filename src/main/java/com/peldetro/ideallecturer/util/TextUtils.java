/*
 * String helpers for random ids and IPv4 checks.
 */
package com.peldetro.ideallecturer.util;

import java.util.UUID;

public class TextUtils {

	public static String getUUID() {
		// Removing the dashes leaves 32 hex characters.
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * IPv4 地址：四段 0-255 的十进制数。
	 */
	public static boolean isIpAddress(String ip) {
		return ip != null && ip.matches("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
	}
}
