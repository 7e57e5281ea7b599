// Stand-in for the Vanstone POS SDK's SystemApi (com.vanstone.trans.api, not served).
package com.vanstone.trans.api;

import android.content.Context;
import android.os.Build;

import java.io.File;

public class SystemApi {
	/** Sets up the SDK with its working directory (a '\0'-terminated path); 0 on success. */
	public static int SystemInit_Api(int mode, byte[] path, Context ctx) {
		if (path == null || ctx == null) {
			return -1;
		}
		String dir = new String(path);
		int end = dir.indexOf('\0');
		if (end >= 0) {
			dir = dir.substring(0, end);
		}
		new File(dir).mkdirs();
		return 0;
	}

	/** The terminal's serial number. */
	public static String ReadPosSn() {
		return Build.SERIAL;
	}
}
