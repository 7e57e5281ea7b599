/*
 * Runs refund, cancel or balance requests for the trade passed in the intent, with the action
 * extra choosing which one. The keypad builds the amount text, and the confirm button checks it
 * before opening a password dialog through AlertDialogUtil. The positive-button callback checks
 * the password, then starts the matching request on a worker thread through PosTransUtil. Results
 * come back on handler, which prints tickets and, when AppGlobal.flags is 100, returns a payResult
 * code to the calling activity.
 */
package com.pelvera.convergedpay.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvera.convergedpay.R;
import com.pelvera.convergedpay.base.SimpleTitleActivity;
import com.pelvera.convergedpay.common.AppGlobal;
import com.pelvera.convergedpay.http.PosTransUtil;
import com.pelvera.convergedpay.model.Trade;
import com.pelvera.convergedpay.util.AlertDialogUtil;
import com.pelvera.convergedpay.util.AmountUtil;
import com.pelvera.convergedpay.util.CurrencyUtil;
import com.pelvera.convergedpay.util.DateUtil;
import com.pelvera.convergedpay.util.PrintUtil;
import com.pelvera.convergedpay.util.StringUtil;
import com.pelvera.convergedpay.util.ToastUtil;

/**
 * 该Activity用于消费界面的退款、余额查询和撤销
 */
