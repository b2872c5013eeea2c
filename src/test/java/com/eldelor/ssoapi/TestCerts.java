/*
 * Makes a 2048-bit RSA key pair and a certificate for the given DN, signed with SHA256withRSA by
 * Bouncy Castle, and writes both files into a fresh temp directory. The key file is encrypted with
 * AES-256-CBC under "secret", which callers must pass when they load it. A negative validDays
 * gives a certificate that has already expired.
 */
package com.eldelor.ssoapi;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.PKCS8Generator;
import org.bouncycastle.openssl.jcajce.JcaPKCS8Generator;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8EncryptorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/** Writes a self-signed certificate (DER) with policy 1.2.3.4.5 and its password-protected PKCS#8 key. */
public class TestCerts {

	public final String certPath;
	public final String keyPath;

	public TestCerts(String dn, int validDays) throws Exception {
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(2048);
		KeyPair pair = gen.generateKeyPair();
		long now = System.currentTimeMillis();
		// The start date is one day back normally and thirty days back when validDays is negative,
		// so it stays before the end date. With validDays = -1 the certificate is valid from 30
		// days ago to 1 day ago.
		Date from = new Date(now - (validDays < 0 ? 30 : 1) * 86400000L);
		// The current time in milliseconds is the serial number, and issuer and subject are the
		// same DN.
		JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name(dn), BigInteger.valueOf(now),
				from, new Date(now + validDays * 86400000L), new X500Name(dn), pair.getPublic());
		builder.addExtension(Extension.certificatePolicies, false,
				new CertificatePolicies(new PolicyInformation(new ASN1ObjectIdentifier("1.2.3.4.5"))));

		// createTempFile reserves a unique name; deleting it and recreating it as a directory
		// gives a fresh directory for the two files.
		File dir = File.createTempFile("certs", "");
		dir.delete();
		dir.mkdirs();
		certPath = write(new File(dir, "signCert.der"),
				builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())).getEncoded());
		keyPath = write(new File(dir, "signPri.key"), new JcaPKCS8Generator(pair.getPrivate(),
				new JceOpenSSLPKCS8EncryptorBuilder(PKCS8Generator.AES_256_CBC).setPassword("secret".toCharArray()).build())
				.generate().getContent());
	}

	/**
	 * Writes the bytes, marks the file for deletion when the JVM exits, and returns its path.
	 */
	static String write(File file, byte[] data) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
		file.deleteOnExit();
		return file.getPath();
	}
}
