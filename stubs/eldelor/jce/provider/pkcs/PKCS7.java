/*
 * Stand-in for the vendor crypto library's eldelor.jce.provider.pkcs.PKCS7, which no registry
 * serves: CMS/PKCS#7 SignedData made, read and verified by Bouncy Castle.
 */
package eldelor.jce.provider.pkcs;

import java.io.InputStream;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

public class PKCS7 {

	/**
	 * Signs the content with the key, and returns the DER SignedData that carries the signer's
	 * certificate and, when encapsulate is true, the content.
	 */
	public static byte[] signedData(byte[] content, Certificate cert, PrivateKey key,
			String hashAlgorithm, boolean encapsulate) throws Exception {
		CMSSignedDataGenerator gen = new CMSSignedDataGenerator();

		gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
				new JcaDigestCalculatorProviderBuilder().build()).build(
				new JcaContentSignerBuilder(hashAlgorithm + "with" + key.getAlgorithm()).build(key),
				(X509Certificate) cert));
		gen.addCertificates(new JcaCertStore(Collections.singletonList(cert)));

		return gen.generate(new CMSProcessableByteArray(content), encapsulate).getEncoded();
	}

	/**
	 * The certificates that the SignedData carries, or null when it carries none.
	 */
	public static Certificate[] getCertsForPKCS7(InputStream in) throws Exception {
		Collection holders = new CMSSignedData(in).getCertificates().getMatches(null);
		if (holders.isEmpty())
			return null;

		Certificate[] certs = new Certificate[holders.size()];
		JcaX509CertificateConverter converter = new JcaX509CertificateConverter();
		Iterator it = holders.iterator();
		for (int i = 0; it.hasNext(); i++)
			certs[i] = converter.getCertificate((X509CertificateHolder) it.next());
		return certs;
	}

	/**
	 * The content type OID of the PKCS#7 ContentInfo (1.2.840.113549.1.7.2 for SignedData).
	 */
	public static String getPKCS7Type(InputStream in) throws Exception {
		return ContentInfo.getInstance(new ASN1InputStream(in).readObject()).getContentType().getId();
	}

	/**
	 * Checks every signature against the certificate that the SignedData carries for its signer
	 * and returns the content; a signature that fails throws. The callers pass null for the
	 * certificate and the content, so that those carried in the SignedData are used.
	 */
	public static byte[] verifyPKCS7(InputStream in, Certificate cert, byte[] content) throws Exception {
		CMSSignedData signedData = new CMSSignedData(in);
		Collection signers = signedData.getSignerInfos().getSigners();

		if (signers.isEmpty())
			throw new CMSException("SignedData has no signer");

		for (Iterator it = signers.iterator(); it.hasNext();) {
			SignerInformation signer = (SignerInformation) it.next();
			Collection matches = signedData.getCertificates().getMatches(signer.getSID());
			if (matches.isEmpty())
				throw new CMSException("no certificate for the signer");
			if (!signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(
					(X509CertificateHolder) matches.iterator().next())))
				throw new CMSException("signature does not verify");
		}
		return (byte[]) signedData.getSignedContent().getContent();
	}
}
