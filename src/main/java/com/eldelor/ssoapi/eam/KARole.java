/*
 * Holds one access rule parsed from a '^'-separated string into user, group, org and service ids
 * plus effect and action. KAPrivilegeMgr indexes each role under its non-empty ids and then by
 * service id. Every field starts as the empty string.
 */
package com.eldelor.ssoapi.eam;

import com.eldelor.ssoapi.util.KAStringTokenizer;
import com.eldelor.ssoapi.util.SSOUtil;

public class KARole {
	
	private String groupid = "";
	private String userid = "";
	private String ouid = "";
	private String serviceid = "";
	private String effect = "";
	private String action = "";
	
	public KARole() {
		super();
	}

	/**
	 * Tokens map in order to userid, groupid, ouid, serviceid, effect and action. With fewer than
	 * six tokens, the index error is caught after the earlier fields are assigned, so the
	 * remaining fields keep their empty defaults.
	 */
	public KARole(String role) {
		super();
		try {
			String[] tokens = KAStringTokenizer.getTokens(role, "^");

			this.userid    = SSOUtil.NULL2Empty(tokens[0]);		
			this.groupid   = SSOUtil.NULL2Empty(tokens[1]);
			this.ouid     = SSOUtil.NULL2Empty(tokens[2]);
			this.serviceid   = SSOUtil.NULL2Empty(tokens[3]);
			this.effect    = SSOUtil.NULL2Empty(tokens[4]);
			this.action   = SSOUtil.NULL2Empty(tokens[5]);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}		

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getOuid() {
		return ouid;
	}

	public void setOuid(String ouid) {
		this.ouid = ouid;
	}

	public String getServiceid() {
		return serviceid;
	}

	public void setServiceid(String serviceid) {
		this.serviceid = serviceid;
	}

	public String getEffect() {
		return effect;
	}

	public void setEffect(String effect) {
		this.effect = effect;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	/**
	 * Compact debug form, e.g. uid=u1,gid=g1,oid=,sid=app,e=x,a=read.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("uid=" + this.userid);
		sb.append(",gid=" + this.groupid);
		sb.append(",oid=" + this.ouid);
		sb.append(",sid=" + this.serviceid);
		sb.append(",e=" + this.effect);
		sb.append(",a=" + this.action);
		return sb.toString();
	}

}
