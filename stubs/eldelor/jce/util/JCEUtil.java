/*
 * Stand-in for the vendor crypto library's eldelor.jce.util.JCEUtil, which no registry serves.
 * initProvider registers a java.security provider named "Eldelor" that hands every algorithm
 * (SEED, HMACSHA1, SHA1, RSA, SHA1WITHRSA, X.509, IDEA, ...) on to Bouncy Castle.
 */
package eldelor.jce.util;

import java.security.Provider;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class JCEUtil {

	public static final String PROVIDER_NAME = "Eldelor";

	/**
	 * Registers the provider once; a second call is harmless.
	 */
	public static synchronized void initProvider() {
		if (Security.getProvider(PROVIDER_NAME) != null)
			return;

		Provider provider = new Provider(PROVIDER_NAME, "1.0", "Eldelor JCE stand-in on Bouncy Castle") {
		};
		provider.putAll(new BouncyCastleProvider());
		Security.addProvider(provider);
	}
}
