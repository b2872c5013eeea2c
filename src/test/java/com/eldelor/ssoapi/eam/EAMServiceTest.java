/*
 * Checks EAMService permission and group calls against the server that the TestServer class rule
 * runs. Lookups by group, organization and user id return an EAMRspData whose visible flag is "T"
 * or "F" and whose action list holds the granted action numbers. The group-member test adds two
 * memberships on the server and ends by deleting them again. The last test runs the EAMAPITest
 * program and reads what it prints.
 */
package com.eldelor.ssoapi.eam;

import static org.junit.Assert.*;

import org.junit.ClassRule;
import org.junit.Test;

import com.eldelor.ssoapi.SSOService;
import com.eldelor.ssoapi.TestServer;
import com.eldelor.ssoapi.test.EAMAPITest;
import com.eldelor.ssoapi.test.ProgramsTest;

public class EAMServiceTest {

	@ClassRule
	public static TestServer server = new TestServer();
	EAMService eam = EAMService.getInstance();

	@Test
	public void permissionsByGroupOrgAndUid() {
		// Service and group ids are given in lower case here and still match.
		EAMRspData rsp = eam.getPermissionByGroup("pims020601", "pims02gr13", "10.0.0.1");
		assertEquals("T", rsp.isVisible());
		assertTrue(rsp.hasPrivilege("1") && rsp.hasPrivilege("5"));
		// With a group array, PIMS0101 yields the single action 2.
		rsp = eam.getPermissionByGroup("PIMS0101", new String[] { "PIMS02GR13", "PIMS01GR01" }, "10.0.0.1");
		assertArrayEquals(new String[] { "2" }, rsp.getActionArray());
		assertEquals("F", eam.getPermissionByGroup("pims0101", "PIMS02GR13", "10.0.0.1").isVisible());
		// A null group array gives a deny ("F") rather than an exception.
		assertEquals("F", eam.getPermissionByGroup("pims0101", (String[]) null, "10.0.0.1").isVisible());
		// getPermission takes a slash-separated service path and a "/"-terminated group list in
		// the same form as a token's GROUPLIST.
		rsp = eam.getPermission("pims/pims02/pims020601", "PIMS01GR01/", "10.0.0.1");
		assertEquals("F", rsp.isVisible());
		assertNull(rsp.getActionArray());
		rsp = eam.getPermission("pims/pims02/pims020601", "PIMS02GR13/", "10.0.0.1");
		assertEquals("T", rsp.isVisible());
		assertTrue(rsp.hasPrivilege("1") && rsp.hasPrivilege("5"));

		// Organization and uid lookups use the same T/F form, and an empty uid is denied.
		assertTrue(eam.getPermissionByOrg("pims0301", "ORG0201", "10.0.0.1").hasPrivilege("4"));
		assertEquals("F", eam.getPermissionByOrg("pims0301", "ORG0101", "10.0.0.1").isVisible());
		rsp = eam.getPermissionByUid("pims0301", "hong", "10.0.0.1");
		assertTrue(rsp.hasPrivilege("3") && rsp.hasPrivilege("4"));
		assertEquals("F", eam.getPermissionByUid("pims0301", "tester", "10.0.0.1").isVisible());
		assertEquals("F", eam.getPermissionByUid("pims0301", "", "10.0.0.1").isVisible());

		assertTrue(eam.getCheckAllow("pims0101", "10.0.0.1").isAllow());
		// An unknown service is not allowed, and the reason comes back in getErrorMsg.
		rsp = eam.getCheckAllow("pims99", "10.0.0.1");
		assertFalse(rsp.isAllow());
		assertEquals("Service is not registered.", rsp.getErrorMsg());
	}

	@Test
	public void groupMembersAddedSeenAndDeleted() {
		assertArrayEquals(new String[] { "tester" }, eam.getGroupMember("PIMS02GR13"));
		// addGroupMember returns a count or a code: 2 for two new groups, 0 when the user is
		// already a member, and -2 for an unknown user.
		assertEquals(2, eam.addGroupMember("tester", new String[] { "PIMS01GR01", "PIMS03GR01" }));
		assertEquals(0, eam.addGroupMember("tester", "PIMS01GR01"));
		assertArrayEquals(new String[] { "hong", "tester" }, eam.getGroupMember("PIMS01GR01"));
		// The expected order puts the group the user already had first, then the two added ones in
		// the order given; with a service name, only that service's group remains.
		assertArrayEquals(new String[] { "PIMS02GR13", "PIMS01GR01", "PIMS03GR01" }, eam.getGroups("tester"));
		assertArrayEquals(new String[] { "PIMS01GR01" }, eam.getGroups("pims01", "tester"));

		assertEquals(2, eam.delGroupMember("tester", new String[] { "PIMS01GR01", "PIMS03GR01" }));
		assertArrayEquals(new String[] { "hong" }, eam.getGroupMember("PIMS01GR01"));
		assertEquals(0, eam.getGroupMember("PIMS03GR01").length);
		assertEquals(-2, eam.addGroupMember("nobody", "PIMS01GR01"));
		assertEquals(0, eam.getGroups("nobody").length);

		// getGroupList filters a "/"-separated group list by service: of PIMS01GR01 and
		// pims02gr13, only the pims01 group remains.
		assertArrayEquals(new String[] { "PIMS01GR01" }, eam.getGroupList("pims01", "PIMS01GR01/pims02gr13/"));
	}

	@Test
	public void eamApiTestPrintsTheShippedRole() {
		String out = ProgramsTest.run(() -> EAMAPITest.main(new String[0]));
		// The order of the actions isn't fixed, so either order is accepted.
		assertTrue(out.contains("ACTION :: 5/1/") || out.contains("ACTION :: 1/5/"));
		assertTrue(out.contains("PERMISSION :: T"));
		assertTrue(out.contains("IS ACTION :: true"));
	}
}
