/*
 * Stand-in for the vendor crypto library's eldelor.jce.util.Base64, which no registry serves:
 * the JDK's Base64 with the members that the library calls.
 */
package eldelor.jce.util;

public class Base64 {

	public static byte[] encode(byte[] data) {
		return java.util.Base64.getEncoder().encode(data);
	}

	public static byte[] decode(byte[] data) {
		return java.util.Base64.getDecoder().decode(data);
	}

	public static byte[] decode(String data) {
		return java.util.Base64.getDecoder().decode(data);
	}
}
