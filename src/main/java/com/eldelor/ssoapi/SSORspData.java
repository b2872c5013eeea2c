/*
 * Carries the outcome of one SSO server call: an integer result code, a message, a returned data
 * string and an SSOToken whose attributes, HMAC and serialized form are read and written through
 * delegating methods. Construction always installs a token parsed from an empty-valued template.
 * The token is therefore null only after setSSOToken(null), and that case is what the null guards
 * in the accessors cover.
 */
package com.eldelor.ssoapi;

public class SSORspData {
	private int code; 
	private String message;
	private String data; // SSO Server API 에서 결과로 전달되는 데이터
	private SSOToken ssoToken;
	
	/* APIType */
	public static int SSO_REDIRECT_LOGIN      = 1;
	public static int SSO_REDIRECT_POST_PAGE  = 2;
	/* 결과 코드*/
	public static int SSO_OK           = 0;  // 정상
	public static int SSO_NOK          = -1; // 일반 오류
	
	// SSOToken 오류 코드 
	public static int COOKIE_ENC_FAIL  = -2; // 쿠키 생성 실패
	public static int COOKIE_DEC_FAIL  = -3; // 쿠키 검증시 쿠키 복호화 실패
	/**
	 * Only SSO_OK is zero, and all error codes declared here are negative, so a caller can test
	 * code < 0 or compare against a specific constant.
	 */
	public static int EXPIRE_IDLE_TIME = -4;
	public static int EXPIRE_SESSION_TIMEOUT = -5;
	public static int HMAC_FAIL        = -6;  // HMAC 검증 실패.
	
	/**
	 * This calls the void method SSORspData(int,String) below, not another constructor. Java lets
	 * a method share the class name, and this chain of calls is what fills the fields.
	 */
	public SSORspData(){
		SSORspData(SSO_OK, "");
	}
	/**
	 * These are ordinary methods, not constructors. Calling either one on an existing object
	 * resets its code, message and data, and replaces any token set earlier with a fresh empty
	 * one.
	 */
	public void SSORspData(int code, String msg){
		SSORspData(code, msg, null);
	};
	public void SSORspData(int code, String msg, String data){
		// SSOToken 의 내용을 빈 값으로 임시 생성한다.
		String dummyToken= "TS=$CP=$AM=$USERID=$NAME=$JUMIN=$MAIL=$AVP=$HM=$" ;  

		// A new token is created on every call, so instances never share one.
		this.ssoToken = new SSOToken() ;
		this.ssoToken.toParseSSOToken(dummyToken);
		this.code    = code;
		this.message = msg;
		this.data   = data;
	}
	
	public void setSSOToken(SSOToken ssoToken){ this.ssoToken = ssoToken; };
	
	public SSOToken getSSOToken(){ return ssoToken; };
	
	public int getResultCode(){ return code; };
	
	/* 설명 : key에 해당하는 속성값을 리턴한다.*/
	public String getAttribute(String key){ 
		if( this.ssoToken== null )return null;		
		return this.ssoToken.getAttribute(key);
	}; 
	
	public void setAttribute(String key, String value){
		if( ssoToken== null )return;
		ssoToken.setAttribute(key, value);
	}
	
	public String getHMAC(){ 
		if( ssoToken== null )return null;
		return ssoToken.getHMAC(); 
	};
	
	public void setHMAC(String hmac){ 
		if( ssoToken== null )return;
		ssoToken.setHMAC(hmac); 
	};
	
	public String getSSOTokenString(){ 		
		if( ssoToken== null )return null;
		return ssoToken.getSSOTokenString(); 
	};
	
	public void setResultCode(int code){ this.code = code; };
	
	public String getResultMessage(){ return message; };
	public void setResultMessage(String message){ this.message = message; };

	public String getReturnData(){ return this.data ; } ;
	public void setReturnData(String data){  this.data = data ; } ;
	
	public void setCodeMessage(int result, String message){ 
		this.code = result; 
		this.message = message; 
	};
	
	/**
	 * The token's own toString output is appended directly after the data, with no separator.
	 */
	public String toString(){   	
		StringBuffer buf = new StringBuffer();
		buf.append("Code=" + this.code + ", MSG=" + this.message + ", DATA = " + this.data);
		if( ssoToken != null )	
			buf.append( ssoToken.toString() );
		return buf.toString();
	}
};
