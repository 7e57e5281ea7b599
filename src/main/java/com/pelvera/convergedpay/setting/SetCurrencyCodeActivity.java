/*
 * Lets the user pick the trade currency with two radio buttons. Each radio click saves its code
 * under "CURRENCY" in preferences and in baseApp.tradeCurrencyCode at once. The set button only
 * confirms with a toast and closes this screen and SetSystemActivity after 500 ms.
 */
package com.pelvera.convergedpay.setting;

import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import com.pelvera.convergedpay.R;
import com.pelvera.convergedpay.base.SimpleTitleActivity;
import com.pelvera.convergedpay.util.SpUtil;
import com.pelvera.convergedpay.util.ToastUtil;

/**
 *  设置交易币种
 */
public class SetCurrencyCodeActivity extends SimpleTitleActivity{

	// 设置按钮
	private Button btnSetCurrency;

	// 设置交易币种-人民币
	private RadioButton currencyCNY;

	// 设置交易币种-港币
	private RadioButton currencyHKD;



	@Override
	public int setContentView() {
		return R.layout.activity_set_currency;
	}

	public void initView() {
		super.initView();
		setTitleString(R.string.set_trade_currency, -1);
		setRightGone(View.GONE);
		initRadioButton();
		// 获取设置按钮
		btnSetCurrency = (Button) findViewById(R.id.btn_set_currency);
		btnSetCurrency.setOnClickListener(this);
	}

	/**
	 * 获取交易币种按钮
	 */
	private void initRadioButton() {
		currencyCNY = (RadioButton) findViewById(R.id.currency_CNY);
		currencyHKD = (RadioButton) findViewById(R.id.currency_HKD);
		currencyCNY.setOnClickListener(this);
		currencyHKD.setOnClickListener(this);
		// If the stored code matches neither option, both radios start unchecked.
		if ("156".equals(baseApp.tradeCurrencyCode)) {
			currencyCNY.setChecked(true);
		} else if ("344".equals(baseApp.tradeCurrencyCode)) {
			currencyHKD.setChecked(true);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.currency_CNY:
			// The choice is stored on the click itself, so leaving with back still keeps it.
			SpUtil
					.putString(this, "CURRENCY",
							"156");
			baseApp.tradeCurrencyCode = "156";
			break;
		case R.id.currency_HKD:
			SpUtil.putString(this, "CURRENCY",
					"344");
			baseApp.tradeCurrencyCode = "344";
			break;

		case R.id.btn_set_currency:
			ToastUtil.show(this, R.string.has_reset);
			// The delayed close keeps the screen up for half a second after the toast, then also
			// finishes the settings screen through its static instance.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// 关闭此页面
					SetCurrencyCodeActivity.this.finish();
					SetSystemActivity.instance.finish();
				}
			}, 500);
			break;

		}
	}
}
