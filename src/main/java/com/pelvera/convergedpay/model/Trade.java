/*
 * Serializable record of one transaction held entirely as String fields: processing and type
 * codes, amounts, times and dates, terminal, merchant, batch and operator identifiers, and goods,
 * order and remark text. No setter parses or validates, so formats such as the amount in cents,
 * HHmmss time and MMdd date are kept only by whoever fills the object. Every field starts null and
 * stays null until its setter runs. Because it is Serializable, an instance can travel as an
 * Intent extra and be rebuilt on the receiving side.
 */
package com.pelvera.convergedpay.model;

import java.io.Serializable;

/**
 * 交易流水, 由TradeManage从响应报文生成, 经Intent传递
 */
public class Trade implements Serializable {
	/**
	 * A fixed id lets serialized instances load against this class after edits, as long as field
	 * names and types stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	/** 交易处理码 */
	private String procCode;
	/** 交易金额(分) */
	private String tradeAmt;
	/** 实际支付金额 */
	private String payAmt;
	/** 终端流水号 */
	private String termTradeNum;
	/** 交易时间 HHmmss */
	private String tradeTime;
	/** 交易日期 MMdd */
	private String tradeDate;
	/** 清算日期 */
	private String settDate;
	/** 服务点输入方式 */
	private String enterTypeCode;
	/** 服务点条件代码 */
	private String conditionCode;
	/** 受理机构标识码 */
	private String receiverCode;
	/** 系统参考号 */
	private String referNum;
	/** 终端号 */
	private String termId;
	/** 商户号 */
	private String merId;
	/** 商户名称 */
	private String merName;
	/** 交易币种 */
	private String currencyCode;
	/** 支付方式代码 */
	private String paymentCode;
	/** 交易类型码 */
	private String tradeTypeCode;
	/** 批次号 */
	private String batchNum;
	/** 操作员号 */
	private String operatorNo;
	/** 商品名称 */
	private String goodsName;
	/** 订单号 */
	private String orderNo;
	/** 备注 */
	private String extra;
	/** 交易类型描述(打印用) */
	private String tradeState;

	/**
	 * Returns null until setProcCode has run.
	 */
	public String getProcCode() {
		return procCode;
	}

	public void setProcCode(String procCode) {
		this.procCode = procCode;
	}

	public String getTradeAmt() {
		return tradeAmt;
	}

	/**
	 * Stored as given; a value such as "100" for one unit in cents is never checked or converted.
	 */
	public void setTradeAmt(String tradeAmt) {
		this.tradeAmt = tradeAmt;
	}

	public void setPayAmt(String payAmt) {
		this.payAmt = payAmt;
	}

	public String getTermTradeNum() {
		return termTradeNum;
	}

	public void setTermTradeNum(String termTradeNum) {
		this.termTradeNum = termTradeNum;
	}

	public String getTradeTime() {
		return tradeTime;
	}

	/**
	 * No format check; the HHmmss layout depends on the caller.
	 */
	public void setTradeTime(String tradeTime) {
		this.tradeTime = tradeTime;
	}

	public String getTradeDate() {
		return tradeDate;
	}

	/**
	 * Holds only month and day, so the year must come from somewhere else.
	 */
	public void setTradeDate(String tradeDate) {
		this.tradeDate = tradeDate;
	}

	public void setSettDate(String settDate) {
		this.settDate = settDate;
	}

	public String getEnterTypeCode() {
		return enterTypeCode;
	}

	public void setEnterTypeCode(String enterTypeCode) {
		this.enterTypeCode = enterTypeCode;
	}

	public String getConditionCode() {
		return conditionCode;
	}

	public void setConditionCode(String conditionCode) {
		this.conditionCode = conditionCode;
	}

	public void setReceiverCode(String receiverCode) {
		this.receiverCode = receiverCode;
	}

	/**
	 * Returned exactly as stored, with no trimming or padding.
	 */
	public String getReferNum() {
		return referNum;
	}

	public void setReferNum(String referNum) {
		this.referNum = referNum;
	}

	public String getTermId() {
		return termId;
	}

	public void setTermId(String termId) {
		this.termId = termId;
	}

	public String getMerId() {
		return merId;
	}

	public void setMerId(String merId) {
		this.merId = merId;
	}

	public String getMerName() {
		return merName;
	}

	public void setMerName(String merName) {
		this.merName = merName;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	/**
	 * Kept as given; Currencys.currencyByCode can turn a numeric code into letters, and yields
	 * null for codes it lacks.
	 */
	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public void setPaymentCode(String paymentCode) {
		this.paymentCode = paymentCode;
	}

	public void setTradeTypeCode(String tradeTypeCode) {
		this.tradeTypeCode = tradeTypeCode;
	}

	public String getBatchNum() {
		return batchNum;
	}

	public void setBatchNum(String batchNum) {
		this.batchNum = batchNum;
	}

	public String getOperatorNo() {
		return operatorNo;
	}

	public void setOperatorNo(String operatorNo) {
		this.operatorNo = operatorNo;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getTradeState() {
		return tradeState;
	}

	/**
	 * Free text used for printing; any string, including null, is accepted.
	 */
	public void setTradeState(String tradeState) {
		this.tradeState = tradeState;
	}
}
