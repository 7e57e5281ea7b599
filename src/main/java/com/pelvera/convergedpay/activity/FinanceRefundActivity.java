/*
 * Sends a refund built from details the operator types in by hand. On a tap, the amount is
 * converted and the fields are passed to PosTransUtil.refund on a background thread. The outcome
 * comes back to the handler, which closes the screen on success and stays open on failure so the
 * fields can be corrected.
 */
package com.pelvera.convergedpay.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pelvera.convergedpay.R;
import com.pelvera.convergedpay.base.SimpleTitleActivity;
import com.pelvera.convergedpay.http.PosTransUtil;
import com.pelvera.convergedpay.util.AmountUtil;
import com.pelvera.convergedpay.util.ToastUtil;
import com.pelvera.convergedpay.view.NoDoubleClickListener;

@SuppressLint("HandlerLeak")
public class FinanceRefundActivity extends SimpleTitleActivity {
	private Button btnRefund;
	private EditText etReferNum,etBatchNum,etTermTradeNum,etTermDate,etMerId,etCurrencyCode,etTradeAmt;
	private PosTransUtil posTransUtil;

	@Override
	public int setContentView() {
		return R.layout.activity_finance_refund;
	}

	@Override
	public void initView() {
		super.initView();
		setRightGone(View.GONE);
		setTitleString(R.string.pos_refund, -1);
		// Refund replies go to this activity's handler.
		posTransUtil = new PosTransUtil(this, handler);
		etReferNum = (EditText) findViewById(R.id.et_finance_refer_num);
		etBatchNum = (EditText) findViewById(R.id.et_finance_batch_num);
		etTermTradeNum = (EditText) findViewById(R.id.et_finance_term_trade_num);
		etTermDate = (EditText) findViewById(R.id.et_finance_term_date);
		etMerId = (EditText) findViewById(R.id.et_finance_trade_mer_id);
		etCurrencyCode = (EditText) findViewById(R.id.et_finance_trade_currency_code);
		etTradeAmt = (EditText) findViewById(R.id.et_finance_tradeAmt);
		btnRefund = (Button) findViewById(R.id.btn_finance_refund);
		btnRefund.setOnClickListener(noDoubleClickListener);
	}
	
	/**
	 * NoDoubleClickListener is used so one tap sends just one refund request.
	 */
	NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {
		
		@Override
		public void onNoDoubleClick(View v) {
			switch(v.getId()){
			case R.id.btn_finance_refund:
				cDialog2.setContent(getResources().getString(R.string.refunding));
				String tradeAmt = etTradeAmt.getText().toString();
				// An empty amount is passed as an empty string; otherwise it is converted with
				// AmountUtil.amountToFen.
				if (!TextUtils.isEmpty(tradeAmt)) {
					tradeAmt = AmountUtil.amountToFen(tradeAmt);
				}
				// The arguments follow the order of PosTransUtil.refund: amount, reference number,
				// batch, terminal trade number, date, currency, merchant ID. The date argument
				// comes from etTermDate.
				refund(tradeAmt, etReferNum.getText().toString(), etBatchNum.getText().toString(), etTermTradeNum.getText().toString(), 
						etTermDate.getText().toString(), "344", etMerId.getText().toString());
				break;
			}
		}
	};
	
	/**
	 * With no network only a toast is shown, and no handler message arrives.
	 */
	private void refund(final String tradeAmt, final String referNum, final String batchNum, final String termTradeNum,
			final String tradeDate, final String currencyCode, final String merId) {
		if(isNetWorkConnect(this)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					posTransUtil.refund(tradeAmt, referNum, batchNum, termTradeNum, tradeDate, currencyCode, merId);
				}
			}).start();
		}else {
			ToastUtil.show(this, R.string.please_check_network);
		}
	}
	/**
	 * Only WX_REFUND_SUCCESS and WX_REFUND_FAILED are handled; any other message code is ignored.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case PosTransUtil.WX_REFUND_SUCCESS:
				cDialog2.dismiss();
				ToastUtil.showInCenter(FinanceRefundActivity.this, R.string.refund_success);
				finish();
				break;
			case PosTransUtil.WX_REFUND_FAILED:
				cDialog2.dismiss();
				ToastUtil.showInCenter(FinanceRefundActivity.this, R.string.refund_failed);
				break;
			}
		}
	};
}
