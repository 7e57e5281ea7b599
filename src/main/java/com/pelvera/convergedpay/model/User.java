package com.pelvera.convergedpay.model;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 登录用户, userType: manager / operator (库中), root / finance (内置)
 */
@Table(name = "user")
public class User implements Serializable {
	private static final long serialVersionUID = 1L;
	@Column(autoGen = true, isId = true, name = "id")
	private int id;
	@Column(name = "accountNum")
	private String accountNum;
	@Column(name = "accountPsw")
	private String accountPsw;
	@Column(name = "userType")
	private String userType;
	/** 列表中是否选中, 不入库 */
	private boolean selected;

	public User() {
	}

	public User(int id, String accountNum, String accountPsw, String userType) {
		this.id = id;
		this.accountNum = accountNum;
		this.accountPsw = accountPsw;
		this.userType = userType;
	}

	public int getId() {
		return id;
	}

	public String getAccountNum() {
		return accountNum;
	}

	public void setAccountNum(String accountNum) {
		this.accountNum = accountNum;
	}

	public String getAccountPsw() {
		return accountPsw;
	}

	public void setAccountPsw(String accountPsw) {
		this.accountPsw = accountPsw;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
