/*
 * Checks SSOCipherUtil's symmetric encryption, HMAC, digests, RSA and plain signatures, and its
 * signed-data handling. The key-based instance round-trips text, including Korean, and fails to
 * decrypt under another key. Signed data made from TestCerts files yields the signer DN and the
 * text, and gives null when tampered with or signed by an expired certificate. The crypto provider
 * is set up once before all tests, and isOpen uses Linux /proc/self/fd to check that reading a
 * certificate leaves no file handle open.
 */
package com.eldelor.ssoapi.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.cert.X509Certificate;

import org.junit.BeforeClass;
import org.junit.Test;

import com.eldelor.ssoapi.TestCerts;

public class SSOCipherUtilTest {

	@BeforeClass
	public static void provider() {
		// Called once before all tests so the provider is in place first.
		KACryptProvider.getInstance();
	}

	/**
	 * Resolves the path and compares it with the target of each open descriptor of this process,
	 * skipping entries that can't be read. This works only where /proc/self/fd exists.
	 */
	static boolean isOpen(String path) throws IOException {
		Path file = Paths.get(path).toRealPath();
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try {
				if (Files.readSymbolicLink(fd.toPath()).equals(file))
					return true;
			} catch (IOException e) {
			}
		}
		return false;
	}

	@Test
	public void symmetricRoundTripsHmacAndDigest() {
		SSOCipherUtil seed = new SSOCipherUtil("SSO_SECRET_KEY");
		String enc = seed.doEncryptEncode("TS=2008-11-26 23:50:37$USERID=홍길동$");
		// doDecodeDecrypt returns bytes, decoded here as UTF-8 to compare with the Korean text.
		assertEquals("TS=2008-11-26 23:50:37$USERID=홍길동$", new String(seed.doDecodeDecrypt(enc), java.nio.charset.StandardCharsets.UTF_8));
		// Under a different key, decryption gives null.
		assertNull(new SSOCipherUtil("OTHER_KEY").doDecodeDecrypt(seed.doEncryptEncode("0123456789abcdef")));
		assertTrue(seed.getKeyInfo().startsWith("key="));
		// getKeyInfo is "key=" followed by the Base64 of a 32-byte key.
		assertEquals(32, SSOCipherUtil.doDecodeBase64(seed.getKeyInfo().substring(4)).length);

		byte[] key = SSOCipherUtil.genRandomKey(16);
		// A cipher can also be built from an algorithm name, a 16-byte key and a second 16-byte
		// value.
		SSOCipherUtil aes = new SSOCipherUtil("AES", key, SSOCipherUtil.genRandomKey(16));
		assertEquals("plain", new String(aes.doDecodeDecrypt(aes.doEncryptEncode("plain".getBytes()))));

		// The same key string gives the same HMAC for the same data, and a different key gives a
		// different one.
		assertEquals(seed.doHMac("data"), new SSOCipherUtil("SSO_SECRET_KEY").doHMac("data"));
		assertNotEquals(seed.doHMac("data"), new SSOCipherUtil("OTHER_KEY").doHMac("data"));
		assertEquals("NWoZK3kTsExUV00Ywo1G5jlUKKs=", SSOCipherUtil.doDigestEncode("1", "SHA1"));
		// checkPaswd compares a password with its stored digest encoding.
		assertTrue(SSOCipherUtil.checkPaswd("1", "NWoZK3kTsExUV00Ywo1G5jlUKKs="));
		assertFalse(SSOCipherUtil.checkPaswd("2", "NWoZK3kTsExUV00Ywo1G5jlUKKs="));
		assertEquals("abc", SSOCipherUtil.doDecode(SSOCipherUtil.doEncode("abc")));
	}

	@Test
	public void rsaAndSignature() throws Exception {
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(2048);
		KeyPair pair = gen.generateKeyPair();
		byte[] enc = SSOCipherUtil.RSAEncryptWithPublicKey("secret".getBytes(), pair.getPublic());
		assertEquals("secret", new String(SSOCipherUtil.RSADecrypt(enc, pair.getPrivate())));

		// The signature is made with the JDK alone, so verifySignature is checked against an
		// outside signer; changing one letter of the data makes it fail.
		Signature sign = Signature.getInstance("SHA1withRSA");
		sign.initSign(pair.getPrivate());
		sign.update("data".getBytes());
		byte[] signature = sign.sign();
		assertTrue(SSOCipherUtil.verifySignature("data".getBytes(), signature, pair.getPublic()));
		assertFalse(SSOCipherUtil.verifySignature("date".getBytes(), signature, pair.getPublic()));
	}

	@Test
	public void signedDataGivesSignerAndText() throws Exception {
		TestCerts certs = new TestCerts("C=KR,O=Example,CN=Tester", 30);
		X509Certificate cert = (X509Certificate) SSOCipherUtil.readServerCertificate(certs.certPath);
		assertTrue(cert.getSubjectX500Principal().getName().contains("CN=Tester"));
		// Reading the certificate must not leave its file open.
		assertFalse(isOpen(certs.certPath));
		assertNotNull(SSOCipherUtil.readServerPrivateKey("secret", certs.keyPath));
		// A wrong key password gives null rather than an exception.
		assertNull(SSOCipherUtil.readServerPrivateKey("wrong", certs.keyPath));

		String signed = SSOCipherUtil.genSignData(certs.certPath, certs.keyPath, "secret", "hello text");
		// The DN comes back in the reverse order of the C=KR,O=Example,CN=Tester given to
		// TestCerts.
		assertEquals("CN=Tester, O=Example, C=KR", SSOCipherUtil.getCertDN(signed));
		assertEquals("CN=Tester, O=Example, C=KR", SSOCipherUtil.validatesignature(signed));
		String[] ret = SSOCipherUtil.verifySignData(SSOCipherUtil.doDecodeBase64(signed));
		assertEquals("CN=Tester, O=Example, C=KR", ret[0]);
		assertEquals("hello text", ret[1]);

		byte[] tampered = SSOCipherUtil.doDecodeBase64(signed);
		// The signed text sits as plain bytes in the decoded data. ISO-8859-1 maps each byte to
		// one char, so the string index is the byte offset, and changing that byte to 'j' must
		// break verification.
		int at = new String(tampered, "ISO-8859-1").indexOf("hello text");
		tampered[at] = 'j';
		assertNull(SSOCipherUtil.verifySignData(tampered));

		// With validDays -1 the certificate expired a day ago, so its signed data is rejected.
		TestCerts expired = new TestCerts("C=KR,O=Example,CN=Old", -1);
		assertNull(SSOCipherUtil.verifySignData(SSOCipherUtil.doDecodeBase64(
				SSOCipherUtil.genSignData(expired.certPath, expired.keyPath, "secret", "hello text"))));
	}
}
