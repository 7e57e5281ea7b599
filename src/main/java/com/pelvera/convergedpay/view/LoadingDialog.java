/*
 * Holds one process-wide slot for the current loading dialog. createLoadingDialog first closes and
 * drops any dialog still in the slot, then shows a new one that a touch outside cannot cancel.
 * onDismiss closes it.
 */
package com.pelvera.convergedpay.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelvera.convergedpay.R;

/**
 * One loading dialog at a time for the whole app.
 */
public class LoadingDialog {
	private static LoadingDialog instance;
	private Dialog mLoadingDialog;

	public static synchronized LoadingDialog getInstances() {
		if (instance == null) {
			instance = new LoadingDialog();
		}
		return instance;
	}

	public void createLoadingDialog(Context context, String msg) {
		// Closing the previous dialog first keeps at most one dialog showing through this holder.
		onDismiss();
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
		((TextView) view.findViewById(R.id.tipTextView)).setText(msg);
		mLoadingDialog = new Dialog(context, R.style.MyDialogStyle);
		mLoadingDialog.setCanceledOnTouchOutside(false);
		mLoadingDialog.setContentView(view);
		mLoadingDialog.show();
	}

	public void onDismiss() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
		// The slot is cleared even if the dialog was already hidden, so calling onDismiss twice is
		// harmless.
		mLoadingDialog = null;
	}
}
