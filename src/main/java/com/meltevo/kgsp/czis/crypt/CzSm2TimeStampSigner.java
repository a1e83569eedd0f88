/*
 * Produces a signed CZIS SM2 time stamp structure from raw content bytes, a signing time and
 * optional server info. The sign method first fills in the ASN.1 fields. It then builds the value
 * to be signed as two digests joined together: one over the DER content info followed by the DER
 * signing time, and one over the DER server info. The wrapped KcSigner supplies the digest
 * algorithm, the signer certificate and a signature that must parse as a DER sequence.
 * CzSm2TimeStampVerifier recomputes the same two digests, so field order and encodings must stay
 * in step with it.
 */
package com.meltevo.kgsp.czis.crypt;

import com.meltevo.kgsp.bc.asn1.ASN1OctetString;
import com.meltevo.kgsp.bc.asn1.ASN1Sequence;
import com.meltevo.kgsp.bc.asn1.ASN1UTCTime;
import com.meltevo.kgsp.bc.asn1.DEROctetString;
import com.meltevo.kgsp.bc.asn1.pkcs.ContentInfo;
import com.meltevo.kgsp.bc.asn1.x509.AlgorithmIdentifier;
import com.meltevo.kgsp.bc.cert.X509CertificateHolder;
import com.meltevo.kgsp.bc.crypto.Digest;
import com.meltevo.kgsp.bc.operator.DefaultAlgorithmNameFinder;
import com.meltevo.kgsp.bc.util.Arrays;
import com.meltevo.kgsp.bc.util.encoders.Base64;
import com.meltevo.kgsp.core.crypto.KcDigestUtil;
import com.meltevo.kgsp.core.crypto.KcSigner;
import com.meltevo.kgsp.core.exception.KcException;
import com.meltevo.kgsp.core.util.StringUtil;
import com.meltevo.kgsp.czis.asn1.CzObjectIndentifiers;
import com.meltevo.kgsp.czis.asn1.CzSm2ServerInfo;
import com.meltevo.kgsp.czis.asn1.CzSm2SigningTime;
import com.meltevo.kgsp.czis.asn1.CzSm2TimeStampInfo;
import com.meltevo.kgsp.czis.util.DnAndSerialUtil;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Date;

public class CzSm2TimeStampSigner {

	/**
	 * Supplies the digest algorithm id, the signer certificate and the signature for every sign
	 * call; it is not checked for null here.
	 */
	private KcSigner signer = null;

	public CzSm2TimeStampSigner(final KcSigner signer) {
		this.signer = signer;
	}

	/**
	 * Builds a CZIS SM2 time stamp info and signs the digests of the
	 * content/signing time and of the server info.
	 */
	public CzSm2TimeStampInfo sign(byte[] ori, Date time, byte[] srvInfo) throws KcException {
		if (ori == null) {
			throw new KcException(100001, "ori null");
		}

		ASN1OctetString aos = new DEROctetString(ori);
		ContentInfo eci = new ContentInfo(CzObjectIndentifiers.encContentType, aos);
		CzSm2SigningTime signTime = new CzSm2SigningTime(new ASN1UTCTime(time));
		CzSm2TimeStampInfo tsi = new CzSm2TimeStampInfo();
		CzSm2ServerInfo srvInfObj = new CzSm2ServerInfo();
		// Null or empty server info only leaves the server field unset; the server info object is
		// still attached and digested below, and the verifier hashes that same structure.
		if (StringUtil.isNotEmpty(srvInfo)) {
			srvInfObj.setServer(new DEROctetString(srvInfo));
		}
		tsi.setSrvInfo(srvInfObj);

		tsi.setDigestIndentifier(signer.getDigestAlgId());

		tsi.setEncryptedContententInfo(eci);
		AlgorithmIdentifier signAlg = new AlgorithmIdentifier(CzObjectIndentifiers.signAlg);
		tsi.setSignatureAlgorithmIdentifier(signAlg);
		tsi.setSignTime(signTime);

		X509CertificateHolder cert = signer.getSignerCert();
		String issuerDn = cert.getIssuer().toString();
		// Reading the serial's bytes as unsigned gives plain positive hex with no sign byte, e.g.
		// bytes 00 FF become "ff".
		String hexSerial = new BigInteger(1, cert.getSerialNumber().toByteArray()).toString(16);
		tsi.setUtf8IssuerDnAndSerial(new DnAndSerialUtil(issuerDn, hexSerial).toOctetString());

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

		// The digest is found by name from the same algorithm id stored in the token, which is how
		// the verifier picks the same hash.
		String name = new DefaultAlgorithmNameFinder().getAlgorithmName(this.signer.getDigestAlgId());

		Digest digest = KcDigestUtil.findDigest(name);

		// First digest covers the content info DER and then the signing time DER, in that order;
		// swapping them changes the hash and breaks verification.
		byte[] oriDigest = new byte[digest.getDigestSize()];
		digest.update(derEci, 0, derEci.length);
		digest.update(derSignTime, 0, derSignTime.length);
		digest.doFinal(oriDigest, 0);
		digest.reset();
		// do last record
		byte[] derSrvInfo = srvInfObj.toDer();
		// The reset above lets the same Digest start clean for the separate server info hash.
		byte[] tmpDigest = new byte[digest.getDigestSize()];
		digest.update(derSrvInfo, 0, derSrvInfo.length);
		digest.doFinal(tmpDigest, 0);
		digest.reset();

		// The signed input is the two digests side by side, e.g. 32 + 32 bytes for a 32-byte
		// digest gives 64 bytes.
		byte[] signOri = Arrays.concatenate(oriDigest, tmpDigest);

		// sign
		byte[] signValue = this.signer.sign(signOri);

		// The signer's output must parse as a DER sequence; any other shape raises a KcException
		// that carries the raw signature in Base64.
		try {
			tsi.setSignature(ASN1Sequence.getInstance(signValue));
		} catch (IllegalArgumentException e) {
			throw new KcException(120041, "expected opl format [ signature data:" + Base64.toBase64String(signValue) + " ]", e);
		}

		return tsi;
	}
}
