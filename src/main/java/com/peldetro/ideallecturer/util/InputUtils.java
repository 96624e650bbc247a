package com.peldetro.ideallecturer.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Hides the soft keyboard of the window that the given view belongs to.
 */
public class InputUtils {

	public static void hideInputMethod(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// A view that is not attached has a null window token, and then nothing is hidden.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
