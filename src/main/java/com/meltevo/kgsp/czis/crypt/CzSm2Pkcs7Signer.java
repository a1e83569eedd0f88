/*
 * Builds a signed-data ContentInfo around a CzSm2SignedData from an input stream. The stream is
 * hashed with the configured digest, and an optional timestamp is attached. The DER server info,
 * plus the timestamp under a context tag when present, is hashed separately. The signer then signs
 * the content digest followed by that server-info digest. Timestamp, extend data and attached
 * content come from fields that must be set before sign is called, and sign needs a non-null
 * signer and server info.
 */
package com.meltevo.kgsp.czis.crypt;

import com.meltevo.kgsp.bc.asn1.ASN1ObjectIdentifier;
import com.meltevo.kgsp.bc.asn1.ASN1Sequence;
import com.meltevo.kgsp.bc.asn1.DEROctetString;
import com.meltevo.kgsp.bc.asn1.cms.ContentInfo;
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
import com.meltevo.kgsp.czis.asn1.CzSm2SignedData;
import com.meltevo.kgsp.czis.asn1.CzSm2TimeStampInfo;
import com.meltevo.kgsp.czis.util.DigestUtli;

import java.io.InputStream;
import java.util.Date;

public class CzSm2Pkcs7Signer {

	protected ASN1ObjectIdentifier contentTypeOid = CzObjectIndentifiers.signContentType;
	protected ASN1ObjectIdentifier digestOid = CzObjectIndentifiers.sm3;
	protected ASN1ObjectIdentifier encDigestOid = CzObjectIndentifiers.sm2sign;
	private KcSigner signer;
	private KcSigner tssigner;

	protected CzSm2ServerInfo srvInfo;
	protected byte[] extendData;
	protected CzSm2TimeStampInfo ts;
	protected ContentInfo contentInfo;

	/**
	 * A null signer keeps the SM3 and SM2 default OIDs; otherwise both OIDs are taken from the
	 * signer's algorithm identifiers.
	 */
	public CzSm2Pkcs7Signer(KcSigner signer, CzSm2ServerInfo srvInfo) {
		this.signer = signer;
		this.tssigner = null;
		this.srvInfo = srvInfo;
		// initialize signature algorithm
		if (signer != null) {
			digestOid = this.signer.getDigestAlgId().getAlgorithm();
			encDigestOid = this.signer.getEncryptAlgId().getAlgorithm();
		}
	}

	public KcSigner getSigner() {
		return signer;
	}

	public void setSigner(KcSigner signer) {
		this.signer = signer;
	}

	public KcSigner getTssigner() {
		return tssigner;
	}

	public void setTssigner(KcSigner tssigner) {
		this.tssigner = tssigner;
	}

	public CzSm2ServerInfo getSrvInfo() {
		return srvInfo;
	}

	public void setSrvInfo(CzSm2ServerInfo srvInfo) {
		this.srvInfo = srvInfo;
	}

	public byte[] getExtendData() {
		return extendData;
	}

	public void setExtendData(byte[] extendData) {
		this.extendData = extendData;
	}

	public ASN1ObjectIdentifier getContentTypeOid() {
		return contentTypeOid;
	}

	public void setContentTypeOid(ASN1ObjectIdentifier contentTypeOid) {
		this.contentTypeOid = contentTypeOid;
	}

	public ASN1ObjectIdentifier getDigestOid() {
		return digestOid;
	}

	public void setDigestOid(ASN1ObjectIdentifier digestOid) {
		this.digestOid = digestOid;
	}

	public ASN1ObjectIdentifier getEncDigestOid() {
		return encDigestOid;
	}

	public void setEncDigestOid(ASN1ObjectIdentifier encDigestOid) {
		this.encDigestOid = encDigestOid;
	}
	
	public CzSm2TimeStampInfo getTs() {
		return ts;
	}

	public void setTs(CzSm2TimeStampInfo ts) {
		this.ts = ts;
	}

