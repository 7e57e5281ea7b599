/*
 * Reads and replaces the stored trace number for a terminal in the TradeNo table.
 */
package com.pelvera.convergedpay.model;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

public class TradeNoManage {

	/**
	 * 保存流水号(每个终端只保存一个)
	 * 
	 * @param tradeNo
	 * @param termId
	 */
	public static void save(DbManager dbManager, String tradeNo, String termId) {
		try {
			// Replacing works by deleting the first matching row and inserting a new one, not by
			// updating in place.
			TradeNo existingTradeNo = dbManager.selector(TradeNo.class).where("termId", "=", termId).findFirst();
			if (existingTradeNo != null) {
				// 删除原始数据
				dbManager.delete(existingTradeNo);
			}

			TradeNo trNo = new TradeNo();
			trNo.setNextTradeNo(tradeNo);
			trNo.setTermId(termId);
			dbManager.saveBindingId(trNo);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取终端号对应的流水号，不存在时返回"1"
	 * 
	 * @param termId
	 */
	public static String getNextTradeNo(DbManager dbManager, String termId) {
		try {
			TradeNo tradeNo = dbManager.selector(TradeNo.class).where("termId", "=", termId).findFirst();
			// A missing row, like a caught query error below, yields "1".
			return (tradeNo == null) ? "1" : tradeNo.getNextTradeNo();
		} catch (DbException e) {
		}
		return "1";
	}
}
