/*
 * Process-wide static booleans, all false at start and lost when the process ends.
 */
package com.pelvera.convergedpay.common;

public class AppFlags {
	/** 是否POS终端 */
	public static boolean isAndroidPos = false;
	/** 是否已下载主密钥 */
	public static boolean isDownloadTmk = false;
	/** 是否已签到(工作密钥) */
	public static boolean isDownloadWorkKey = false;
	/** 是否打印 */
	public static boolean isPrint = false;
}
