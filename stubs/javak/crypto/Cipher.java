/*
 * Stand-in for the vendor crypto library's javak.crypto.Cipher, which no registry serves:
 * a thin wrapper over javax.crypto.Cipher with the members that SSOCipherUtil calls.
 */
package javak.crypto;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

public class Cipher {

	private javax.crypto.Cipher cipher;

	private Cipher(javax.crypto.Cipher cipher) {
		this.cipher = cipher;
	}

	public static Cipher getInstance(String transformation, String provider) throws GeneralSecurityException {
		return new Cipher(javax.crypto.Cipher.getInstance(transformation, provider));
	}

	public void init(int opmode, Key key) throws GeneralSecurityException {
		cipher.init(opmode, key);
	}

	public void init(int opmode, Key key, AlgorithmParameterSpec params) throws GeneralSecurityException {
		cipher.init(opmode, key, params);
	}

	public byte[] doFinal(byte[] input) throws GeneralSecurityException {
		return cipher.doFinal(input);
	}
}
