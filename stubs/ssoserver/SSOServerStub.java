/*
 * Stand-in for the vendor's SSO/EAM server, which is not to be had: a plain sign-in service on
 * the JDK's HTTP server that lets the library's code run. It answers what SSOService, EAMService
 * and KAPrivilegeMgr ask, from the data file (stubs/sso-server.properties), with the library's
 * own classes. Group changes and registered certificate DNs live in memory.
 *
 * Run: java ssoserver.SSOServerStub <port> [data file]
 * Pages, in one folder: pmi-sso-login.html, pmi-sso-cert-login.html, pmi-sso-login-uid.html,
 * regist-user-dn.html, pmi-sso-test-urlconnection.html, pmi-sso-group.html, pmi-sso-eam-role2.html.
 */
package ssoserver;

import com.eldelor.ssoapi.SSORspData;
import com.eldelor.ssoapi.SSOService;
import com.eldelor.ssoapi.eam.EAMRspData;
import com.eldelor.ssoapi.eam.EAMService;
import com.eldelor.ssoapi.eam.KAPrivilegeMgr;
import com.eldelor.ssoapi.eam.KARole;
import com.eldelor.ssoapi.util.KACryptProvider;
import com.eldelor.ssoapi.util.KAStringTokenizer;
import com.eldelor.ssoapi.util.SSOCipherUtil;
import com.eldelor.ssoapi.util.SSOUtil;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Each "user.<uid>" entry of the data file is split on '^' into the String[] that the field
 * constants index, the policy seeds the role cache, and the sso.key value sets up both token
 * making and token encryption. For each request, handle takes the last segment of the path and the
 * URL-decoded query pairs (pairs with no name before '=' are dropped), and reply dispatches on
 * that segment. Every answer goes back with status 200 as "ok$...$" or "nok$...$", and a
 * RuntimeException becomes a nok answer carrying its text. Certificate sign-in finds the uid only
 * through userDNs, which regist-user-dn fills by matching the signer to a user's ssn; add and del
 * rewrite the user's '/'-terminated group string in place. Permission answers merge the cached
 * rights of each group and of the org, keeping only those whose visible flag is "T".
 */
public class SSOServerStub implements HttpHandler {

	private static final int PASSWORD = 0, NAME = 1, SSN = 2, MAIL = 3, ORG = 4, GROUPS = 5, IDS = 6;

	private Hashtable users = new Hashtable();	// uid -> String[] { password, name, ssn, mail, org, groups, ids }
	private Hashtable userDNs = new Hashtable();	// certificate DN -> uid
	private String policy = null;
	private SSOService tokenMaker = new SSOService();
	private SSOCipherUtil cipherUtil = null;
	private KAPrivilegeMgr privilegeMgr = new KAPrivilegeMgr();
	private HttpServer server = null;

	public SSOServerStub(String dataFile) throws IOException {
		Properties data = new Properties();
		FileInputStream in = new FileInputStream(dataFile);
		data.load(in);
		in.close();

		for (Enumeration en = data.propertyNames(); en.hasMoreElements();) {
			String key = (String) en.nextElement();
			if (key.startsWith("user."))
				users.put(key.substring(5), KAStringTokenizer.getTokens(data.getProperty(key), "^"));
		}
		policy = data.getProperty("policy");
		privilegeMgr.initialize(EAMService.CACHE_ROLE, policy);

		KACryptProvider.getInstance();
		tokenMaker.setSSOKey(data.getProperty("sso.key"));
		cipherUtil = new SSOCipherUtil(data.getProperty("sso.key"));
	}

