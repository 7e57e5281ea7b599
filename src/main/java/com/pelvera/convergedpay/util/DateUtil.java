package com.pelvera.convergedpay.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	/** 当前日期 yyyy-MM-dd */
	public static String getCurrentDate() {
		return getWholeTimeStr("yyyy-MM-dd");
	}

	/** 按格式取当前时间 */
	public static String getWholeTimeStr(String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
	}

	/** 报文日期转显示: MMdd -> MM-dd, yyyyMMdd -> yyyy-MM-dd, 毫秒时间戳 -> yyyy-MM-dd */
	public static String getStringToDate(String date) {
		if (date == null || date.length() == 0) {
			return "";
		}
		if (date.length() == 4) {
			return date.substring(0, 2) + "-" + date.substring(2, 4);
		}
		if (date.length() == 8) {
			return date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8);
		}
		return TimestampToDateStr(date);
	}

	/** HHmmss -> HH:mm:ss */
	public static String getStringToTime(String time) {
		if (time == null || time.length() < 6) {
			return time == null ? "" : time;
		}
		return time.substring(0, 2) + ":" + time.substring(2, 4) + ":" + time.substring(4, 6);
	}

	/** 毫秒时间戳 -> yyyy-MM-dd */
	public static String TimestampToDateStr(String timestamp) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(Long.parseLong(timestamp)));
	}
}
