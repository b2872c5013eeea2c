package com.eldelor.ssoapi.util;

import com.eldelor.ssoapi.SSOService;

import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SSOUtil {

	/**
	 * UTF-8 URL Encode, null은 그대로 반환한다.
	 */
	public static String urlEncode(String value) {
		if (value == null)
			return null;
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (Exception e) {
			// An encoding failure returns null, the same as null input.
			return null;
		}
	}

	/**
	 * UTF-8 URL Decode, 잘못된 값이면 null을 반환한다.
	 */
	public static String urlDecode(String value) {
		if (value == null)
			return null;
		try {
			// URLDecoder throws on malformed escapes such as "%zz". Such input comes back as null.
			return URLDecoder.decode(value, "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	public static String NULL2Empty(String value) {
		if (value == null)
			return "";
		return value;
	}

	/**
	 * 주어진 이름의 Cookie 값을 반환한다. 없으면 null을 반환한다.
	 */
	public static String getCookie(HttpServletRequest request, String name) {
		Cookie[] cookies = request.getCookies();

		// getCookies returns null when the request carries no cookies.
		if (cookies == null)
			return null;

		for (int i = 0; i < cookies.length; i++) {
			// Names compare case-sensitively, and the first match wins if a name repeats.
			if (cookies[i].getName().equals(name))
				return cookies[i].getValue();
		}
		return null;
	}

	/**
	 * SSO Token을 SSO Domain의 Cookie로 저장한다.
	 */
	public static void setCookie(HttpServletResponse response, String value) {
		// Max age -1 makes a browser-session cookie.
		response.addCookie(domainCookie(SSOService.ka_sso_token, value, -1));
	}

	/**
	 * Logout URL 목록을 SSO Domain의 Cookie로 저장한다.
	 */
	public static void setLogoutCookie(HttpServletResponse response, String value) {
		response.addCookie(domainCookie(SSOService.logout_cookie_name, value, -1));
	}

	/**
	 * SSO Domain의 Token Cookie와 Logout Cookie를 제거한다.
	 */
	public static void expireDomainCookie(HttpServletResponse response) {
		// Age 0 deletes the cookie in the browser. Domain and path must match those used when it
		// was set, and domainCookie keeps them the same.
		response.addCookie(domainCookie(SSOService.ka_sso_token, "", 0));
		response.addCookie(domainCookie(SSOService.logout_cookie_name, "", 0));
	}

	private static Cookie domainCookie(String name, String value, int maxAge) {
		Cookie cookie = new Cookie(name, value);
		// The domain is read from the static field at each call.
		cookie.setDomain(SSOService.ssoDomainName);
		cookie.setPath("/");
		cookie.setMaxAge(maxAge);
		return cookie;
	}
}
