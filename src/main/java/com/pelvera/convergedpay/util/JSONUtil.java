package com.pelvera.convergedpay.util;

import com.google.gson.Gson;

import org.json.JSONObject;

public class JSONUtil {

	/** JSONObject转实体 */
	public static <T> T json2Object(JSONObject json, Class<T> cls) {
		return new Gson().fromJson(json.toString(), cls);
	}
}
