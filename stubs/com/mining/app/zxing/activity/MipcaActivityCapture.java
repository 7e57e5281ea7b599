// Stand-in for the camera scanner activity of the zxing scanner module:
// the code is typed into a text field instead of scanned. OK returns it as extra "result".
package com.mining.app.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class MipcaActivityCapture extends Activity {
	public static final int ID_CODE = 1;
	public static final int ID_OK = 2;
	private EditText etCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		etCode = new EditText(this);
		etCode.setId(ID_CODE);
		etCode.setSingleLine(true);
		etCode.setHint("code");
		Button btnOk = new Button(this);
		btnOk.setId(ID_OK);
		btnOk.setText(android.R.string.ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("result", etCode.getText().toString());
				Intent intent = new Intent();
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		layout.addView(etCode);
		layout.addView(btnOk);
		setContentView(layout);
	}
}
