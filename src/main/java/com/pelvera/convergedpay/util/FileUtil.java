package com.pelvera.convergedpay.util;

import java.io.File;

public class FileUtil {

	public static boolean fileExists(String path, String fileName) {
		return new File(path, fileName).exists();
	}

	public static boolean deleteFile(String path, String fileName) {
		return new File(path, fileName).delete();
	}
}