	/**
	 * Serves on the loopback address; port 0 takes a free one. Returns the port.
	 */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		SSOServerStub stub = new SSOServerStub(args.length > 1 ? args[1] : "stubs/sso-server.properties");
		System.out.println("SSO/EAM server stand-in on http://localhost:" + stub.start(Integer.parseInt(args[0])) + "/sso/");
	}

	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String reply = null;
		try {
			reply = reply(path.substring(path.lastIndexOf('/') + 1), parseQuery(exchange.getRequestURI().getRawQuery()));
		} catch (RuntimeException e) {
			reply = "nok$" + e + "$";
		}
		byte[] body = reply.getBytes("UTF-8");

		System.out.println(new StringBuffer(path).append(" -> ").append(reply).toString());
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private Hashtable parseQuery(String query) {
		Hashtable params = new Hashtable();
		String[] pairs = KAStringTokenizer.getTokens(query == null ? "" : query + "&", "&");

		for (int i = 0; i < pairs.length; i++) {
			int index = pairs[i].indexOf('=');
			if (index > 0)
				params.put(pairs[i].substring(0, index), SSOUtil.urlDecode(pairs[i].substring(index + 1)));
		}
		return params;
	}

	private String reply(String page, Hashtable p) {
		String uid = (String) p.get("uid");
		String[] user = uid == null ? null : (String[]) users.get(uid);

		if (page.equals("pmi-sso-login.html")) {
			if (user == null || !SSOCipherUtil.checkPaswd(String.valueOf(p.get("password")), user[PASSWORD]))
				return "nok$Invalid user id or password.$";
			return token(uid, "form-based", (String) p.get("clientIP"));
		}
		if (page.equals("pmi-sso-login-uid.html")) {
			if (user == null)
				return "nok$Unknown user id.$";
			return token(uid, "id-based", (String) p.get("clientIP"));
		}
		if (page.equals("pmi-sso-cert-login.html")) {
			String dn = signerDN((String) p.get("signeddata"));
			if (dn == null || userDNs.get(dn) == null)
				return "nok$Certificate is not registered.$";
			return token((String) userDNs.get(dn), "cert-based", (String) p.get("clientIP"));
		}
		if (page.equals("regist-user-dn.html"))
			return registDN((String) p.get("signeddata"), (String) p.get("ssn"));
		if (page.equals("pmi-sso-test-urlconnection.html"))
			return "ok$urlconnection$";
		if (page.equals("pmi-sso-group.html"))
			return group((String) p.get("cmd"), upper(p.get("groupid")), (String) p.get("userid"));
		if (page.equals("pmi-sso-eam-role2.html"))
			return permission(p);
		return "nok$Unknown request.$";
	}

	/**
	 * ok$<token>$: the token string with HM appended and encrypted, as ka_generateSSOToken does.
	 */
	private String token(String uid, String am, String clientIP) {
		String[] user = (String[]) users.get(uid);
		SSORspData rspData = tokenMaker.ka_generateSSOTokenStream(clientIP, am, uid, user[NAME], user[SSN], user[MAIL],
				new String[] { "GROUPLIST=" + user[GROUPS], "IDLIST=" + user[IDS] });
		String encToken = cipherUtil.doEncryptEncode(new StringBuffer(rspData.getSSOTokenString())
				.append("HM=").append(rspData.getHMAC()).append("$").toString());

		return new StringBuffer("ok$").append(SSOUtil.urlEncode(encToken)).append("$").toString();
	}

	private String signerDN(String signeddata) {
		byte[] decoded = signeddata == null ? null : SSOCipherUtil.doDecodeBase64(signeddata);
		String[] verified = decoded == null ? null : SSOCipherUtil.verifySignData(decoded);
		return verified == null ? null : verified[0];
	}

	private String registDN(String signeddata, String ssn) {
		String dn = signerDN(signeddata);

		if (dn == null)
			return "nok$Failed to verify the signed data.$";
		for (Iterator it = users.keySet().iterator(); it.hasNext();) {
			String uid = (String) it.next();
			if (((String[]) users.get(uid))[SSN].equals(ssn)) {
				userDNs.put(dn, uid);
				return "ok$" + dn + "$";
			}
		}
		return "nok$No user with that ssn.$";
	}

	private String group(String cmd, String groupid, String userid) {
		String[] user = userid == null ? null : (String[]) users.get(userid);
		StringBuffer sb = new StringBuffer();

		if ("search_Member".equals(cmd)) {
			for (Iterator it = new TreeSet(users.keySet()).iterator(); it.hasNext();) {
				String uid = (String) it.next();
				if (hasGroup((String[]) users.get(uid), groupid))
					sb.append(uid).append("/");
			}
			return "ok$" + sb + "$";
		}
		if (user == null)
			return "nok$Unknown user id.$";
		if ("search_Group".equals(cmd)) {
			String[] groups = KAStringTokenizer.getTokens(user[GROUPS], "/");
			for (int i = 0; i < groups.length; i++) {
				if ("ALL".equals(groupid) || groups[i].startsWith(groupid))
					sb.append(groups[i]).append("/");
			}
			return "ok$" + sb + "$";
		}
		if (!"add".equals(cmd) && !"del".equals(cmd))
			return "nok$Unknown command.$";

		String[] groups = groupList(groupid);
		int count = 0;
		for (int i = 0; i < groups.length; i++) {
			if ("add".equals(cmd) && !hasGroup(user, groups[i])) {
				user[GROUPS] += groups[i] + "/";
				count++;
			} else if ("del".equals(cmd) && hasGroup(user, groups[i])) {
				user[GROUPS] = ("/" + user[GROUPS]).replace("/" + groups[i] + "/", "/").substring(1);
				count++;
			}
		}
		return "ok$" + count + "$";
	}

	private boolean hasGroup(String[] user, String groupid) {
		return ("/" + user[GROUPS]).indexOf("/" + groupid + "/") != -1;
	}

	/**
	 * cmd=1 group(s), 2 user, 3 org: ok$<action/...>$<T|F>$ from the role cache; cmd=4: whether the
	 * service is in the policy.
	 */
	private String permission(Hashtable p) {
		String cmd = (String) p.get("cmd");
		String appid = (String) p.get("appid");

		if ("1".equals(cmd))
			return rights(appid, upper(p.get("groupid")), null);
		if ("3".equals(cmd))
			return rights(appid, "", (String) p.get("orgid"));
		if ("2".equals(cmd)) {
			String[] user = (String[]) users.get(p.get("userid"));
			if (user == null)
				return "nok$Unknown user id.$";
			return rights(appid, user[GROUPS], user[ORG]);
		}
		if ("4".equals(cmd)) {
			String serviceid = String.valueOf(p.get("serviceid")).toLowerCase();
			String[] roles = KAStringTokenizer.getTokens(policy, "$");
			for (int i = 1; i < roles.length; i++) {
				if (new KARole(roles[i].toLowerCase()).getServiceid().equals(serviceid))
					return "ok$allow$";
			}
			return "nok$Service is not registered.$";
		}
		return "nok$Unknown command.$";
	}

	/**
	 * Joins the cached rights of each group of a '/'-separated list and of the org.
	 */
	private String rights(String appid, String groups, String org) {
		Vector results = new Vector();
		TreeSet actions = new TreeSet();
		String visible = "F";
		String[] ids = groupList(groups);

		for (int i = 0; i < ids.length; i++) {
			if (!ids[i].equals(""))
				results.add(privilegeMgr.getPermissionByGroup(appid, ids[i], null));
		}
		if (org != null)
			results.add(privilegeMgr.getPermissionByOrg(appid, org, null));

		for (Enumeration en = results.elements(); en.hasMoreElements();) {
			EAMRspData rsp = (EAMRspData) en.nextElement();
			if (!rsp.isVisible().equals("T"))
				continue;
			visible = "T";
			String[] list = rsp.getActionArray();
			for (int j = 0; list != null && j < list.length; j++)
				actions.add(list[j]);
		}

		StringBuffer sb = new StringBuffer("ok$");
		for (Iterator it = actions.iterator(); it.hasNext();)
			sb.append(it.next()).append("/");
		return sb.append("$").append(visible).append("$").toString();
	}

	/**
	 * A group or a '/'-terminated list of groups, as the agent sends it.
	 */
	private String[] groupList(String groups) {
		return KAStringTokenizer.getTokens(groups.endsWith("/") ? groups : groups + "/", "/");
	}

	private String upper(Object value) {
		return value == null ? "" : ((String) value).toUpperCase();
	}
}
