package com.pelvera.convergedpay.util;

import com.lornelix.commons.utils.Utils;
import com.pelvera.convergedpay.security.SecurityCoder;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * 消息摘要(MD5)
 */
public class MDCoderUtil extends SecurityCoder {

	/** 文件MD5, 大写十六进制 */
	private static String encodeMD5Hex(String path) throws Exception {
		MessageDigest md = MessageDigest.getInstance("MD5");
		InputStream is = new FileInputStream(path);
		try {
			byte[] buf = new byte[8192];
			int len;
			while ((len = is.read(buf)) != -1) {
				md.update(buf, 0, len);
			}
		} finally {
			Utils.close(is);
		}
		return Utils.byteArrayToHexStr(md.digest());
	}

	/** 校验安装包: 文件MD5与hash相同(不分大小写) */
	public static boolean verifyInstallPackage(String path, String hash) {
		try {
			return encodeMD5Hex(path).equalsIgnoreCase(hash);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
