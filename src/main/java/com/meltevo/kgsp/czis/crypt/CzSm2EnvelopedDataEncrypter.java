/*
 * Wraps data in an SM2 digital envelope and returns it as a CMS ContentInfo. Each call generates a
 * fresh symmetric key with the block cipher, encrypts that key with the SM2 encryptor, and
 * encrypts the plaintext while an SM3 digest of it is computed on the way through. One recipient
 * entry is built from the certificate's issuer and serial, and server time, optional server info
 * and optional extra data are added. The cipher, encryptor and certificate are fixed at
 * construction, and every call on an instance shares the one digestOpr object.
 */
package com.meltevo.kgsp.czis.crypt;

import com.meltevo.kgsp.bc.asn1.ASN1EncodableVector;
import com.meltevo.kgsp.bc.asn1.ASN1ObjectIdentifier;
import com.meltevo.kgsp.bc.asn1.ASN1UTCTime;
import com.meltevo.kgsp.bc.asn1.DEROctetString;
import com.meltevo.kgsp.bc.asn1.DERSet;
import com.meltevo.kgsp.bc.asn1.cms.ContentInfo;
import com.meltevo.kgsp.bc.asn1.gm.GMObjectIdentifiers;
import com.meltevo.kgsp.bc.asn1.x509.AlgorithmIdentifier;
import com.meltevo.kgsp.bc.cert.X509CertificateHolder;
import com.meltevo.kgsp.bc.crypto.Digest;
import com.meltevo.kgsp.core.crypto.KcBlockCipher;
import com.meltevo.kgsp.core.crypto.KcDigestUtil;
import com.meltevo.kgsp.core.crypto.KcSM2Encryptor;
import com.meltevo.kgsp.core.exception.KcException;
import com.meltevo.kgsp.core.io.KcDigestInputStream;
import com.meltevo.kgsp.core.util.StringUtil;
import com.meltevo.kgsp.core.util.X509CertUtil;
import com.meltevo.kgsp.czis.asn1.CzObjectIndentifiers;
import com.meltevo.kgsp.czis.asn1.CzSm2EnvelopedData;
import com.meltevo.kgsp.czis.asn1.CzSm2RecipientInfo;
import com.meltevo.kgsp.czis.asn1.CzSm2ServerInfo;
import com.meltevo.kgsp.czis.util.DnAndSerialUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.Date;

public class CzSm2EnvelopedDataEncrypter {

	protected KcBlockCipher cipher;
	protected KcSM2Encryptor encryptor;
	// public received certificate encode with base64
	protected String b64Cert;
	// holder of certificate
	protected X509CertificateHolder cert;
	// hash algorithm
	protected Digest digestOpr = KcDigestUtil.findDigest("SM3");
	// Envelope Content type
	protected ASN1ObjectIdentifier contentTypeOid = CzObjectIndentifiers.envContentType;

	public CzSm2EnvelopedDataEncrypter(KcBlockCipher cipher, KcSM2Encryptor encryptor, String b64Cert)
			throws KcException {
		this.cipher = cipher;
		this.encryptor = encryptor;
		this.b64Cert = b64Cert;
		// The certificate is parsed once here, and this class reads only its issuer and serial.
		this.cert = X509CertUtil.parseCertData(this.b64Cert.getBytes());
	}

	public ContentInfo encrypt(InputStream is, byte[] srvInfo, byte[] extendData) throws KcException {
		CzSm2EnvelopedData evp = new CzSm2EnvelopedData();
		// The envelope is wrapped before its fields are filled, so the later setters on evp are
		// what the returned ContentInfo carries.
		ContentInfo ci = new ContentInfo(contentTypeOid, evp);

		// generate symmetry key
		byte[] key = cipher.generateKey();
		// encrypt symmetry key with sm2
		byte[] enc = encryptor.encrypt(key);
		// encrypt data
		ByteArrayOutputStream os = new ByteArrayOutputStream();

		// The digest sees exactly the plaintext bytes the cipher reads, so no second pass over the
		// input is needed.
		KcDigestInputStream dfis = new KcDigestInputStream(is, digestOpr);
		try {
			cipher.encrypt(dfis, os, key);
		}
		catch (Exception e) {
			// Any failure from the cipher is rethrown as a KcException with code 100136.
			throw new KcException(100136, "cipher encrypting error ", e);
		}

		CzSm2RecipientInfo ri = new CzSm2RecipientInfo();
		String issuerDn = cert.getIssuer().toString();
		// Signum 1 forces a non-negative value, so serial bytes 00 1A give "1a", in lowercase hex
		// without leading zeros.
		String hexSerial = new java.math.BigInteger(1, cert.getSerialNumber().toByteArray()).toString(16);
		ri.setIssuerAndSerialNumber(new DnAndSerialUtil(issuerDn, hexSerial).toOctetString());
		AlgorithmIdentifier ai = new AlgorithmIdentifier(GMObjectIdentifiers.sm2encrypt);
		ri.setKeyEncryptionAlgorithm(ai);
		ri.setEncryptedKey(new DEROctetString(KcSM2Encryptor.gmToOpl(enc)));

		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(ri);

		DERSet ds = new DERSet(v);
		// has only one recipient info
		evp.setRecipientInfos(ds);

		// This must come after cipher.encrypt, because the digest is only complete once the stream
		// has been read to its end.
		byte[] digestBuf = new byte[dfis.getDigest().getDigestSize()];
		dfis.getDigest().doFinal(digestBuf, 0);

		CzSm2ServerInfo si = new CzSm2ServerInfo();

		// The time is always set, and the server field only when srvInfo is non-empty.
		si.setTime(new ASN1UTCTime(new Date()));
		if (StringUtil.isNotEmpty(srvInfo)) {
			si.setServer(new DEROctetString(srvInfo));
		}
		evp.setSrvInfo(si);
		evp.setDigestData(new DEROctetString(digestBuf));
		evp.setDigestAlgorithm(new AlgorithmIdentifier(CzObjectIndentifiers.sm3));
		evp.setContentEncryptionAlgorithm(new AlgorithmIdentifier(CzObjectIndentifiers.sm4));
		evp.setEncryptedContent(new DEROctetString(os.toByteArray()));

		if (StringUtil.isNotEmpty(extendData)) {
			evp.setExtendData(new DEROctetString(extendData));
		}
		return ci;
	}

	public ContentInfo encrypt(byte[] plain, byte[] srvInfo, byte[] extendData) throws KcException {
		// The whole plaintext is held in memory.
		return encrypt(new ByteArrayInputStream(plain), srvInfo, extendData);
	}

}
