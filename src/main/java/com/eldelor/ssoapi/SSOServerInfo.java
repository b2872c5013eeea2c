/*
 * Holds the connection settings of one SSO server: its host, four port numbers (SSO, key, audit
 * and live-check), an optional host name, a liveness flag and three URL strings. Values come in
 * through the positional constructors, a colon-separated descriptor string, or the setters. They
 * are read back through getters or the public fields directly. Every constructor leaves isAlive
 * false, and only setIsAlive or a direct field write changes it.
 */
package com.eldelor.ssoapi;

import com.eldelor.ssoapi.util.KAStringTokenizer;

public class SSOServerInfo {
	/**
	 * These public fields let callers bypass the setters. The URL fields below are private and
	 * default to empty strings rather than null.
	 */
	public String ssoServerHost = null;
	public int ssoPort = 0;
	public int keyPort = 0;
	public int auditPort =0;
	public int liveCheckPort = 0;
	public boolean isAlive = false;
	/**
	 * Stays null unless the six-argument or string constructor supplies it or a caller writes it
	 * directly. There is no setter, and isUseHostName depends only on whether this is null.
	 */
	public String hostname = null;
	private String loginUrl = "";
	private String cert_loginUrl = "";
	private String AuthenByID_Url = "";
	
	public String getAuthenByID_Url() {
		return AuthenByID_Url;
	}
	public void setAuthenByID_Url(String authenByID_Url) {
		AuthenByID_Url = authenByID_Url;
	}
	public String getSsoServerHost() {
		return ssoServerHost;
	}
	public int getSsoPort() {
		return ssoPort;
	}
	public int getAuditPort() {
		return auditPort;
	}
	public void setKeyPort(int keyPort) {
		this.keyPort = keyPort;
	}
	public void setSsoServerHost(String ssoServerHost) {
		this.ssoServerHost = ssoServerHost;
	}
	public void setSsoPort(int ssoPort) {
		this.ssoPort = ssoPort;
	}
	public void setAuditPort(int auditPort) {
		this.auditPort = auditPort;
	}
	public void setLiveCheckPort(int liveCheckPort) {
		this.liveCheckPort = liveCheckPort;
	}
	public void setIsAlive(boolean isAlive) {
		this.isAlive = isAlive;
	}
	public int getKeyPort() {
		return keyPort;
	}
	public int getLiveCheckPort() {
		return liveCheckPort;
	}
	public String getCert_loginUrl() {
		return cert_loginUrl;
	}
	public void setCert_loginUrl(String cert_loginUrl) {
		this.cert_loginUrl = cert_loginUrl;
	}
	public String getLoginUrl() {
		return loginUrl;
	}
	public void setLoginUrl(String loginUrl) {
		this.loginUrl = loginUrl;
	}
	
	public String getHostName() {
		return hostname;
	}
	
	public SSOServerInfo(){
		
	}
	/**
	 * Leaves hostname null, so isUseHostName returns false for servers built this way.
	 */
	public SSOServerInfo(String ip, int ssoPort, int keyPort, int auditPort, int liveCheckPort){
		this.ssoServerHost = ip;
		this.ssoPort = ssoPort;
		this.keyPort= keyPort;
		this.auditPort = auditPort;		
		this.liveCheckPort = liveCheckPort;
		this.isAlive = false;
	}
	public SSOServerInfo(String ip, int ssoPort, int keyPort, int auditPort, int liveCheckPort, String hostname){
		this.ssoServerHost = ip;
		this.ssoPort = ssoPort;
		this.keyPort= keyPort;
		this.auditPort = auditPort;		
		this.liveCheckPort = liveCheckPort;
		this.isAlive = false;
		this.hostname = hostname;
	}
	// 형식: host:ssoPort:keyPort:auditPort:liveCheckPort[:hostname]
	public SSOServerInfo(String data){
		// A null argument becomes the single field "null", so reading the ports throws
		// ArrayIndexOutOfBoundsException rather than a NullPointerException.
		KAStringTokenizer st = new KAStringTokenizer(data + ":", ":");
		String [] tokens = st.getTokens();
		this.ssoServerHost = tokens[0];
		this.ssoPort = Integer.parseInt(tokens[1]);		
		this.keyPort = Integer.parseInt(tokens[2]);
		this.auditPort  = Integer.parseInt(tokens[3]);
		this.liveCheckPort  = Integer.parseInt(tokens[4]);
		// A sixth field becomes the host name, and any further fields are ignored.
		if(tokens.length > 5){
			this.hostname = tokens[5];
		}
		this.isAlive = false;		
	}
	
	/**
	 * Lists only the host and the four ports, leaving out hostname, isAlive and the URLs.
	 * auditPort is printed last even though it is declared before liveCheckPort.
	 */
	public String toString(){
		StringBuffer buf = new StringBuffer();
		buf.append("{serverHost=" + this.ssoServerHost + ",");
		buf.append("ssoPort=" + this.ssoPort + ",");
		buf.append("keyPort=" + this.keyPort + ",");
		buf.append("liveCheckPort=" + this.liveCheckPort + ",");
		buf.append("auditPort=" + this.auditPort + "}");
		return buf.toString();
	}
	
	/**
	 * Returns true for any non-null hostname, including an empty string, because only null is
	 * tested.
	 */
	public boolean isUseHostName() {
		if(hostname == null){
			return false;
		} else {
			return true;
		}
		
	}
	
}
