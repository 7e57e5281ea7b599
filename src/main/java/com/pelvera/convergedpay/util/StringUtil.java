/*
 * String helpers for amount validation, JSON detection, cursor placement, zero padding and
 * next-sequence codes.
 */
package com.pelvera.convergedpay.util;

import android.widget.EditText;

import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 字符串处理
 */
public class StringUtil {
    
    public static boolean isNumeric(String str){ 
        // Digits with at most two decimal places: "12.5" matches, while "12.345", ".5" and "" do
        // not.
        Pattern pattern = Pattern.compile("^[0-9]+(\\.[0-9]{1,2})?$");
        return pattern.matcher(str).matches();
     }
    
    public static boolean isJson(String str) {
    	boolean isOK = true;
    	try {
    		new JSONObject(str);
		} catch (Exception e) {
			isOK = false;
		}
    	return isOK;
    }
    
    public static void moveCursorEnd(EditText et, int end) {
        et.setSelection(end);
    }
    
    public static String getStringFromStr(int count, String padSide, String str) {
        StringBuffer buffer = new StringBuffer();
        // No zeros are added when str is already count long or longer. For example, count 3, "7"
        // and "before" give "007". Any side other than "before" or "after" gives "".
        int needCount = count - str.length();
        if(needCount > 0) {
            for(int i = 0; i < needCount; i++) {
                buffer.append("0");
            }
        }
        if("before".equals(padSide)) {
            return buffer.toString() + str;
        } else if("after".equals(padSide)){
            return str + buffer.toString();
        } else {
            return "";
        }
    }
    
    /**
     * 用来自动生成操作员号，交易单号
     * @param code 当前值
     * @param num 位数
     * @return
     */
    public static String autoGenericCode(String code,int num){
		// Adds one and zero-pads to num digits: "0041" with num 4 gives "0042". A non-numeric code
		// throws NumberFormatException.
		return String.format("%0"+num+"d", Integer.parseInt(code) + 1);
	}
}
