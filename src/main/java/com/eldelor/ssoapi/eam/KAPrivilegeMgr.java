/*
 * Answers access-permission questions for services in two ways. The two-argument lookups by user,
 * group or org, and getCheckAllow, build a query URL next to the login URL of the first alive SSO
 * server. They POST it and parse the "$"-separated reply into an EAMRspData. The three-argument
 * group and org lookups instead read an in-memory cache that initialize builds from a
 * "$"-separated policy string: roles go into roleList, then into maps keyed first by user, group
 * or org id and then by service id. initialize must run first, or those cached lookups find no
 * roles; getPermission goes through the remote group lookup.
 */
package com.eldelor.ssoapi.eam;

import com.eldelor.ssoapi.SSOServerInfo;
import com.eldelor.ssoapi.SSOService;
import com.eldelor.ssoapi.util.KAHttpConnection;
import com.eldelor.ssoapi.util.KAStringTokenizer;
import com.eldelor.ssoapi.util.SSOServerInfoMgr;
import com.eldelor.ssoapi.util.SSOServerNonThreadWDT;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class KAPrivilegeMgr {
	
	private int cacheMode = EAMService.CACHE_ROLE;

	/**
	 * Roles parsed by initRole, in policy order; each successful initialize call in cache mode
	 * appends to it again.
	 */
	private Vector roleList = null;
	/**
	 * Maps user id to an inner map of service id to KARole, filled by initRoleMap; the group and
	 * org maps below share this two-level shape.
	 */
	private HashMap userRoleMap = null;
	private HashMap serviceRoleMap = null;
	private HashMap groupRoleMap = null;
	private HashMap ouRoleMap = null;
	
	/**
	 * Visibility markers compared against EAMRspData.isVisible(); results built with PMI_DENY mean
	 * refused.
	 */
	private String PMI_DENY = "F";
	private String PMI_ALLOW = "T";
	
	/**
	 * Command codes are appended as cmd= in decimal, so OP_PERM_ORG is sent as cmd=3.
	 */
	private final short OP_PERM_GROUP = 0x0001;
	private final short OP_PERM_USER = 0x0002;
	private final short OP_PERM_ORG = 0x0003;
	private final short OP_CHK_ALLOW = 0x0004;
	
	public KAPrivilegeMgr() {
		super();
		this.roleList = new Vector();
		this.userRoleMap = new HashMap();
		this.serviceRoleMap = new HashMap();
		this.groupRoleMap = new HashMap();
		this.ouRoleMap = new HashMap();
	}

	/**
	 * Returns false only for a null or empty policy; a mode other than EAMService.CACHE_ROLE
	 * returns true without building the cache. Roles must be parsed before initRoleMap can index
	 * them.
	 */
	public boolean initialize(int mode, String policy) {
		if (policy == null || policy.equals("")) {	
			return false;
		}

		if (mode == EAMService.CACHE_ROLE) {
			initRole(policy);		
				
			initRoleMap();	
		}  
		return true;		
	}	
		
	private void initRole(String policy) {
		String[] tokens = null;
		KARole role = null;

		tokens = KAStringTokenizer.getTokens(policy,"$");

		// tokens[0] is skipped; each following token is one role
		for (int i=1; i < tokens.length; i++) {
			// The whole role string is lowercased, so every cached id and service id is lowercase
			// and lookups must lowercase their input to match.
			role = new KARole(tokens[i].toLowerCase());
			this.roleList.add(role);
		}		
	}
	
	private void initRoleMap() {
		KARole role = null;	
		
		Enumeration en = this.roleList.elements();
		while(en.hasMoreElements()) {
			role = (KARole)en.nextElement();

			// A role is indexed under each non-empty id it carries, so one role can sit in the
			// user, group and org maps at once; equals is called on the getters, so they must not
			// return null.
			if (!role.getUserid().equals("")) setMapData(this.userRoleMap, role, role.getUserid());
			if (!role.getGroupid().equals("")) setMapData(this.groupRoleMap, role, role.getGroupid());
			if (!role.getOuid().equals("")) setMapData(this.ouRoleMap, role, role.getOuid());
		}
	}
	
	private void setMapData(HashMap roleMap, KARole role, String key) {
		HashMap serviceRoles = null;		// roles of this key, by service id
		
		// Reuses the inner map of an existing key; a later role with the same key and service id
		// replaces the earlier one.
		if ((serviceRoles = (HashMap)roleMap.get(key)) == null) {	
			serviceRoles = new HashMap();
		}
		serviceRoles.put(role.getServiceid(), role);
		roleMap.put(key,serviceRoles);
	}
	
	private String getPolicyURL() {
		int index = 0;
	    SSOServerInfo svrInfo = null;

		svrInfo = getEAMServerInfo();
		if(svrInfo == null) {
			System.out.println("=== [EAMService_getPolicyURL()] Fail to Receive ServerInfo.");
			return null;
		}

		// Keeps the login URL up to its last '/' and swaps the page name, so a/b/login becomes
		// a/b/pmi-sso-eam-role2.html; a login URL without '/' makes substring throw.
		index = svrInfo.getLoginUrl().lastIndexOf("/");
		return svrInfo.getLoginUrl().substring(0,index) + "/pmi-sso-eam-role2.html";
	}

	private String encodeParam(String value) {
		if (value == null) {
			return null;
		}
		try {
			// UTF-8 is always supported by the JDK, so the platform-encoding call is only a formal
			// fallback. A null value stays null, and StringBuffer.append then writes it as the
			// text null.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return URLEncoder.encode(value);
		}
	}

	public EAMRspData getPermissionByOrg(String serviceid, String orgid) {
		EAMRspData result = new EAMRspData();
		KAHttpConnection conn = new KAHttpConnection();
		StringBuffer sb = new StringBuffer();
		// The server lookup runs before the arguments are checked, so even rejected calls read the
		// server config.
		String policyURL = getPolicyURL();
		String[] temp = null;

		// Missing ids yield an explicit deny, while server or reply failures below return the
		// default EAMRspData and exceptions return null.
		if(serviceid == null || serviceid.equals("")) {
			return new EAMRspData(PMI_DENY);
		}

		if(orgid == null || orgid.equals("")) {
			return new EAMRspData(PMI_DENY);
		}

		serviceid = serviceid.toLowerCase();

		if(policyURL == null) {
			return result;
		}

		sb.append(policyURL);
		sb.append("?");   
		sb.append("cmd=");
		sb.append(OP_PERM_ORG);
		sb.append("&appid=");
		sb.append(encodeParam(serviceid));
		sb.append("&orgid=");	
		sb.append(encodeParam(orgid));
		
		String res = null;
		String rspMsg = null;

		try {
            conn.connect("POST", sb.toString());
			res = conn.recvHTTPData();

			if(res == null) {
				System.out.println("=== [KAPrivilegeMgr_getPermissionByOrg()] Fail To Receive Data.");
				System.out.println("=== [KAPrivilegeMgr_getPermissionByOrg()] URL :: " + policyURL);
				return result;
			}

			rspMsg = res;
			
			// A reply starting with nok$ is a refusal from the server and leaves result at its
			// defaults.
			if(rspMsg.startsWith("nok$")) {
				System.out.println("=== [KAPrivilegeMgr_getPermissionByOrg()] Receive 'nok$' Data.");
				return result;
			}

			temp = KAStringTokenizer.getTokens(rspMsg,"$");
			if(temp == null) {
				return result;
			}

			// For a reply shaped X$Y$Z, Y becomes the action list and Z the visibility flag; fewer
			// than three tokens throws, and the catch turns that into null.
			result.setAction(temp[1]);
			result.setVisible(temp[2]);
		}
		catch(Exception ex) {
			ex.printStackTrace();
			System.out.println("::: RspMsg is Null :::");
			return null;
		}
		
        return result;
	}

	/**
	 * Same request and reply handling as getPermissionByOrg, but sends cmd=2 and the user id
	 * unchanged in case.
	 */
	public EAMRspData getPermissionByUid(String serviceid, String userid) {
		EAMRspData result = new EAMRspData();
		KAHttpConnection conn = new KAHttpConnection();
		StringBuffer sb = new StringBuffer();
		String policyURL = getPolicyURL();
		String[] temp = null;

		if(serviceid == null || serviceid.equals("")) {
			return new EAMRspData(PMI_DENY);
		}

		if(userid == null || userid.equals("")) {
			return new EAMRspData(PMI_DENY);
		}

		serviceid = serviceid.toLowerCase();

		if(policyURL == null) {
			return result;
		}
		
		sb.append(policyURL);
		sb.append("?");
		sb.append("cmd=");
		sb.append(OP_PERM_USER);
		sb.append("&appid=");
		sb.append(encodeParam(serviceid));
		sb.append("&userid="); 
		sb.append(encodeParam(userid));

		String res = null;
		String rspMsg = null;

		try {
            conn.connect("POST", sb.toString());		
			res = conn.recvHTTPData();

			if(res == null) {
				System.out.println("=== [KAPrivilegeMgr_getPermissionByUser()] Fail To Receive Data.");
				System.out.println("=== [KAPrivilegeMgr_getPermissionByUser()] URL :: " + policyURL);
				return result;
			}

			rspMsg = res;
			
			if(rspMsg.startsWith("nok$")) {
				System.out.println("=== [KAPrivilegeMgr_getPermissionByUser()] Receive 'nok$' Data.");
				return result;
			}

			temp = KAStringTokenizer.getTokens(rspMsg,"$");
			if(temp == null) {
				return result;
			}

			result.setAction(temp[1]);
			result.setVisible(temp[2]);
		}
		catch(Exception ex) {
			ex.printStackTrace();
			System.out.println("::: RspMsg is Null :::");
			return null;
		}
		
        return result;
	}
	
	/**
	 * Same flow as getPermissionByOrg, but sends cmd=1; the group id is uppercased before sending,
	 * unlike the lowercased service id.
	 */
	public EAMRspData getPermissionByGroup(String serviceid, String groupid) {
		EAMRspData result = new EAMRspData();
		KAHttpConnection conn = new KAHttpConnection();
		StringBuffer sb = new StringBuffer();
		String policyURL = getPolicyURL();
		String[] temp = null;

		if(serviceid == null || serviceid.equals("")) {
			return new EAMRspData(PMI_DENY);
		}

		if(groupid == null || groupid.equals("")) {
			return new EAMRspData(PMI_DENY);
		}

		serviceid = serviceid.toLowerCase();
		groupid = groupid.toUpperCase();

		if(policyURL == null) {
			return result;
		}

		sb.append(policyURL);
		sb.append("?");
		sb.append("cmd=");
		sb.append(OP_PERM_GROUP);
		sb.append("&appid=");
		sb.append(encodeParam(serviceid));
		sb.append("&groupid=");	
		sb.append(encodeParam(groupid));
		
		String res = null;
		String rspMsg = null;

		try {
            conn.connect("POST", sb.toString());
			res = conn.recvHTTPData();

			if(res == null) {
				System.out.println("=== [KAPrivilegeMgr_getPermissionByGroup()] Fail To Receive Data.");
				System.out.println("=== [KAPrivilegeMgr_getPermissionByGroup()] URL :: " + policyURL);
				return result;
			}

			rspMsg = res;

			if(rspMsg.startsWith("nok$")) {
				System.out.println("=== [KAPrivilegeMgr_getPermissionByGroup()] Receive 'nok$' Data.");
				return result;
			}

			temp = KAStringTokenizer.getTokens(rspMsg,"$");
			if(temp == null) {
				return result;
			}

			result.setAction(temp[1]);
			result.setVisible(temp[2]);
		}
		catch(Exception ex) {
			ex.printStackTrace();
			System.out.println("::: RspMsg is Null :::");
			return null;
		}
		
        return result;
	}

	/**
	 * Cached lookup, where clientIP does not affect the result. Ids are lowercased to match the
	 * cache keys. An exact service match along the group's ancestors is tried first, and only if
	 * that result's visibility equals the deny marker does the prefix match in hasSubActionList
	 * decide.
	 */
	public EAMRspData getPermissionByGroup(String serviceid, String groupid, String clientIP) {

		EAMRspData result = null;
		serviceid   = serviceid.toLowerCase();
		groupid     = groupid.toLowerCase();
		result = getActionList(this.groupRoleMap, serviceid, groupid);	

		if( result.isVisible().equals(this.PMI_DENY) ) {
			result = hasSubActionList(this.groupRoleMap, serviceid, groupid);

		}	

		return result;
	}

	/**
	 * Same two-step cached check as the three-argument getPermissionByGroup, run over the org map
	 * instead.
	 */
	public EAMRspData getPermissionByOrg(String serviceid, String uouid, String clientIP) {

		EAMRspData result = null;
		serviceid   = serviceid.toLowerCase();
		uouid       = uouid.toLowerCase();		

		result = getActionList(this.ouRoleMap, serviceid, uouid);	

		if( result.isVisible().equals(this.PMI_DENY) ) {
			result = hasSubActionList(this.ouRoleMap, serviceid, uouid);
		

		}	
		return result;
	}
	
	/**
	 * Allows when any cached service id under checkid or one of its ancestors starts with
	 * serviceid, so service app matches a stored app01. For checkid abcdef it checks abcdef, then
	 * abcd, and stops at ab because the loop needs more than three characters.
	 */
	private EAMRspData hasSubActionList(HashMap roleMap, String serviceid, String checkid) {
		HashMap roleList = null;
		Iterator iter = null;
		String tmpServiceId = "";
		
		// walk up the id hierarchy, two characters per level
		while( checkid.length() > 3 ) {
			if( (roleList = (HashMap)roleMap.get( checkid )) == null ) {
				checkid = checkid.substring(0, checkid.length() - 2);
				continue;
			}
			

			iter = roleList.keySet().iterator();	
			while (iter.hasNext()) {
				tmpServiceId = (String)iter.next();
				if (tmpServiceId.startsWith(serviceid)) {
					return new EAMRspData(this.PMI_ALLOW);
				}
			}

			checkid	= checkid.substring(0, checkid.length() - 2);	
		}

		return new EAMRspData(this.PMI_DENY);		
	}
	
	/**
	 * Walks checkid up two characters at a time while it is longer than four, copying the action
	 * of each role whose service id matches exactly. Shorter keys overwrite longer ones: for
	 * abcdefgh it checks abcdefgh, then abcdef, so a role at abcdef wins. Only the action is set
	 * here.
	 */
	private EAMRspData getActionList(HashMap roleMap, String serviceid, String checkid) {
		KARole tmpRole = null;
		EAMRspData rspData = new EAMRspData();
		HashMap roleList = null;
		
		while( checkid.length() > 4 ) {
			if( (roleList = (HashMap)roleMap.get( checkid )) == null ) {
				checkid = checkid.substring(0, checkid.length() - 2);
				continue;
			}

			if( (tmpRole = (KARole)roleList.get(serviceid)) == null ) {
				checkid = checkid.substring(0, checkid.length() - 2);
				continue;
			}

			rspData.setAction( tmpRole.getAction() );
			checkid	= checkid.substring(0, checkid.length() - 2);		
		}
		return rspData;
	
	}

	//return userGroups delimeter is '/'
	public String getGroupList(String serviceid, String userGroups) {
			
		// Keeps the groups of a '/'-separated list that start with serviceid, both uppercased,
		// each followed by '/': service hr and groups hr01/fin02/hr03 give HR01/HR03/. A null or
		// empty serviceid keeps every group; null userGroups or a null split returns null.
		StringBuffer sb = new StringBuffer();
		String[] temp = null;	
		
		if( userGroups == null ) return null;
		
		if( serviceid != null ) serviceid = serviceid.toUpperCase();
		userGroups = userGroups.toUpperCase();
		
		if( (temp = KAStringTokenizer.getTokens(userGroups, "/")) == null ) return null;	

		if( serviceid == null || serviceid.equals("")) {
			for(int i=0; i<temp.length; i++) {
				sb.append(temp[i]);
				sb.append("/");
			}
		}
		else {
			for(int i=0; i<temp.length; i++) {
				if(temp[i].startsWith(serviceid)) {
					sb.append(temp[i]);
					sb.append("/");
				}
			}
		}
		
		return sb.toString();		
	}
	
	
	/**
	 * user가 가지고있는 PMI Service Instance 트리에 대해 , Request service ID가 유효한 지 체크한다. 
	     유효할 경우 , PMI 응답메세지에 나열된 액션목록을 반환한다. 
		 유효하지 않을 경우 , 거부(F) 응답을 반환한다.
		
	*/
	
	//fullServiceid = xxx/xxx/xxx/END
	//return availability (T or F) + availability action list
	public EAMRspData getPermission(String fullServiceid, String userGroupList, String clientIP) {
		// Takes the last path segment as the service, so portal/hr/payroll gives payroll; a
		// missing trailing '/' is added first so the split ends on that segment.
		String[] serviceids = null;
		StringBuffer sb = new StringBuffer();
		EAMRspData tmpRspData = null;
		String visible = this.PMI_DENY;
		String service = "";

		if( fullServiceid == null || userGroupList == null ) {
			return new EAMRspData(this.PMI_DENY);
		}

		fullServiceid = fullServiceid.toLowerCase();
		userGroupList = userGroupList.toLowerCase();

		if(fullServiceid.endsWith("/")) {
			serviceids = KAStringTokenizer.getTokens(fullServiceid, "/"); 
		}
		else {
			serviceids = KAStringTokenizer.getTokens(fullServiceid + "/", "/");
		}

		if (serviceids == null) {
			return new EAMRspData(this.PMI_DENY);
		}

		if( userGroupList.equals("") ) {
			return new EAMRspData(this.PMI_DENY);
		}
	
		service = serviceids[serviceids.length-1].toLowerCase();

		// The whole userGroupList goes to the remote group lookup as one group id. Only an allow
		// reply passes its action list through, and a null result counts as deny.
		tmpRspData = getPermissionByGroup(service, userGroupList);

		if(tmpRspData != null && tmpRspData.isVisible().equals(PMI_ALLOW)) {
			sb.append(tmpRspData.getActionList());
			visible = PMI_ALLOW;
		}
			
		return new EAMRspData(visible, sb.toString());
	}

    public SSOServerInfo getEAMServerInfo() {
        // Reads the server status config through checkConfStatus, then returns the first non-null
        // entry in the shared static SSOServerInfoMgr.serverList whose isAlive is set, so list
        // order sets priority. Returns null when no server is alive or reading fails.
        SSOServerNonThreadWDT svrNonThreadWDT = 
                      new SSOServerNonThreadWDT(SSOService.serverStatusPath);
        int size = 0;

        try {
            svrNonThreadWDT.checkConfStatus();		//read Config

            size = SSOServerInfoMgr.serverList.size();
            SSOServerInfo svrInfo = null;

            for(int i=0; i<size; i++) {
                svrInfo = (SSOServerInfo)SSOServerInfoMgr.serverList.get(i);

                if(svrInfo != null) {
                    if (svrInfo.isAlive) {
                        return svrInfo;
                    }
                }
            }

            return null;
        } catch(Exception e) {
           System.out.println("[getEAMServerInfo] EXCP :: " + e.getMessage());
        }
        return null;
    }
    
    /**
     * 서비스 허용요청 함수.
     * 
     * @param  srvcId  접근을 요청한 서비스 ID.
     * @param  clientIp  접근을 요청한 클라이언트 IP.
     * @return EAMRspData
     */
    public EAMRspData getCheckAllow(String srvcId, String clientIp) {
		// Unlike the permission lookups, failures are reported through setErrorMsg and success
		// only through setAllow(true). A null reply returns result with neither set, and an
		// exception returns null. The service id is sent without a case change, and clientIp is
		// not checked before encoding.
		EAMRspData result = new EAMRspData();
		KAHttpConnection conn = new KAHttpConnection();
		StringBuffer sb = new StringBuffer();
		String policyURL = getPolicyURL();
		String[] temp = null;

		if(srvcId == null || srvcId.equals("")) {
			result.setErrorMsg("Please input service's ID.");
			return result;
		}

		if(policyURL == null) {
			result.setErrorMsg("Failed to get Server Info.");
			return result;
		}

		sb.append(policyURL);
		sb.append("?");
		sb.append("cmd=");
		sb.append(OP_CHK_ALLOW);
		sb.append("&serviceid=");
		sb.append(encodeParam(srvcId));
		sb.append("&clientip=");
		sb.append(encodeParam(clientIp));

		String res = null;

		try {
            conn.connect("POST", sb.toString());
			res = conn.recvHTTPData();

			if(res == null) {
				System.out.println("=== [KAPrivilegeMgr_getCheckAllow()] Fail To Receive Data.");
				System.out.println("=== [KAPrivilegeMgr_getCheckAllow()] URL :: " + policyURL);
				return result;
			}

			// Splitting comes before the nok$ check so that a reply nok$reason hands its second
			// token to setErrorMsg.
			temp = KAStringTokenizer.getTokens(res,"$");
			if(temp == null) {
				result.setErrorMsg("Unknow Response Format.");
				return result;
			}

			if(res.startsWith("nok$")) {
				result.setErrorMsg(temp[1]);
				return result;
			}
			
			// Only an "ok$..." reply counts as allowed.
			if(!res.startsWith("ok$")) {
				result.setErrorMsg("Unknow Response Format.");
				return result;
			}
			result.setAllow(true);
			
			return result;
		}
		catch(Exception ex) {
			ex.printStackTrace();
			System.out.println("=== [KAPrivilegeMgr_getCheckAllow()] RspMsg is Null.");
			return null;
		}
    }
}
