/*
 * Shows one trade handed over in the launching intent and lets the user print its ticket again.
 * The static starter stores the Trade under the "trade" extra, and initView reads it back, looks
 * up the views, wires the reprint button and then fills the views through setData. onClick reuses
 * that same Trade object, overwriting its state string before passing it to the print helper.
 */
package com.pelvera.convergedpay.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelvera.convergedpay.R;
import com.pelvera.convergedpay.base.SimpleTitleActivity;
import com.pelvera.convergedpay.model.Trade;
import com.pelvera.convergedpay.util.AmountUtil;
import com.pelvera.convergedpay.util.CurrencyUtil;
import com.pelvera.convergedpay.util.DateUtil;
import com.pelvera.convergedpay.util.PrintUtil;

public class TradeDetailActivity extends SimpleTitleActivity {

	private Trade trade;
	//交易金额
	private TextView tvTradeAmt;
	//商品名称
	private TextView tvGoodsName;
	//商户名称
	private TextView tvMerName;
	//交易时间
	private TextView tvTradeTime;
	//订单号
	private TextView tvOrderNo;
	//交易单号
	private TextView tvTradeNo;
	//支付金额
	private TextView tvPayAmt;
	private Button printAgain;

	@Override
	public int setContentView() {
		return R.layout.activity_trade_detail;
	}

	@Override
	public void initView() {
		super.initView();
		setTitleString(R.string.trade_detail, -1);
		setRightGone(View.GONE);
		// The extras must hold a Serializable Trade under "trade", as startTradeDetailActivity
		// supplies; if the intent has no extras, getExtras returns null and this line throws.
		trade = (Trade) getIntent().getExtras().getSerializable("trade");
		tvPayAmt = (TextView) findViewById(R.id.tv_pay_amt);
		tvGoodsName = (TextView) findViewById(R.id.tv_goods_name);
		tvTradeAmt = (TextView) findViewById(R.id.tv_trade_amt);
		tvMerName = (TextView) findViewById(R.id.tv_mer_name);
		tvTradeTime = (TextView) findViewById(R.id.tv_trade_time);
		tvOrderNo = (TextView) findViewById(R.id.tv_order_no);
		tvTradeNo = (TextView) findViewById(R.id.tv_trade_no);
		
		printAgain = (Button) findViewById(R.id.re_print);
		printAgain.setOnClickListener(this);
		
		// Called last because setData needs both trade and every view found above.
		setData();
	}

	private void setData() {
		if (null != trade.getTradeAmt() && !"".equals(trade.getTradeAmt())){
			// The pay amount is filled only when the amount is non-empty and the currency code is
			// not "000"; otherwise the view keeps whatever text the layout gives it.
			if(!"000".equals(trade.getCurrencyCode())){
				tvPayAmt.setText(CurrencyUtil.getCurrencyByCode(trade.getCurrencyCode())+" "+AmountUtil.fenToAmount(trade.getTradeAmt()));
			}
		}
		if (null != trade.getGoodsName() && !"".equals(trade.getGoodsName())){
			tvGoodsName.setText(trade.getGoodsName());
		}else{
			tvGoodsName.setVisibility(View.GONE);
		}
		// Unlike the pay amount, the trade amount is shown for any currency code once the amount
		// is non-empty.
		if (null != trade.getTradeAmt() && !"".equals(trade.getTradeAmt())){
			tvTradeAmt.setText(CurrencyUtil.getCurrencyByCode(trade.getCurrencyCode())+" "+AmountUtil.fenToAmount(trade.getTradeAmt()));
		}
		tvMerName.setText(trade.getMerName());
		tvTradeTime.setText(DateUtil.getStringToDate(trade.getTradeDate())+" "+DateUtil.getStringToTime(trade.getTradeTime()));

		if (null != trade.getOrderNo() && !"".equals(trade.getOrderNo())){
			tvOrderNo.setText(trade.getOrderNo());
		}else{
			tvOrderNo.setVisibility(View.GONE);
		}
		tvTradeNo.setText(trade.getReferNum());
	}
	
	/**
	 * 按钮点击事件
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		switch (v.getId()) {
			case R.id.re_print:
				// The state is overwritten on the activity's own Trade before printing, so the
				// ticket carries the reprint label and the changed state stays on that object for
				// later clicks.
				trade.setTradeState(this.getResources().getString(R.string.wx_pay_print));
				PrintUtil.printTicket(TradeDetailActivity.this, trade, true);
				break;
		}
	}

	/**
	 * 跳转到交易明细查询页面
	 * @param context
	 * @param trade
	 */
	public static void startTradeDetailActivity(Context context,Trade trade){
		Intent intent = new Intent();
		// This key must match the one read back in initView.
		intent.putExtra("trade", trade);
		intent.setClass(context, TradeDetailActivity.class);
		context.startActivity(intent);
	}
}
