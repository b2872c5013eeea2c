/*
 * Drives SSOService against the server that the TestServer class rule runs and points the static
 * status path at for the whole class. The tests log in by password, by id and by signed
 * certificate, and check the attributes that come back. They also look up a service permission for
 * a token. Certificate login fails until the certificate has been registered with an accepted
 * number.
 */
package com.eldelor.ssoapi;

import static org.junit.Assert.*;

import org.junit.ClassRule;
import org.junit.Test;

import com.eldelor.ssoapi.util.SSOCipherUtil;

public class SSOServiceServerTest {

	@ClassRule
	public static TestServer server = new TestServer();
	SSOService sso = new SSOService("sso-domain.example", "SSO_SECRET_KEY");

	@Test
	public void loginByPasswordAndById() {
		SSORspData rsp = sso.ka_verifyUidPassword("tester", "tester-pw", "10.0.0.1");
		assertEquals(SSOService.CODE_OK, rsp.getResultCode());
		assertEquals("Tester", rsp.getAttribute("NAME"));
		assertEquals("10.0.0.1", rsp.getAttribute("CP"));
		assertEquals("form-based", rsp.getAttribute("AM"));
		assertEquals("PIMS02GR13/", rsp.getAttribute("GROUPLIST"));
		// A wrong password gives CODE_FAILED_AUTH_USER in the response rather than an exception.
		assertEquals(SSOService.CODE_FAILED_AUTH_USER, sso.ka_verifyUidPassword("tester", "bad", "10.0.0.1").getResultCode());

		rsp = sso.ka_authenByID("hong", "10.0.0.2");
		assertEquals("hong", rsp.getAttribute("USERID"));
		assertEquals("id-based", rsp.getAttribute("AM"));

		// On success ka_verifyUidPassword2 returns the token string itself, which
		// ka_verifySSOToken accepts from the same address. On failure it returns the
		// "nok$message$" text checked two lines below.
		String token = sso.ka_verifyUidPassword2("tester", "tester-pw", "10.0.0.1");
		assertEquals("tester", sso.ka_verifySSOToken(token, "10.0.0.1").getAttribute("USERID"));
		assertEquals("nok$Invalid user id or password.$", sso.ka_verifyUidPassword2("tester", "bad", "10.0.0.1"));
		assertEquals(SSOService.CODE_OK, sso.ka_urlcon_test().getResultCode());
	}

	@Test
	public void certificateLoginAfterRegistration() throws Exception {
		TestCerts certs = new TestCerts("C=KR,O=Example,CN=Hong", 30);
		// The key is loaded with "secret", the password TestCerts uses when it writes the key
		// file.
		String signed = SSOCipherUtil.genSignData(certs.certPath, certs.keyPath, "secret", "login");

		assertEquals(SSOService.CODE_FAILED_AUTH_USER, sso.ka_verifyCertificate(signed, "10.0.0.2").getResultCode());
		// Registration with "999" is refused and with a 13-digit number accepted; only after that
		// does the same signed data log in.
		assertEquals(SSOService.CODE_FAILED_REGIST_CERTIFICATE, sso.ka_registCertificate(signed, "999").getResultCode());
		assertEquals(SSOService.CODE_OK, sso.ka_registCertificate(signed, "1111111111111").getResultCode());

		SSORspData rsp = sso.ka_verifyCertificate(signed, "10.0.0.2");
		assertEquals("hong", rsp.getAttribute("USERID"));
		assertEquals("cert-based", rsp.getAttribute("AM"));
	}

	@Test
	public void permissionForAToken() {
		String token = sso.ka_verifyUidPassword2("tester", "tester-pw", "10.0.0.1");
		// The permission comes back as a string. A service the user's groups don't cover, or a
		// null token, gives null.
		assertEquals("5", sso.getPermission("pims/pims02/pims020601", token, "10.0.0.1"));
		assertNull(sso.getPermission("pims/pims01/pims0101", token, "10.0.0.1"));
		assertNull(sso.getPermission("pims/pims02/pims020601", null, "10.0.0.1"));
		// A trailing slash on the service path is accepted, and hong gets action 2 on pims0101.
		assertEquals("2", sso.getPermission("pims/pims01/pims0101/", sso.ka_verifyUidPassword2("hong", "hong-pw", "10.0.0.2"), "10.0.0.2"));
	}
}
