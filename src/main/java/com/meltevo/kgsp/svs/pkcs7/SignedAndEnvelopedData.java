/*
 * Models the PKCS#7 SignedAndEnvelopedData structure as an ASN.1 object that is either built from
 * prepared parts or parsed from a sequence. The builder constructs it from sets and encodes it
 * through toASN1Primitive; the parser obtains it through getInstance, which runs the sequence
 * constructor. Version is 0 unless it is parsed or set.
 */
package com.meltevo.kgsp.svs.pkcs7;

import com.meltevo.kgsp.bc.asn1.ASN1EncodableVector;
import com.meltevo.kgsp.bc.asn1.ASN1Integer;
import com.meltevo.kgsp.bc.asn1.ASN1Object;
import com.meltevo.kgsp.bc.asn1.ASN1Primitive;
import com.meltevo.kgsp.bc.asn1.ASN1Sequence;
import com.meltevo.kgsp.bc.asn1.ASN1Set;
import com.meltevo.kgsp.bc.asn1.ASN1TaggedObject;
import com.meltevo.kgsp.bc.asn1.BERSequence;
import com.meltevo.kgsp.bc.asn1.DERTaggedObject;
import com.meltevo.kgsp.bc.asn1.cms.EncryptedContentInfo;
import com.meltevo.kgsp.svs.exception.KcSvsPkcs7Exception;

public class SignedAndEnvelopedData extends ASN1Object{
	/**
	 * Defaults to 0 for built instances; the parsing constructor replaces it with the encoded
	 * value.
	 */
	private ASN1Integer version = new ASN1Integer(0);

	private ASN1Set recipientInfos;
	private ASN1Set digestAlgorithms;
	private EncryptedContentInfo encryptedContentInfo;
	/**
	 * May be null; it is then left out of the encoding.
	 */
	private ASN1Set extendedCertificatesAndCertificates;
	private ASN1Set signerInfos;

	public SignedAndEnvelopedData(
			ASN1Set recipientInfos, ASN1Set digestAlgorithms,
			EncryptedContentInfo encryptedContentInfo,
			ASN1Set extendedCertificatesAndCertificates, ASN1Set signerInfos) {
		this.recipientInfos = recipientInfos;
		this.digestAlgorithms = digestAlgorithms;
		this.encryptedContentInfo = encryptedContentInfo;
		this.extendedCertificatesAndCertificates = extendedCertificatesAndCertificates;
		this.signerInfos = signerInfos;
	}

	public SignedAndEnvelopedData(
			ASN1Set recipientInfos, ASN1Set digestAlgorithms,
			EncryptedContentInfo encryptedContentInfo, ASN1Set signerInfos) {
		this(recipientInfos, digestAlgorithms,
				encryptedContentInfo, null, signerInfos);

	}