	public ContentInfo sign(InputStream is, boolean isAttach, boolean isTimeStamp) throws KcException {

		CzSm2SignedData czsd = new CzSm2SignedData();
		ContentInfo ci = new ContentInfo(contentTypeOid, czsd);

		X509CertificateHolder certHolder = signer.getSignerCert();
		czsd.setCertificate(certHolder.toASN1Structure());

		czsd.setDigestAlgorithm(new AlgorithmIdentifier(digestOid));

		// get encrypt algorithm
		encDigestOid = signer.getEncryptAlgId().getAlgorithm();
		czsd.setDigestEncryptionAlgorithm(new AlgorithmIdentifier(encDigestOid));

		czsd.setServerInfo(srvInfo);

		// The one name resolved from digestOid drives both the stream hash and the Digest used for
		// the server-info hash, so both hashes share an algorithm.
		String digName = new DefaultAlgorithmNameFinder().getAlgorithmName(digestOid);
		Digest digest = KcDigestUtil.findDigest(digName);

		// The stream is read here for hashing only; its bytes are not kept for attachment.
		byte[] oriDigest = DigestUtli.hash(is, digName);
		
		// The generated timestamp covers the content digest, the current time and the raw server
		// octets, and needs a timestamp signer.
		if (isTimeStamp&&tssigner!=null) {
			CzSm2TimeStampSigner tsiSigner = new CzSm2TimeStampSigner(tssigner);
			CzSm2TimeStampInfo tsi = tsiSigner.sign(oriDigest, new Date(), srvInfo.getServer().getOctets());
			czsd.setTimeStampInfo(tsi);			
		}
		
		// Set after the generated timestamp, so a preset ts overrides it.
		if (StringUtil.isNotNull(ts)) {
			czsd.setTimeStampInfo(ts);
		}

		byte[] derSrvInfo = srvInfo.toDer();

		byte[] derTs = null;

		// Appends the timestamp as a DER element with constructed context tag [1] (0xa1). For
		// example, 300 bytes gives a1 82 01 2c, 200 bytes gives a1 81 c8, and 100 bytes gives a1
		// 64.
		if (StringUtil.isNotNull(czsd.getTimeStampInfo())) {
			derTs = czsd.getTimeStampInfo().toDer();
			byte[] tagHeader =null;			
			if(derTs.length >0xff){
				tagHeader = new byte[4];
				tagHeader[0] = (byte) (0xa1&0xff);
				tagHeader[1] = (byte) (0x82&0xff);
				int quotient = derTs.length/256;
				int remainder = derTs.length-quotient*256;
				tagHeader[2] = (byte) quotient;
				tagHeader[3] = (byte) remainder;
			}else if(derTs.length >0x7f){
				tagHeader = new byte[] {(byte) (0xa1&0xff), (byte) (0x81&0xff), (byte) derTs.length};
			}else{
				tagHeader =  new byte[2];
				tagHeader[0] = (byte) (0xa1&0xff);
				tagHeader[1] = (byte) derTs.length;			
			}

			derSrvInfo = Arrays.concatenate(derSrvInfo, tagHeader );
			derSrvInfo = Arrays.concatenate(derSrvInfo, derTs);
		} 
		// Hashes the server info, with the tagged timestamp appended when present. The reset
		// leaves the Digest reusable.
		byte[] siDigest = new byte[digest.getDigestSize()];
		digest.update(derSrvInfo, 0, derSrvInfo.length);
		digest.doFinal(siDigest, 0);
		digest.reset();

		// The signed input is the content digest followed by the server-info digest, 64 bytes when
		// both are SM3.
		oriDigest = Arrays.concatenate(oriDigest, siDigest);

		byte[] signValue = signer.sign(oriDigest);

		try {
			// The signer's output must parse as an ASN.1 SEQUENCE. Otherwise error 120041 is
			// raised, carrying the raw signature in Base64.
			czsd.setEncryptedDigest(ASN1Sequence.getInstance(signValue));
		}
		catch (IllegalArgumentException e) {
			throw new KcException(120041, "expected opl format [ signature data:"
					+ Base64.toBase64String(signValue) + " ]", e);
		}

		// Extend data is wrapped as an octet string only when it has been set.
		if (StringUtil.isNotNull(extendData)) {
			czsd.setExtendData(new DEROctetString(extendData));
		}

		// if attached output original data

		if (StringUtil.isNotNull(contentInfo) && isAttach) {
			czsd.setContentInfo(contentInfo);
		}

		return ci;
	}

	public ContentInfo getContentInfo() {
		return contentInfo;
	}

	public void setContentInfo(ContentInfo contentInfo) {
		this.contentInfo = contentInfo;
	}

}
