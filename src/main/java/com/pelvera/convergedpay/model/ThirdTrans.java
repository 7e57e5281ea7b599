/*
 * Carries the identifiers of a third-party transaction (merchant id, currency code, reference
 * number, trade date and time, batch number and terminal trade number), all as plain strings.
 * ThirdTransManage converts it to and from JSON with Gson, and it implements Serializable for Java
 * serialization.
 */
package com.pelvera.convergedpay.model;

import java.io.Serializable;

public class ThirdTrans implements Serializable {
	/**
	 * Fixed version id, so Java serialization matches instances written with the same class shape.
	 */
	private static final long serialVersionUID = -2416720343608895312L;
	private String merId;
	private String currencyCode;
	private String referNum;
	private String tradeDate;
	private String tradeTime;
	private String batchNum;
	private String termTradeNum;

	/**
	 * Gson uses this no-argument constructor when building an object from JSON.
	 */
	public ThirdTrans() {
	}

	/**
	 * Argument order matches the field order; every value is stored as given, including nulls.
	 */
	public ThirdTrans(String merId, String currencyCode, String referNum,
			String tradeDate, String tradeTime, String batchNum,
			String termTradeNum) {
		super();
		this.merId = merId;
		this.currencyCode = currencyCode;
		this.referNum = referNum;
		this.tradeDate = tradeDate;
		this.tradeTime = tradeTime;
		this.batchNum = batchNum;
		this.termTradeNum = termTradeNum;
	}

	public String getMerId() {
		return merId;
	}

	public void setMerId(String merId) {
		this.merId = merId;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public String getReferNum() {
		return referNum;
	}

	public void setReferNum(String referNum) {
		this.referNum = referNum;
	}

	public String getTradeDate() {
		return tradeDate;
	}

	public void setTradeDate(String tradeDate) {
		this.tradeDate = tradeDate;
	}

	public String getTradeTime() {
		return tradeTime;
	}

	public void setTradeTime(String tradeTime) {
		this.tradeTime = tradeTime;
	}

	public String getBatchNum() {
		return batchNum;
	}

	public void setBatchNum(String batchNum) {
		this.batchNum = batchNum;
	}

	public String getTermTradeNum() {
		return termTradeNum;
	}

	public void setTermTradeNum(String termTradeNum) {
		this.termTradeNum = termTradeNum;
	}

	@Override
	public String toString() {
		// Lists all seven fields, printing null for unset ones.
		return "ThirdTrans [merId=" + merId + ", currencyCode=" + currencyCode
				+ ", referNum=" + referNum + ", tradeDate=" + tradeDate
				+ ", tradeTime=" + tradeTime + ", batchNum=" + batchNum
				+ ", termTradeNum=" + termTradeNum + "]";
	}
}
