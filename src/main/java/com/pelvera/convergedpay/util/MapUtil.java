/*
 * Serializes a string-to-string map to a JSON object string with Gson.
 */
package com.pelvera.convergedpay.util;

import com.google.gson.Gson;

import java.util.Map;

public class MapUtil {
	
	public static String mapToJson(Map<String, String> map) {
		return new Gson().toJson(map);
	}
}