public class RefundActivity extends SimpleTitleActivity implements
		AlertDialogUtil.onAlertDialogListener {
	
	/**
	 * The trade from the intent; a partial refund overwrites its amount so that the printed ticket
	 * shows the refunded sum.
	 */
	private Trade trade;
	private Button btnToRefund,btnNum0,btnNum1,btnNum2,btnNum3,
						btnNum4,btnNum5,btnNum6,btnNum7,btnNum8,btnNum9,btnDot;
	private TextView tvPayAmt,tvMerName,tvReferNum,tvTradeTime,tvRefundYuan;
	private TextView etAmount;
	private String strAmount;
	private AlertDialogUtil alertDialog;
	private PosTransUtil posTransUtil;
	private EditText etPsw;
	private ImageButton btnDel;
	/**
	 * Compared against MainActivity.CANCEL, REFUND and BALANCE. It sets the title, hides the
	 * keypad for cancel, and picks the dialog and the request.
	 */
	private int action;
	private LinearLayout tableNum;
	
	@Override
	public int setContentView() {
		return R.layout.activity_refund;
	}
	
	@Override
	public void initView() {
		super.initView();
		setRightGone(View.GONE);
		action = getIntent().getExtras().getInt("action");
		if(action == MainActivity.CANCEL) 
			setTitleString(R.string.cancel, -1);
		else
			setTitleString(R.string.refund, -1);
		trade = (Trade) getIntent().getExtras().getSerializable("trade");
		alertDialog = new AlertDialogUtil(this,this);
		posTransUtil  = new PosTransUtil(this, handler);
		btnToRefund = (Button) findViewById(R.id.btn_to_refund);
		btnToRefund.setOnClickListener(this);
		
		tvRefundYuan = (TextView) findViewById(R.id.refund_yuan);
		tvRefundYuan.setText(CurrencyUtil.getCurrencyByCode(trade.getCurrencyCode()));
		etAmount = (TextView) findViewById(R.id.et_refund_amount);
		etAmount.addTextChangedListener(amountWatcher);
		
		//初始化键盘
		initKeyboardButton();
		//为输入框和按钮赋值
		setData();
	}
	
	/**
	 * 赋值方法，将交易数据为控件进行赋值，如金额输入框等
	 */
	private void setData() {
		
			tvPayAmt = (TextView) findViewById(R.id.refund_payAmt);
			tvMerName = (TextView) findViewById(R.id.refund_mer_name);
			tvReferNum = (TextView) findViewById(R.id.refund_refer_num);
			tvTradeTime = (TextView) findViewById(R.id.refund_trade_time);
			
			// The paid amount is shown only when present and when the currency code is not "000".
			if(trade.getTradeAmt() != null && !"".equals(trade.getTradeAmt()) && !"000".equals(trade.getCurrencyCode())) {
				tvPayAmt.setText(CurrencyUtil.getCurrencyByCode(trade.getCurrencyCode())+" "+AmountUtil.fenToAmount(trade.getTradeAmt()));
			}
			tvMerName.setText(trade.getMerName());
			tvReferNum.setText(trade.getReferNum());
			tvTradeTime.setText(DateUtil.getStringToDate(trade.getTradeDate())+" "+DateUtil.getStringToTime(trade.getTradeTime()));
			
			//已指定退款金额时直接使用该金额，且不可修改
			if(!"".equals(AppGlobal.refundAmount)) {
				etAmount.setText(AppGlobal.refundAmount);
				etAmount.setEnabled(false);
			//否则使用订单的交易金额
			}else {
				if((trade.getTradeAmt() != null && !"".equals(trade.getTradeAmt()))) {
					etAmount.setText(AmountUtil.fenToAmount(trade.getTradeAmt()));
				}
			}
			//如果是撤销和余额查询直接将输入框设置为不可修改
			boolean amountReadOnly = (action == MainActivity.CANCEL) | (action == MainActivity.BALANCE);
			if(amountReadOnly == true) {
				etAmount.setEnabled(false);
			}
			// Flag 100 is the path where handler returns the refund result to the caller, and the
			// amount is locked there too.
			if(AppGlobal.flags == 100) {
				etAmount.setEnabled(false);
			}
	}
	
	/**
	 * 初始化按钮方法，设置键盘监听事件
	 */
	private void initKeyboardButton() {
		tableNum = (LinearLayout) findViewById(R.id.table_num);
		// Cancel needs no amount entry, so the keypad is hidden but keeps its space (INVISIBLE,
		// not GONE).
		if(action == MainActivity.CANCEL) {
			tableNum.setVisibility(View.INVISIBLE);
		}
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
	 * 为界面元素设置监听事件
	 * @param v
	 */
	@Override
	public void onClick(final View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_0:
			inputNum(0);
			break;
		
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
			// Adds at most one decimal point; a second tap leaves the text unchanged.
			strAmount = etAmount.getText().toString();
			if(!strAmount.contains(".")) {
				strAmount = strAmount+".";
				etAmount.setText(strAmount);
			}
			break;
		
		case R.id.btn_d:
			// Removes the last character; empty text is left alone.
			strAmount = etAmount.getText().toString();
			if(strAmount.length() > 0){
				strAmount = strAmount.substring(0, strAmount.length()-1);
				etAmount.setText(strAmount);
			}
			break;
			
		case R.id.btn_to_refund:
			// Text that fails StringUtil.isNumeric is rejected here, before the parseDouble
			// comparison below is reached.
			if(!StringUtil.isNumeric(etAmount.getText().toString())) {
				ToastUtil.show(RefundActivity.this, R.string.enter_is_wrong);
			}else if(!"".equals(etAmount.getText().toString()) && !"".equals(trade.getTradeAmt()) && Double.parseDouble(etAmount.getText().toString()) > Double.parseDouble(AmountUtil.fenToAmount(trade.getTradeAmt()))) {
				ToastUtil.show(RefundActivity.this, R.string.enter_amount_greater);
			}else {
				// Each dialog gets a new password field, which onPositiveButtonClieked reads
				// through etPsw.
				etPsw = new EditText(RefundActivity.this);
				//设置输入框的类型
				etPsw.setInputType(InputType.TYPE_CLASS_PHONE);
				//设置输入框的提示
				etPsw.setHint(R.string.enter_password);
				// The action is passed as the dialog id and comes back as id in the button
				// callbacks.
				if(action == MainActivity.REFUND) {
					alertDialog.showAlertDialog(etPsw,action,R.string.make_sure_refund,R.string.refund);
				}else if(action == MainActivity.CANCEL) {
					alertDialog.showAlertDialog(etPsw,action,R.string.make_sure_cancel,R.string.cancel);
				}else if(action == MainActivity.BALANCE) {
					alertDialog.showAlertDialog(etPsw,action,R.string.make_sure_balance,R.string.balance);
				}
			}

		default:
			break;
		}
	}
	
	/**
	 * 将输入的数字追加到金额输入框
	 * @param num
	 */
	private void inputNum(int num) {
		// Appending stops once two decimals exist; see isCanAdd.
		strAmount = etAmount.getText().toString();
		if(isCanAdd(strAmount)) {
		strAmount = strAmount+num;
		etAmount.setText(strAmount);
		}
	}
	
	TextWatcher amountWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The confirm button is enabled only while the amount text is non-empty.
			if(s.length() > 0) {
				btnToRefund.setEnabled(true);
				btnToRefund.setBackgroundResource(R.drawable.shape_btn_color_selected);
			}else {
				btnToRefund.setEnabled(false);
				btnToRefund.setBackgroundResource(R.drawable.shape_btn_color_unselected);
			}
		}
					
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
					
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	
	/**
	 * 判断金额是否还能追加数字，小数点后最多两位
	 * @param strAmount
	 */
	private boolean isCanAdd(String strAmount) {
		boolean canAdd = true;
		// decimalPart includes the dot, so a length above 2 means two decimals are already typed.
		// "12.34" gives ".34" (length 3) and blocks, "12.3" gives ".3" and allows, and "12." skips
		// the check; text without a dot is never limited.
		if(strAmount.contains(".") && !strAmount.endsWith(".")) {
			int dotIndex = strAmount.indexOf(".");
			String decimalPart = strAmount.substring(dotIndex);
			if(decimalPart.length() > 2) {
				canAdd = false;
			}
		}
		return canAdd;
	}
	
	/**
	 * 撤销方法，在子线程中发送撤销请求
	 * @param trade
	 */
	private void cancel(final Trade trade) {
		if (isNetWorkConnect(this)) {
			// Each request runs on a new thread; its outcome comes back only as a PosTransUtil
			// code on handler.
			new Thread(new Runnable() {
				@Override
				public void run() {
					posTransUtil.cancel(trade.getTradeAmt(),trade.getReferNum(),
							trade.getBatchNum(),trade.getTermTradeNum(),trade.getCurrencyCode());
				}
			}).start();
		} else {
			ToastUtil.show(this, R.string.please_check_network);
		}
	}
	
	/**
	 * 退款方法，在子线程中发送退款请求
	 * @param amount
	 * @param trade
	 */
	private void refund(final String amount, final Trade trade) {
		if (isNetWorkConnect(this)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					posTransUtil.refund(amount,trade.getReferNum(),trade.getBatchNum(),
							trade.getTermTradeNum(),trade.getTradeDate(),
							trade.getCurrencyCode(),trade.getMerId());
				}
			}).start();
		} else {
			ToastUtil.show(this, R.string.please_check_network);
		}
	}
	
	/**
	 * 余额查询方法，在子线程中发送余额查询请求
	 * @param trade
	 */
	private void balance(final Trade trade) {
		if (isNetWorkConnect(this)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					posTransUtil.balance(trade.getProcCode(),trade.getTradeAmt(),trade.getTermTradeNum(),
							trade.getEnterTypeCode(),trade.getConditionCode(),trade.getReferNum(),trade.getCurrencyCode());
				}
			}).start();
		} else {
			ToastUtil.show(this, R.string.please_check_network);
		}
	}
	
	@Override
	public void onPositiveButtonClieked(int id,DialogInterface dialog) {
		// Root users are checked against a fixed code and managers against their account password.
		// For any other user type psw stays empty and the check is skipped.
		String psw ="";
		if("root".equals(baseApp.user.getUserType())) {
			psw = "666666";
		}else if("manager".equals(baseApp.user.getUserType())) {
			psw = baseApp.user.getAccountPsw();
		}
	
		// On a wrong password the dialog stays open for another try; it is dismissed only on the
		// path that starts a request.
		if (!"".equals(psw) && !psw.equals(etPsw.getText().toString())) {
			ToastUtil.show(RefundActivity.this, R.string.psw_wrong);
		} else {
			switch (id) {
			case MainActivity.CANCEL:
				cDialog2.setContent(getResources().getString(R.string.canceling));
				cancel(trade);
				break;
			case MainActivity.REFUND:
				cDialog2.setContent(getResources().getString(R.string.refunding));
				// An empty amount sends no refund request, even though the progress text has
				// already been set.
				if(!"".equals(etAmount.getText().toString())) {
					// For a partial refund, e.g. 4.00 of 10.00, the trade amount becomes the
					// converted entered value and payAmt is cleared, so the ticket prints the
					// refunded amount. A full refund leaves the trade unchanged.
					if(Double.parseDouble(etAmount.getText().toString()) < Double.parseDouble(AmountUtil.fenToAmount(trade.getTradeAmt()))) {
						trade.setTradeAmt(AmountUtil.amountToFen(etAmount.getText().toString()));
						trade.setPayAmt("");
					}
					refund(AmountUtil.amountToFen(etAmount.getText().toString()), trade);
				}
				break;
			case MainActivity.BALANCE:
				cDialog2.setContent(getResources().getString(R.string.balancing));
				balance(trade);
				break;
			default:
				break;
			}
			dialog.dismiss();
		}
	}

	@Override
	public void onNegativeButtonClieked(int id,DialogInterface dialog) {
		dialog.dismiss();
	}
	
	
	public static void startRefundActivity(Context context, int action, Trade trade) {
		Intent intent = new Intent();
		intent.setClass(context, RefundActivity.class);
		intent.putExtra("action", action);
		intent.putExtra("trade", trade);
		context.startActivity(intent);
	}
	
	
	/** 
     * 以startActivityForResult方式打开RefundActivity
     *  
     * @param context 必须是Activity
     * @param action 操作类型
     * @param requestCode 请求码
     * @param trade 交易数据
     */  
	public static void startRefundActivityForResult(Context context, int action, int requestCode,Trade trade) {
		Intent intent = new Intent();
		intent.setClass(context, RefundActivity.class);
		intent.putExtra("action", action);
		intent.putExtra("trade", trade);
		((Activity)context).startActivityForResult(intent, requestCode);
	}
	
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// A successful cancel or refund clears the amount, marks the trade state, prints a
			// ticket and closes the page.
			case PosTransUtil.WX_CANCEL_SUCCESS:
				cDialog2.dismiss();
				ToastUtil.showInCenter(RefundActivity.this, R.string.cancel_success);
				etAmount.setText("");
				trade.setTradeState(getResources().getString(R.string.wx_cancel));
				PrintUtil.printTicket(RefundActivity.this, trade, false);
				finish();
				break;
			case PosTransUtil.WX_CANCEL_FAILED:
				cDialog2.dismiss();
				ToastUtil.showInCenter(RefundActivity.this, R.string.cancel_failed);
				break;
			case PosTransUtil.WX_REFUND_SUCCESS:
				cDialog2.dismiss();
				ToastUtil.showInCenter(RefundActivity.this, R.string.refund_success);
				etAmount.setText("");
				trade.setTradeState(getResources().getString(R.string.wx_refund));
				PrintUtil.printTicket(RefundActivity.this, trade, false);
				//====refund,返回给其它APP的结果
				
				if(AppGlobal.flags == 100) {
					
					System.out.println("====refund,走的是其它app进入的路径");
					Intent intent = new Intent();
					intent.putExtra("payResult", "000");//000交易成功，111交易失败
					setResult(Activity.RESULT_OK, intent);
					
				}
			
				finish();
				break;
			case PosTransUtil.WX_REFUND_FAILED:
				cDialog2.dismiss();
				ToastUtil.showInCenter(RefundActivity.this, R.string.refund_failed);
				// Outside the flag-100 path a failed refund keeps the page open for another try.
				if(AppGlobal.flags == 100) {
					System.out.println("====refund,走的是其它app进入的路径");
					Intent intent = new Intent();
					intent.putExtra("payResult", "111");
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
				
				break;
			// Balance results only show a toast; the page stays open.
			case PosTransUtil.WX_BALANCE_SUCCESS:
				cDialog2.dismiss();
				ToastUtil.showInCenter(RefundActivity.this, R.string.balance_success);
				break;
			case PosTransUtil.WX_BALANCE_FAILED:
				cDialog2.dismiss();
				ToastUtil.showInCenter(RefundActivity.this, R.string.balance_failed);
				break;
			default:
				break;
			}
		}

	};

}
