/*
 * Exercises SSOService without a server, using Mockito requests and responses. A token is issued
 * into a captured cookie and read back by another instance built with the same domain and key. The
 * tests map each verification failure to its result code, read the signed-in user's data after a
 * verified token, and check the logout and logout-URL cookies. requestWith feeds cookies in,
 * cookiesSet captures cookies going out, and issueToken combines them to produce one token cookie.
 */
package com.eldelor.ssoapi;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import java.util.List;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;
import org.mockito.ArgumentCaptor;

import com.eldelor.ssoapi.util.SSOCipherUtil;

public class SSOServiceTest {

	/**
	 * The mocked getCookies returns the given array: an empty array when called with no arguments,
	 * and null for requestWith((Cookie[]) null).
	 */
	static HttpServletRequest requestWith(Cookie... cookies) {
		HttpServletRequest request = mock(HttpServletRequest.class);
		when(request.getCookies()).thenReturn(cookies);
		return request;
	}

	/**
	 * Fails unless addCookie was called exactly count times, then returns the cookies in call
	 * order.
	 */
	static List<Cookie> cookiesSet(HttpServletResponse response, int count) {
		ArgumentCaptor<Cookie> captor = ArgumentCaptor.forClass(Cookie.class);
		verify(response, times(count)).addCookie(captor.capture());
		return captor.getAllValues();
	}

	static Cookie issueToken(SSOService sso, String ip) {
		// The extra attributes are name=value strings; issuing still returns CODE_OK with the
		// entry "noequals", which has no '='.
		SSORspData rsp = sso.ka_generateSSOTokenStream(ip, "form-based", "tester", "Tester", "0000000000000",
				"tester@mail.example", new String[] { "GROUPLIST=PIMS01GR01/PIMS02GR13/", "IDLIST=tester/t2/", "noequals" });
		HttpServletResponse response = mock(HttpServletResponse.class);
		// Exactly one cookie is expected here, the token cookie itself.
		assertEquals(SSOService.CODE_OK, sso.ka_generateSSOToken(response, rsp).getResultCode());
		return cookiesSet(response, 1).get(0);
	}

