/*
 * Stand-in for the vendor crypto library's javak.crypto.Mac, which no registry serves:
 * a thin wrapper over javax.crypto.Mac with the members that SSOCipherUtil calls.
 */
package javak.crypto;

import java.security.GeneralSecurityException;
import java.security.Key;

public class Mac {

	private javax.crypto.Mac mac;

	private Mac(javax.crypto.Mac mac) {
		this.mac = mac;
	}

	public static Mac getInstance(String algorithm, String provider) throws GeneralSecurityException {
		return new Mac(javax.crypto.Mac.getInstance(algorithm, provider));
	}

	public void init(Key key) throws GeneralSecurityException {
		mac.init(key);
	}

	public void update(byte[] input) {
		mac.update(input);
	}

	public byte[] doFinal() {
		return mac.doFinal();
	}
}
