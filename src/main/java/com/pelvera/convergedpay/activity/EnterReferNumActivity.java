/*
 * Looks up a payment by its reference number and then prints it, shows its details or opens a
 * refund for it, depending on the action the caller passes in. The number is typed, prefilled by
 * the caller, or read from a QR scan. When AppGlobal.flags is 100 and the caller supplied an order
 * JSON, the refund screen opens straight away with no lookup. Otherwise a background query runs
 * through PosTransUtil, and its result comes back to the handler. The handler re-queries every
 * second until field 62 of the reply is filled in or the query fails. A refund result coming back
 * from RefundActivity is passed on to this activity's own caller.
 */
package com.pelvera.convergedpay.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.pelvera.convergedpay.R;
import com.pelvera.convergedpay.base.SimpleTitleActivity;
import com.pelvera.convergedpay.common.AppGlobal;
import com.pelvera.convergedpay.http.PosTransUtil;
import com.pelvera.convergedpay.model.ThirdTrans;
import com.pelvera.convergedpay.model.ThirdTransManage;
import com.pelvera.convergedpay.model.Trade;
import com.pelvera.convergedpay.model.TradeManage;
import com.pelvera.convergedpay.setting.SettingActivity;
import com.pelvera.convergedpay.util.AmountUtil;
import com.pelvera.convergedpay.util.PrintUtil;
import com.pelvera.convergedpay.util.StringUtil;
import com.pelvera.convergedpay.util.ToastUtil;
import com.lornelix.commons.iso8583.Cup8583Packet;
import com.mining.app.zxing.activity.MipcaActivityCapture;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入交易参考号
 */
@SuppressLint("HandlerLeak")
public class EnterReferNumActivity extends SimpleTitleActivity{
	/**
	 * Two request codes tell apart, in onActivityResult, a reply from the QR scanner and a reply
	 * from the refund screen.
	 */
	private static final int REFUND_REQUEST_CODE = 347;
    private static final int SCAN_REQUEST_CODE = 346;
    /**
     * Holds the last created instance so other screens can reach it; it is set in initView.
     */
    public static Activity instance;
	//扫描二维码
	private ImageView ivQuery;
	private EditText etReferNum;
	private Button btnToAction;
	private String extraStr;//原json订单
	private String amount;//订单总价
	/**
	 * Chooses what happens after a successful lookup: SettingActivity.PRINT prints a ticket,
	 * MainActivity.QUERY shows the details, and any other value goes to refund.
	 */
	private int action;

	/**
	 * Set on each button tap from the text field, and padded to the 12-character form when
	 * shorter.
	 */
	private String referNum;
	private PosTransUtil posTransUtil;
	
	@Override
	public int setContentView() {
		return R.layout.activity_payresult_aciton;
	}

