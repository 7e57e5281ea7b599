// Stand-in for the Vanstone POS SDK's SystemApi (com.vanstone.trans.api).
package com.vanstone.trans.api;

import android.content.Context;
import android.os.Build;

public class SystemApi {
	/** Sets up the SDK with its working directory (a '\0'-terminated path); 0 on success. */
	public static int SystemInit_Api(int mode, byte[] path, Context ctx) {
		return 0;
	}

	/** The terminal's serial number. */
	public static String ReadPosSn() {
		return Build.SERIAL;
	}
}
