/*
 * Runs hand-driven checks of the SSO client library and prints each result. The checks cover
 * creating SSOService instances, repeated server-info requests, IDEA and SSOCipherUtil encryption,
 * token parsing with an HMAC comparison, and a raw HTTP GET. main registers the JCE provider
 * first, prints the SHA1 digest of "1", then runs only testVerifyToken. The field tokenStr is
 * shared state: genToken, avpTest and generateSSOToken each overwrite it, and avpTest calls
 * generateSSOToken last, so the field ends up holding generateSSOToken's string.
 */
package com.eldelor.ssoapi.test;

import com.eldelor.ssoapi.SSORspData;
import com.eldelor.ssoapi.SSOService;
import com.eldelor.ssoapi.SSOToken;
import com.eldelor.ssoapi.util.KAHttpConnection;
import com.eldelor.ssoapi.util.SSOCipherUtil;
import com.eldelor.ssoapi.util.SSOUtil;

import java.util.Hashtable;

import eldelor.jce.crypto.IDEA.IDEAEDcrypt;
import eldelor.jce.util.JCEUtil;

public class SSOAPITest {
	
	Hashtable ht = new Hashtable() ;
	String tokenStr = "" ;   
	
	public static void main (String args[]) {
		
		SSOAPITest test = new SSOAPITest() ;
		// Provider registration comes before any cipher or digest call; its exception is
		// swallowed, so the calls after it run whether or not registration worked.
		try {
			JCEUtil.initProvider();
		} catch (Exception e) {
		}
		
		System.out.println(SSOCipherUtil.doDigestEncode("1", "SHA1"));		
		test.testVerifyToken() ;
	}
	
	/**
	 * Each of the three calls builds a fresh SSOService and changes its domain name, so the
	 * printed pairs show whether a setter's effect carries over into the next new instance.
	 */
	public void testStatic () {
		
		this.sub_testStatic() ;
		this.sub_testStatic() ;
		this.sub_testStatic() ;
		
	}
	
	public void sub_testStatic () {
		
		SSOService sso = new SSOService("sso-domain.example", "SSO_SECRET_KEY") ;
		System.out.println(sso.getSSODomainName());
		
		sso.setSSODomainName("sso-domain2.example");
		System.out.println(sso.getSSODomainName());
	}
		
	/**
	 * Runs three batches of 500 ka_getServerInfo calls, each call on a new SSOService, with a 5 s
	 * pause after the first batch and 10 s after the second and third. An interrupted sleep skips
	 * the rest and prints the stack trace.
	 */
	public void testGetServerInfo () {
				
		SSOService sso = new SSOService() ;
		try {
			int i ;
			for ( i = 0 ; i < 500 ; i++ ) {
				sso = new SSOService() ;
				sso.ka_getServerInfo() ;
			}
			System.out.println("=== Proccess 500_1 end ===") ;
			Thread.sleep(5000) ;
						
			for ( i = 0 ; i < 500 ; i++ ) {
				sso = new SSOService() ;
				sso.ka_getServerInfo() ;
			}
			System.out.println("=== Proccess 500_2 end ===") ;
			Thread.sleep(10000) ;
			
			
			for ( i = 0 ; i < 500 ; i++ ) {
				sso = new SSOService() ;
				sso.ka_getServerInfo() ;
			}
			System.out.println("=== Proccess 500_3 end ===") ;	
			Thread.sleep(10000) ;
			
			System.out.println("=== Proccess 500_4 end ===") ;
		} catch ( InterruptedException e ) {
			e.printStackTrace() ;
		}		
		
	}	
	
	/**
	 * Decrypts a fixed ciphertext with IDEAEDcrypt; on any exception it prints the input and the
	 * exception message instead.
	 */
	public void decriptIDEA ()	{
		String str = "fNnBe5hFB70:\\gPj:9C6o`" ;
		IDEAEDcrypt cipher = new IDEAEDcrypt();
		try {
			String deData = cipher.decrypt(str) ;
			System.out.println(deData);
		}
		catch( Exception ex ) {
			System.out.println("ERROR:mil.af.hq.sso.common.enc()") ;
			System.out.println("str: " + str);
			System.out.println(ex.getMessage());
		}
	}
	
	/**
	 * One cipher instance encrypts "1", "2" and "3" in turn; on failure the printed str is "1"
	 * whichever of the three calls threw.
	 */
	public void makeIDEA ()	{
		String str = "1" ;
		IDEAEDcrypt cipher = new IDEAEDcrypt();
		try {
			String enData = cipher.encrypt(str) ;
			System.out.println(enData);
			enData = cipher.encrypt("2") ;
			System.out.println(enData);
			enData = cipher.encrypt("3") ;
			System.out.println(enData);
		}
		catch( Exception ex ) {
			System.out.println("ERROR:mil.af.hq.sso.common.enc()") ;
			System.out.println("str: " + str);
			System.out.println(ex.getMessage());
		}
	}
	
