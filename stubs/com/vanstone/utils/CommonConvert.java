// Stand-in for the Vanstone POS SDK's CommonConvert (com.vanstone.utils).
package com.vanstone.utils;

import java.nio.charset.Charset;

public class CommonConvert {
	public static byte[] StringToBytes(String str) {
		if (str == null) {
			return null;
		}
		return str.getBytes(Charset.forName("GBK"));
	}
}
