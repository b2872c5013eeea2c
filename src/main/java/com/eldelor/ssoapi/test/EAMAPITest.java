/*
 * Runs a manual check of the role-policy service and prints what it returns. It loads a policy
 * from a fixed URL with role caching, lists the groups, then reads one group's permissions. Each
 * test method gets its own service instance and stops early if getInstance returns null.
 */
package com.eldelor.ssoapi.test;

import com.eldelor.ssoapi.eam.EAMRspData;
import com.eldelor.ssoapi.eam.EAMService;

public class EAMAPITest {
	
	/**
	 * Only getRoleInfo runs from main.
	 */
	public static void main (String args[]) {
		EAMAPITest test = new EAMAPITest() ;
		test.getRoleInfo() ;
	}
	
	public void doTest () {
		String policyURL = "http://idp.example:9090/sso/pmi-sso-eam-role.html" ;
		EAMService eamService = EAMService.getInstance(EAMService.CACHE_ROLE,  policyURL, "pims") ;
		if ( eamService == null ) {
			System.out.println("failed to read policy");
			return ;
		} else {
			System.out.println("success in initializing policy");
		}
		System.out.println("Permission :: " + eamService.getPermission("", "", ""));
	}

	public void getRoleInfo () {
		String policyURL = "http://idp.example:9090/sso/pmi-sso-eam-role.html" ;
		EAMService eamService = EAMService.getInstance(EAMService.CACHE_ROLE,  policyURL, "pims") ;
		if ( eamService == null ) {
			System.out.println("failed to read policy");
			return ;
		}
		
		eamService.getGroupList("pims01", "00-00000") ;
		System.out.println("\n\n\n\n\n") ;
		// The third argument is passed as an empty string, and the returned object supplies the
		// action list, the visibility flag and a check of privilege "5".
		EAMRspData result = eamService.getPermissionByGroup("pims020601", "PIMS02GR13", "") ;
		System.out.println("ACTION :: " + result.getActionList());
		System.out.println("PERMISSION :: " + result.isVisible());
		System.out.println("IS ACTION :: " + result.hasPrivilege("5"));
		
	}
}
