/*
 * Stand-in for the vendor crypto library's eldelor.jce.crypto.IDEA.IDEAEDcrypt, which no registry
 * serves: IDEA from Bouncy Castle under a key of this stand-in's own, the cipher text in Base64.
 * It reads only what it wrote itself.
 */
package eldelor.jce.crypto.IDEA;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import eldelor.jce.util.Base64;
import eldelor.jce.util.JCEUtil;

public class IDEAEDcrypt {

	private static final byte[] KEY = "stand-in IDEAkey".getBytes();

	public String encrypt(String plainText) throws Exception {
		return new String(Base64.encode(cipher(Cipher.ENCRYPT_MODE).doFinal(plainText.getBytes("UTF-8"))));
	}

	public String decrypt(String encText) throws Exception {
		return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(encText)), "UTF-8");
	}

	private Cipher cipher(int mode) throws Exception {
		JCEUtil.initProvider();
		Cipher cipher = Cipher.getInstance("IDEA/ECB/PKCS5Padding", JCEUtil.PROVIDER_NAME);
		cipher.init(mode, new SecretKeySpec(KEY, "IDEA"));
		return cipher;
	}
}