	/**
	 * Uses the same fixed key as makeDecData, so strings built here are the ones makeDecData is
	 * meant to read back.
	 */
	public String makeEncData (String plainText) {
		
		String enc_data = "" ;
		SSOCipherUtil cipherUtil = new SSOCipherUtil("SSO_SECRET_KEY") ;
	    
	    enc_data = cipherUtil.doEncryptEncode(plainText) ;
	    return enc_data ;
	    
	}
	
	public String makeDecData (String encText) {
		String dec_data = "" ;
		SSOCipherUtil cipherUtil = new SSOCipherUtil("SSO_SECRET_KEY") ;
		
		dec_data = new String(cipherUtil.doDecodeDecrypt(encText)) ;
		
		System.out.println("DecTokenStr::" + dec_data);
	    return dec_data ;
	}
	
	public void testVerifyToken () {
		String encToken = "fXVlAa0DImt02j9%252BQ5tnuEGTx%252B0IMlqgQ78gGfKDc88R11DpMtxfQvAxT%252B89C4pR9LwlMhJFJqyW3MWa5MsM3eUNqhpIvZLIoC84CYLtijGgagx6YVrx3%252F8kLAhTpNfMpbc7Wd0zbyzwix%252FwaOEhEnAiyrG4w39bsHHOglyiVnNSMhBho5sb0zxIRMgMVd9q8sONMeqnxN%252BzJSJb5tYkXOhID5FIhSvescnfN0qyP41uQ%252BvQZw%252FG%252FL7wAHDzYyQcztB2jm8v6qftDS4OKE2ohYd8e3Oh1wWGBV3bE4savl9VkZZAylJR%252F6CWlF3lzbGXxZqR7fSUhLgum9czR4eZ3Qz%252Bifra7FW68kcroBcV818PSpc5J3hL5dY%252FS0U%252FI88noW5HcsYDW5XMZWsPGgpYWEdBItXLujwbE%252Bui9lAqEtmAGuhX4kwerWxlVn15XWirCsmBcTiB1ecXBoXYOUmIin9gd2yKXQHVbC2j9kUs1BBh%252Fe3gT0ubJSMytQm6%252BkcGs%252Bc7t7hQ1P6386wYfuSRZ6DLZVSfurTrYXM55%252FHVfwg3ajJU9bX3dGkL91kpvLRZdBBmaKBgnc3ip09UYGoakOSN7gcYG5l%252B%252Fq1XNxpDauVB82UYiASP8hVSYRPrh2v5tAxnbTjJ%252F%252F2kES82ekDv6QhpdB6KMFIxCm0hKkxTR2%252BFz3rJrJU0jPAelh27nmU3mhTvnXS%252Fwur5jO6sCxNHJbSUNa8SwLNYCF5jzj4THJgcE3ynyA6IxPg55atpb3I6DbOMxh7cKOxBW%252FjmmGsMwekVBst9X4TnM2SYfYR68gnmuFtWjawQ7RNWTm2vikIddda0sC2Kr%252F0RWkaxaDaEa58kqPUzPw89V%252FKMOhXZWIA8Yy7bOek9BTf5evMJuBySK9Z2t3el07k6Xg13jjItWIiQAP%252F2L%252FlPtjJ85Y8Uc80gm79OjC18zzssgaY4Dn7R%252FR2lMoBBynt%252Fu2PxhsYNzUWuilBOmXx7qoNfAuAi8OdD61n9jVcFdS4I3ARJ%252F3TlGqgl0Aq8x2MkQvHB7978x4qL123Ox8Pd7u4a0PC94ADrDESUU6r%252Bog03e18fD576%252F0F9emaY0deXRKs%252B3jitQfbMKjeyunWHMzoXJlu75nY%252FOquhJmsDv1gq0GbohrD879vL6oAA6OKaIK3U5FsZf2e0H%252Bm1Eoc%252BYrKPUZ1GVPu2Z6Bx8PB4fOUy%252BChJyWrh" ;
				
		// The token is URL-decoded twice because it was URL-encoded twice. For example, each %252B
		// becomes %2B after the first pass and + after the second, giving the raw cipher text that
		// verification expects.
		String tmpToken = SSOUtil.urlDecode(encToken);
		String tmpToken2 = SSOUtil.urlDecode(tmpToken);
		SSORspData rspData = null ;
		SSOService sso = new SSOService("sso-domain.example", "SSO_SECRET_KEY") ;
		rspData = sso.ka_verifySSOToken(tmpToken2,null) ;
		System.out.println(rspData.getSSOTokenString()) ;
		
		// Prints the first and second decode passes again, for comparison with the input.
		System.out.println("1  " + SSOUtil.urlDecode(encToken));
		System.out.println("2  " + SSOUtil.urlDecode(tmpToken));
	}
	
