/*
 * Checks how SSOService picks a server from a status file. Temp files list numbered servers with
 * login URLs and an alive flag, and a server counts only when its flag is exactly "alive". The
 * tests change the static status path, and restorePath puts it back after each test. A
 * watchdog-thread test shows that a service built with true uses what the watchdog loaded, while
 * one built with false reads the current path. The last test parses the colon-separated server
 * string.
 */
package com.eldelor.ssoapi;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;

import org.junit.After;
import org.junit.Test;

import com.eldelor.ssoapi.util.SSOServerInfoMgr;
import com.eldelor.ssoapi.util.SSOServerWDT;

public class SSOServerInfoTest {

	/**
	 * Captured when the test instance is built, before the test changes the static path.
	 */
	private String savedPath = SSOService.serverStatusPath;

	@After
	public void restorePath() {
		SSOService.serverStatusPath = savedPath;
	}

	/**
	 * For example, statusFile("dead", "alive") writes server.count=2 and, for server1 and server2,
	 * a login URL, a cert login URL and the given alive value.
	 */
	static String statusFile(String... alive) throws Exception {
		File file = File.createTempFile("serverStatus", ".txt");
		file.deleteOnExit();
		FileWriter out = new FileWriter(file);
		out.write("server.check.time=2026-12-12 10:00:00\nserver.count=" + alive.length + "\n");
		for (int i = 1; i <= alive.length; i++) {
			out.write("server" + i + ".loginUrl=http://sso" + i + ".example/sso/login.html\n");
			out.write("server" + i + ".cert.loginUrl=http://sso" + i + ".example/sso/cert-login.html\n");
			out.write("server" + i + ".alive=" + alive[i - 1] + "\n");
		}
		out.close();
		return file.getPath();
	}

	@Test
	public void firstLiveServerOfTheStatusFile() throws Exception {
		SSOServerInfoMgr.serverList = null;
		SSOService sso = new SSOService();
		sso.setServerStatusPath(statusFile("dead", "alive"));

		SSOServerInfo info = sso.ka_getServerInfo();
		assertEquals("http://sso2.example/sso/login.html", info.getLoginUrl());
		assertEquals("http://sso2.example/sso/cert-login.html", info.getCert_loginUrl());
		// This URL is not written to the file; the expected value uses sso2's host with its own
		// path.
		assertEquals("http://sso2.example/sso/pmi-sso-login-uid.html", info.getAuthenByID_Url());
		// ka_getSvrNumber gives the chosen server's 1-based number, and 0 when none is alive.
		assertEquals(2, sso.ka_getSvrNumber());

		sso.setServerStatusPath(statusFile("dead", "Alive"));
		// The alive flag is matched case-sensitively, so "Alive" leaves no live server and the
		// lookup returns null.
		assertNull(sso.ka_getServerInfo());
		assertEquals(0, sso.ka_getSvrNumber());
	}

	@Test
	public void singleModeReadsWhatTheWatchdogRead() throws Exception {
		SSOServerWDT wdt = new SSOServerWDT(statusFile("alive"));
		wdt.start();
		try {
			SSOService.serverStatusPath = statusFile("dead", "alive");
			// With true the lookup uses the watchdog's file, where server 1 is alive. With false
			// it uses the path set just above, where only server 2 is.
			assertEquals("http://sso1.example/sso/login.html", new SSOService(true).ka_getServerInfo().getLoginUrl());
			assertEquals("http://sso2.example/sso/login.html", new SSOService(false).ka_getServerInfo().getLoginUrl());
		} finally {
			// quit runs in finally, so the thread stops even when an assertion fails; join then
			// waits up to five seconds.
			wdt.quit();
		}
		wdt.join(5000);
		assertFalse(wdt.isAlive());
	}

	@Test
	public void serverInfoFromItsString() {
		// Fields go host, SSO port, then ports up to the live-check port: here 7000 is the SSO
		// port, 7002 the audit port and 7003 the live-check port. A sixth field sets the host name
		// and turns on isUseHostName.
		SSOServerInfo info = new SSOServerInfo("10.1.1.1:7000:7001:7002:7003");
		assertEquals("10.1.1.1", info.getSsoServerHost());
		assertEquals(7000, info.getSsoPort());
		assertEquals(7003, info.getLiveCheckPort());
		assertFalse(info.isUseHostName());

		info = new SSOServerInfo("10.1.1.1:7000:7001:7002:7003:sso.example");
		assertEquals(7002, info.getAuditPort());
		assertEquals("sso.example", info.getHostName());
		assertTrue(info.isUseHostName());
	}
}
