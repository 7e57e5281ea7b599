/*
 * Shows a confirm dialog with a large red centered title, the given message, an optional extra
 * view and fixed OK and Cancel buttons, and reports each button press to the listener passed to
 * the constructor. The caller's id is echoed back with the dialog, so one listener can tell
 * several dialogs apart.
 */
package com.pelvera.convergedpay.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.pelvera.convergedpay.R;

public class AlertDialogUtil {

	private Context context;
	private onAlertDialogListener alertDialogListener;

	public AlertDialogUtil(Context context,
			onAlertDialogListener alertDialogListener) {
		this.context = context;
		this.alertDialogListener = alertDialogListener;
	}

	/**
	 * msg and title are string resource ids; a null view shows only the title and message.
	 */
	public void showAlertDialog(View view, final int id, int msg, int title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		TextView tv = new TextView(context);
		tv.setText(title);
		tv.setTextSize(22);
		tv.setTextColor(Color.RED);
		tv.setGravity(Gravity.CENTER);
		builder.setCustomTitle(tv);
		if (view != null) {
			builder.setView(view);
		}

		builder.setMessage(msg);
		builder.setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Called on each OK press with the same id that was given to showAlertDialog.
				alertDialogListener.onPositiveButtonClieked(id, dialog);
			}
		});

		builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				alertDialogListener.onNegativeButtonClieked(id, dialog);
			}
		});

		builder.show();
	}

	public interface onAlertDialogListener {

		void onPositiveButtonClieked(int id, DialogInterface dialog);

		void onNegativeButtonClieked(int id, DialogInterface dialog);
	}
}
