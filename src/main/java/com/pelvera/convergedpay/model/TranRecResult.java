/*
 * Bundles a list of TranRec rows with a result code and a summed amount, each set and read
 * independently.
 */
package com.pelvera.convergedpay.model;

import java.util.List;

public class TranRecResult {

	private List<TranRec> tranRecList;
	private String resultCode;
	/**
	 * tranSumAmt is not computed from tranRecList; it stays 0.0 unless a caller sets it.
	 */
	private double  tranSumAmt;
	
	public List<TranRec> getTranRecList() {
		return tranRecList;
	}
	public void setTranRecList(List<TranRec> tranRecList) {
		this.tranRecList = tranRecList;
	}
	public String getResultCode() {
		return resultCode;
	}
	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}
	public double getTranSumAmt() {
		return tranSumAmt;
	}
	public void setTranSumAmt(double tranSumAmt) {
		this.tranSumAmt = tranSumAmt;
	}
	
	
}
