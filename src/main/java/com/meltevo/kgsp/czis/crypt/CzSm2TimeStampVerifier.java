/*
 * Checks a CZIS SM2 time stamp structure by rebuilding the exact bytes the signer signed and
 * handing them, with the stored signature, to a KcSigner. The rebuild mirrors
 * CzSm2TimeStampSigner: a digest over the DER content info then the DER signing time, and a digest
 * over the DER server info, joined in that order. The digest algorithm is read from the structure
 * itself rather than from the verifier.
 */
package com.meltevo.kgsp.czis.crypt;

import com.meltevo.kgsp.bc.asn1.ASN1Sequence;
import com.meltevo.kgsp.bc.asn1.pkcs.ContentInfo;
import com.meltevo.kgsp.bc.crypto.Digest;
import com.meltevo.kgsp.bc.operator.DefaultAlgorithmNameFinder;
import com.meltevo.kgsp.bc.util.Arrays;
import com.meltevo.kgsp.core.crypto.KcDigestUtil;
import com.meltevo.kgsp.core.crypto.KcSigner;
import com.meltevo.kgsp.core.exception.KcException;
import com.meltevo.kgsp.czis.asn1.CzSm2ServerInfo;
import com.meltevo.kgsp.czis.asn1.CzSm2SigningTime;
import com.meltevo.kgsp.czis.asn1.CzSm2TimeStampInfo;

import java.io.IOException;

public class CzSm2TimeStampVerifier {

	private KcSigner verifier;

	public CzSm2TimeStampVerifier(final KcSigner verifier) {
		this.verifier = verifier;
	}

	/**
	 * Recomputes the signed digests of the time stamp info and checks its signature.
	 */
	public boolean verify(final CzSm2TimeStampInfo tsi) throws KcException {
		ContentInfo eci = tsi.getEncryptedContententInfo();
		CzSm2SigningTime signTime = tsi.getSignTime();

		byte[] derEci = null;
		try {
			derEci = eci.getEncoded("DER");
		} catch (IOException e) {
			throw new KcException(120001, "CZIS encryptedContentInfo der encoding", e);
		}

		byte[] derSignTime = null;
		try {
			derSignTime = signTime.getEncoded("DER");
		} catch (IOException e) {
			throw new KcException(120001, "CZIS encryptedContentInfo der encoding", e);
		}

		// The digest algorithm id stored in the token selects the hash, matching the id the signer
		// wrote there.
		String name = new DefaultAlgorithmNameFinder().getAlgorithmName(tsi.getDigestIndentifier());

		Digest digest = KcDigestUtil.findDigest(name);

		byte[] oriDigest = new byte[digest.getDigestSize()];
		digest.update(derEci, 0, derEci.length);
		digest.update(derSignTime, 0, derSignTime.length);
		digest.doFinal(oriDigest, 0);
		digest.reset();
		// do last record
		CzSm2ServerInfo srvInfo = tsi.getSrvInfo();
		// The signer always attaches a server info object, even with no server field, so its DER
		// is hashed here without any check.
		byte[] derSrvInfo = srvInfo.toDer();
		byte[] tmpDigest = new byte[digest.getDigestSize()];
		digest.update(derSrvInfo, 0, derSrvInfo.length);
		digest.doFinal(tmpDigest, 0);
		digest.reset();

		byte[] signOri = Arrays.concatenate(oriDigest, tmpDigest);

		// signature
		ASN1Sequence signature = tsi.getSignature();
		byte[] derSign = null;
		try {
			// The signature sequence is re-encoded to DER so the verifier receives the byte form
			// the signer produced.
			derSign = signature.getEncoded("DER");
		} catch (IOException e) {
			throw new KcException(120001, "CZSI signature object encode to bytes", e);
		}
		// verify
		return this.verifier.verify(signOri, derSign);
	}

}
