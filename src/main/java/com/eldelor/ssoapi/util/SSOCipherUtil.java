/*
 * Wraps symmetric encryption, hashing, HMAC, Base64, RSA and PKCS#7 signing and verification
 * behind methods that log and return null or false instead of throwing. An instance holds one
 * symmetric key and IV, built either from a SHA1 hash of a passphrase (SEED) or from
 * caller-supplied bytes. doEncrypt, doDecrypt and their Base64 wrappers all reuse that pair in CBC
 * mode with PKCS5 padding. The static methods keep no state: the certificate and private-key
 * loaders feed genSignData, and verifySignData validates the embedded certificate through LDAP
 * before extracting the signed content. Every JCA lookup except SecureRandom names the provider
 * "Eldelor", so that provider must be registered before these methods run, or the lookup throws
 * and the method returns null.
 */
package com.eldelor.ssoapi.util;

import com.eldelor.ssoapi.SSOService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import eldelor.jce.provider.pkcs.PKCS5;
import eldelor.jce.provider.pkcs.PKCS7;
import eldelor.jce.provider.validate.ValidateCert;
import eldelor.jce.util.Base64;

/**
 * <PRE>
 * 암호화 기능 제공 클래스
 * 
 * </PRE>
 */
public class SSOCipherUtil {
	/**
	 * Built once in a constructor and reused by every encrypt and decrypt call. If the passphrase
	 * constructor fails, these stay null, and later cipher calls throw inside their own try and
	 * return null.
	 */
	private IvParameterSpec ivSpec = null;
	private SecretKey secretKey = null;
	private String algorithm = null;

	/**
	 * Raw key and IV bytes are kept so that getKeyInfo can export them and doHMac can reuse the
	 * key as its MAC key.
	 */
	private byte[] m_key = null;
	private byte[] m_iv = null;

	/**
	 * SEED 암호 알고리즘에 대핸 생성자
	 */
	public SSOCipherUtil(String ssoKey) {
		try {
			// A SHA1 digest is 20 bytes, and only its first 16 are copied, giving a 128-bit key.
			// The IV comes from a fixed string, so every instance built this way shares one IV. If
			// doDigest returns null, arraycopy throws, and the catch below logs it.
			m_key = new byte[16];
			m_iv = new byte[16];

			byte[] hashKey = SSOCipherUtil.doDigest(ssoKey, "SHA1");
			byte[] hashIv = SSOCipherUtil.doDigest("0123456789", "SHA1");

			System.arraycopy(hashKey, 0, m_key, 0, m_key.length);
			System.arraycopy(hashIv, 0, m_iv, 0, m_iv.length);

			algorithm = "SEED";

			secretKey = new SecretKeySpec(m_key, algorithm);
			ivSpec = new IvParameterSpec(m_iv);
		} catch (Exception e) {
			System.out.println("Key Error : " + e.toString());
		}
	}

	/**
	 * 사용자가 지정한 암호 알고리즘에 대한 생성자
	 */
	public SSOCipherUtil(String algo, byte[] key, byte[] iv) {
		// The arrays are stored by reference. SecretKeySpec and IvParameterSpec take copies, so
		// later changes to the caller's arrays affect getKeyInfo and doHMac but not encryption. An
		// IV length that does not match the cipher's block size fails later, at cipher init in
		// doEncrypt or doDecrypt.
		algorithm = algo;

		m_key = key;
		m_iv = iv;

		secretKey = new SecretKeySpec(key, algo);
		ivSpec = new IvParameterSpec(iv);
	}

	public String getKeyInfo() {
		// Packs the first 16 key bytes, then the first 16 IV bytes, into 32 bytes. Base64 turns 32
		// bytes into 44 characters, so the result is "key=" plus 44 characters. A key or IV
		// shorter than 16 bytes makes arraycopy throw, and that exception is not caught here.
		byte[] key_iv = new byte[32];
		System.arraycopy(m_key, 0, key_iv, 0, 16);
		System.arraycopy(m_iv, 0, key_iv, 16, 16);

		return "key=" + SSOCipherUtil.doEncode(key_iv);
	}

