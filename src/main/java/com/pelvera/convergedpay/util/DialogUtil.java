/*
 * Shows a dialog for choosing a print count of one or two and stores the choice in shared settings
 * under PRINT_COUNT. The radio buttons start from the saved value, with AppConstants.PRINT_COUNT
 * passed as the default. The confirm button writes the checked option back, shows a toast and
 * closes the dialog.
 */
package com.pelvera.convergedpay.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.pelvera.convergedpay.R;
import com.pelvera.convergedpay.common.AppConstants;

public class DialogUtil {
	
	@SuppressLint("InflateParams")
	public static void showDialog(final Context context){
		final Dialog dialog = new Dialog(context, R.style.common_dialog);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_choose_print_count, null);
		dialog.setCancelable(true);
		// Back closes it without saving; touching outside does nothing.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		dialog.show();
		
		final RadioButton rbOnce = (RadioButton) view.findViewById(R.id.print_count_one);
		final RadioButton rbTwice = (RadioButton) view.findViewById(R.id.print_count_two);
		int printCount = SpUtil.getInt(context, "PRINT_COUNT", AppConstants.PRINT_COUNT);
		// A stored value other than 1 or 2 leaves both buttons unchecked.
		if(printCount == 1) {
			rbOnce.setChecked(true);
		} else if(printCount == 2) {
			rbTwice.setChecked(true);
		}
		
		view.findViewById(R.id.btn_choose_print_count).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // If neither option is checked nothing is saved, but the dialog still closes.
                if (rbOnce.isChecked()) {
                    SpUtil.putInt(context, "PRINT_COUNT", 1);
                    ToastUtil.show(context, R.string.print_once);
                } else if (rbTwice.isChecked()) {
                    SpUtil.putInt(context, "PRINT_COUNT", 2);
                    ToastUtil.show(context, R.string.print_twice);
                }
                dialog.dismiss();
            }
        });
	}
}
