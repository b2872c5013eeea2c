/*
 * Runs the SSOAPITest and EAMAPITest programs with System.out captured, and checks their printed
 * output. run swaps in a byte buffer and restores the saved stream in finally, so output after a
 * failure still reaches the console.
 */
package com.eldelor.ssoapi.test;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import com.eldelor.ssoapi.SSOService;
import com.eldelor.ssoapi.util.SSOServerInfoMgr;

public class ProgramsTest {

	public static String run(Runnable program) {
		PrintStream saved = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Autoflush pushes each println into the buffer before it is read.
		System.setOut(new PrintStream(out, true));
		try {
			program.run();
		} finally {
			System.setOut(saved);
		}
		return out.toString();
	}

	@Test
	public void ssoApiTestRunsToItsEnd() {
		String out = run(() -> {
			SSOAPITest.main(new String[0]);
			new SSOAPITest().makeIDEA();
		});
		// The output starts with the SHA1 digest encoding of "1" that SSOCipherUtilTest also
		// expects.
		assertTrue(out.startsWith("NWoZK3kTsExUV00Ywo1G5jlUKKs="));
		assertTrue(out.contains("TS=$CP=$AM=$USERID=$NAME=$JUMIN=$MAIL=$AVP=$"));
		assertTrue(out.contains("2  fXVlAa0DImt02j9+Q5tnuEGTx+0IMlqgQ78gGfKDc88"));
		assertFalse(out.contains("ERROR"));
		SSOAPITest test = new SSOAPITest();
		// makeDecData must undo makeEncData exactly.
		assertEquals("USERID=kim$", test.makeDecData(test.makeEncData("USERID=kim$")));
	}

	@Test
	public void eamApiTestPrintsADenyWithoutAServer() {
		String saved = SSOService.serverStatusPath;
		// A path in a directory that doesn't exist, together with a cleared server list, leaves no
		// server to ask, so the program prints a deny.
		SSOService.serverStatusPath = "no-such-dir/serverStatus.txt";
		SSOServerInfoMgr.serverList = null;
		try {
			String out = run(() -> EAMAPITest.main(new String[0]));
			assertTrue(out.contains("PERMISSION :: F"));
			assertTrue(out.contains("IS ACTION :: false"));
		} finally {
			SSOService.serverStatusPath = saved;
		}
	}
}
