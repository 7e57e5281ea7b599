/*
 * Builds ISO 8583 request packets for WeChat payment, order and result-query transactions, sends
 * each through Cup8583PacketUtil.sendRecv and returns the reply packet. Every method fills a fixed
 * TPDU and header, takes a fresh trace number from TraceNoUtil, and reads the terminal and
 * merchant IDs from static fields on BaseApplication. The MAC is computed over the filled packet
 * last and stored in field 64. Failures are swallowed, and the caller reads field 39 of the
 * returned packet to judge the outcome.
 */
package com.pelvera.convergedpay.http;

import android.content.Context;

import com.pelvera.convergedpay.base.BaseApplication;
import com.pelvera.convergedpay.util.AmountUtil;
import com.pelvera.convergedpay.util.LogUtil;
import com.lornelix.commons.iso8583.Cup8583Packet;

/**
 * 交易相关
 */
public class HttpTrades {
	// 微信付款码支付(刷卡)
	public static Cup8583Packet wxScan(Context context,String strAmount,String licenseCode,String tradeCurrencyCode) {
		// Starts as an empty packet so that any exception while building, signing or sending
		// returns this empty packet instead of null.
		Cup8583Packet rsp = new Cup8583Packet();
		try {
			//获取TraceNo和mac
			Cup8583Packet req=new Cup8583Packet();
			req.setTpdu("6000000006");
			req.setHead("000300000000");
			req.setMsgid("0200");
			req.setField(3, "000000");
			// 交易金额单位为元， 8583协议要求单位为分
			String amount="";
			// A null or empty amount leaves field 4 as an empty string and never reaches the
			// converter.
			if(strAmount!=null&&!"".equals(strAmount)){
				amount=AmountUtil.amountToFen(strAmount);
			}
			req.setField(4, amount);
			// Each call draws a new trace number, so repeating a call never reuses an earlier one.
			req.setField(11, TraceNoUtil.getTraceNo());
			req.setField(22,"032");
			req.setField(25, "00");
			req.setField(35, licenseCode);
			req.setField(41, BaseApplication.termId);
			req.setField(42, BaseApplication.merId);
			req.setField(49, tradeCurrencyCode);
			req.setField(53, "2000000000000000");
			req.setField(60, "91000000");
			// Bit 64 is marked before getMac sees the packet, and the MAC is only then written
			// into that field; getMac must run after all other fields are set.
			req.setBitmap(64, true);
			String reqMac=TraceNoUtil.getMac(context,req);
			req.setField(64, reqMac);
			System.out.println("==context:"+context);
			rsp = Cup8583PacketUtil.sendRecv(context,req);
			// The reply code is only logged here, and the caller decides what it means.
			String rspCode = rsp.getFieldAscValue(39);
			LogUtil.log(context,"微信下单:RSP_CODE=" + rspCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rsp;
	}

	// 微信下单
	public static Cup8583Packet wxOrder(Context context,String strAmount,String tradeCurrencyCode) {
		Cup8583Packet rsp = new Cup8583Packet();
		try {
			Cup8583Packet req=new Cup8583Packet();
			req.setTpdu("6000000006");
			req.setHead("000300000000");
			req.setMsgid("0100");
			req.setField(3, "000000");
			// 交易金额单位为元， 8583协议要求单位为分
			String amount =AmountUtil.amountToFen(strAmount);
			req.setField(4, amount);
			req.setField(11, TraceNoUtil.getTraceNo());
			req.setField(22,"032");
			req.setField(25, "00");
			req.setField(41, BaseApplication.termId);
			req.setField(42, BaseApplication.merId);
			req.setField(49, tradeCurrencyCode);
			req.setField(53, "2000000000000000");
			req.setField(60, "91000000");
			req.setBitmap(64, true);
			String reqMac=TraceNoUtil.getMac(context,req);
			req.setField(64, reqMac);
			System.out.println("==context:"+context);
			rsp = Cup8583PacketUtil.sendRecv(context,req);
			String rspCode = rsp.getFieldAscValue(39);
			LogUtil.log(context,"微信下单:RSP_CODE=" + rspCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rsp;
	}
	
	//微信结果查询
	public static Cup8583Packet wxQueryResult(Context context,String referNum,String tradeCurrencyCode) {
		Cup8583Packet rsp = new Cup8583Packet();
		try {
			Cup8583Packet req=new Cup8583Packet();
			req.setTpdu("6000000006");
			req.setHead("000300000000");
			req.setMsgid("0200");
			// The query carries no amount and names the earlier transaction only by the reference
			// number in field 37.
			req.setField(3, "380000");
			req.setField(11, TraceNoUtil.getTraceNo());
			req.setField(22,"012");
			req.setField(25, "00");
			req.setField(37, referNum);
			req.setField(41, BaseApplication.termId);
			req.setField(42, BaseApplication.merId);
			req.setField(49, tradeCurrencyCode);
			req.setField(53, "2000000000000000");
			req.setField(60, "01000000");
			req.setBitmap(64, true);
			String reqMac=TraceNoUtil.getMac(context,req);
			req.setField(64, reqMac);
			rsp = Cup8583PacketUtil.sendRecv(context,req);
			String rspCode = rsp.getFieldAscValue(39);
			LogUtil.log(context,"微信结果查询:RSP_CODE=" + rspCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rsp;
	}

	//微信结果查询(应答成功但62域返回的流水号为空时继续查询)
	public static Cup8583Packet wxQueryResult2(Context context,String referNum,String tradeCurrencyCode) {
		Cup8583Packet rsp = new Cup8583Packet();
		try {
			Cup8583Packet req=new Cup8583Packet();
			req.setTpdu("6000000006");
			req.setHead("000300000000");
			req.setMsgid("0200");
			req.setField(3, "380000");
			req.setField(11, TraceNoUtil.getTraceNo());
			req.setField(22,"012");
			req.setField(25, "00");
			req.setField(37, referNum);
			req.setField(41, BaseApplication.termId);
			req.setField(42, BaseApplication.merId);
			req.setField(49, tradeCurrencyCode);
			req.setField(53, "2000000000000000");
			req.setField(60, "01000000");
			req.setBitmap(64, true);
			String reqMac=TraceNoUtil.getMac(context,req);
			req.setField(64, reqMac);
			rsp = Cup8583PacketUtil.sendRecv(context,req);
			String rspCode = rsp.getFieldAscValue(39);
			// Field 62 is read before the code check because it decides below whether to query
			// again.
			String wxTId= rsp.getFieldAscValue(62);
			LogUtil.log(context,"微信结果查询:RSP_CODE=" + rspCode);
			// For example, a first reply of 00 with empty field 62 sleeps, then recurses; a second
			// reply of 00 with field 62 filled comes back up and replaces rsp here.
			if("00".equals(rspCode)){
				if(wxTId==null||"".equals(wxTId)){
					// Reruns the whole query a second later while the reply code is 00 and field 62
					// is empty. Each retry gets a new trace number and replaces rsp, and it stops
					// only when field 62 has a value, the code is no longer 00 or the thread is
					// interrupted.
					Thread.sleep(1000);
					rsp = wxQueryResult2(context, referNum, tradeCurrencyCode);//继续查询
				}
			}
		} catch (Exception e) {
			// If the sleep is interrupted, this level's rsp is returned, which is the last reply
			// with code 00 and an empty field 62.
			e.printStackTrace();
		}
		return rsp;
	}
}
