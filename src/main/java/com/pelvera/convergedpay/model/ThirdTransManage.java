/*
 * Converts ThirdTrans to JSON text and back with Gson, using a new Gson instance per call.
 */
package com.pelvera.convergedpay.model;

import com.google.gson.Gson;

public class ThirdTransManage {

	/**
	 * 将对象转换成字符串
	 * 
	 * @param thirdTrans
	 */
	public static String objectToJsonStr(ThirdTrans thirdTrans) {
		Gson gson = new Gson();
		return gson.toJson(thirdTrans);
	}

	/**
	 * 将JSON串转换为对象
	 * 
	 * @param jsonStr
	 */
	public static ThirdTrans jsonToObject(String jsonStr) {
		Gson gson = new Gson();
		// Gson returns null for a null or empty input string.
		return gson.fromJson(jsonStr, ThirdTrans.class);
	}
}
