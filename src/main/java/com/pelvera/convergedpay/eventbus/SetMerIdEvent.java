/*
 * Immutable event that holds a terminal id and a merchant id, both set once by the constructor.
 */
package com.pelvera.convergedpay.eventbus;

public class SetMerIdEvent {
	private String termid;
	private String merId;

	public SetMerIdEvent(String termid, String merId) {
		this.termid = termid;
		this.merId = merId;
	}

	public String getTermid() {
		return termid;
	}

	public String getMerId() {
		return merId;
	}
}
