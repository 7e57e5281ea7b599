package com.pelvera.convergedpay.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.pelvera.convergedpay.R;

/**
 * Progress dialog with one line of text; setContent shows it with that text.
 */
public class CommonDialog2 extends Dialog {

	public CommonDialog2(Context context, int theme) {
		super(context, theme);
	}

	public static CommonDialog2 createCommonDialog2(Context context) {
		CommonDialog2 dialog = new CommonDialog2(context, R.style.common_dialog);
		dialog.setContentView(R.layout.common_dialog2);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	public void setContent(String content) {
		((TextView) findViewById(R.id.tv_common2_dialog)).setText(content);
		if (!isShowing()) {
			show();
		}
	}
}
