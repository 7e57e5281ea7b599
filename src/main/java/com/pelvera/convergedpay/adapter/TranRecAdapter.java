/*
 * Renders each transaction record as one list row: an icon picked by payment platform, a labelled
 * reference number, the amount with an optional currency code, the accept date and time formatted
 * by DateUtil, and a success or failure description. getView reads mListData and mInflater, which
 * come from the BAdapter superclass, so the data must be loaded there before rows are drawn.
 */
package com.pelvera.convergedpay.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvera.convergedpay.R;
import com.pelvera.convergedpay.model.TranRec;
import com.pelvera.convergedpay.util.DateUtil;

public class TranRecAdapter extends BAdapter<TranRec>{

	public TranRecAdapter(Activity act) {
		super(act);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// Always inflates a fresh row instead of reusing convertView
		if (true) {
			vh=new ViewHolder();
			// Inflating with a null parent means the layout_ attributes on the row's root element
			// are not applied against the list.
			convertView = mInflater.inflate(R.layout.item_trade_list, null);
			vh.ivTradeType = (ImageView)convertView.findViewById(R.id.iv_trade_type);
			vh.tvTradeOrderId = (TextView)convertView.findViewById(R.id.tv_tran_orderid);
			vh.tvTradeAmt = (TextView)convertView.findViewById(R.id.tv_tran_amt);
			vh.tvTradeTime = (TextView)convertView.findViewById(R.id.tv_trade_time);
			vh.tvTradeDesc = (TextView)convertView.findViewById(R.id.tv_trade_desc);
			
			convertView.setTag(vh);
		}else {
			vh=(ViewHolder)convertView.getTag();
		}
		
		TranRec tran = mListData.get(position);
		// A platform other than the two matched leaves the icon as the freshly inflated layout
		// defines it.
		if ("WXPAY".equals(tran.getPlatform())) {
			vh.ivTradeType.setImageResource(R.drawable.pay_ic_wechat);
		}else if ("ALIPAY".equals(tran.getPlatform())) {
			vh.ivTradeType.setImageResource(R.drawable.pay_ic_alipay);
		}
		vh.tvTradeOrderId.setText("参考号:"+tran.getReferenceNum());
		// With a currency code the text is the code, a space, then the amount; without one, the
		// amount alone is turned into text by string concatenation.
		if(tran.getTranCurrCode()!=null){
			vh.tvTradeAmt.setText(tran.getTranCurrCode()+" "+tran.getTranAmt());
		}else {
			vh.tvTradeAmt.setText(tran.getTranAmt()+"");
		}
		vh.tvTradeTime.setText(DateUtil.TimestampToDateStr(tran.getPospAcceptDate())+" "+DateUtil.getStringToTime(tran.getPospAcceptTime()));
		//tran code: 1000 scan, 2000 order, 2200 refund, 2400 cancel
		if ("1000".equals(tran.getTranCode())) {
			// A row counts as successful only when all three fields match: response code "00",
			// result "1" and status "1". Calling equals on the literal means a null field simply
			// fails the test and gives the failure text.
			if ("00".equals(tran.getRespCode())&&
					"1".equals(tran.getTranResult())&&
					"1".equals(tran.getTranStatus())
					) {
				vh.tvTradeDesc.setText(R.string.txt_scan_success);
			}else {
				vh.tvTradeDesc.setText(R.string.txt_scan_faiulre);
			}
		}else if ("2000".equals(tran.getTranCode())) {
			if ("00".equals(tran.getRespCode())&&
					"1".equals(tran.getTranResult())&&
					"1".equals(tran.getTranStatus())
					) {
				vh.tvTradeDesc.setText(R.string.txt_order_success);
			}else {
				vh.tvTradeDesc.setText(R.string.txt_order_faiulre);
			}
		}else if ("2200".equals(tran.getTranCode())) {
			if ("00".equals(tran.getRespCode())&&
					"1".equals(tran.getTranResult())&&
					"1".equals(tran.getTranStatus())
					) {
				vh.tvTradeDesc.setText(R.string.txt_refund_success);
			}else {
				vh.tvTradeDesc.setText(R.string.txt_refund_faiulre);
			}
		}else if ("2400".equals(tran.getTranCode())) {
			if ("00".equals(tran.getRespCode())&&
					"1".equals(tran.getTranResult())&&
					"1".equals(tran.getTranStatus())
					) {
				vh.tvTradeDesc.setText(R.string.txt_cancel_success);
			}else {
				vh.tvTradeDesc.setText(R.string.txt_cancel_faiulre);
			}
		}
		// A tran code outside the four handled leaves tvTradeDesc with whatever text the layout
		// sets.
		return convertView;
	}

	/**
	 * Keeps the row's child views, looked up once at inflation and attached to the row with
	 * setTag.
	 */
	class ViewHolder {
		ImageView ivTradeType;
		TextView tvTradeOrderId,tvTradeAmt,tvTradeTime,tvTradeDesc;
		
	}

	
}
