/*
 * Lets the user pick a language from three radio buttons. Clicking a radio saves "CN", "TW" or
 * "en" under "LANGUAGE" in preferences straight away. The change button restarts the app at
 * MainActivity, so the screens are built again.
 */
package com.pelvera.convergedpay.setting;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import com.pelvera.convergedpay.R;
import com.pelvera.convergedpay.activity.MainActivity;
import com.pelvera.convergedpay.base.SimpleTitleActivity;
import com.pelvera.convergedpay.util.SpUtil;
import com.pelvera.convergedpay.util.ToastUtil;

/**
 * 设置系统语言
 */
public class SetLanguageActivity extends SimpleTitleActivity{

	// 设置语言
	private Button changeLanguage;
	// 设置语言-简体中文
	private RadioButton languageCN;
	// 设置语言-繁体中文
	private RadioButton languageTW;
	// 设置语言-英文
	private RadioButton languageEN;

	@Override
	public int setContentView() {
		return R.layout.activity_set_language;
	}

	public void initView() {
		super.initView();
		setTitleString(R.string.set_language, -1);
		setRightGone(View.GONE);
		initRadioButton();
		// 获取设置语言按钮
		changeLanguage=(Button) findViewById(R.id.change_language);
		changeLanguage.setOnClickListener(this);
	}

	/**
	 * 获取设置系统语言按钮
	 */
	private void initRadioButton() {
		languageCN = (RadioButton) findViewById(R.id.language_CN);
		languageTW = (RadioButton) findViewById(R.id.language_TW);
		languageEN = (RadioButton) findViewById(R.id.language_en);
		languageCN.setOnClickListener(this);
		languageTW.setOnClickListener(this);
		languageEN.setOnClickListener(this);
		// With no saved value the "TW" radio is shown as selected, though nothing is written until
		// a radio is clicked.
		String language = SpUtil.getString(this, "LANGUAGE",
				"TW");
		if ("CN".equals(language)) {
			languageCN.setChecked(true);
		} else if ("TW".equals(language)) {
			languageTW.setChecked(true);
		} else if ("en".equals(language)) {
			languageEN.setChecked(true);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.language_CN:
			// No screen is rebuilt by this click; that happens only from the change button.
			SpUtil.putString(this, "LANGUAGE", "CN");
			break;
		case R.id.language_TW:
			SpUtil.putString(this, "LANGUAGE", "TW");
			break;
		case R.id.language_en:
			SpUtil.putString(this, "LANGUAGE", "en");
			break;

		case R.id.change_language:
			ToastUtil.show(this, R.string.has_reset);
			Intent intent = new Intent(this, MainActivity.class);
			// NEW_TASK with CLEAR_TASK removes every activity in the current task, this one
			// included, and starts MainActivity as the new root.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			break;

		}
	}

}
