/*
 * Builds a full-width popup from the pop_choose_update layout, with two text items that share one
 * click listener from the caller. The constructor measures the content once and keeps its size.
 * showPopupWindow uses that size to place the popup above the anchor, centred on the anchor's left
 * edge. Calling it while the popup is shown dismisses it instead, and dismissPop only closes it.
 */
package com.pelvera.convergedpay.popwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvera.convergedpay.R;

public class RestorePopWin extends PopupWindow {
	private int popupWidth;
	private int popupHeight;

	public RestorePopWin(Context mContext, View.OnClickListener itemsOnClick) {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.pop_choose_update, null);
		TextView mLastPackage = (TextView) contentView
				.findViewById(R.id.pop_restore_last_apk);
		TextView mNewPackage = (TextView) contentView
				.findViewById(R.id.pop_download_new_apk);
		mLastPackage.setOnClickListener(itemsOnClick);
		mNewPackage.setOnClickListener(itemsOnClick);
		setContentView(contentView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// measure(0, 0) passes UNSPECIFIED specs, so the sizes read next are the content's natural
		// size, not the MATCH_PARENT width set above.
		contentView.measure(0, 0);
		popupWidth = contentView.getMeasuredWidth();
		popupHeight = contentView.getMeasuredHeight();
		update();
		ColorDrawable dw = new ColorDrawable(0xCC000000);
		setBackgroundDrawable(dw);
		setAnimationStyle(R.style.restore_anim);
	}
	public void showPopupWindow(View parent) {
		if (!this.isShowing()) {
			int[] location = new int[2];
			parent.getLocationOnScreen(location);
			// Example: an anchor at (100, 800) with a 200×150 popup shows it at (0, 650).
			showAtLocation(parent, Gravity.NO_GRAVITY, location[0]
					- popupWidth / 2, location[1] - popupHeight);
		} else {
			this.dismiss();
		}
	}
	public void dismissPop(){
		if(isShowing()){
			dismiss();
		}
	}
}
