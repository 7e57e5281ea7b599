/*
 * Logs an object's text at debug level, tagged with the class name of the given context; null is
 * logged as an empty message.
 */
package com.pelvera.convergedpay.util;

import android.content.Context;
import android.util.Log;

public class LogUtil {
	
	public static void log(Context context, Object obj){
		if(obj == null){
			Log.d(context.getClass().getName(), "");
		}else{
			Log.d(context.getClass().getName(), obj.toString());
		}
	}
}
