/*
 * Mutable holder of a single rate kept as text, null until set.
 */
package com.pelvera.convergedpay.model;

/**
 * 汇率
 */
public class RateBean {
	private String rate;

	public String getRate() {
		return rate;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}
}
