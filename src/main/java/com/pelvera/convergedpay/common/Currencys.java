package com.pelvera.convergedpay.common;

import java.util.HashMap;
import java.util.Map;

public class Currencys {
	/** 货币代码 -> 货币 */
	public static final Map<String, String> address = new HashMap<String, String>();

	static {
		address.put("156", "CNY");
		address.put("344", "HKD");
	}
}