	@Override
	public void initView() {
		super.initView();
		setTitleString(R.string.referNum1, -1);
		setRightGone(View.GONE);
		instance = this;
		// Both start methods put action and referNum into the extras, but only
		// startEnterReferActivityForResult puts extraStr and amount, so those two are null when
		// the screen is opened with startEnterReferActivity.
		action = getIntent().getExtras().getInt("action");
		String referNumData = getIntent().getExtras().getString("referNum");
		extraStr = getIntent().getExtras().getString("extraStr");
		amount = getIntent().getExtras().getString("amount");

		// PosTransUtil gets this activity's handler, so its query replies are handled in
		// handleMessage on the main thread.
		posTransUtil = new PosTransUtil(this, handler);
		ivQuery = (ImageView) findViewById(R.id.iv_query);
		etReferNum = (EditText) findViewById(R.id.et_referNum);
		etReferNum.addTextChangedListener(referWatcher);
		btnToAction = (Button) findViewById(R.id.btn_to_action);

		ivQuery.setOnClickListener(this);
		btnToAction.setOnClickListener(this);
		// A number given by the caller prefills the field, and setText fires referWatcher, so the
		// button is enabled at once if the number has at least 4 characters.
		if (referNumData!=null&&!"".equals(referNumData)) {
			etReferNum.setText(referNumData);
		}
		// Under flag 100 the number comes from the caller and cannot be edited.
		if(AppGlobal.flags == 100){
			etReferNum.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.iv_query:
			Intent intent = new Intent();
			intent.setClass(this, MipcaActivityCapture.class);
			// The scanned text comes back in onActivityResult under SCAN_REQUEST_CODE.
			startActivityForResult(intent, SCAN_REQUEST_CODE);
			
			break;
		case R.id.btn_to_action:
			referNum = etReferNum.getText().toString();
			if ("".equals(referNum)) {
				ToastUtil.show(this, R.string.please_enter_referNum1);
				return;
				
			}
			// Entries of 12 or more characters go on unchanged; shorter ones are passed through
			// StringUtil.getStringFromStr with length 12 and "before".
			if (referNum.length() < 12) {
				referNum = StringUtil.getStringFromStr(12, "before", referNum);
			}
			// This direct path builds the Trade from the caller's order JSON and skips the network
			// query. The amount comes from the "amount" extra, while every other field comes from
			// the JSON.
			if (AppGlobal.flags == 100 && extraStr!=null && !"".equals(extraStr)) {
				System.out.println("====直接进入退款界面！！");
				ThirdTrans trans = ThirdTransManage.jsonToObject(extraStr);
				Trade trade = new Trade();
				trade.setMerId(trans.getMerId());
				trade.setTradeAmt(AmountUtil.amountToFen(amount));
				trade.setCurrencyCode(trans.getCurrencyCode());
				trade.setReferNum(trans.getReferNum());
				trade.setTradeDate(trans.getTradeDate());
				trade.setTradeTime(trans.getTradeTime());
				trade.setBatchNum(trans.getBatchNum());
				trade.setTermTradeNum(trans.getTermTradeNum());
				RefundActivity.startRefundActivityForResult(EnterReferNumActivity.this, action, REFUND_REQUEST_CODE, trade);
			}else {
				System.out.println("====退款前先查询！！");
				// The dialog text is set before the query starts, and each handler branch that
				// ends the lookup dismisses cDialog2.
				cDialog2.setContent(getResources().getString(R.string.payment_results_validation));
				payResult(referNum, baseApp.tradeCurrencyCode);
			}
			break;
		}
	}

