package com.pelvera.convergedpay.util;

/**
 * 获取汇率
 */
public class RateUtil {

    public static boolean hasLoadRate(String rate) {
        if(!"".equals(rate)) {
            String[] strs = rate.split(",");
            String currentDate = strs[0];
            if(currentDate.equals(DateUtil.getWholeTimeStr("yyMMdd"))) {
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
