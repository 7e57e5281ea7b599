package com.pelvera.convergedpay.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toast提示, 非主线程调用时转到主线程
 */
public class ToastUtil {

	public static void show(Context context, int resId) {
		show(context, context.getResources().getString(resId));
	}

	public static void show(Context context, String text) {
		showToast(context, text, false);
	}

	public static void showInCenter(Context context, int resId) {
		showToast(context, context.getResources().getString(resId), true);
	}

	private static void showToast(final Context context, final String text, final boolean center) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					showToast(context, text, center);
				}
			});
			return;
		}
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		if (center) {
			toast.setGravity(Gravity.CENTER, 0, 0);
		}
		toast.show();
	}
}
