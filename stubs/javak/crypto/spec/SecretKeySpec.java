/*
 * Stand-in for the vendor crypto library's javak.crypto.spec.SecretKeySpec, which no registry
 * serves: the javax.crypto one under the vendor's name.
 */
package javak.crypto.spec;

import javak.crypto.SecretKey;

public class SecretKeySpec extends javax.crypto.spec.SecretKeySpec implements SecretKey {

	public SecretKeySpec(byte[] key, String algorithm) {
		super(key, algorithm);
	}
}
