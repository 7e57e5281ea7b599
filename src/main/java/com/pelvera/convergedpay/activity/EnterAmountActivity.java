/*
 * Amount entry and collection screen for the scan flow and the order flow, with network work on
 * background threads and results handled on the UI thread. Keypad buttons edit the amount text. A
 * text watcher enables the pay button and shows the converted amount. Pressing pay copies the text
 * into strAmount. That opens the code scanner for MainActivity.SCAN or places an order for
 * MainActivity.ORDER. PosTransUtil replies to the handler. A scan payment is saved as a trade,
 * then its result is queried, re-queried each second while unfinished, printed and closed. An
 * order opens a QR code screen. When AppGlobal.flags is 100, result extras are returned to the
 * calling activity.
 */
package com.pelvera.convergedpay.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvera.convergedpay.R;
import com.pelvera.convergedpay.base.BaseApplication;
import com.pelvera.convergedpay.base.SimpleTitleActivity;
import com.pelvera.convergedpay.common.AppGlobal;
import com.pelvera.convergedpay.http.PosTransUtil;
import com.pelvera.convergedpay.model.ThirdTrans;
import com.pelvera.convergedpay.model.ThirdTransManage;
import com.pelvera.convergedpay.model.Trade;
import com.pelvera.convergedpay.model.TradeManage;
import com.pelvera.convergedpay.util.AmountUtil;
import com.pelvera.convergedpay.util.CurrencyUtil;
import com.pelvera.convergedpay.util.DateUtil;
import com.pelvera.convergedpay.util.PrintUtil;
import com.pelvera.convergedpay.util.RateUtil;
import com.pelvera.convergedpay.util.SpUtil;
import com.pelvera.convergedpay.util.ToastUtil;
import com.lornelix.commons.iso8583.Cup8583Packet;
import com.mining.app.zxing.activity.MipcaActivityCapture;

/**
 * 微信收款界面
 */
public class EnterAmountActivity extends SimpleTitleActivity {
	

	private ImageButton btnDel;
	private Button btnDot;
	private Button btnNum0;
	private Button btnNum1;
	private Button btnNum2;
	private Button btnNum3;
	private Button btnNum4;
	private Button btnNum5;
	private Button btnNum6;
	private Button btnNum7;
	private Button btnNum8;
	private Button btnNum9;
	/** 汇率 */
	private String rate;
	/** 收款按钮 */
	private Button btnPay;
	/** 收款总金额 */
	private TextView etAmount;
	/** 输入的是港币折合成人民币的金额 */
	private TextView tvAboutRmb;
	private PosTransUtil posTransUtil;
	private Trade trade;
	
	private String referNum;
	private String from;
	private String amount;
	private static final int SCAN_REQUEST_CODE = 345;
	public static Activity instance = null;

	/**
	 * Created as a field, so it belongs to the thread that builds the activity. PosTransUtil posts
	 * its replies here from worker threads, so all view and dialog work below runs on the UI
	 * thread.
	 */
	@SuppressLint("HandlerLeak") private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case PosTransUtil.WX_MICRO_PAY_SUCCESS: //扫码支付成功
				Cup8583Packet rsp = (Cup8583Packet) msg.obj;
				// Field 37 is the reference number that every later result query for this payment
				// is keyed on.
				referNum = rsp.getFieldAscValue(37);
				ToastUtil.showInCenter(EnterAmountActivity.this, R.string.scan_payment_success);
				// The trade is stored before the payment is confirmed. The query-success branch
				// then completes this same object rather than building a new one.
				trade = TradeManage.save(rsp, baseApp.user.getAccountNum());
				
