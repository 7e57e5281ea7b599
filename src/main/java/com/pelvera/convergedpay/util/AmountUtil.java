/*
 * Converts between decimal amount strings and twelve-digit zero-padded minor-unit strings, and
 * multiplies an amount by a rate to two decimals.
 */
package com.pelvera.convergedpay.util;

import android.annotation.SuppressLint;

import java.text.DecimalFormat;

@SuppressLint("DefaultLocale")
public class AmountUtil {

	/**
	 * Drops the point, pads to two decimals, then zero-pads to twelve digits: 12.5 gives 1250 and
	 * then 000000001250, and 12 gives 000000001200. Three or more decimals leave result empty so
	 * parseInt throws NumberFormatException, as does any value above Integer.MAX_VALUE.
	 */
	public static String amountToFen(String strAmount) {
		String result = "";
		if (strAmount.contains(".")) {
			String fen = strAmount.substring(strAmount.indexOf(".") + 1);
			if (fen.length() == 1) {
				result = strAmount.replace(".", "") + "0";
			} else if (fen.length() == 2) {
				result = strAmount.replace(".", "");
			}
		} else {
			result = strAmount + "00";
		}
		return String.format("%012d", Integer.parseInt(result));
	}

	public static String fenToAmount(String fen) {
		StringBuffer sBuffer = new StringBuffer(fen);
		// Expects the twelve-digit form: the point goes before the last two digits, so
		// 000000001250 becomes 0000000012.50 and then 12.50; all zeros give 0.00.
		sBuffer.insert(10, ".");
		String strAmount = sBuffer.toString();
		String[] strs = strAmount.split("\\.");
		String integerStr = strs[0];
		String decimalStr = strs[1];
		// 整数去掉前面的0
		String interStr = integerStr.replaceFirst("^0*", "");
		if ("".equals(interStr)) {
			interStr = "0";
		}
		return interStr + "." + decimalStr;
	}

	public static String hkdToRmb(String rate, String hkdAmount) {
		double rateDouble = Double.parseDouble(rate);
		double amountHKD = Double.parseDouble(hkdAmount);
		// The product is printed with at least one integer digit and exactly two decimals, e.g.
		// rate 0.9 and amount 10 give 9.00.
		DecimalFormat df = new DecimalFormat("######0.00");
		return df.format(rateDouble * amountHKD);
	}

}
