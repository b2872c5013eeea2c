/*
 * Issues, encrypts and verifies SSO tokens carried in a cookie, and calls a remote SSO server over
 * HTTP for password, ID and certificate logins, and for certificate registration. A token is built
 * by ka_generateSSOTokenStream, encrypted and set as a cookie by ka_generateSSOToken, and read
 * back through ka_checkSSO or ka_verifySSOToken, which decrypt it and check its MAC, age and
 * client IP. The remote-login methods parse a "$"-separated reply and pass its second field to
 * ka_verifySSOToken. Every token operation needs setSSOKey (or the two-argument constructor) to
 * have built cipherUtil first; until then each returns CODE_KEY_IS_NOT_AVAILABLE. A successful
 * verification replaces the per-instance ssoServiceRspData, which getValue, putValue, getGroups
 * and the one-argument ka_generateSSOToken then use, while the static fields are shared by every
 * instance.
 */
package com.eldelor.ssoapi;

import com.eldelor.ssoapi.eam.EAMRspData;
import com.eldelor.ssoapi.eam.EAMService;
import com.eldelor.ssoapi.util.KACryptProvider;
import com.eldelor.ssoapi.util.KADateTool;
import com.eldelor.ssoapi.util.KAHttpConnection;
import com.eldelor.ssoapi.util.KAStringTokenizer;
import com.eldelor.ssoapi.util.SSOCipherUtil;
import com.eldelor.ssoapi.util.SSOServerInfoMgr;
import com.eldelor.ssoapi.util.SSOServerNonThreadWDT;
import com.eldelor.ssoapi.util.SSOUtil;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SSOService {

	/**
	 * Result codes: zero is success and each negative value names one failure kind, returned
	 * inside an SSORspData built by setError.
	 */
	static public int CODE_OK						=   0;
	static public int CODE_DOES_NOT_EXIST_TOKEN	=  -1;
	static public int CODE_KEY_IS_NOT_AVAILABLE	=  -2;
	static public int CODE_EXPIRE_TIME			=  -3;
	static public int CODE_DIFFERENT_IP			=  -4;
	static public int CODE_FAILED_TO_DECRYPT		=  -5;
	static public int CODE_FAILED_TO_VERIFY_MAC	=  -6;
	static public int CODE_FAILED_TO_VERIFY_TOKEN=  -7;
	static public int CODE_FAILED_TO_ENCRYPT		=  -8;
	static public int CODE_FAILED_RECEIVE_TOKEN	=  -9;
	static public int CODE_FAILED_AUTH_USER       = -10;
	static public int CODE_FAILED_TO_ADD_LOGOUT_URL = -11;
	static public int CODE_FAILED_GET_SERVER_INFO   = -12;
	static public int CODE_FAILED_VERIFY_CERTIFICATE= -13;
	static public int CODE_FAILED_REGIST_CERTIFICATE= -14;

	/**
	 * Cookie name read by ka_checkSSO and ka_getSSOTokenStream; it is static, so setKa_sso_token
	 * changes it for every instance.
	 */
	public static String ka_sso_token = "ka_sso_token";
	public static String ka_server_sso_token = "ka_server_sso_token";

	/**
	 * When true, the verify and certificate-registration paths print the token or server reply to
	 * standard output.
	 */
	public static boolean debugChecker = true;

	public static String ssoDomainName       = "sso-domain.example";
	public static String server_ssoDomainName= "sso-domain.example";
	public static String logout_cookie_name  = "ka_sso_logout_url";

	/**
	 * The initial value alone builds no cipher; token methods fail with CODE_KEY_IS_NOT_AVAILABLE
	 * until setSSOKey receives a non-empty key.
	 */
	private String ssoKey = "1234567890";
	private SSOCipherUtil cipherUtil = null;
	/**
	 * Token lifetime in hours, shared by all instances; ka_verifySSOToken multiplies it by
	 * 3,600,000 to get milliseconds.
	 */
	private static int expirePeriod = 4;

	/**
	 * Path handed to SSOServerNonThreadWDT by every constructor and by setServerStatusPath.
	 */
	public static String serverStatusPath =
                                             "D:/Source/Project/KAAPI/SampleSite/sso_api_agent/binary/conf/serverStatus.txt";

	private SSOServerNonThreadWDT svrNonThreadWDT = null;

	/**
	 * When false, ka_getServerInfo refreshes server status before it scans the server list; only
	 * the boolean constructor can leave it true.
	 */
	private boolean isSingle = true;

	private KACryptProvider kaCryptProvider = null;

	/**
	 * Holds the data of the last successfully verified token, and is the default target of
	 * putValue and the one-argument ka_generateSSOToken.
	 */
	private SSORspData ssoServiceRspData = new SSORspData();

	public SSOService() {
		isSingle = false;

		svrNonThreadWDT = new SSOServerNonThreadWDT(serverStatusPath);
	}

	public SSOService(boolean isSingle) {

		this.isSingle = isSingle;
		svrNonThreadWDT = new SSOServerNonThreadWDT(serverStatusPath);
	}

	/**
	 * The only constructor that calls initialize, so it is the only one that sets a key and domain
	 * at construction time.
	 */
	public SSOService(String domainName, String initVal) {

		isSingle = false;
		svrNonThreadWDT = new SSOServerNonThreadWDT(serverStatusPath);

		initialize(domainName, initVal);
	}

	public String getValue(String key) {

		try {
			// Converts the stored string to KSC5601 bytes and reads them back as ISO-8859-1, one
			// char per byte; an absent attribute makes getBytes throw, and the catch returns null.
			return new String(ssoServiceRspData.getAttribute(key).getBytes("KSC5601"), "8859_1");
		} catch ( UnsupportedEncodingException ex ) {
			return null;
		} catch ( Exception e) {
			return null;
		}
	}

	public void putValue(String key, String value) {

		try {
			// Reverses getValue: ISO-8859-1 chars go back to raw bytes, which are decoded as
			// KSC5601; a null value throws, so the method returns without storing anything.
			value = new String(value.getBytes("8859_1"), "KSC5601");
		} catch ( UnsupportedEncodingException ex ) {
			return;
		} catch ( Exception e) {
			return;
		}
		ssoServiceRspData.setAttribute(key, value);
	}

	public  String getServerStatusPath() {
		return serverStatusPath;
	}

	public  void setServerStatusPath(String serverStatusPath) {
		// The path is static and so changes for all instances, but the watchdog is rebuilt only
		// for this instance.
		this.serverStatusPath = serverStatusPath;
		svrNonThreadWDT = new SSOServerNonThreadWDT(serverStatusPath);
	}

	/**
	 * token의 유효시간(시간 단위) 설정
	 */
	public void setTokenExpirePeriod(int t) {
		// No range check; a period of zero or less makes verification reject practically every
		// token as expired.
		expirePeriod = t;
	}

	/**
	 * token의 유효시간을 조회
	 */
	public int getTokenExpirePeriod() {
		return expirePeriod;
	}

	/**
	 * SSO Domain을 설정
	 */
	public void setSSODomainName(String dName) {
		ssoDomainName = dName;
	}

	/**
	 * SSO Domain을 조회
	 */
	public String getSSODomainName() {
		return ssoDomainName;
	}

	public boolean isDebugChecker() {
		return debugChecker;
	}

	public void setDebugChecker(boolean debugChecker) {
		this.debugChecker = debugChecker;
	}

	/**
	 * Key를 설정합니다.
	 *
	 * @param key
	 */
	public void setSSOKey(String key) {
		// A null or empty key is ignored, so the previous key and cipher stay in effect.
		if ( !(key != null && !"".equals(key)) )
			return;

		// The cipher and the stored key are replaced together, so getSSOKey always names the key
		// in use once one has been set.
		cipherUtil = new SSOCipherUtil(key);
		ssoKey = key;
	}

	/**
	 * 설정된 Key를 조회합니다.
	 *
	 * @param none
	 */
	public String getSSOKey() {
		return ssoKey;
	}

	private boolean initialize(String domainName, String initVal) {
	    // The crypt provider is obtained only on this path; the other constructors leave it null.
	    kaCryptProvider = KACryptProvider.getInstance();

		setSSODomainName(domainName);
		setSSOKey(initVal);
		return true;
	}

	private boolean checkServerStatus()
	{
		try {
			// Any failure is logged and turned into false; both callers ignore the result and then
			// read the server list as it stands.
			svrNonThreadWDT.checkConfStatus();

		} catch (Exception ex) {
			System.out.println("EXCEP :: " + ex );

			return false;
		}
		return true;

	}

	/**
	 * [SSOService method]
	 * 전달받은 HttpServletResponse 객체에 SSO Token을 Cookie에 저장하고,
	 * 해당하는 결과를 SSORspData 객체에 setting하여 Return한다.
	 *
	 * @param HttpServletResponse
	 * @return  SSORspData
	 */
	public SSORspData ka_generateSSOToken(HttpServletResponse response) {
		// Encrypts the shared ssoServiceRspData, meaning whatever the last successful verify or
		// putValue left there.
		return ka_generateSSOToken(response, ssoServiceRspData);
	}

	public SSORspData ka_generateSSOToken(HttpServletResponse response, SSORspData rspData) {
		StringBuffer sb = new StringBuffer();
		String enc_data = "";
		String dec_data = "";

		if (cipherUtil == null) {
			return setError(CODE_KEY_IS_NOT_AVAILABLE, "Key is not available.");
		}

		// The plaintext is the token string, then "HM=", the HMAC and "$"; for a token string S
		// and MAC M this gives "SHM=M$", which ka_verifySSOToken later decrypts and hands to
		// SSOToken.toParseSSOToken.
		sb.append(rspData.getSSOTokenString());
		sb.append("HM=");
		sb.append(rspData.getHMAC());
		sb.append("$");
		dec_data = sb.toString();

		// If encryption returns null, the method stops here and sets no cookie.
		if ( (enc_data = cipherUtil.doEncryptEncode(dec_data)) == null)
			return setError(CODE_FAILED_TO_ENCRYPT,"Fail to Encrypt.");

		// The URL-encoded ciphertext becomes both the cookie value and the result message;
		// ka_verifySSOToken URL-decodes it before decrypting.
		String urlEnc = SSOUtil.urlEncode(enc_data);

		SSOUtil.setCookie(response,
						  urlEnc
						  );

		// On success the caller's rspData is changed in place and returned, not copied.
		rspData.setResultCode(this.CODE_OK);
		rspData.setResultMessage(urlEnc);

		return rspData;
	}

	/**
	 * [SSOService method]
	 * 전달받은 입력값(SSO Token 항목들 및 기타 속성 값들)을 이용하여,
	 * 암호화 되지 않은 SSOToken을 Return한다.
	 *
	 * 해당하는 결과를 SSORspData 객체에 setting하여 Return한다.
	 *
	 * @return  SSORspData
	 */
	public SSORspData ka_generateSSOTokenStream(String cp,
												String am,
												String userid,
												String name,
												String jumin,
												String mail,
												String [] avps
												)
	{
		int    avpCnt = 0;
		int    index  = 0;
		String key    = "";
		String value  = "";
		String macValue  = "";
		// A fresh object is built on each call, so token generation never touches
		// ssoServiceRspData.
		SSORspData rspData = new SSORspData();

		if (cipherUtil == null) {
			return setError(CODE_KEY_IS_NOT_AVAILABLE, "Key is not available.");
		}

		// token값 Setting
		rspData.setAttribute("TS",     KADateTool.getCurrentDate());
		rspData.setAttribute("CP",     cp);
		rspData.setAttribute("AM",     am);
		rspData.setAttribute("USERID", userid);
		rspData.setAttribute("NAME",   name);
		rspData.setAttribute("JUMIN",  jumin);
		rspData.setAttribute("MAIL",   mail);

		// AVP값 Setting
		if ( avps != null ) {
			avpCnt = avps.length;

			for ( int i = 0 ; i < avpCnt; i++ ) {
				// Null and empty entries are skipped rather than stored as empty attributes.
				if ( avps[i] == null || avps[i].equals("") )
					continue;

				// '='가 없는 경우는 무시한다.
				if ( (index = avps[i].indexOf("=")) == -1 )
					continue;
				// The split is made at the first '=', so the value may itself hold '='; "DEPT=A=B"
				// gives key DEPT and value A=B.
				key = avps[i].substring(0, index);
				value = avps[i].substring(index + 1);

				rspData.setAttribute(key, value);
			}
		}

		// Mac-Value 값 Setting
		if ( (macValue = cipherUtil.doHMac(rspData.getSSOTokenString())) != null) {
			rspData.setHMAC(macValue);
		}

		return rspData;
	}

	/**
	 * [SSOService method]
	 * 전달받은 HttpServletRequest에서 검증 받아야할 SSO Token을 가져와,
	 * SSORspData에 Validation에 필요한 정보들을 담아 Return한다.
	 *
	 * @param HttpServletRequest
	 * @return
	 */
	public SSORspData ka_checkSSO(HttpServletRequest request,
						          String accessIP )
	{
		String     cookieValue = null;

		// A missing cookie fails with CODE_DOES_NOT_EXIST_TOKEN before any key or cipher check.
		if ( (cookieValue = SSOUtil.getCookie(request, ka_sso_token)) == null) {
			return setError(CODE_DOES_NOT_EXIST_TOKEN, "DOES NOT EXIST TOKEN.");
		}

		// Passing a null accessIP skips the IP comparison in ka_verifySSOToken.
		return ka_verifySSOToken(cookieValue, accessIP);
	}

	/**
	 * [SSOService method]
	 * 전달된 Encoded 된 SSOToken을 Decrypt 하고, 그 안에 들어있는 항목들을 조회하여
	 * 그 값을 이용하여 IP 확인을 한다.
	 * 해당하는 결과를 SSORspData 객체에 setting하여 Return한다.
	 *
	 * @param String
	 * @return  SSORspData
	 */
	public SSORspData ka_verifySSOToken(String encToken)
	{
		return ka_verifySSOToken(encToken, null);
	}

	public SSORspData ka_verifySSOToken(String encToken, String accessIP)
	{
		SSORspData rspData = new SSORspData();
		byte[] decTokenBytes = null;
		String decTokenStr = null;

		try {
			if (cipherUtil == null) {
				return setError(CODE_KEY_IS_NOT_AVAILABLE, "Key is not available.");
			}

			// URL decoding turns '+' into a space, so spaces are mapped back to '+' before the
			// ciphertext is decoded.
			encToken = SSOUtil.urlDecode(encToken).replace(' ', '+');

			if ((decTokenBytes = cipherUtil.doDecodeDecrypt(encToken)) == null) {
				if ( debugChecker )
					System.out.println("[ka_verifySSOToken] encToken : " + encToken);
				return setError(CODE_FAILED_TO_DECRYPT,"Failed to Decrypt.");
			}

			decTokenStr = new String(decTokenBytes,"UTF-8");

			SSOToken ssoToken = new SSOToken();
			ssoToken.toParseSSOToken(decTokenStr);

			// Recomputes the HMAC over the parsed token string and compares it with the carried
			// value; a null carried HMAC throws and ends in CODE_FAILED_TO_VERIFY_TOKEN.
			if (!ssoToken.getHMAC().equals(cipherUtil.doHMac(ssoToken.getSSOTokenString()))) {
				return setError(CODE_FAILED_TO_VERIFY_MAC, "Failed to verify MAC.");
			}

			// TS로부터 expirePeriod 시간이 지난 token은 만료된 것으로 본다.
			long issued = new SimpleDateFormat(KADateTool.TS_FORMAT).parse(ssoToken.getAttribute("TS")).getTime();
			if (System.currentTimeMillis() - issued > expirePeriod * 3600000L) {
				return setError(CODE_EXPIRE_TIME, "Token is expired.");
			}

			// CP holds the cp argument given at generation; a null CP with a non-null accessIP
			// throws and yields CODE_FAILED_TO_VERIFY_TOKEN.
			String tokenIP = ssoToken.getAttribute("CP");

			if (accessIP != null && !tokenIP.equals(accessIP))
			{
				return setError(CODE_DIFFERENT_IP,"Different IP Address");
			}

			rspData.setSSOToken(ssoToken);
			rspData.setResultCode(this.CODE_OK);
			rspData.setResultMessage("OK");

			// Only this success path replaces the shared data; every failure returns a fresh
			// object from setError and leaves it unchanged.
			this.ssoServiceRspData = rspData;	//로그인시 로그인 사용자 정보로 세팅한다.

		} catch (Exception ex) {
			return setError(CODE_FAILED_TO_VERIFY_TOKEN, "Failed to verify Token.");
		}
		return rspData;
	}

	/**
	 * Builds a new object each time, so error results never alter ssoServiceRspData or a caller's
	 * rspData.
	 */
	private SSORspData setError(int code, String message)
	{
		SSORspData rspData = new SSORspData();
		rspData.setResultCode(code);
		rspData.setResultMessage(message);
		return rspData;
	}

	public SSOServerInfo ka_getServerInfo()
	{
		if ( !isSingle ) {

			checkServerStatus();
		}

		try {
			int size = SSOServerInfoMgr.serverList.size();
			SSOServerInfo svrInfo  = null;

			// Returns the first alive entry in list order; for [dead, alive, alive] it returns the
			// second. Any exception is logged and null is returned.
			for ( int i = 0 ; i < size ; i++ ) {
				svrInfo = (SSOServerInfo)SSOServerInfoMgr.serverList.get(i);
				if ( svrInfo != null && svrInfo.isAlive == true ) {

				    return svrInfo;

				}
			}
		} catch (Exception e) {

			System.out.println("[ka_getServerInfo] EXCP :: " + e.getMessage());

		}
		return null;
	}

	public int ka_getSvrNumber()
	{
		// Unlike ka_getServerInfo, this refreshes status whatever the value of isSingle.
		checkServerStatus();

		try {
			int size = SSOServerInfoMgr.serverList.size();
			SSOServerInfo svrInfo  = null;

			for ( int i = 0 ; i < size ; i++ ) {
				svrInfo = (SSOServerInfo)SSOServerInfoMgr.serverList.get(i);
				if ( svrInfo != null && svrInfo.isAlive == true ) {

				    // The position is 1-based: [dead, alive] gives 2, and 0 means no server is
				    // alive or the scan failed.
				    return i + 1;

				}
			}
		} catch (Exception e) {

			System.out.println("[ka_getSvrNumber] EXCP :: " + e.getMessage());

		}
		return 0;
	}

	public String ka_verifyUidPassword2(String id, String pwd, String ip)
	{
		SSOServerInfo svi = ka_getServerInfo();

		if ( svi == null)
			return "nok$Fail to get SSOServer Info.$";

		return ka_verifyUidPassword2(svi.getLoginUrl(), id, pwd, ip );
	}

	public String ka_verifyUidPassword2(String url, String id, String pwd, String ip)
	{
		KAHttpConnection conn = new KAHttpConnection();
		StringBuffer sb = new StringBuffer();
		String[] tokens = null;

		// The parameters go into the URL query string even though the request uses POST.
		sb.append(url);
		sb.append("?");
		sb.append("uid=");
		sb.append(SSOUtil.urlEncode(id));
		sb.append("&password=");
		sb.append(SSOUtil.urlEncode(pwd));
		sb.append("&clientIP=");
		sb.append(SSOUtil.urlEncode(ip));

		String res = null;
		String rspMsg = null;

		try {
			conn.connect("POST", sb.toString());
			res = conn.recvHTTPData();
			rspMsg = SSOUtil.urlDecode(res);

			// The URL-decoded reply is split on "$"; a first field of "nok" means failure with the
			// message in the second field, and otherwise the second field is returned as is,
			// without verification.
			tokens = KAStringTokenizer.getTokens(rspMsg, "$");

			if ( tokens[0].equals("nok") ) {
				return "nok$" + tokens[1] + "$";
			}
		} catch ( Exception ex ) {
			return "nok$Failed to Receive Token.$";
		}
		return tokens[1];
	}

	public SSORspData ka_authenByID(String id, String ip)
	{
		SSOServerInfo svi = ka_getServerInfo();
		if ( svi == null) {
			return setError(CODE_FAILED_GET_SERVER_INFO, "Fail to get SSOServer Info.");
		}
		// A null password leaves out the password parameter, so the server authenticates by ID
		// alone.
		return ka_verifyUidPassword(svi.getAuthenByID_Url(), id, null, ip );
	}

	public SSORspData ka_verifyUidPassword(String id, String pwd, String ip)
	{
		SSOServerInfo svi = ka_getServerInfo();
		if ( svi == null) {
			return setError(CODE_FAILED_GET_SERVER_INFO, "Fail to get SSOServer Info.");
		}

		return ka_verifyUidPassword(svi.getLoginUrl(), id, pwd, ip );
	}

	public SSORspData ka_verifyCertificate(String signeddata,
										   String ip)
	{
		SSOServerInfo svi = ka_getServerInfo();

		if ( svi == null) {
			return setError(CODE_FAILED_GET_SERVER_INFO, "Fail to get SSOServer Info.");
		}

		return ka_verifyCertificate(svi.getCert_loginUrl(), signeddata, ip );
	}

	public SSORspData ka_registCertificate(String signeddata, String ssn) {
		String url = "";
		int index = 0;

		SSOServerInfo svi = ka_getServerInfo();
		SSORspData rspData = new SSORspData();
		KAHttpConnection conn = new KAHttpConnection();
		StringBuffer sb = new StringBuffer();
		String[] tokens = null;

		if ( svi == null) {
			return setError(CODE_FAILED_GET_SERVER_INFO, "Fail to get SSOServer Info.");
		}

		index 	= svi.getLoginUrl().lastIndexOf("/");
		url 	= svi.getLoginUrl().substring(0, index);
		url 	+= "/regist-user-dn.html";

		sb.append(url);
		sb.append("?");
		sb.append("signeddata=");
		sb.append(SSOUtil.urlEncode(signeddata));
		sb.append("&ssn=");
		sb.append(SSOUtil.urlEncode(ssn));

		String res = null;
		String rspMsg = null;

		try {
			// Uses the one-argument connect, not the connect("POST", ...) form used by the ID and
			// password calls.
			conn.connect(sb.toString());
			res = conn.recvHTTPData();
			rspMsg = SSOUtil.urlDecode(res);

			if (debugChecker)
				System.out.println("::: RspMsg ::: " + rspMsg);

			tokens = KAStringTokenizer.getTokens(rspMsg, "$");

			if ( tokens[0].equals("nok") ) {
				return setError(CODE_FAILED_REGIST_CERTIFICATE, tokens[1]);
			}
		} catch ( Exception ex ) {
			return setError(CODE_FAILED_RECEIVE_TOKEN,"Failed to Receive Token.");
		}

		// Success sets only the result code; no message is set.
		rspData.setResultCode(this.CODE_OK);
		return rspData;
	}

	public SSORspData setLogoutUrl( HttpServletRequest  request,
									HttpServletResponse response,
									String              logoutUrl)
	{
		SSORspData rspData = new SSORspData();
		String logout_cookie_value = null;
		String pmi_logout_url      = null;

		try {
			// The logout cookie collects "get^<url>$" entries: an existing "get^/a$" plus url "/b"
			// becomes "get^/a$get^/b$", and a url already present as a substring is not added
			// again.
			logout_cookie_value	= SSOUtil.getCookie(request, logout_cookie_name);
			pmi_logout_url		= "get^" + logoutUrl + "$";

			if (logout_cookie_value == null) {
				SSOUtil.setLogoutCookie(response, pmi_logout_url);

			} else {
				if (logout_cookie_value.indexOf(pmi_logout_url) == -1)
					logout_cookie_value += pmi_logout_url;

				SSOUtil.setLogoutCookie(response, logout_cookie_value);
			}
			rspData.setResultCode(CODE_OK);
			rspData.setResultMessage("Success add logout_cookie.");
		} catch (Exception e){
			return setError(CODE_FAILED_TO_ADD_LOGOUT_URL,"Fail to add logout url.");
		}
		return rspData;
	}

	public SSORspData ka_verifyCertificate(String url,
										   String signeddata,
										   String clientIP)
	{
		SSORspData rspData = null;
		KAHttpConnection conn = new KAHttpConnection();
		StringBuffer sb = new StringBuffer();
		String[] tokens = null;

		sb.append(url);
		sb.append("?");
		sb.append("signeddata=");
		sb.append(SSOUtil.urlEncode(signeddata));
		sb.append("&clientIP=");
		sb.append(SSOUtil.urlEncode(clientIP));

		String res = null;
		String rspMsg = null;

		try {
			conn.connect(sb.toString());
			res = conn.recvHTTPData();
			rspMsg = SSOUtil.urlDecode(res);

			tokens = KAStringTokenizer.getTokens(rspMsg, "$");

			if ( tokens[0].equals("nok") ) {
				return setError(CODE_FAILED_AUTH_USER, tokens[1]);
			}
		} catch ( Exception ex ) {
			return setError(CODE_FAILED_RECEIVE_TOKEN,"Failed to Receive Token.");
		}

		// The second reply field is the encrypted token; it is verified without an IP check, and
		// on success it replaces the shared data.
		rspData = ka_verifySSOToken(tokens[1], null);

		return rspData;
	}

	public SSORspData ka_verifyUidPassword(String url, String id, String pwd, String ip)
	{
		SSORspData rspData = null;
		KAHttpConnection conn = new KAHttpConnection();
		StringBuffer sb = new StringBuffer();
		String[] tokens = null;

		sb.append(url);
		sb.append("?");
		sb.append("uid=");
		sb.append(SSOUtil.urlEncode(id));

		// Omitted when pwd is null, which is how ka_authenByID reuses this method.
		if (pwd != null) {
			sb.append("&password=");
			sb.append(SSOUtil.urlEncode(pwd));
		}

		sb.append("&clientIP=");
		sb.append(SSOUtil.urlEncode(ip));

		String res = null;
		String rspMsg = null;

		try {
			conn.connect("POST", sb.toString());
			res = conn.recvHTTPData();
			rspMsg = SSOUtil.urlDecode(res);

			tokens = KAStringTokenizer.getTokens(rspMsg, "$");

			if ( tokens[0].equals("nok") ) {
				return setError(CODE_FAILED_AUTH_USER, tokens[1]);
			}
		} catch ( Exception ex ) {
			return setError(CODE_FAILED_RECEIVE_TOKEN,"Failed to Receive Token.");
		}

		rspData = ka_verifySSOToken(tokens[1], null);

		return rspData;
	}

	/**
	 * [SSOService method]
	 * 전달받은 HttpServletRequest에서 Cookie 형태의 SSO Token을 가져와,
	 * SSORspData에 SSO Token 정보를 담아 Return한다.
	 *
	 * @param HttpServletRequest
	 * @return  SSORspData
	 */
	public SSORspData ka_getSSOTokenStream(HttpServletRequest request) {
		SSORspData rspData = new SSORspData();
		String    cookieValue = null;

		// Returns the raw cookie value in the message without decrypting or verifying it.
		if ( (cookieValue = SSOUtil.getCookie(request, ka_sso_token)) == null) {
			return setError(CODE_DOES_NOT_EXIST_TOKEN,"DOES NOT EXIST TOKEN.");
		}

		rspData.setResultCode(CODE_OK);
		rspData.setResultMessage(cookieValue);

		return rspData;
	}

	/**
	 * [SSOService method]
	 * 전달받은 HttpServletResponse를 이용하여 SSO Domain 정보를 가진 Cookie를 제거한다.
	 *
	 * @param  HttpServletResponse
	 * @return none
	 */
	public static void logoutSSO(HttpServletResponse response) {
		// Static and stateless, so it can run without an instance or a key.
		SSOUtil.expireDomainCookie(response);
	}

	public String getKa_sso_token() {
		return ka_sso_token;
	}

	public void setKa_sso_token(String ka_sso_token) {
		this.ka_sso_token = ka_sso_token;
	}

	public String[] getGroups() {
		// Reads GROUPLIST from the last verified token, which supplies the default service id "".
		String userList = ssoServiceRspData.getAttribute("GROUPLIST");

		return getGroups("", userList);

	}

	public String[] getGroups(String serviceid) {
		String userList = ssoServiceRspData.getAttribute("GROUPLIST");

		return getGroups(serviceid, userList);

	}

	/**
	 * Never returns null: a null userList, a missing EAM instance or a null group list each give
	 * an empty array.
	 */
	public String[] getGroups(String serviceid, String userList) {
		String[] temp = null;
		EAMService eamService = EAMService.getInstance();

		if ( (userList == null) || eamService == null ) {

			return new String[0];
		}

		temp = eamService.getGroupList(serviceid, userList);
		if ( temp == null )
			return new String[0];

		return temp;
	}

	public String getPermission(String fullServiceId, String token, String clientIP) {

		// The token is verified without an IP check, and on success this also replaces
		// ssoServiceRspData; clientIP goes only to the EAM call.
		SSORspData rspData = ka_verifySSOToken(token);
		if (rspData.getResultCode() != CODE_OK)
			return null;

		EAMService eamService = EAMService.getInstance();
		if (eamService == null) {
			System.out.println("== [EAMSERIVCE_GetPermission] is null!!");
			return null;
		}

		EAMRspData eamRspData = eamService.getPermission(fullServiceId, rspData.getAttribute("GROUPLIST"), clientIP);

		if (eamRspData == null)
			return null;

		// Privileges are checked in the fixed order 5, 1, 2, 3, 4 and the first one held wins;
		// holding both 2 and 5 returns "5".
		if (eamRspData.hasPrivilege("5"))
			return "5";
		else if (eamRspData.hasPrivilege("1"))
			return "1";
		else if (eamRspData.hasPrivilege("2"))
			return "2";
		else if (eamRspData.hasPrivilege("3"))
			return "3";
		else if (eamRspData.hasPrivilege("4"))
			return "4";
		else
			return null;

	}

	public String[] getUserID(SSORspData rspData) {

		String userids = null;
		String[] temp = null;

		// IDLIST is split on "/" by KAStringTokenizer; a missing list or a null split result gives
		// an empty array.
		if ( (userids = rspData.getAttribute("IDLIST")) == null)
			return new String[0];

		temp = KAStringTokenizer.getTokens(userids, "/");

		if (temp == null)
			return new String[0];

		return temp;
	}

	/**
	 * Probes connectivity by requesting a sibling test URL of the login URL; the reply body is
	 * ignored, so success only means the request and read finished without an exception.
	 */
	public SSORspData ka_urlcon_test() {
		String url = "";
		int index = 0;

		SSOServerInfo svi = ka_getServerInfo();
		SSORspData rspData = new SSORspData();
		KAHttpConnection conn = new KAHttpConnection();
		StringBuffer sb = new StringBuffer();

		if ( svi == null) {
			return setError(CODE_FAILED_GET_SERVER_INFO, "Fail to get SSOServer Info.");
		}

		index 	= svi.getLoginUrl().lastIndexOf("/");
		url 	= svi.getLoginUrl().substring(0, index);
		url 	+= "/pmi-sso-test-urlconnection.html";

		sb.append(url);

		String res = null;

		try {
			conn.connect(sb.toString());
			res = conn.recvHTTPData();

		} catch ( Exception ex ) {
			return setError(CODE_FAILED_RECEIVE_TOKEN,"Failed to Receive Token.");
		}

		rspData.setResultCode(this.CODE_OK);
		return rspData;
	}
}
