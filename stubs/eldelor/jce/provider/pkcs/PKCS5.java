/*
 * Stand-in for the vendor crypto library's eldelor.jce.provider.pkcs.PKCS5, which no registry
 * serves: password-protected PKCS#8 private key files decrypted by Bouncy Castle.
 */
package eldelor.jce.provider.pkcs;

import java.io.InputStream;
import java.io.OutputStream;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;

import eldelor.jce.util.JCEUtil;

public class PKCS5 {

	/**
	 * Decrypts a DER EncryptedPrivateKeyInfo (PBES2 or PKCS#12 PBE) with the password and writes
	 * the PrivateKeyInfo into out; a wrong password throws.
	 */
	public static void PKCS5Decode(InputStream in, char[] password, OutputStream out) throws Exception {
		JCEUtil.initProvider();
		PKCS8EncryptedPrivateKeyInfo encrypted = new PKCS8EncryptedPrivateKeyInfo(in.readAllBytes());

		out.write(encrypted.decryptPrivateKeyInfo(new JceOpenSSLPKCS8DecryptorProviderBuilder()
				.setProvider(JCEUtil.PROVIDER_NAME).build(password)).getEncoded());
	}

	/**
	 * The DER PrivateKeyInfo, as PKCS8EncodedKeySpec takes it, of the decoded key.
	 */
	public static byte[] privateKeyInfoEncodeValue(byte[] decoded) throws Exception {
		return PrivateKeyInfo.getInstance(decoded).getEncoded("DER");
	}
}
