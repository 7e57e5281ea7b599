/*
 * Static lookup from numeric currency code to letter code, filled once at class load; an unknown
 * code gives null.
 */
package com.pelvera.convergedpay.common;

import java.util.HashMap;
import java.util.Map;

public class Currencys {
	/** 货币代码 -> 货币 */
	public static final Map<String, String> currencyByCode = new HashMap<String, String>();

	static {
		currencyByCode.put("156", "CNY");
		currencyByCode.put("344", "HKD");
	}
}
