/*
 * Checks KAPrivilegeMgr in two ways: fed a role policy string directly, and pointed at an HTTP
 * server that answers every request with an HTML error page. With the cache loaded, a longer group
 * or organization id can match the entry of a shorter id it starts with. The second test swaps the
 * static status path for one naming the local server, and restores the path and stops the server
 * in finally.
 */
package com.eldelor.ssoapi.eam;

import static org.junit.Assert.*;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.Test;

import com.eldelor.ssoapi.SSOService;
import com.eldelor.ssoapi.TestServer;
import com.sun.net.httpserver.HttpServer;

public class KAPrivilegeMgrTest {

	/**
	 * The policy is a service name and "$", followed by entries of the form
	 * ^group^org^service^allow^actions^$, with unused fields left empty.
	 */
	static final String POLICY = "pims$"
			+ "^PIMS02GR^^pims020601^allow^1/5/^$"
			+ "^PIMS02GR13^^pims020601^allow^2/^$"
			+ "^^ORG0101^pims0301^allow^3/^$";

	@Test
	public void roleCacheWalksUpTheIdHierarchy() {
		KAPrivilegeMgr mgr = new KAPrivilegeMgr();
		// An empty policy fails to initialize.
		assertFalse(mgr.initialize(EAMService.CACHE_ROLE, ""));
		assertTrue(mgr.initialize(EAMService.CACHE_ROLE, POLICY));

		// The result includes 1 and 5, which only the shorter PIMS02GR entry grants.
		EAMRspData rsp = mgr.getPermissionByGroup("PIMS020601", "PIMS02GR13", "10.0.0.1");
		assertEquals("T", rsp.isVisible());
		assertTrue(rsp.hasPrivilege("1"));
		assertTrue(rsp.hasPrivilege("5"));

		// pims02gr1399 is not in the policy but starts with PIMS02GR13 and PIMS02GR, so it still
		// gets access; case doesn't matter here.
		rsp = mgr.getPermissionByGroup("pims020601", "pims02gr1399", "10.0.0.1");
		assertEquals("T", rsp.isVisible());
		assertTrue(rsp.hasPrivilege("5"));

		assertEquals("F", mgr.getPermissionByGroup("pims99", "PIMS02GR13", "10.0.0.1").isVisible());

		rsp = mgr.getPermissionByOrg("pims0301", "ORG010155", "10.0.0.1");
		assertTrue(rsp.hasPrivilege("3"));
		// pims03 is shorter than the policy's pims0301 and starts it, so it is visible but comes
		// back with no actions.
		assertNull(mgr.getPermissionByOrg("pims03", "ORG0101", "10.0.0.1").getActionArray());
		assertEquals("T", mgr.getPermissionByOrg("pims03", "ORG0101", "10.0.0.1").isVisible());
		// ORG0202 does not start with ORG0101, so it is denied.
		assertEquals("F", mgr.getPermissionByOrg("pims0301", "ORG0202", "10.0.0.1").isVisible());
	}

	@Test
	public void errorPageFromThePolicyServerDenies() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(0), 0);
		// Every path gets status 200 with an HTML error body, so the denials below can't come from
		// the HTTP status.
		server.createContext("/", exchange -> {
			byte[] body = "<html><body>Error</body></html>".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		String savedPath = SSOService.serverStatusPath;
		try {
			// This is the shipped status file with its port replaced by this server's port.
			SSOService.serverStatusPath = TestServer.statusFile(server.getAddress().getPort());

			KAPrivilegeMgr mgr = new KAPrivilegeMgr();
			assertFalse(mgr.getCheckAllow("pims0101", "10.0.0.1").isAllow());
			assertEquals("F", mgr.getPermission("pims/pims02/pims020601", "PIMS02GR13/", "10.0.0.1").isVisible());
		} finally {
			SSOService.serverStatusPath = savedPath;
			server.stop(0);
		}
	}
}
