/*
 * Creates a drop-down popup from the pop_sign layout, with three text items wired to one click
 * listener from the caller. It is sized to half the screen width plus 40 pixels and sits on a
 * transparent background. showPopupWindow toggles it: it drops below the anchor when hidden and is
 * dismissed when shown.
 */
package com.pelvera.convergedpay.popwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvera.convergedpay.R;

public class SettingPopWin extends PopupWindow {

	public SettingPopWin(Activity context, View.OnClickListener itemsOnClick) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.pop_sign, null);
		TextView mSignIn = (TextView) contentView.findViewById(R.id.pop_sign_in);
		TextView mSetting = (TextView) contentView.findViewById(R.id.pop_setting);
		TextView mSignOut = (TextView) contentView.findViewById(R.id.pop_sign_out);
		mSignIn.setOnClickListener(itemsOnClick);
		mSetting.setOnClickListener(itemsOnClick);
		mSignOut.setOnClickListener(itemsOnClick);
		int width = context.getWindowManager().getDefaultDisplay().getWidth();
		setContentView(contentView);
		// Example: a 1080-pixel-wide display gives a width of 580.
		setWidth(width / 2 + 40);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		setBackgroundDrawable(dw);
		setAnimationStyle(R.style.AnimationPreview);
	}
	@SuppressLint("NewApi")
	public void showPopupWindow(View parent) {
		if (!this.isShowing()) {
			// The x offset is half the anchor's layout width; for MATCH_PARENT (-1) or
			// WRAP_CONTENT (-2), that division gives 0 or -1 rather than half a pixel width.
			this.showAsDropDown(parent,parent.getLayoutParams().width/2, 5,5);
		} else {
			this.dismiss();
		}
	}
}
