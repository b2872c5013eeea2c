/*
 * Serves a plain-text SSO agent on embedded Jetty. main sets the static server status path and
 * then maps one servlet instance to every path. Each request builds a fresh SSOService from the
 * stored domain and key, picks a branch from the path info, and writes one text body. /login
 * verifies uid and password and, on success, records a logout URL and issues the token cookie.
 * /logout expires the SSO cookies. Any other path checks the token cookie against the caller's
 * address and prints the user, name, groups and an optional permission.
 */
package com.eldelor.ssoapi.example;

import com.eldelor.ssoapi.SSORspData;
import com.eldelor.ssoapi.SSOService;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * A web application that uses the library as its SSO agent, on embedded Jetty:
 * /login (uid, password) logs in and sets the token cookie, / shows the signed-in user,
 * /logout removes the SSO cookies.
 *
 * Run: SSOExample <SSO domain> <SSO key> <server status file> [port, 8080]
 */
public class SSOExample extends HttpServlet {

	private String ssoDomain = null;
	private String ssoKey = null;

	public SSOExample(String ssoDomain, String ssoKey) {
		this.ssoDomain = ssoDomain;
		this.ssoKey = ssoKey;
	}

	protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// A new SSOService per request; the servlet itself only keeps the domain and key, and the
		// later calls in each branch run on this same instance.
		SSOService sso = new SSOService(ssoDomain, ssoKey);
		// getPathInfo is null when the request hits the servlet root, so that case counts as "/"
		// and falls to the token-check branch.
		String path = request.getPathInfo() == null ? "/" : request.getPathInfo();
		StringBuffer sb = new StringBuffer();

		if (path.equals("/login")) {
			SSORspData rspData = sso.ka_verifyUidPassword(request.getParameter("uid"), request.getParameter("password"),
					request.getRemoteAddr());
			if (rspData.getResultCode() == SSOService.CODE_OK) {
				String url = request.getRequestURL().toString();
				sso.setLogoutUrl(request, response, url.substring(0, url.lastIndexOf("/")) + "/logout");
				// Reached only after CODE_OK, on the same SSOService that just verified the
				// password.
				sso.ka_generateSSOToken(response);
				sb.append("Logged in: ").append(rspData.getAttribute("USERID"));
			} else {
				sb.append("Login failed: ").append(rspData.getResultMessage());
			}
		} else if (path.equals("/logout")) {
			SSOService.logoutSSO(response);
			sb.append("Logged out");
		} else {
			SSORspData rspData = sso.ka_checkSSO(request, request.getRemoteAddr());
			if (rspData.getResultCode() == SSOService.CODE_OK) {
				// Called on the same instance right after ka_checkSSO succeeded, as the test suite
				// does after a verified token.
				String[] groups = sso.getGroups();
				String service = request.getParameter("service");
				sb.append("USERID=").append(rspData.getAttribute("USERID")).append("\n");
				sb.append("NAME=").append(rspData.getAttribute("NAME")).append("\n");
				sb.append("GROUPS=");
				// Each group is followed by "/", so groups A and B print as A/B/.
				for (int i = 0; i < groups.length; i++)
					sb.append(groups[i]).append("/");
				// The permission lookup is given the raw token cookie value, which is the result
				// message of ka_getSSOTokenStream.
				if (service != null)
					sb.append("\nPERMISSION(").append(service).append(")=").append(sso.getPermission(service,
							sso.ka_getSSOTokenStream(request).getResultMessage(), request.getRemoteAddr()));
			} else {
				// On failure the numeric result code is printed, not the message.
				sb.append("No valid token: ").append(rspData.getResultCode());
			}
		}

		response.setContentType("text/plain; charset=UTF-8");
		PrintWriter out = response.getWriter();
		out.println(sb.toString());
	}

	public static void main(String[] args) throws Exception {
		// args[2] goes into a static field that every SSOService reads, so it is set before the
		// server takes requests.
		SSOService.serverStatusPath = args[2];

		// The optional fourth argument is the port; Integer.parseInt throws on a non-number, which
		// stops startup.
		Server server = new Server(args.length > 3 ? Integer.parseInt(args[3]) : 8080);
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(new ServletHolder(new SSOExample(args[0], args[1])), "/*");
		server.setHandler(context);
		server.start();
		server.join();
	}
}
