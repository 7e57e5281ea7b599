/*
 * Database row, in table "merchant", pairing a merchant id and terminal id with a TMK string;
 * MerchantCodeManage reads and writes it.
 */
package com.pelvera.convergedpay.model;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "merchant")
public class MerchantCode implements Serializable {
	private static final long serialVersionUID = -7171602970441792673L;
	/**
	 * Generated by the database on insert; it has no getter or setter.
	 */
	@Column(autoGen = true, isId = true, name = "id")
	private int id;
	@Column(name = "merId")
	private String merId;// 商户号
	@Column(name = "termId")
	private String termId;
	@Column(name = "tmkStr")
	private String tmkStr;

	public String getMerId() {
		return merId;
	}

	public void setMerId(String merId) {
		this.merId = merId;
	}

	public String getTermId() {
		return termId;
	}

	public void setTermId(String termId) {
		this.termId = termId;
	}

	public String getTmkStr() {
		return tmkStr;
	}

	public void setTmkStr(String tmkStr) {
		this.tmkStr = tmkStr;
	}
}
