package com.peldetro.ideallecturer.util;

import android.util.DisplayMetrics;
import android.view.View;

/**
 * Computes a popup's screen position from the anchor's on-screen location, the display size and
 * the content's natural size.
 */
public class PopupWindowUtil {

	/**
	 * 弹窗在锚点下方，与屏幕右边对齐；下方放不下时放到锚点上方。
	 * @return 供 showAtLocation(anchor, TOP|START, x, y) 使用的 {x, y}
	 */
	public static int[] calculatePopWindowPos(View anchorView, View contentView) {
		int[] anchorLoc = new int[2];
		anchorView.getLocationOnScreen(anchorLoc);
		DisplayMetrics dm = anchorView.getResources().getDisplayMetrics();
		// Measuring without constraints gives the content's wrap size before the popup has been
		// shown.
		contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int height = contentView.getMeasuredHeight();
		int x = dm.widthPixels - contentView.getMeasuredWidth();
		int below = anchorLoc[1] + anchorView.getHeight();
		// On a 1080x1920 screen with 400x600 content and a 100 px tall anchor at y 1500, below is
		// 1600 and only 320 px remain, so y becomes 900 and x is 680.
		if (dm.heightPixels - below < height) {
			return new int[] { x, anchorLoc[1] - height };
		}
		return new int[] { x, below };
	}
}
