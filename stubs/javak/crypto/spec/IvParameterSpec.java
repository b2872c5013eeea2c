/*
 * Stand-in for the vendor crypto library's javak.crypto.spec.IvParameterSpec, which no registry
 * serves: the javax.crypto one under the vendor's name.
 */
package javak.crypto.spec;

public class IvParameterSpec extends javax.crypto.spec.IvParameterSpec {

	public IvParameterSpec(byte[] iv) {
		super(iv);
	}
}
