/*
 * Opens a socket that listens but never answers, and expects KAHttpConnection.recvHTTPData to
 * return null once its response timeout passes. The ten-second JUnit timeout fails the test if the
 * read hangs.
 */
package com.eldelor.ssoapi.util;

import static org.junit.Assert.*;

import java.net.ServerSocket;

import org.junit.Test;

public class KAHttpConnectionTest {

	@Test(timeout = 10000)
	public void serverThatNeverAnswersTimesOut() throws Exception {
		ServerSocket server = new ServerSocket(0);
		try {
			KAHttpConnection conn = new KAHttpConnection();
			// Setting responseTimeOut to 1 keeps the wait short.
			conn.responseTimeOut = 1;
			conn.connect("http://localhost:" + server.getLocalPort() + "/sso/pmi-sso-eam-role2.html");
			assertNull(conn.recvHTTPData());
		} finally {
			server.close();
		}
	}
}
