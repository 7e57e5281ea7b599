/*
 * Maps between numeric currency codes and currency names, using the currencyByCode table inherited
 * from Currencys.
 */
package com.pelvera.convergedpay.util;

import com.pelvera.convergedpay.common.Currencys;

public class CurrencyUtil extends Currencys {
	public static String getCurrencyByCode(String currencyCode) {
		String currency;
		// A null or empty code falls back to the entry for 156; any other code is looked up as
		// given.
		if (currencyCode != null && !"".equals(currencyCode)) {
			currency = currencyByCode.get(currencyCode);
		} else {
			currency = currencyByCode.get("156");
		}
		return currency;
	}

	public static String getCodeByCurrency(String currency) {
		// HKD港元 CNY人民元
		String currencyCode;
		if ("HKD".equals(currency)) {
			currencyCode = "344";
		} else if ("CNY".equals(currency)) {// 人民币
			currencyCode = "156";
		} else {
			// Anything other than HKD or CNY, null included, maps to 344, the same as HKD.
			currencyCode = "344";
		}
		return currencyCode;
	}

}
