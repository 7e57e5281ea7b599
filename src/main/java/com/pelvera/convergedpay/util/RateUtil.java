/*
 * Reads a cached rate string in "date,rate" form: needLoadRate asks for a reload unless the date
 * part equals today's yyMMdd, and getRate returns the second comma-separated field.
 */
package com.pelvera.convergedpay.util;

/**
 * 获取汇率
 */
public class RateUtil {

    public static boolean needLoadRate(String rate) {
        if(!"".equals(rate)) {
            String[] strs = rate.split(",");
            String rateDate = strs[0];
            if(rateDate.equals(DateUtil.getWholeTimeStr("yyMMdd"))) {
                return false;
            }else {
                return true;
            }
        }else {
            return true;
        }
    }
    
    /**
     * 切割字符串
     */
    public static String getRate(String rate){
    	String[] strs = rate.split(",");
    	return strs[1];
    }
}
