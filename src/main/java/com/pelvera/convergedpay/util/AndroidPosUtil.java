/*
 * Decides whether the app runs on one of several payment terminal models by checking a system
 * property and the Build PRODUCT and MODEL strings. isAndroidPos ORs the individual checks and
 * stops at the first match. Each check returns false rather than throwing when the lookup fails.
 */
package com.pelvera.convergedpay.util;

import android.os.Build;

import java.lang.reflect.Method;

public class AndroidPosUtil {
	
	/**
	 * 判断是否为android poss
	 * @return
	 */
	public static boolean isAndroidPos(){
		// A MODEL containing A90-1 also contains A90, so isA90Poss already accepts every device
		// that isA901SPos does.
		return (isA90Pos() || isA90SPos() || isA90Poss() || isA901SPos() || isSlm753Poss()) ? true : false;
	}

	/**
	 * A90
	 * wp.customer.serialno有值
	 */
	public static boolean isA90Pos(){
		String serial;
		try {
			// SystemProperties is a hidden platform class, so it is reached by reflection;
			// get(key, default) returns the default when the property is unset.
			Class<?> cls = Class.forName("android.os.SystemProperties");
			Method method = cls.getMethod("get", new Class<?>[] {String.class, String.class});
			serial = (String) method.invoke(cls, new Object[] {"wp.customer.serialno", "unknown"});
			// 'unknown'表示不存在这个变量
			if(serial == null || "unknown".equals(serial)){
				return false;
			}else{
				return true;
			}
		} catch (Exception e) {
			// Any reflection failure, such as the class or method being absent, counts as not this
			// device.
			return false;
		}
	}
	
	/**
	 * A90S
	 * PRODUCT 包含 P2000
	 */
	public static boolean isA90SPos(){
		boolean result = false;
		try {
			// Substring match, so any product name containing P2000 qualifies.
			String type = android.os.Build.PRODUCT;
			if(type != null && !"".equals(type) && type.contains("P2000")){
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * A90-1S
	 * MODEL 包含 A90-1
	 */
	public static boolean isA901SPos(){
		boolean result = false;
		try {
			String type = android.os.Build.MODEL;
			if(type != null && !"".equals(type) && type.contains("A90-1")){
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * PRODUCT 包含 slm753
	 */
	public static boolean isSlm753Poss(){
		boolean result = false;
		try {
			String type = android.os.Build.PRODUCT;
			if(type != null && !"".equals(type) && type.contains("slm753")){
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * MODEL 包含 A90
	 */
	public static boolean isA90Poss(){
		boolean result = false;
		try {
			String type = android.os.Build.MODEL;
			if(type != null && !"".equals(type) && type.contains("A90")){
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
