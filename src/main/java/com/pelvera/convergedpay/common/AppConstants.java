/*
 * Compile-time constant, so callers inline it and must be rebuilt when it changes.
 */
package com.pelvera.convergedpay.common;

public class AppConstants {
	/** 默认打印联数 */
	public static final int PRINT_COUNT = 1;
}
