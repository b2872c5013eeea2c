package com.eldelor.ssoapi;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.rules.ExternalResource;

import ssoserver.SSOServerStub;

/** Runs the stand-in server with the shipped data on a free port, with SSOService pointed at it. */
public class TestServer extends ExternalResource {

	private SSOServerStub stub;
	private String savedPath;

	protected void before() throws Exception {
		// Saved before it is changed, and restored in after.
		savedPath = SSOService.serverStatusPath;
		stub = new SSOServerStub("stubs/sso-server.properties");
		// start(0) takes a free port and returns it.
		SSOService.serverStatusPath = statusFile(stub.start(0));
	}

	/** The shipped server status file, pointed at localhost:port. */
	public static String statusFile(int port) throws Exception {
		File status = File.createTempFile("serverStatus", ".txt");
		status.deleteOnExit();
		String text = new String(Files.readAllBytes(Paths.get("stubs/serverStatus.txt")));
		// Only ":8090/" is rewritten, so the shipped file must name port 8090 followed by a slash.
		Files.write(status.toPath(), text.replace(":8090/", ":" + port + "/").getBytes());
		return status.getPath();
	}

	protected void after() {
		stub.stop();
		SSOService.serverStatusPath = savedPath;
	}
}