	@Test
	public void issuedTokenIsCheckedFromTheCookie() {
		SSOService sso = new SSOService("sso-domain.example", "SSO_SECRET_KEY");
		Cookie cookie = issueToken(sso, "10.0.0.1");
		assertEquals(SSOService.ka_sso_token, cookie.getName());
		assertEquals("sso-domain.example", cookie.getDomain());
		assertEquals("/", cookie.getPath());
		// The cookie holds the token in encrypted form, so attribute names such as USERID do not
		// appear in its value.
		assertFalse(cookie.getValue().contains("USERID"));

		// A separate instance built from the same domain and key accepts the token.
		SSOService agent = new SSOService("sso-domain.example", "SSO_SECRET_KEY");
		SSORspData rsp = agent.ka_checkSSO(requestWith(cookie), "10.0.0.1");
		assertEquals(SSOService.CODE_OK, rsp.getResultCode());
		assertEquals("tester", rsp.getAttribute("USERID"));
		assertEquals("form-based", rsp.getAttribute("AM"));
		// TS must match the yyyy-MM-dd HH:mm:ss pattern.
		assertTrue(rsp.getAttribute("TS").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("PIMS01GR01/PIMS02GR13/", rsp.getAttribute("GROUPLIST"));
		// ka_getSSOTokenStream returns the raw cookie value, undecrypted, in its result message.
		assertEquals(cookie.getValue(), agent.ka_getSSOTokenStream(requestWith(cookie)).getResultMessage());
	}

	@Test
	public void failuresGiveTheirCodes() {
		SSOService sso = new SSOService("sso-domain.example", "SSO_SECRET_KEY");
		Cookie cookie = issueToken(sso, "10.0.0.1");

		// Both no cookies and a null cookie array give CODE_DOES_NOT_EXIST_TOKEN.
		assertEquals(SSOService.CODE_DOES_NOT_EXIST_TOKEN, sso.ka_checkSSO(requestWith(), "10.0.0.1").getResultCode());
		assertEquals(SSOService.CODE_DOES_NOT_EXIST_TOKEN, sso.ka_getSSOTokenStream(requestWith((Cookie[]) null)).getResultCode());
		assertEquals(SSOService.CODE_DIFFERENT_IP, sso.ka_checkSSO(requestWith(cookie), "10.0.0.2").getResultCode());
		assertEquals(SSOService.CODE_OK, sso.ka_verifySSOToken(cookie.getValue()).getResultCode());
		assertEquals(SSOService.CODE_FAILED_TO_DECRYPT, sso.ka_verifySSOToken("AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA==").getResultCode());

		SSOCipherUtil cipher = new SSOCipherUtil("SSO_SECRET_KEY");
		SSORspData rsp = sso.ka_generateSSOTokenStream("10.0.0.1", "form-based", "tester", "Tester", "0", "t@mail.example", null);
		// The token text is name=value$ pairs ending in HM=<mac>$. Swapping USERID while keeping
		// the old MAC gives CODE_FAILED_TO_VERIFY_MAC.
		String altered = rsp.getSSOTokenString().replace("USERID=tester", "USERID=admin") + "HM=" + rsp.getHMAC() + "$";
		assertEquals(SSOService.CODE_FAILED_TO_VERIFY_MAC, sso.ka_verifySSOToken(cipher.doEncryptEncode(altered)).getResultCode());
		// An old TS with a freshly computed MAC passes the MAC check and then fails on age with
		// CODE_EXPIRE_TIME.
		rsp.setAttribute("TS", "2020-01-01 00:00:00");
		String old = rsp.getSSOTokenString() + "HM=" + cipher.doHMac(rsp.getSSOTokenString()) + "$";
		assertEquals(SSOService.CODE_EXPIRE_TIME, sso.ka_verifySSOToken(cipher.doEncryptEncode(old)).getResultCode());

		// Without a key, both verifying and issuing return CODE_KEY_IS_NOT_AVAILABLE.
		SSOService noKey = new SSOService();
		assertEquals(SSOService.CODE_KEY_IS_NOT_AVAILABLE, noKey.ka_verifySSOToken(cookie.getValue()).getResultCode());
		assertEquals(SSOService.CODE_KEY_IS_NOT_AVAILABLE,
				noKey.ka_generateSSOTokenStream("ip", "am", "u", "n", "j", "m", null).getResultCode());
	}

	@Test
	public void signedInUsersDataAfterAVerifiedToken() {
		SSOService sso = new SSOService("sso-domain.example", "SSO_SECRET_KEY");
		// getValue and getGroups below read what this verification left in sso; getUserID instead
		// takes the response it is given.
		SSORspData rsp = sso.ka_verifySSOToken(issueToken(sso, "10.0.0.1").getValue(), "10.0.0.1");

		assertEquals("Tester", sso.getValue("NAME"));
		// putValue adds to the same data, and an unknown name gives null.
		sso.putValue("ROLE", "admin");
		assertEquals("admin", sso.getValue("ROLE"));
		assertNull(sso.getValue("MISSING"));
		// Of the two groups, only PIMS02GR13 is kept for "pims02", even though the prefix is given
		// in lower case.
		assertArrayEquals(new String[] { "PIMS02GR13" }, sso.getGroups("pims02"));
		assertArrayEquals(new String[] { "PIMS01GR01", "PIMS02GR13" }, sso.getGroups());
		// IDLIST "tester/t2/" splits on "/" into tester and t2, and a response without IDLIST
		// gives an empty array.
		assertArrayEquals(new String[] { "tester", "t2" }, sso.getUserID(rsp));
		assertEquals(0, sso.getUserID(new SSORspData()).length);
	}

	@Test
	public void logoutExpiresBothCookiesAndLogoutUrlIsAddedOnce() {
		HttpServletResponse response = mock(HttpServletResponse.class);
		// The static logoutSSO adds two cookies, both with max age 0 on the static SSO domain.
		SSOService.logoutSSO(response);
		for (Cookie c : cookiesSet(response, 2)) {
			assertEquals(0, c.getMaxAge());
			assertEquals(SSOService.ssoDomainName, c.getDomain());
		}

		SSOService sso = new SSOService("sso-domain.example", "SSO_SECRET_KEY");
		response = mock(HttpServletResponse.class);
		assertEquals(SSOService.CODE_OK, sso.setLogoutUrl(requestWith(), response, "http://a/logout").getResultCode());
		Cookie first = cookiesSet(response, 1).get(0);
		assertEquals(SSOService.logout_cookie_name, first.getName());
		// Each logout URL is stored in the cookie as get^url$.
		assertEquals("get^http://a/logout$", first.getValue());

		response = mock(HttpServletResponse.class);
		// Setting a URL already in the cookie leaves the value as it is; a new URL is appended
		// after the existing entries.
		sso.setLogoutUrl(requestWith(first), response, "http://a/logout");
		assertEquals("get^http://a/logout$", cookiesSet(response, 1).get(0).getValue());

		response = mock(HttpServletResponse.class);
		sso.setLogoutUrl(requestWith(first), response, "http://b/logout");
		assertEquals("get^http://a/logout$get^http://b/logout$", cookiesSet(response, 1).get(0).getValue());
	}
}
