/*
 * Process-wide mutable statics, shared by any code in the app process.
 */
package com.pelvera.convergedpay.common;

public class AppGlobal {
	/** 100: 由外部应用调起 */
	public static int flags = 0;
	/** 外部应用请求的动作 */
	public static int appAction = 0;
	/** 外部应用传入的退款金额 */
	public static String refundAmount = "";
}
