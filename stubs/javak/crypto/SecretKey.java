/*
 * Stand-in for the vendor crypto library's javak.crypto.SecretKey, which no registry serves:
 * the javax.crypto one under the vendor's name.
 */
package javak.crypto;

public interface SecretKey extends javax.crypto.SecretKey {
}
