/*
 * Builds a DER-encoded PKCS#10 certification request for a subject distinguished name. build
 * checks the subject and key pair, generates keys if the pair holds none, and encodes the request
 * info through generateTbs. It then signs those bytes with either an injected signer or one made
 * from the private key, and wraps info, signature algorithm and signature together. Attributes set
 * beforehand go into the request info unchanged.
 */
package com.meltevo.kgsp.core.pkcs;

import com.meltevo.kgsp.bc.asn1.ASN1Set;
import com.meltevo.kgsp.bc.asn1.DERBitString;
import com.meltevo.kgsp.bc.asn1.pkcs.CertificationRequest;
import com.meltevo.kgsp.bc.asn1.pkcs.CertificationRequestInfo;
import com.meltevo.kgsp.bc.asn1.x500.X500Name;
import com.meltevo.kgsp.bc.asn1.x509.SubjectPublicKeyInfo;
import com.meltevo.kgsp.bc.crypto.params.AsymmetricKeyParameter;
import com.meltevo.kgsp.bc.crypto.util.SubjectPublicKeyInfoFactory;
import com.meltevo.kgsp.core.crypto.KcAsymmetricKeyPair;
import com.meltevo.kgsp.core.crypto.KcSigner;
import com.meltevo.kgsp.core.crypto.KcSignerFactory;
import com.meltevo.kgsp.core.exception.KcException;
import com.meltevo.kgsp.core.util.StringUtil;

/**
 * pkcs10 构建类
 */

public class Pkcs10Builder {
	private KcAsymmetricKeyPair keyPair;
	/**
	 * Optional: when null, build makes a signer from the key pair's private key.
	 */
	private KcSigner signer;
	/**
	 * May stay null; it is passed as-is into the request info.
	 */
	private ASN1Set attributes;

	public Pkcs10Builder(KcAsymmetricKeyPair keyPair) {
		this.keyPair = keyPair;
	}

	public ASN1Set getAttributes() {
		return attributes;
	}

	/**
	 * set inner p10 CertificationRequestInfo attributes
	 */
	public void setAttributes(ASN1Set attributes) {
		this.attributes = attributes;
	}

	public KcSigner getSigner() {
		return signer;
	}

	public void setSigner(KcSigner signer) {
		this.signer = signer;
	}

	/**
	 * Only the DER-encoded request info is returned, which is exactly what gets signed; any
	 * failure in name parsing or encoding becomes KcException 100183.
	 */
	public byte[] generateTbs(String subject, AsymmetricKeyParameter publicKey)
			throws KcException {

		byte[] tbs = null;
		try {
			X500Name subjectName = new X500Name(subject);
			SubjectPublicKeyInfo spki = SubjectPublicKeyInfoFactory
					.createSubjectPublicKeyInfo(publicKey);

			CertificationRequestInfo tbsinfo = new CertificationRequestInfo(
					subjectName, spki, this.getAttributes());
			tbs = tbsinfo.getEncoded();
		} catch (Exception e) {
			throw new KcException(100183,
					"create p10 tbs data failed: " + subject);
		}

		return tbs;
	}

	public byte[] build(String subject) throws KcException {

		if (StringUtil.isEmpty(subject))
			throw new KcException(100185,
					"create p10 request: subject is empty");

		if (null == this.keyPair)
			throw new KcException(100186,
					"create p10 request: kc key pair is empty");

		// Keys are generated on the same pair object, so the caller's pair holds them after build
		// returns.
		if (this.keyPair.isKeyEmpty())
			this.keyPair.generateKeyPair();

		byte[] tbs = this.generateTbs(subject, this.keyPair.getPublicKey());

		KcSigner p10Signer = null;
		if (null == this.getSigner()) {
			p10Signer = KcSignerFactory.createSignerByPrivateKey(this.keyPair
					.getPrivateKey());
		} else {
			p10Signer = this.getSigner();
		}

		if (null == p10Signer)
			throw new KcException(100188,
					"create p10 request: signer is empty");

		byte[] signData = p10Signer.sign(tbs);

		// The info is parsed back from the signed bytes, so the embedded request info matches what
		// was signed byte for byte.
		CertificationRequest certRequest = new CertificationRequest(
				CertificationRequestInfo.getInstance(tbs),
				p10Signer.getSignAlgId(), new DERBitString(signData));
		try {
			return certRequest.getEncoded();
		} catch (Exception e) {
			throw new KcException(100184,
					"create p10 request failed", e);
		}
	}
}
