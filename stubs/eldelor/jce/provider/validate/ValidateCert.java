/*
 * Stand-in for the vendor crypto library's eldelor.jce.provider.validate.ValidateCert, which no
 * registry serves. The real one checks a chain against a CA's LDAP directory, which is not to be
 * had: this one checks the given array with the JDK's PKIX validator, its last certificate the
 * trust anchor and also in the path, so that its own signature and dates are checked. Nothing is
 * fetched, so there is no revocation check.
 */
package eldelor.jce.provider.validate;

import java.security.cert.CertPathValidator;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ValidateCert {

	private Set initialPolicies = null;
	private boolean explicitPolicyRequired = false;

	public ValidateCert() {
	}

	/**
	 * The real one keeps what it fetches in workDir; nothing is fetched here.
	 */
	public ValidateCert(String workDir) {
	}

	/**
	 * '|'-separated policy OIDs, one of which the path must allow; the flag makes an explicit
	 * policy required.
	 */
	public void setInitialPolicy(String policies, boolean explicitPolicyRequired) {
		this.initialPolicies = new HashSet(Arrays.asList(policies.split("\\|")));
		this.explicitPolicyRequired = explicitPolicyRequired;
	}

	/**
	 * The real one's revocation options; nothing is fetched here, so they change nothing.
	 */
	public void setValidateOption(boolean checkRevocation, int option) {
	}

	public boolean validateCertificateFromLDAP(Certificate[] certs, int option) {
		try {
			PKIXParameters params = new PKIXParameters(Collections.singleton(
					new TrustAnchor((X509Certificate) certs[certs.length - 1], null)));
			params.setRevocationEnabled(false);
			if (initialPolicies != null)
				params.setInitialPolicies(initialPolicies);
			params.setExplicitPolicyRequired(explicitPolicyRequired);

			CertPathValidator.getInstance("PKIX").validate(
					CertificateFactory.getInstance("X.509").generateCertPath(Arrays.asList(certs)), params);
			return true;
		} catch (Exception e) {
			System.out.println("ValidateCert :: " + e.getMessage());
			return false;
		}
	}

	public void closeDirContexts() {
	}
}
