/*
 * Builds a bottom-anchored, full-width dialog from plain views: a vertical column of item rows
 * above a separate cancel row. builder must run first, because it creates the dialog and the item
 * container that setCancelable, setCanceledOnTouchOutside, addSheetItem and show use.
 */
package com.peldetro.ideallecturer.ui.iosdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 底部弹出的选项列表，最下面一行是“取消”。视图在代码里构建。
 */
public class ActionSheetDialog {

	public enum SheetItemColor {
		/**
		 * The int is passed straight to setTextColor, so it must be a full ARGB color.
		 */
		Blue(0xFF037BFF);

		private final int color;

		SheetItemColor(int color) {
			this.color = color;
		}
	}

	public interface OnSheetItemClickListener {
		/**
		 * @param which 第几项，从 1 开始
		 */
		void onClick(int which);
	}

	private Context mContext;
	private Dialog mDialog;
	private LinearLayout mItems;

	public ActionSheetDialog(Context context) {
		mContext = context;
	}

	public ActionSheetDialog builder() {
		LinearLayout root = new LinearLayout(mContext);
		root.setOrientation(LinearLayout.VERTICAL);
		mItems = new LinearLayout(mContext);
		mItems.setOrientation(LinearLayout.VERTICAL);
		root.addView(mItems);
		// The cancel row sits outside mItems, so it is not counted when item numbers are assigned,
		// and its click only dismisses the dialog.
		TextView cancel = row("取消", Color.BLACK);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.topMargin = dp(8);
		root.addView(cancel, lp);

		mDialog = new Dialog(mContext);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(root);
		Window window = mDialog.getWindow();
		// The transparent window background lets only the white rows show; bottom gravity and
		// MATCH_PARENT width pin the sheet across the bottom of the screen.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		mDialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		mDialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public ActionSheetDialog addSheetItem(String text, SheetItemColor color, final OnSheetItemClickListener listener) {
		// The number is fixed when the item is added: the first item added gets 1 and the third
		// gets 3, no matter what is added later.
		final int which = mItems.getChildCount() + 1;
		TextView item = row(text, color.color);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes before the listener runs; with a null listener the click only
				// closes it.
				mDialog.dismiss();
				if (listener != null) {
					listener.onClick(which);
				}
			}
		});
		mItems.addView(item);
		return this;
	}

	public void show() {
		mDialog.show();
	}

	private TextView row(String text, int color) {
		TextView row = new TextView(mContext);
		row.setText(text);
		row.setTextColor(color);
		row.setTextSize(18);
		row.setGravity(Gravity.CENTER);
		row.setBackgroundColor(Color.WHITE);
		row.setPadding(0, dp(14), 0, dp(14));
		return row;
	}

	private int dp(int value) {
		// Converts dp to pixels, rounding to the nearest pixel: at density 2.75, dp(14) is 38.5,
		// plus 0.5 gives 39.0, which truncates to 39.
		return (int) (value * mContext.getResources().getDisplayMetrics().density + 0.5f);
	}
}