	/**
	 * Builds a $-separated KEY=value token string, computes its HMAC, then encrypts and encodes
	 * it. It then URL-encodes and decodes the result once, so the last printed value can be
	 * compared with Enc_data.
	 */
	public void genToken () {
		tokenStr = "TS=2008-11-26 23:50:37$CP=10.10.10.29$AM=form-based$USERID=TEST_USER$NAME=Crazy$JUMIN=0000000000000$MAIL=tester@mail.example$AVP=^$HM=$" ;
		SSOCipherUtil cipherUtil = new SSOCipherUtil("SSO_SECRET_KEY") ;
	    String macValue = null ;
	    macValue = cipherUtil.doHMac(tokenStr) ;
	    System.out.println("TOKEN STR :: " + tokenStr);
	    String enc_data = cipherUtil.doEncryptEncode(tokenStr) ;
	    System.out.println("Enc_data::" + enc_data);
	    String encodedEncData = SSOUtil.urlEncode(enc_data) ;
	    String decodedEncData = SSOUtil.urlDecode(encodedEncData) ;
	    System.out.println("HMAC :: " + macValue);
	    System.out.println("TokenStr::" + tokenStr);
	    System.out.println("EncTokenStr::" + encodedEncData);
	    System.out.println("DncTokenStr::" + decodedEncData);  	    	    
	}
	
	/**
	 * Parses a token whose avp value holds ^-separated key=value pairs, then rebuilds the string
	 * from the parsed token. It recomputes the HMAC with TEST_SECRET_KEY and compares it with the
	 * token's hm field; the success line prints only when the two match.
	 */
	public void avpTest () {
		tokenStr = "ts=2008-10-10 10:10:10$cp=10.10.10.10$am=form-based$uid=testuser$name=홍길동$ssn=1234567-12345678$email=tester@mail.example$avp=k1=v1^k2=v2^$hm=TjOLjeQoJ/fU+5pbftdhohj08DU=$" ;
		SSOCipherUtil cipherUtil = new SSOCipherUtil("TEST_SECRET_KEY") ;
		SSOToken ssoToken = new SSOToken() ;						
		ssoToken.toParseSSOToken(tokenStr) ;
		System.out.println("original token :: ") ;
		System.out.println(tokenStr) ;
		System.out.println("unparsed token :: ") ;
		System.out.println(ssoToken.getSSOTokenString()) ;
		
		System.out.println(ssoToken.getSSOTokenString());
	    String macValue = null ;
	    macValue = cipherUtil.doHMac(ssoToken.getSSOTokenString()) ;
	    System.out.println("Gen HMAC :: " + macValue);
	    System.out.println("Token HMAC :: " + ssoToken.getHMAC());
	    if ( macValue.equals(ssoToken.getHMAC()) ) {
	    	System.out.println("::: Verify HMAC SUCCESS :::");
	    }
	    
	    // The attribute value is read and discarded.
	    ssoToken.getAttribute("TS");
	    this.generateSSOToken(null) ;
	}
	
	/**
	 * Sends the user id and password as query parameters of a GET URL; any exception from connect
	 * or receive is printed and the method returns.
	 */
	public void HttpTest () {
		
		String sendMsg = "user_id=tester&password=PASSWORD" ;
		String recvMsg = null ;
		String url = "http://localhost:8080/SSO/pmi-sso-uid-password3.jsp?" + sendMsg ;
		try {
			KAHttpConnection httpCon = new KAHttpConnection() ;
			httpCon.connect("GET", url) ;
			recvMsg = httpCon.recvHTTPData() ;
			System.out.println("sendMsg :: " + url);
		    System.out.println("recvMsg :: " + recvMsg);
		} catch (Exception e) {
			System.out.println("EXCEP :: " + e);
		}

		
	}
	
	/**
	 * Returns rspData unchanged, including null. Its only effects are replacing tokenStr and
	 * printing that string encrypted with the test key and URL-encoded.
	 */
	public SSORspData generateSSOToken (SSORspData rspData) {
		
		String enc_data = "" ;
		SSOCipherUtil cipherUtil = new SSOCipherUtil("TEST_SECRET_KEY") ;
	    
	    tokenStr = "ts=2008-10-10 10:10:10$cp=10.10.10.10$am=form-based$uid=testuser$name=홍길동$ssn=1234567-12345678$email=tester@mail.example$avp=k1=v1^k2=v2^$hm=TjOLjeQoJ/fU+5pbftdhohj08DU=$" ;	    
	    enc_data = cipherUtil.doEncryptEncode(tokenStr) ;
	    String encodedEncData = SSOUtil.urlEncode(enc_data) ;
	    
	    System.out.println("EncTokenStr::" + encodedEncData);	    	    
	    
	    return rspData ;
	}	
}