	/**
	 * 복호화
	 */
	public byte[] doDecrypt(byte[] encryptedData) {
		try {
			// The transformation is built from the stored algorithm, so SEED gives
			// "SEED/CBC/PKCS5Padding". A wrong key or corrupted input usually fails the padding
			// check in doFinal, which is logged and returned as null.
			Cipher cipher = Cipher.getInstance(algorithm + "/CBC/PKCS5Padding", "Eldelor");
			cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);

			byte[] plainText = cipher.doFinal(encryptedData);

			return plainText;
		} catch (Exception e) {
			System.out.println("Decrypt Error : " + e.toString());
			return null;
		}
	}

	/**
	 * 암호화
	 */
	public byte[] doEncrypt(byte[] plainData) {
		try {
			// With a fixed key and IV per instance, equal plaintexts give equal ciphertexts. The
			// output is padded up to a full block, so 20 bytes with a 16-byte block gives 32.
			Cipher cipher = Cipher.getInstance(algorithm + "/CBC/PKCS5Padding", "Eldelor");
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);

			byte[] encryptedText = cipher.doFinal(plainData);

			return encryptedText;
		} catch (Exception e) {
			System.out.println("Encrypt Error : " + e.toString());
			return null;
		}
	}

	/**
	 * 해쉬 데이터를 얻는다.
	 */
	public static byte[] doDigest(String plainText, String algo) {
		try {
			// Hashes the string's bytes in the platform default charset. It returns null for an
			// unknown algorithm or provider, and callers must handle that null.
			MessageDigest md = MessageDigest.getInstance(algo, "Eldelor");
			md.update(plainText.getBytes());
			byte[] digestBuffer = md.digest();
			return digestBuffer;
		} catch (Exception e) {
			System.out.println("Error : " + e.toString());
			return null;
		}
	}

	/**
	 * 해쉬 후 Base64 인코딩
	 */
	public static String doDigestEncode(String plainText, String algorithm) {
		try {
			// A null digest is passed on as null. Otherwise SHA1's 20 bytes encode to 28 Base64
			// characters, which is the form checkPaswd compares against.
			byte[] digestData = doDigest(plainText, algorithm);
			if (digestData == null)
				return null;

			return new String(Base64.encode(digestData));
		} catch (Exception ex) {
			System.out.println("Error : " + ex.toString());
			return null;
		}
	}

	/**
	 * 암호화 후 Base64 인코딩
	 */
	public String doEncryptEncode(String plainText) {
		try {
			// The text is encoded as UTF-8 before encryption, so bytes from doDecodeDecrypt need
			// UTF-8 decoding to get the same string back.
			byte[] encryptData = doEncrypt(plainText.getBytes("UTF-8"));
			if (encryptData == null)
				return null;

			return new String(Base64.encode(encryptData), "UTF-8");
		} catch (Exception ex) {
			System.out.println("Error : " + ex.toString());
			return null;
		}
	}

	/**
	 * 암호화 후 Base64 인코딩
	 */
	public String doEncryptEncode(byte[] plainText) {
		try {
			// Takes the bytes as given, with no charset step; doEncryptPasswd calls this overload.
			byte[] encryptData = doEncrypt(plainText);
			if (encryptData == null)
				return null;

			return new String(Base64.encode(encryptData), "UTF-8");
		} catch (Exception ex) {
			System.out.println("Error : " + ex.toString());
			return null;
		}
	}

	/**
	 * Base64 Decode 후 복호화
	 */
	public byte[] doDecodeDecrypt(String encodedText) {
		try {
			// A Base64 decode failure is caught here, while a decryption failure comes back from
			// doDecrypt as null and is returned unchanged.
			byte[] decodeData = Base64.decode(encodedText.getBytes("UTF-8"));

			byte[] decryptedData = doDecrypt(decodeData);
			if (decryptedData != null)
				return decryptedData;
			return null;
		} catch (Exception ex) {
			System.out.println("Error : " + ex.toString());
			return null;
		}
	}

	/**
	 * HMAC
	 */
	public String doHMac(String data) {
		try {
			// The local name hides the algorithm field, so the instance's cipher algorithm is left
			// alone. The raw cipher key serves as the HMAC-SHA1 key, and the 20-byte MAC comes
			// back as 28 Base64 characters. Any failure returns null without logging.
			String algorithm = "HMACSHA1";

			byte[] plainText = data.getBytes("UTF-8");

			SecretKey key = new SecretKeySpec(m_key, algorithm);

			Mac mac = Mac.getInstance(algorithm, "Eldelor");
			mac.init(key);
			mac.update(plainText);
			byte[] macData = mac.doFinal();

			return SSOCipherUtil.doEncode(macData);
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Base64 Encode
	 */
	public static String doEncode(String plainText) {
		try {
			// String bytes use the platform default charset, unlike the UTF-8 used by
			// doEncryptEncode.
			return new String(Base64.encode(plainText.getBytes()));
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Base64 Encode
	 */
	public static String doEncode(byte[] plainText) {
		try {
			return new String(Base64.encode(plainText));
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Base64 Decode
	 */
	public static String doDecode(String encodeText) {
		try {
			// Decoded bytes become a String in the platform default charset. doDecodeBase64
			// returns the raw bytes instead.
			return new String(Base64.decode(encodeText));
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Base64 Decoding
	 */
	public static byte[] doDecodeBase64(String encodeText) {
		try {
			return Base64.decode(encodeText);
		} catch (Exception ex) {
			return null;
		}
	}

	public static byte[] genRandomKey(int length) {
		try {
			// A negative length throws NegativeArraySizeException and returns null. Unlike the
			// other methods, this uses the default SecureRandom rather than the named provider.
			byte[] randKey = new byte[length];
			SecureRandom rand = new SecureRandom();
			rand.nextBytes(randKey);
			return randKey;
		} catch (Exception ex) {
			return null;
		}
	}

	public static byte[] RSADecrypt(byte[] encryptData, PrivateKey priKey) {
		try {
			// "RSA" with no mode or padding leaves both to the provider's defaults, so the
			// ciphertext must come from matching settings, such as RSAEncryptWithPublicKey on the
			// same provider.
			Cipher rsaCipher = Cipher.getInstance("RSA", "Eldelor");
			rsaCipher.init(Cipher.DECRYPT_MODE, priKey);

			byte[] plainText = rsaCipher.doFinal(encryptData);
			return plainText;
		} catch (Exception e) {
			return null;
		}
	}

	public static byte[] RSAEncryptWithPublicKey(byte[] plainText,
			PublicKey pubKey) {
		try {
			// Input too long for the key size makes doFinal throw, which returns null.
			Cipher rsaCipher = Cipher.getInstance("RSA", "Eldelor");
			rsaCipher.init(Cipher.ENCRYPT_MODE, pubKey);

			byte[] cipherText = rsaCipher.doFinal(plainText);
			return cipherText;
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * 사용자 암호를 암호화한다.
	 */
	private String doEncryptPasswd(String passwd, String algorithm) {
		byte[] sKey = null;
		byte[] iv = null;
		SSOCipherUtil cipherUtil = null;

		// The password's SHA1 digest supplies the key and IV bytes, and the password is then
		// encrypted under them and Base64-encoded. In the SHA1 branch, only the Base64 hash is
		// returned and no cipher is built. In the other branches, the IV is the first 16 digest
		// bytes.
		byte[] key = SSOCipherUtil.doDigest(passwd, "SHA1");

		if (algorithm.equalsIgnoreCase("DES")) {
			sKey = new byte[8];
			iv = new byte[16];
			System.arraycopy(key, 0, sKey, 0, 8);
			System.arraycopy(key, 0, iv, 0, 16);

		} else if (algorithm.equalsIgnoreCase("SHA1")) {
			return new String(SSOCipherUtil.doEncode(SSOCipherUtil.doDigest(
					passwd, algorithm)));
		} else {
			sKey = new byte[16];
			iv = new byte[16];
			System.arraycopy(key, 0, sKey, 0, 8);
			System.arraycopy(key, 0, iv, 0, 16);
		}
		cipherUtil = new SSOCipherUtil(algorithm, sKey, iv);

		return new String(cipherUtil.doEncryptEncode(passwd.getBytes()));

	}

	public static String getCertDN(String signeddata) {
		byte[] certbytes = null;
		String ret = null;
		Certificate certs[] = null;
		X509Certificate x509cert = null;

		try {
			// Returns the subject DN of the first embedded certificate without validating it. An
			// empty certificate array throws on index 0 and, like a decode failure, gives null.
			certbytes = Base64.decode(signeddata);

			certs = PKCS7.getCertsForPKCS7(new ByteArrayInputStream(certbytes));

			if (certs == null) {
				System.out
						.println("Fail to get certificate from signed data");
				return null;
			}

			x509cert = (X509Certificate) certs[0];

			ret = x509cert.getSubjectDN().toString();
		} catch (Exception ee) {
			System.out.println(ee);
			return null;
		}
		return ret;
	}

	public static String validatesignature(String signeddata) {
		byte[] certbytes = null;
		boolean rc = false;
		String ret = null;
		Certificate certs[] = null;
		X509Certificate x509cert = null;

		// The constructor and the Base64 decode run outside the try, so their exceptions reach the
		// caller. Later failures return null.
		ValidateCert validatecert = new ValidateCert("c:/temp");
		certbytes = Base64.decode(signeddata);

		try {
			certs = PKCS7.getCertsForPKCS7(new ByteArrayInputStream(certbytes));

			if (certs == null) {
				System.out
						.println("Fail to get certificate from signed data");
				return null;

			}

			x509cert = (X509Certificate) certs[0];

			validatecert
					.setInitialPolicy(
							"1.2.3.4.5|1.2.410.200004.5.1.1.999|1.2.410.200004.2.1|1.2.410.200004.2.1|1.2.410.200005.1.1.1",
							true);
			validatecert.setValidateOption(true, 1);

			// The directory contexts are closed on both the normal path and the catch path. The DN
			// is returned only when validation succeeds, and null otherwise.
			rc = validatecert.validateCertificateFromLDAP(certs, 4);

			validatecert.closeDirContexts();

			if (rc) {
				System.out.println("Success verificate certificate");
				ret = x509cert.getSubjectDN().toString();
			} else
				System.out.println("Fail to verificate certificate");

		} catch (Exception ee) {

			System.out.println("EXCEP :: " + ee);
			validatecert.closeDirContexts();
			return null;

		}
		return ret;
	}

	/**
	 * 인증서를 파일에서 읽는다. 공인 인증서를 읽을 수 있다.
	 */
	public static Certificate readServerCertificate(String signCertPath) {
		Certificate certificate = null;
		// try-with-resources closes the file whether parsing succeeds or fails. Any failure,
		// including a missing file, yields null with no log.
		try (FileInputStream fIn = new FileInputStream(signCertPath)) {
			CertificateFactory cf = CertificateFactory.getInstance("X.509",
					"Eldelor");
			certificate = cf.generateCertificate(fIn);
			return certificate;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 개인키를 읽는다. 개인키는 파일에 저장된 개인키를 인수(key)를 통해 암호를 해제해서 가져온다.
	 */
	public static PrivateKey readServerPrivateKey(String key, String signPriPath) {
		PrivateKey privateKey = null;
		PKCS8EncodedKeySpec pkcs8Spec = null;

		// The file holds a password-protected PKCS#5 structure. Decoding writes its content to
		// bOut, and privateKeyInfoEncodeValue turns that into the bytes wrapped as a PKCS#8 spec
		// for KeyFactory. A wrong password or file makes one step throw, which is logged and
		// returned as null.
		try (FileInputStream fIn = new FileInputStream(signPriPath)) {
			// Private Key 가져오기

			char[] password = key.toCharArray();

			ByteArrayOutputStream bOut = new ByteArrayOutputStream();
			PKCS5.PKCS5Decode(fIn, password, bOut);

			KeyFactory kf = KeyFactory.getInstance("RSA", "Eldelor");

			pkcs8Spec = new PKCS8EncodedKeySpec(
					PKCS5.privateKeyInfoEncodeValue(bOut.toByteArray()));
			privateKey = kf.generatePrivate(pkcs8Spec);

			return privateKey;
		} catch (Exception ea) {
			System.out.println("PrivateKey Decrypt Error : " + ea.toString());
			return null;
		}

	}

	/**
	 * PKCS#7에 대한 테스트 코드
	 */
	public void testCert() {
		try {
			// Signs a fixed sample with the certificate and key read from paths relative to the
			// working directory, then prints the Base64 result, its PKCS#7 type and the LDAP
			// validation outcome. Exceptions print only their message.
			ValidateCert validateCert = new ValidateCert("c:/temp");

			// Certificate
			Certificate signCert = readServerCertificate("../cert/signCert.der");
			PrivateKey signPri = readServerPrivateKey("<PRIVATE_KEY_PASSWORD>",
					"../cert/signPri.key");

			// PKCS#7 SignedData Test
			System.out.println("PKCS#7 SingedData TEST");

			byte[] enSignedData = PKCS7.signedData("src".getBytes(), signCert,
					signPri, "SHA1", true);

			System.out.println("signed data : \n" + new String(Base64.encode(enSignedData)));

			System.out.println(PKCS7.getPKCS7Type(new ByteArrayInputStream(
					enSignedData)));

			Certificate[] certs = PKCS7.getCertsForPKCS7(new ByteArrayInputStream(
					enSignedData));

			if (certs != null) {
				System.out
						.println("certs : " + certs.length);

				validateCert
						.setInitialPolicy(
								"1.2.3.4.5|1.2.410.200004.5.1.1.999|1.2.410.200004.2.1|1.2.410.200004.2.1",
								false);
				validateCert.setValidateOption(true, 0);
				boolean isVerify = validateCert.validateCertificateFromLDAP(
						certs, 4);
				System.out.println("Cetificate Verify : " + isVerify);
			} else {
				System.out.println("Does not exit Certificates.");
			}

		} catch (Exception ex) {
			System.out.println(ex.getMessage());
		}
	}

	public static String genSignData(String cert, String privCert,
			String privPasswd, String plainText) {
		try {
			// Cert and Private Key Handler
			Certificate signCert = SSOCipherUtil.readServerCertificate(cert);
			PrivateKey signPri = SSOCipherUtil.readServerPrivateKey(
					privPasswd, privCert);

			byte[] enSignedData = PKCS7.signedData(plainText.getBytes(),
					signCert, signPri, "SHA1", true);

			return new String(Base64.encode(enSignedData));
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * 패스워드 검증
	 */
	public static boolean checkPaswd(String plainPasswd, String hashedPasswd) {
		String encPasswd = null;

		// Compares the Base64 SHA1 of the plain password with the stored string, so hashedPasswd
		// must be in that exact 28-character form. A null hashedPasswd gives false.
		if ((encPasswd = doDigestEncode(plainPasswd, "SHA1")) == null)
			return false;

		if (encPasswd.equals(hashedPasswd)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean verifySignature(byte[] inData, byte[] signData,
			PublicKey pubKey) {
		try {
			// Checks a detached SHA1withRSA signature over inData. Malformed signature bytes throw
			// and are reported as false, the same as a mismatch.
			Signature sign = Signature.getInstance("SHA1WITHRSA", "Eldelor");
			sign.initVerify(pubKey);

			sign.update(inData);
			if (sign.verify(signData)) {
				System.out.println("RSA Signature Done.");
				return true;
			} else {
				System.out.println("RSA Signature fail.");
				return false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * 서명된 데이타에 포함된 인증서의 유효성을 LDAP으로 검증한 뒤 서명을 검증한다.
	 * 성공 시 { DN, 원문 }을 돌려주고, 실패 시 null을 돌려준다.
	 */
	public static String[] verifySignData(byte[] decSignedData) {
		X509Certificate x509 = null;
		String dn = null;
		// ret is returned only on success; on every failure path the method returns null instead.
		String ret[] = new String[2]; // 리턴할 데이타 변수 { DN , SignedData }

		try {
			// 인증서와 서명정보가 합쳐있는 데이타 검증을 수행한다.
			System.out.println(PKCS7.getPKCS7Type(new ByteArrayInputStream(
					decSignedData)));

			Certificate[] certs = PKCS7.getCertsForPKCS7(new ByteArrayInputStream(
					decSignedData));

			boolean isCertVerify = false;

			if (certs != null) {
				// 서명된 인증서 획득
				x509 = (X509Certificate) certs[0];

				// Uses the no-argument ValidateCert, with a narrower policy and different options
				// than validatesignature. The DN is read before validation but returned only if
				// validation succeeds.
				ValidateCert validateCert = new ValidateCert();

				validateCert.setInitialPolicy("1.2.3.4.5", true);
				validateCert.setValidateOption(false, 1);

				dn = x509.getSubjectDN().toString();
				isCertVerify = validateCert.validateCertificateFromLDAP(certs,
						4);

				validateCert.closeDirContexts();

				if (isCertVerify) {
					System.out.println("인증서 유효성 검증 성공");
					// The signature is checked only after the certificate validates. verifyPKCS7
					// yields the signed content, which is turned into a String in the default
					// charset.
					byte[] deSignedData = PKCS7.verifyPKCS7(new ByteArrayInputStream(decSignedData), null, null);
					ret[0] = dn;
					ret[1] = new String(deSignedData);
					
					// The debug flag from SSOService controls whether the DN and content are
					// printed.
					if ( SSOService.debugChecker ){
						System.out.println("DN : " + ret[0]);	
						System.out.println("decSignedData : " + ret[1]);
					}
					return ret;
				} else {
					System.out.println("인증서 유효성 검증 실패");
					return null;
				}
			} else {
				System.out.println("Signeddata : Does not exist Certificates");
				return null;
			}

		} catch (Exception ex) {
			System.out.println("ExceptionMess : " + ex.getMessage());
			ex.printStackTrace();
			return null;
		}
	}
}
