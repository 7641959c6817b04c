/*
 * Formats epoch milliseconds as minute-precision text in the device's default time zone.
 */
package com.eldero.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间格式转换
 */
public class TimeConvertUtil {

	/**
	 * 毫秒时间转为 yyyy-MM-dd HH:mm
	 */
	public static String formatDate1(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}
}
