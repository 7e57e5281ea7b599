/*
 * Shows a QR code built from the "url_data" extra beside the formatted amount, and checks payment
 * only when the user taps the print button. The tap starts a query through PosTransUtil on a
 * worker thread, and the results arrive as messages on handler. An "again" result queries once
 * more after one second. A success without field 62 queries again until three seconds have passed
 * since the tap, and a success with field 62 saves and prints the trade. Each final outcome closes
 * this page and the amount entry page through setOnFinish.
 */
package com.pelvera.convergedpay.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvera.convergedpay.R;
import com.pelvera.convergedpay.base.SimpleTitleActivity;
import com.pelvera.convergedpay.http.PosTransUtil;
import com.pelvera.convergedpay.model.Trade;
import com.pelvera.convergedpay.model.TradeManage;
import com.pelvera.convergedpay.util.AmountUtil;
import com.pelvera.convergedpay.util.CurrencyUtil;
import com.pelvera.convergedpay.util.PrintUtil;
import com.pelvera.convergedpay.util.QRCordManage;
import com.pelvera.convergedpay.util.ToastUtil;
import com.pelvera.convergedpay.view.NoDoubleClickListener;
import com.lornelix.commons.iso8583.Cup8583Packet;

/**
 * 显示付款二维码的页面
 */
public class QRCodeActivity extends SimpleTitleActivity {
	
	private ImageView ivQRCode;
	private String url;
	private String referNum,tradeAmt,tradeCurrencycode;
	private PosTransUtil posTransUtil;
	private Button btnPrint;
	private TextView tvTradeAmt;
	/**
	 * Time of the print button tap; the success branch compares against it to stop re-querying
	 * after 3000 ms.
	 */
	private long verifyStartTime;
	
	@Override
	public int setContentView() {
		return R.layout.activity_qrcode;
	}
	
	@Override
	public void initView() {
		super.initView();
		setTitleString(R.string.qr_code_scan, -1);
		setRightGone(View.GONE);
		url = getIntent().getExtras().getString("url_data");
		referNum = getIntent().getExtras().getString("referNum");
		tradeCurrencycode = getIntent().getExtras().getString("tradeCurrencyCode");
		tradeAmt = getIntent().getExtras().getString("tradeAmt");
		tvTradeAmt = (TextView) findViewById(R.id.tv_qrcode_tradeAmt);
		// Without an amount extra the label keeps its layout text.
		if(tradeAmt != null && !"".equals(tradeAmt)) {
			tvTradeAmt.setText(CurrencyUtil.getCurrencyByCode(tradeCurrencycode)+" "+AmountUtil.fenToAmount(tradeAmt));
		}
		ivQRCode = (ImageView)findViewById(R.id.iv_qrcode);
		Bitmap bitmap = QRCordManage.createQRImage(url);
		ivQRCode.setImageBitmap(bitmap);
		// Passing handler here is what routes query results back to handleMessage on the main
		// thread.
		posTransUtil = new PosTransUtil(this,handler);
		btnPrint = (Button) findViewById(R.id.btn_order_print);
		btnPrint.setOnClickListener(noDoubleClickListener);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case PosTransUtil.WX_QUERY_RESULT_AGAIN:
				String theRefNum = (String)msg.obj;
				// Re-queries after one second; the isFinishing check keeps a query from starting
				// after the page has closed. This path uses baseApp.tradeCurrencyCode, not the
				// currency extra.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!isFinishing()) wxPayResult(theRefNum,baseApp.tradeCurrencyCode);
					}
				}, 1000);
				
				
				break;
			case PosTransUtil.WX_QUERY_RESULT_SUCCESS:
				Cup8583Packet rspCheck = (Cup8583Packet)msg.obj;
				String wxTId = rspCheck.getFieldAscValue(62);
				cDialog2.dismiss();
				
				// An empty field 62 counts as not yet paid: with a tap at t=0, a reply at t=1200
				// ms queries again at once, while a reply at t=3500 ms ends with the failure
				// toast.
				if(wxTId == null || "".equals(wxTId)) {
					long now = System.currentTimeMillis();
					if(now > verifyStartTime+3000) {
						ToastUtil.showInCenter(QRCodeActivity.this,R.string.payment_failure);
						setOnFinish();
					}else {
						wxPayResult(referNum,rspCheck.getFieldAscValue(49));
					}
					
					
				}else {
					
					ToastUtil.showInCenter(QRCodeActivity.this,R.string.payment_success);
					// The reply packet is saved under the logged-in account, and the saved trade
					// is what gets printed.
					Trade trade = TradeManage.saveTrade(rspCheck, baseApp.user.getAccountNum());
					
					trade.setTradeState(getResources().getString(R.string.wx_order_pay));
					
					PrintUtil.printTicket(QRCodeActivity.this, trade, true);
					setOnFinish();
				}
				
				
				break;
			case PosTransUtil.WX_QUERY_RESULT_FAILED:
				cDialog2.dismiss();
				ToastUtil.showInCenter(QRCodeActivity.this,R.string.payment_failure);
				setOnFinish();
				break;

			default:
				break;
			}
		}

	};
	
	NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {
		@Override
		public void onNoDoubleClick(View v) {
			switch (v.getId()) {
			// This button starts the payment check; printing happens only in the success branch of
			// handler.
			case R.id.btn_order_print:
				
				cDialog2.setContent(getResources().getString(R.string.payment_results_validation));
				verifyStartTime= System.currentTimeMillis();
				wxPayResult(referNum,tradeCurrencycode);
				break;

			default:
				break;
			}
		}
	};
	

	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.simple_iv_back:
			finish();
			break;
			
		default:
			break;
		}
	}
	private void setOnFinish() {
		// The 500 ms delay lets the toast show before this page and the amount entry page both
		// close.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
				EnterAmountActivity.instance.finish();
			}
		}, 500);
	}
	private void wxPayResult(final String referNum,final String tradeCurrencyCode) {
		// Without a connection only a toast is shown, so no result message ever arrives.
		if (isNetWorkConnect(QRCodeActivity.this)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					posTransUtil.wxQueryResult(referNum,tradeCurrencyCode);
				}
			}).start();
		} else {
			ToastUtil.show(this, R.string.please_check_network);
		}
	}
	
	public static void startQRCodeActivity(Context context, String url, String tradeAmt, String referNum, String tradeCurrencyCode) {
		Intent intent = new Intent();
		intent.setClass(context, QRCodeActivity.class);
		intent.putExtra("url_data", url);
		intent.putExtra("tradeAmt", tradeAmt);
		intent.putExtra("referNum", referNum);
		intent.putExtra("tradeCurrencyCode", tradeCurrencyCode);
		context.startActivity(intent);
	}
}
