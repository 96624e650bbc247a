/*
 * Vibrates the device once for the given number of milliseconds through the system Vibrator
 * service.
 */
package com.peldetro.ideallecturer.util;

import android.content.Context;
import android.os.Vibrator;

public class VibratorUtil {

	public static void Vibrate(Context context, long milliseconds) {
		Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vib.vibrate(milliseconds);
	}
}