	/**
	 * Elements are read by position: version, recipientInfos, digestAlgorithms and
	 * encryptedContentInfo, then either signerInfos directly or tagged fields before it. Each
	 * wrong type throws KcSvsPkcs7Exception with code 150001.
	 */
	protected SignedAndEnvelopedData(ASN1Sequence seq) throws KcSvsPkcs7Exception {
		int index = 0;

		if (seq.size() < 4){
			throw new KcSvsPkcs7Exception(150001, "seq size < 4");
		}

		version = (ASN1Integer) seq.getObjectAt(index++);
		if ( !( version instanceof ASN1Integer) ){
			throw new KcSvsPkcs7Exception(150001, "version not ASN1Integer type");
		}

		Object tmp = seq.getObjectAt(index++);
		if (!(tmp instanceof ASN1Set)){
			throw new KcSvsPkcs7Exception(150001, "recipientInfos not ASN1Set type");
		}else{
			recipientInfos = ASN1Set.getInstance(tmp);
		}

		tmp = seq.getObjectAt(index++);
		if (!(tmp instanceof ASN1Set)){
			throw new KcSvsPkcs7Exception(150001, "digestAlgorithms not ASN1Set type");
		}else{
			digestAlgorithms = ASN1Set.getInstance(tmp);
		}


		tmp = seq.getObjectAt(index++);
		if(!(tmp instanceof ASN1Sequence)){
			throw new KcSvsPkcs7Exception(150001, "encryptedContentInfo not ASN1Sequence type");
		}else{
			encryptedContentInfo = EncryptedContentInfo.getInstance(tmp);
			if (null == encryptedContentInfo){
				throw new KcSvsPkcs7Exception(150001, "encryptedContentInfo get instance fail");
			}
		}

		// optional [0] certificates, followed by signerInfos
		tmp = seq.getObjectAt(index++);
		// A tagged fifth element means optional certificates and/or CRLs come before signerInfos;
		// each consumed tag advances index, so tmp always holds the next candidate.
		if (tmp instanceof ASN1TaggedObject) {
			ASN1TaggedObject derTaggedObject = DERTaggedObject.getInstance(tmp);

			if (derTaggedObject.getTagNo() == 0) {
				// [0] IMPLICIT: 解析后的 getObject() 为证书本身或证书序列，按隐式标记取集合
				extendedCertificatesAndCertificates = ASN1Set.getInstance(derTaggedObject, false);
				tmp = seq.getObjectAt(index++);
			}

			// optional [1] crls
			if (tmp instanceof ASN1TaggedObject && ((ASN1TaggedObject) tmp).getTagNo() == 1) {
				tmp = seq.getObjectAt(index++);
			}
			if (!(tmp instanceof ASN1Set)){
				throw new KcSvsPkcs7Exception(150001, "signerInfos not ASN1Sequence type");
			}else{
				signerInfos = ASN1Set.getInstance(tmp);
			}
		} else if (!(tmp instanceof ASN1Set)) {
			throw new KcSvsPkcs7Exception(150001, "seq 4-th element not ASN1Set or ASN1Sequence");
		} else {
			signerInfos = ASN1Set.getInstance(tmp);
		}


		if (signerInfos == null){
			throw new KcSvsPkcs7Exception(150001, "encryptedContentInfo get instance fail");
		}
	}

	/**
	 * explicit selects whether the tag wraps the sequence or replaces the sequence's own tag.
	 */
	public static SignedAndEnvelopedData getInstance(
			ASN1TaggedObject obj, boolean explicit) throws KcSvsPkcs7Exception {
		return getInstance(ASN1Sequence.getInstance(obj, explicit));
	}

	/**
	 * An existing instance is returned unchanged and null returns null; anything else is converted
	 * with ASN1Sequence.getInstance and parsed, which throws on a malformed structure.
	 */
	public static SignedAndEnvelopedData getInstance(Object obj) throws KcSvsPkcs7Exception {
		if (obj instanceof SignedAndEnvelopedData) {
			return (SignedAndEnvelopedData) obj;
		} else if (obj != null) {
			return new SignedAndEnvelopedData(ASN1Sequence.getInstance(obj));
		}

		return null;
	}

	/**
	 * Output order mirrors the parser; certificates are written as [0] IMPLICIT, as the parser
	 * expects, and no CRL field is written.
	 */
	public ASN1Primitive toASN1Primitive() {
		ASN1EncodableVector v = new ASN1EncodableVector();

		v.add(version);
		v.add(recipientInfos);
		v.add(digestAlgorithms);
		v.add(encryptedContentInfo);
		if (null != extendedCertificatesAndCertificates){
			v.add( new DERTaggedObject(false, 0, extendedCertificatesAndCertificates));
		}

		v.add(signerInfos);

		return new BERSequence(v);
	}

	public ASN1Integer getVersion() {
		return version;
	}

	/**
	 * setVersion is the only mutator; all other fields stay as constructed or parsed.
	 */
	public void setVersion(ASN1Integer version) {
		this.version = version;
	}

	public ASN1Set getRecipientInfos() {
		return recipientInfos;
	}

	public ASN1Set getDigestAlgorithms() {
		return digestAlgorithms;
	}

	public EncryptedContentInfo getEncryptedContentInfo() {
		return encryptedContentInfo;
	}

	public ASN1Set getExtendedCertificatesAndCertificates() {
		return extendedCertificatesAndCertificates;
	}

	public ASN1Set getSignerInfos() {
		return signerInfos;
	}
}
