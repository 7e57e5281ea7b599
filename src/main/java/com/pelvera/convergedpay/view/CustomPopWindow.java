package com.pelvera.convergedpay.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * PopupWindow built by PopupWindowBuilder; it can darken the activity behind it while shown.
 */
public class CustomPopWindow {
	private Context mContext;
	private View mContentView;
	private int mWidth;
	private int mHeight;
	private boolean isBgDark;
	private float mBgDarkAlpha = 1.0f;
	private PopupWindow.OnDismissListener mOnDismissListener;
	private PopupWindow mPopupWindow;
	private Window mWindow;

	private CustomPopWindow(Context context) {
		mContext = context;
	}

	public CustomPopWindow showAsDropDown(View anchor, int xOff, int yOff, int gravity) {
		mPopupWindow.showAsDropDown(anchor, xOff, yOff, gravity);
		return this;
	}

	public void dissmiss() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	private PopupWindow build() {
		mPopupWindow = new PopupWindow(mContentView, mWidth, mHeight);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		if (isBgDark && mContext instanceof Activity) {
			mWindow = ((Activity) mContext).getWindow();
			setWindowAlpha(mBgDarkAlpha);
		}
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (mWindow != null) {
					setWindowAlpha(1.0f);
				}
				if (mOnDismissListener != null) {
					mOnDismissListener.onDismiss();
				}
			}
		});
		return mPopupWindow;
	}

	private void setWindowAlpha(float alpha) {
		WindowManager.LayoutParams params = mWindow.getAttributes();
		params.alpha = alpha;
		if (alpha < 1.0f) {
			mWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		} else {
			mWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
		mWindow.setAttributes(params);
	}

	public static class PopupWindowBuilder {
		private CustomPopWindow mCustomPopWindow;

		public PopupWindowBuilder(Context context) {
			mCustomPopWindow = new CustomPopWindow(context);
		}

		public PopupWindowBuilder setView(View view) {
			mCustomPopWindow.mContentView = view;
			return this;
		}

		public PopupWindowBuilder size(int width, int height) {
			mCustomPopWindow.mWidth = width;
			mCustomPopWindow.mHeight = height;
			return this;
		}

		public PopupWindowBuilder enableBackgroundDark(boolean isDark) {
			mCustomPopWindow.isBgDark = isDark;
			return this;
		}

		public PopupWindowBuilder setBgDarkAlpha(float darkValue) {
			mCustomPopWindow.mBgDarkAlpha = darkValue;
			return this;
		}

		public PopupWindowBuilder setOnDissmissListener(PopupWindow.OnDismissListener onDismissListener) {
			mCustomPopWindow.mOnDismissListener = onDismissListener;
			return this;
		}

		public CustomPopWindow create() {
			mCustomPopWindow.build();
			return mCustomPopWindow;
		}
	}
}
