/*
 * Checks a signature made in the CzSm2Pkcs7Signer layout. It reads the signer certificate from the
 * signed data and gives it to the KcSigner as its certificate store. It then rebuilds the signed
 * input the same way the signer did: the hash of the content stream, followed by a hash of the DER
 * server info plus any [1]-tagged timestamp. That input and the DER-encoded signature go to
 * verify. The stream must hold the same content bytes that were signed.
 */
package com.meltevo.kgsp.czis.crypt;

import com.meltevo.kgsp.bc.asn1.ASN1Sequence;
import com.meltevo.kgsp.bc.asn1.cms.ContentInfo;
import com.meltevo.kgsp.bc.cert.X509CertificateHolder;
import com.meltevo.kgsp.bc.crypto.Digest;
import com.meltevo.kgsp.bc.operator.DefaultAlgorithmNameFinder;
import com.meltevo.kgsp.bc.util.Arrays;
import com.meltevo.kgsp.core.cert.KcCertStoreFactory;
import com.meltevo.kgsp.core.crypto.KcDigestUtil;
import com.meltevo.kgsp.core.crypto.KcSigner;
import com.meltevo.kgsp.core.exception.KcException;
import com.meltevo.kgsp.core.util.StringUtil;
import com.meltevo.kgsp.czis.asn1.CzSm2SignedData;
import com.meltevo.kgsp.czis.util.DigestUtli;

import java.io.IOException;
import java.io.InputStream;

public class CzSm2Pkcs7Verifier {

	protected KcSigner verifier;

	public CzSm2Pkcs7Verifier(KcSigner verifier) {
		this.verifier = verifier;
	}

	public boolean verify(InputStream is, ContentInfo ci) throws KcException, IOException {

		CzSm2SignedData czsd = CzSm2SignedData.getInstance((ASN1Sequence) ci.getContent()
				.toASN1Primitive());

		// Each call replaces the verifier's certificate store with the certificate embedded in
		// this signed data.
		X509CertificateHolder certHolder = new X509CertificateHolder(czsd.getCertificate());
		// add certificate to sign verifier
		verifier.setSignerCertStore(KcCertStoreFactory.createCertStore(certHolder));

		// The digest algorithm is taken from the signed data itself, not from the verifier.
		String digName = new DefaultAlgorithmNameFinder().getAlgorithmName(czsd.getDigestAlgorithm());
		Digest digest = KcDigestUtil.findDigest(digName);

		byte[] oriDigest = DigestUtli.hash(is, digName);

		byte[] derSrvInfo = czsd.getServerInfo().toDer();
		byte[] derTs = null;

		if (StringUtil.isNotNull(czsd.getTimeStampInfo())) {
			derTs = czsd.getTimeStampInfo().toDer();
			byte[] tagHeader = null;
			// Uses the same [1] tag and DER length header as the signer, so the hashed bytes match
			// byte for byte.
			if (derTs.length > 0xff) {
				tagHeader = new byte[4];
				tagHeader[0] = (byte) (0xa1 & 0xff);
				tagHeader[1] = (byte) (0x82 & 0xff);
				int quotient = derTs.length / 256;
				int remainder = derTs.length - quotient * 256;
				tagHeader[2] = (byte) quotient;
				tagHeader[3] = (byte) remainder;
			} else if (derTs.length > 0x7f) {
				tagHeader = new byte[] {(byte) (0xa1 & 0xff), (byte) (0x81 & 0xff), (byte) derTs.length};
			} else {
				tagHeader = new byte[2];
				tagHeader[0] = (byte) (0xa1 & 0xff);
				tagHeader[1] = (byte) derTs.length;
			}

			derSrvInfo = Arrays.concatenate(derSrvInfo, tagHeader);
			derSrvInfo = Arrays.concatenate(derSrvInfo, derTs);
		}

		byte[] siDigest = new byte[digest.getDigestSize()];
		digest.update(derSrvInfo, 0, derSrvInfo.length);
		digest.doFinal(siDigest, 0);
		digest.reset();

		oriDigest = Arrays.concatenate(oriDigest, siDigest);

		ASN1Sequence signature = czsd.getEncryptedDigest();
		byte[] derSign;
		try {
			// The parsed signature sequence is re-encoded to DER for the verifier.
			derSign = signature.getEncoded("DER");
		}
		catch (IOException e) {
			throw new KcException(120001, "CZSI signature object encode to bytes", e);
		}

		// A false result means the content, the server info, the timestamp or the signature does
		// not match what was signed.
		return verifier.verify(oriDigest, derSign);
	}
}
