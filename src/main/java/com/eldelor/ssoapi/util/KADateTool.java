package com.eldelor.ssoapi.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class KADateTool {

	/**
	 * token의 TS 형식
	 */
	public static final String TS_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 현재 시각을 token의 TS 형식("2008-11-26 23:50:37")으로 반환한다.
	 */
	public static String getCurrentDate() {
		// SimpleDateFormat is not thread-safe, so each call makes its own.
		return new SimpleDateFormat(TS_FORMAT).format(new Date());
	}
}
