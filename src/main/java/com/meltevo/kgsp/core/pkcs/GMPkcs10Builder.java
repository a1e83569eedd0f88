/*
 * Builds the DER-encoded CertificationRequestInfo, the to-be-signed body of a PKCS#10 request,
 * from a subject DN string, a public key and the base builder's attributes.
 */
package com.meltevo.kgsp.core.pkcs;

import com.meltevo.kgsp.bc.asn1.ASN1ObjectIdentifier;
import com.meltevo.kgsp.bc.asn1.pkcs.CertificationRequestInfo;
import com.meltevo.kgsp.bc.asn1.x500.X500Name;
import com.meltevo.kgsp.bc.asn1.x509.AlgorithmIdentifier;
import com.meltevo.kgsp.bc.asn1.x509.SubjectPublicKeyInfo;
import com.meltevo.kgsp.bc.crypto.params.AsymmetricKeyParameter;
import com.meltevo.kgsp.bc.crypto.util.SubjectPublicKeyInfoFactory;
import com.meltevo.kgsp.core.crypto.KcAsymmetricKeyPair;
import com.meltevo.kgsp.core.exception.KcErrors;
import com.meltevo.kgsp.core.exception.KcException;

/**
 *生成国密签名P10实现类
 */
public class GMPkcs10Builder extends Pkcs10Builder {

	public GMPkcs10Builder(KcAsymmetricKeyPair keyPair) {
		super(keyPair);
	}

	@Override
	public byte[] generateTbs(String subject, AsymmetricKeyParameter publicKey) throws KcException {
		try {
			// subject
			X500Name subjectName = new X500Name(subject);
			// spki
			SubjectPublicKeyInfo spki = SubjectPublicKeyInfoFactory.createSubjectPublicKeyInfo(publicKey);
			// Keeps the key's own algorithm OID but puts a fixed object identifier in the
			// parameters slot, whatever parameters the factory produced.
			AlgorithmIdentifier ai = new AlgorithmIdentifier(spki.getAlgorithm().getAlgorithm(),
					new ASN1ObjectIdentifier("1.2.156.10197.1.301"));
			// The raw public key bits are copied unchanged into the rebuilt key info.
			SubjectPublicKeyInfo nspkinfo = new SubjectPublicKeyInfo(ai, spki.getPublicKeyData().getBytes());

			// TBS
			CertificationRequestInfo tbsinfo = new CertificationRequestInfo(
					subjectName,
					nspkinfo,
					getAttributes());
			return tbsinfo.getEncoded();
		} catch (Exception e) {
			// Any failure, such as a subject string X500Name cannot parse, surfaces as this error
			// code with the subject appended to the message.
			throw new KcException(KcErrors.ERROR_CORE_PKCS10_TBS_CREATE, "create gm p10 tbs failed: " + subject);
		}
	}
}