	/**
	 * Runs the blocking query on a new thread so the UI thread stays free. With no network it only
	 * shows a toast, and no message ever reaches the handler.
	 */
	private void payResult(String referNum, String tradeCurrencyCode) {
		if(isNetWorkConnect(this)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					posTransUtil.wxQueryResult(referNum, tradeCurrencyCode);
				}
			}).start();
		}else {
			ToastUtil.show(this, R.string.please_check_network);
		}
	}
	
	/**
	 * The action button is enabled only when the field holds 4 or more characters; for example,
	 * "123" leaves it disabled and "1234" enables it.
	 */
	TextWatcher referWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            if (s.length() >=4) {
                btnToAction.setEnabled(true);
                btnToAction.setBackgroundResource(R.drawable.shape_btn_color_selected);
            }else {
                btnToAction.setEnabled(false);
                btnToAction.setBackgroundResource(R.drawable.shape_btn_color_unselected);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int before,
                int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    /**
     * Handles the query replies posted by PosTransUtil: a success with a filled-in field 62, an
     * outright failure, or a request to poll again.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case PosTransUtil.WX_QUERY_RESULT_SUCCESS:
				cDialog2.dismiss();
				Cup8583Packet rsp = (Cup8583Packet) msg.obj;
				// An empty field 62 is taken to mean the payment has not yet succeeded.
				String wxTId = rsp.getFieldAscValue(62);
				if (wxTId==null || "".equals(wxTId)) {//没有交易成功
					// Loops back through WX_QUERY_RESULT_AGAIN and carries field 37 of the reply,
					// the retrieval reference number in ISO 8583. The loop goes on until field 62
					// is set or the query fails.
					sendMessage(obtainMessage(PosTransUtil.WX_QUERY_RESULT_AGAIN, rsp.getFieldAscValue(37)));
				}else {
					ToastUtil.showInCenter(EnterReferNumActivity.this, R.string.payment_success);
					etReferNum.setText("");
					
					// The reply is stored as a Trade under the logged-in user's account before any
					// action runs.
					Trade trade = TradeManage.saveTrade(rsp, baseApp.user.getAccountNum());
					if(action == SettingActivity.PRINT){
						trade.setTradeState(getResources().getString(R.string.wx_print_ticket));
						PrintUtil.printTicket(EnterReferNumActivity.this, trade, true);
					}else if (action == MainActivity.QUERY) {
						TradeDetailActivity.startTradeDetailActivity(EnterReferNumActivity.this, trade);
					}else {
						if(AppGlobal.flags == 100){
							System.out.println("====enterrefer,走的是其它app进入的路径");
							// With flag 100 the refund screen is opened for a result, so its
							// payResult can be passed on to this screen's caller.
							RefundActivity.startRefundActivityForResult(EnterReferNumActivity.this, action, REFUND_REQUEST_CODE, trade);
						}else {
							RefundActivity.startRefundActivity(EnterReferNumActivity.this, action, trade);
							// On the normal refund path this screen closes behind the refund
							// screen.
							finish();
						}

					}
				}
				break;
			case PosTransUtil.WX_QUERY_RESULT_FAILED://交易失败
				cDialog2.dismiss();
				ToastUtil.showInCenter(EnterReferNumActivity.this, R.string.payment_failure);
				break;
			// The dialog stays open here because polling carries on.
			case PosTransUtil.WX_QUERY_RESULT_AGAIN:
				final String theRefNum = (String) msg.obj;
				// Waits 1000 ms between queries, and the isFinishing check stops the polling loop
				// once the activity is closing.
				postDelayed(new Runnable(){  
				    @Override  
				    public void run() {  
				    	if (!isFinishing()) payResult(theRefNum, baseApp.tradeCurrencyCode);
				    }  
				}, 1000); 
				break;
			}
		}
    };
    
    protected void onActivityResult(int requestCode, int resultCode,
    		android.content.Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	switch(requestCode){
    	// A JSON scan result is read for its "referNum" key, and any other text is used as is. If
    	// the JSON has no such key, the exception is caught and the field is set to an empty
    	// string.
    	case SCAN_REQUEST_CODE:
    		if(resultCode == RESULT_OK){
    			Bundle bundle = data.getExtras();
    			String result = bundle.getString("result");
    			System.out.println("扫码结果："+result);
    			String referNum = "";
    			if(StringUtil.isJson(result)){
    				try {
						JSONObject json = new JSONObject(result);
						referNum = json.getString("referNum");
					} catch (JSONException e) {
						e.printStackTrace();
					}
    			}else{
    				referNum = result;
    			}
    			
    			etReferNum.setText(referNum);
    		}
    		break;
    	// Passes payResult from the refund screen back to this screen's caller, then closes; a
    	// cancelled refund leaves this screen open.
    	case REFUND_REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				String payResult = data.getStringExtra("payResult");
				System.out.println("==enterrefer,payResult:"+ payResult);
				Intent intent = new Intent();
				intent.putExtra("payResult",payResult);
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
    	}

    }

	/**
	 * Sends no extraStr, so a tap always goes through the network query rather than the direct
	 * refund path.
	 */
	public static void startEnterReferActivity(Context context, int action, String referNum){
		Intent intent = new Intent();
		intent.setClass(context, EnterReferNumActivity.class);
		intent.putExtra("action", action);
		intent.putExtra("referNum", referNum);
		context.startActivity(intent);
	}
	//回调，进入退款界面
	public static void startEnterReferActivityForResult(Context context, int action, String referNum,String extraStr,
														String amount,int requestCode){
		// context must be an Activity, because of the cast used to start for a result; the reply
		// comes back under requestCode.
		Intent intent = new Intent();
		intent.setClass(context, EnterReferNumActivity.class);
		intent.putExtra("action", action);
		intent.putExtra("referNum", referNum);
		intent.putExtra("amount", amount);
		intent.putExtra("extraStr", extraStr);
		((Activity)context).startActivityForResult(intent, requestCode);
	}
}
