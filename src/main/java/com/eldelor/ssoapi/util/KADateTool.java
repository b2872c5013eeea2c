package com.eldelor.ssoapi.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class KADateTool {

	/**
	 * 현재 시각을 token의 TS 형식("2008-11-26 23:50:37")으로 반환한다.
	 */
	public static String getCurrentDate() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