				cDialog2.setContent(getResources().getString(R.string.payment_results_validation));
				wxPayResult(referNum, baseApp.tradeCurrencyCode);
				break;
			case PosTransUtil.WX_MICRO_PAY_FAILED: //扫码支付失败
				cDialog2.dismiss();
				ToastUtil.showInCenter(EnterAmountActivity.this, R.string.scan_payment_failure);
				break;
			case PosTransUtil.WX_ORDER_SUCCESS: //下订单成功
				cDialog2.dismiss();
				rsp = (Cup8583Packet) msg.obj;
				String wxUrl = rsp.getFieldAscValue(62);
				// The QR code screen gets the order URL from field 62 and the amount, reference
				// and currency from fields 4, 37 and 49 of the order response.
				QRCodeActivity.startQRCodeActivity(EnterAmountActivity.this, wxUrl, rsp.getFieldAscValue(4), rsp.getFieldAscValue(37), rsp.getFieldAscValue(49));
				break;
			case PosTransUtil.WX_ORDER_FAILED: //下订单失败
				cDialog2.dismiss();
				ToastUtil.showInCenter(EnterAmountActivity.this, R.string.order_failure);
				break;
			case PosTransUtil.WX_QUERY_RESULT_SUCCESS: //交易结果验证成功
				cDialog2.dismiss();
				rsp = (Cup8583Packet) msg.obj;
				String wxTId = rsp.getFieldAscValue(62);
				// An empty field 62 means the result is not final yet, so the query is sent again
				// a second later, as for code 110.
				if (wxTId == null || "".equals(wxTId)) {
					sendMessage(obtainMessage(PosTransUtil.WX_QUERY_RESULT_AGAIN, rsp.getFieldAscValue(37)));
					return;
				}
				ToastUtil.showInCenter(EnterAmountActivity.this, R.string.payment_success);
				trade = TradeManage.completeTrade(rsp, trade);
				trade.setOperatorNo(baseApp.user.getAccountNum());
				trade.setTradeState(getResources().getString(R.string.wx_scan_pay));
				PrintUtil.printTicket(EnterAmountActivity.this, trade, true);
				// Reply to an external caller. "000" marks success, and extraData carries the
				// merchant id and trade identifiers as JSON. payData stays empty when the trade
				// has no date.
				if(AppGlobal.flags == 100){  //若是外部调用主机
					Intent intent = new Intent();
					intent.putExtra("referNum", trade.getReferNum());
					intent.putExtra("orderNo", trade.getOrderNo());
					String payData ="";
					if(!"".equals(trade.getTradeDate())){
						payData = DateUtil.getStringToDate(trade.getTradeDate());
					}
					intent.putExtra("payData", payData);
					ThirdTrans trans = new ThirdTrans(BaseApplication.merId,trade.getCurrencyCode(), 
							trade.getReferNum(), trade.getTradeDate(), trade.getTradeTime(),
							trade.getBatchNum(), trade.getTermTradeNum());
					System.out.println("==参数字段extraData的内容："+ThirdTransManage.objectToJsonStr(trans));
					intent.putExtra("extraData",ThirdTransManage.objectToJsonStr(trans));
					intent.putExtra("payResult", "000");
					setResult(Activity.RESULT_OK, intent);
				}
				// The screen closes after a confirmed payment whether or not it was started by an
				// external caller.
				finish();
				break;
			case PosTransUtil.WX_QUERY_RESULT_FAILED://交易结果验证失败
				cDialog2.dismiss();
				ToastUtil.showInCenter(EnterAmountActivity.this, R.string.payment_failure);
				// On failure only an external caller gets a reply ("111") and the screen closed. A
				// local user stays here and can enter a new amount.
				if(AppGlobal.flags == 100){  //若是外部调用主机
					Intent intent = new Intent();
					intent.putExtra("referNum", trade.getReferNum());
					intent.putExtra("orderNo", trade.getOrderNo());
					String payData ="";
					if(!"".equals(trade.getTradeDate())){
						payData = DateUtil.getStringToDate(trade.getTradeDate());
					}
					intent.putExtra("payData", payData);
					intent.putExtra("payResult", "111");
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
				break;
			case PosTransUtil.WX_QUERY_RESULT_AGAIN://延迟一秒验证结果
				// The query runs after 1000 ms, unless the screen is closing by then, and always uses
				// the application's current currency code, not one from the message.
				final String theRefNum = (String) msg.obj;
				postDelayed(new Runnable() {
					public void run() {
						if (!isFinishing()) wxPayResult(theRefNum, baseApp.tradeCurrencyCode);
					}
				}, 1000);
				break;
			default:
				break;
			}
		};
	};

	

	@Override
	public int setContentView() {
		return R.layout.activity_enter_amout;
	}

	@Override
	public void initView() {
		super.initView();
		setTitleString(R.string.consume, -1);
		setRightGone(View.GONE);
		instance = this;
		trade = new Trade();
		// Both extras must be present. The two static starters always put them, and from must not
		// be null because onClick compares it.
		from = getIntent().getExtras().getString("from_data");
		amount = getIntent().getExtras().getString("amount_data");
		posTransUtil = new PosTransUtil(this, handler);
		tvYuan = (TextView) findViewById(R.id.tv_yuan);
		tvYuan.setText(CurrencyUtil.getCurrencyByCode(baseApp.tradeCurrencyCode));
		etAmount = (TextView) findViewById(R.id.et_amount);
		etAmount.addTextChangedListener(amountWatcher);
		btnPay = (Button) findViewById(R.id.btn_to_pay);
		btnPay.setOnClickListener(this); 
		// An empty "RATE" preference leaves rate null, and then the converted amount line is never
		// updated.
		String rateStr = SpUtil.getString(this, "RATE", "");
		if (!"".equals(rateStr)) {
			rate = RateUtil.getRate(rateStr);;
		}
		tvAboutRmb = (TextView) findViewById(R.id.tv_about_rmb);
		// A prefilled amount from the caller is shown at once and converted if a rate is known.
		if (amount != null && !"".equals(amount)) {
			etAmount.setText(amount);
			if (rate != null && !"".equals(rate)) {
				tvAboutRmb.setText(AmountUtil.hkdToRmb(rate, amount));
			}
		}
		if(AppGlobal.flags == 100){
			etAmount.setEnabled(false);  //若是外部调用，则不可修改金额
		}
		initKeyboardButton();
	}

	/**
	 * Every keypad button shares this activity's onClick, which dispatches on the view id.
	 */
	private void initKeyboardButton() {
		btnNum0 = (Button) findViewById(R.id.btn_0);
		btnNum1 = (Button) findViewById(R.id.btn_1);
		btnNum2 = (Button) findViewById(R.id.btn_2);
		btnNum3 = (Button) findViewById(R.id.btn_3);
		btnNum4 = (Button) findViewById(R.id.btn_4);
		btnNum5 = (Button) findViewById(R.id.btn_5);
		btnNum6 = (Button) findViewById(R.id.btn_6);
		btnNum7 = (Button) findViewById(R.id.btn_7);
		btnNum8 = (Button) findViewById(R.id.btn_8);
		btnNum9 = (Button) findViewById(R.id.btn_9);
		btnDel = (ImageButton) findViewById(R.id.btn_d);
		btnDot = (Button) findViewById(R.id.btn_t);

		btnNum0.setOnClickListener(this);
		btnNum1.setOnClickListener(this);
		btnNum2.setOnClickListener(this);
		btnNum3.setOnClickListener(this);
		btnNum4.setOnClickListener(this);
		btnNum5.setOnClickListener(this);
		btnNum6.setOnClickListener(this);
		btnNum7.setOnClickListener(this);
		btnNum8.setOnClickListener(this);
		btnNum9.setOnClickListener(this);
		btnDel.setOnClickListener(this);
		btnDot.setOnClickListener(this);
	}

	/**
	 * Holds the working amount text. After pay is pressed it keeps the amount for the scan flow,
	 * because the visible text is cleared.
	 */
	private String strAmount;
	private TextView tvYuan;

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		//数字键盘
		case R.id.btn_1:
			inputNum(1);
			break;
		case R.id.btn_2:
			inputNum(2);
			break;
		case R.id.btn_3:
			inputNum(3);
			break;
		case R.id.btn_4:
			inputNum(4);
			break;
		case R.id.btn_5:
			inputNum(5);
			break;
		case R.id.btn_6:
			inputNum(6);
			break;
		case R.id.btn_7:
			inputNum(7);
			break;
		case R.id.btn_8:
			inputNum(8);
			break;
		case R.id.btn_9:
			inputNum(9);
			break;
		case R.id.btn_t:
			// Only the first decimal point is added. On empty text this gives ".", which the
			// watcher treats as no amount.
			strAmount =  etAmount.getText().toString();
			
			if (!strAmount.contains(".")) {
				strAmount = strAmount + ".";
				etAmount.setText(strAmount);
			}
			break;
		case R.id.btn_0:
			inputNum(0);
			break;
		case R.id.btn_d:
			// Deletes the last character. Empty text is left unchanged.
			strAmount =  etAmount.getText().toString();
			if (strAmount.length() > 0) {
				strAmount = strAmount.substring(0, strAmount.length() - 1);
				etAmount.setText(strAmount);
			}
			break;
		case R.id.btn_to_pay: //确认收款 
			strAmount = etAmount.getText().toString();
			// A trailing point is dropped before sending, so "12." is sent as "12".
			if (strAmount.endsWith(".")) {
				strAmount = strAmount.substring(0, strAmount.lastIndexOf("."));
			}
			// The scan flow only opens the scanner here. The payment is sent later in
			// onActivityResult, using strAmount.
			if(from.equals(MainActivity.SCAN)){  //扫码界面进入
				Intent intent = new Intent();                             //打开扫描界面扫描条形码或二维码
				intent.setClass(this, MipcaActivityCapture.class);
				startActivityForResult(intent, SCAN_REQUEST_CODE);
			}else if(from.equals(MainActivity.ORDER)){  //数字键盘收款进入
				if (isNetWorkConnect(this)) {
					cDialog2.setContent(getResources().getString(R.string.submit_data));
					// The order request runs on a new thread. Its result returns to the handler as
					// WX_ORDER_SUCCESS or WX_ORDER_FAILED.
					new Thread(new Runnable() {
						@Override
						public void run() {
							posTransUtil.wxOrder(strAmount, baseApp.tradeCurrencyCode);
						}
					}).start();
				} else {
					ToastUtil.show(this, R.string.please_check_network);
				}
			}
			// Clearing the text makes the watcher disable the pay button. strAmount is not
			// touched, so the scan flow still has the amount.
			etAmount.setText("");  //清空显示
			break;
		default:
			break;
		}
	}
	
	/**
	 * 根据输入的数字，拼在字符串strAmount后面
	 * @param num 输入的数字
	 */
	private void inputNum(int num) {
		// The digit is appended only while isCanAdd allows it. Text "1.25" with 7 stays "1.25".
		strAmount =  etAmount.getText().toString();
		if (isCanAdd(strAmount)) {
			strAmount = strAmount + num;
			etAmount.setText(strAmount);
		}
	}
	
	/**
	 * 小数点后已有两位数时不可以继续添加数字
	 * 
	 * @param strAmount
	 * @return
	 */
	private boolean isCanAdd(String strAmount) {
		// Counts the characters from the point onward. "12.3" gives ".3" (length 2), so a digit
		// may follow and gives "12.34". After that ".34" has length 3 and further digits are
		// refused. Text with no point, or ending in a point, always accepts a digit.
		if (strAmount.contains(".") && !strAmount.endsWith(".")) {
			int index = strAmount.indexOf(".");
			String endString = strAmount.substring(index);
			if (endString.length() > 2) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 显示支付金额
	 * @param msg  显示界面的消息
	 * @param referNum 流水号
	 * @param tradeCurrencyCode 交易货币代码
	 */
	private void showDialog(String msg, final String referNum, final String tradeCurrencyCode) {
		// The dialog shows msg and can be dismissed by back or an outside touch. Its print button
		// starts the result query for the given reference and currency.
		final Dialog dialog = new Dialog(this, R.style.common_dialog);
		View view = getLayoutInflater().inflate(R.layout.dialog_show_trade, null);
		TextView tvTradeAmt = (TextView) view.findViewById(R.id.tv_trade_tradeAmt);
		tvTradeAmt.setText(msg);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		dialog.show();

		view.findViewById(R.id.btn_trade_print).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cDialog2.setContent(getResources().getString(R.string.payment_results_validation));
				dialog.dismiss();
				wxPayResult(referNum, tradeCurrencyCode);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCAN_REQUEST_CODE:  //扫码返回
			if (resultCode == RESULT_OK) {
				// The scanner returns the scanned code in the "result" extra. The log records only
				// its length.
				final String result = data.getExtras().getString("result");
				System.out.println("获取的结果：" + (result != null ? "[" + result.length() + "]" : "null"));
				cDialog2.setContent(getResources().getString(R.string.scan_paying));
				new Thread(new Runnable() {
					public void run() {
						// The micro-payment uses strAmount as set when pay was pressed, and it
						// runs off the UI thread.
						posTransUtil.wxMicroPay(strAmount, result, baseApp.tradeCurrencyCode);
					}
				}).start();
			} else if (resultCode == RESULT_CANCELED) {
				// Cancelling the scan closes this screen instead of returning to amount entry.
				finish();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 微信支付结果查询
	 * 
	 * @param referNum
	 * @param tradeCurrencyCode 
	 */
	private void wxPayResult(final String referNum, final String tradeCurrencyCode) {
		// The query runs on a new thread and its outcome comes back as one of the WX_QUERY_RESULT
		// messages. Without a network only a toast is shown and no query is sent.
		if (isNetWorkConnect(this)) {
			new Thread(new Runnable() {
				public void run() {
					posTransUtil.wxQueryResult(referNum, tradeCurrencyCode);
				}
			}).start();
		} else {
			ToastUtil.show(this, R.string.please_check_network);
		}
	}

	/**
	 * Runs on every text change, including setText from the keypad and the clearing after pay.
	 */
	TextWatcher amountWatcher = new TextWatcher() {
		/**
		 * s:改变后的字符串。 start:代表字符的开始位置。 before:表示被改变的字符数量，一般为0
		 * count:表示改变的字符后替换原有内容的字符数量
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The pay button is enabled only while the amount text holds a digit. The converted
			// amount shows "--" otherwise when a rate exists.
			if (s.length() > 0 && !".".equals(s.toString())) {
				btnPay.setEnabled(true);
				btnPay.setBackgroundResource(R.drawable.shape_btn_color_selected);
				if(rate != null && !"".equals(rate)){
					tvAboutRmb.setText(AmountUtil.hkdToRmb(rate, s.toString()));
				}
			} else {
				btnPay.setEnabled(false);
				btnPay.setBackgroundResource(R.drawable.shape_btn_color_unselected);
				if(rate != null && !"".equals(rate)){
					tvAboutRmb.setText("--");
				}
			}
		}

		/**
		 * s:未改变前字符串。 start:代表字符的开始位置。 count:表示要改变的字符数量。一般为0，
		 * after:表示改变后添加的字符数量。
		 */
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		/**
		 * Editable s:代表最终的内容。()
		 */
		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	
	public static void startEnterAmountActivity(Context context, String from, String amount){
		// Starts the screen with no result expected, for use inside the app.
		Intent intent = new Intent();
		intent.setClass(context, EnterAmountActivity.class);
		intent.putExtra("from_data", from);
		intent.putExtra("amount_data", amount);
		context.startActivity(intent);
	}

	/**
	 * 外部请求收款界面
	 * @param context
	 * @param from  order下单，扫码scan
	 * @param amount 商户传过来的金额
	 */
	public static void startEnterAmountActivityForResult(Context context, String from, String amount,
			int requestCode) {
		// The context must be an Activity, because it is cast to one to start the screen for a
		// result. The result comes from the handler when AppGlobal.flags is 100.
		Intent intent = new Intent();
		intent.setClass(context, EnterAmountActivity.class);
		intent.putExtra("from_data", from);
		intent.putExtra("amount_data", amount);
		((Activity) context).startActivityForResult(intent, requestCode);
	}
}
