/*
 * Parses a DER-encoded PKCS#7/CMS enveloped-data message. Each public method repeats the same
 * front half on its own: reject null input, read a ContentInfo, unwrap the EnvelopedData, and
 * require version 0. Each then pulls one item from the first recipient or from the encrypted
 * content: whether SM2 encryption wrapped the key, the wrapped key bytes, the recipient
 * certificate serial number, or the decrypted plaintext. No state is shared, so the methods may be
 * called in any order. parseEnvelop takes the content key from the caller rather than from the
 * envelope.
 */
package com.meltevo.kgsp.core.pkcs;

import com.meltevo.kgsp.bc.asn1.ASN1InputStream;
import com.meltevo.kgsp.bc.asn1.DEROctetString;
import com.meltevo.kgsp.bc.asn1.cms.ContentInfo;
import com.meltevo.kgsp.bc.asn1.cms.EncryptedContentInfo;
import com.meltevo.kgsp.bc.asn1.cms.EnvelopedData;
import com.meltevo.kgsp.bc.asn1.cms.IssuerAndSerialNumber;
import com.meltevo.kgsp.bc.asn1.cms.KeyTransRecipientInfo;
import com.meltevo.kgsp.bc.util.encoders.Base64;
import com.meltevo.kgsp.core.crypto.KcSM4;
import com.meltevo.kgsp.core.util.SM2PKCSObjectIdentifiers;

import java.math.BigInteger;

/**
 * 国密 pkcs7 数字信封解析类
 *
 */
public class GMPkcs7EnvelopParser {

	/**
	 * Decodes a sample Base64 envelope and prints whether its first recipient used SM2 key
	 * encryption.
	 */
	public static void main(String[] args) throws Exception {
		new GMPkcs7EnvelopParser();
		String b64Evpdata = "MIIBsAYJKoZIhvcNAQcDoIIBoTCCAZ0CAQAxggFhMIIBXQIBADBHMDMxCzAJBgNVBAYTAkNOMREwDwYDVQQKDAhVbmlUcnVzdDERMA8GA1UEAwwIU0hFQ0EgRzICEEyeGNs7Tbz+cEmvR+3y5rwwCwYJKoZIhvcNAQEBBIIBAEnfB6dRyjKy8wP4bLQK5bfBRsd9wo+MRiGXPVI4Rq/r5Z4Fr65J1bgdoFZaVMhnTp1IXTEM0XlQtOv3Zy8K/9Qjef3TqzQtc3WiK0qFTphFk4tgpSijq8bUyMbUe6Uj4k1gVcMN84y7xKzg8KSK+9XQmFwAqz35MBzyJYlRWeCarT4gTzw+KtjbtHwIcty6KbaxF1Ewn5iZSZvh5ypHGfy9BDXG4cO6eps1w/wNAFst1xwqxGM257b1v+71B/iIfHBDd2Zi0OfR+37zDOBBcgxc3ugxM8/I9zccF8Zdk8P9CoILKQkf32vCKs6cyCXVA3RmjrsyRLqVj6dFYZK7tukwMwYJKoZIhvcNAQcBMBQGCCqGSIb3DQMHBAiZbcH7WP+BkIAQ/AtrwxsZzz5gfZHFYPMkAg==";
		String b64Key = "bcGXEAtPech51kZF7yxhhYaigMg4/bV/";

		System.out.println(GMPkcs7EnvelopParser.isGMPkcs7Envelop(Base64.decode(b64Evpdata)));
	}

	/**
	 * Returns true only when the first recipient's key-encryption algorithm OID equals the SM2
	 * encryption OID. Malformed input throws rather than returning false.
	 */
	public static boolean isGMPkcs7Envelop(byte[] evpdata) throws Exception {
		if (null == evpdata) {
			throw new java.lang.IllegalArgumentException();
		}

		ContentInfo cinfo = null;
		try {
			cinfo = ContentInfo.getInstance(new ASN1InputStream(evpdata)
					.readObject());
		} catch (Exception exp) {
			// Rewraps any decoding failure as a checked Exception whose cause is the original
			// error.
			throw new Exception(exp);
		}

		EnvelopedData edata = EnvelopedData.getInstance(cinfo.getContent());
		if (null == edata) {
			throw new Exception("parse envelopedData error");
		}

		// Only version 0 is accepted. For example, a version 2 envelope fails with the message
		// "unsupported envelopedData version 2".
		if (edata.getVersion().getValue().intValue() != 0) {
			throw new Exception("unsupported envelopedData version "
					+ edata.getVersion().getValue().intValue());
		}

		// Only the first recipient is inspected, and any others are ignored. It is treated as a
		// key-transport recipient.
		KeyTransRecipientInfo recinfo = KeyTransRecipientInfo
				.getInstance(edata.getRecipientInfos().getObjectAt(0));

		String evpId = recinfo.getKeyEncryptionAlgorithm().getAlgorithm()
				.getId();
		String sm2EncId = SM2PKCSObjectIdentifiers.sm2Encryption.getId();

		// Compares dotted OID strings, so equal algorithms match whatever object instances the
		// parser produced.
		return evpId.equals(sm2EncId);
	}

	/**
	 * 解析pkcs7 数字信封的加密密钥
	 */
	public byte[] parseEnvelopEncryptKey(byte[] evpdata) throws Exception {
		if (null == evpdata) {
			throw new java.lang.IllegalArgumentException();
		}

		ContentInfo cinfo = null;
		try {
			cinfo = ContentInfo.getInstance(new ASN1InputStream(evpdata)
					.readObject());
		} catch (Exception exp) {
			throw new Exception(exp);
		}

		EnvelopedData edata = EnvelopedData.getInstance(cinfo.getContent());
		if (null == edata) {
			throw new Exception("parse envelopedData error");
		}

		if (edata.getVersion().getValue().intValue() != 0) {
			throw new Exception("unsupported envelopedData version "
					+ edata.getVersion().getValue().intValue());
		}

		KeyTransRecipientInfo recinfo = KeyTransRecipientInfo
				.getInstance(edata.getRecipientInfos().getObjectAt(0));
		// These are the raw encrypted content-key bytes, still wrapped for the recipient. They are
		// not the SM4 key itself.
		return recinfo.getEncryptedKey().getOctets();
	}

	/*
	 * get encrypt cert serial number
	 */
	public BigInteger parseEncryptCertSn(byte[] evpdata) throws Exception {
		if (null == evpdata) {
			throw new java.lang.IllegalArgumentException();
		}

		ContentInfo cinfo = null;
		try {
			cinfo = ContentInfo.getInstance(new ASN1InputStream(evpdata)
					.readObject());
		} catch (Exception exp) {
			throw new Exception(exp);
		}

		EnvelopedData edata = EnvelopedData.getInstance(cinfo.getContent());
		if (null == edata) {
			throw new Exception("parse envelopedData error");
		}

		if (edata.getVersion().getValue().intValue() != 0) {
			throw new Exception("unsupported envelopedData version "
					+ edata.getVersion().getValue().intValue());
		}

		KeyTransRecipientInfo recinfo = KeyTransRecipientInfo
				.getInstance(edata.getRecipientInfos().getObjectAt(0));

		// Reads the recipient identifier as issuer-and-serial-number form rather than as a subject
		// key identifier.
		IssuerAndSerialNumber isn = IssuerAndSerialNumber.getInstance(recinfo
				.getRecipientIdentifier().getId());
		// Returns the serial number as an unsigned magnitude, with no issuer check.
		return isn.getSerialNumber().getValue();
	}

	/**
	 * 解析pkcs7 数字信封原文
	 * 
	 * @param evpdata
	 *            数字信封（pkcs7格式的数字信封）
	 * @param key
	 *            解密的密钥（算法 sm4）
	 * @throws Exception
	 */
	public byte[] parseEnvelop(byte[] evpdata, byte[] key) throws Exception {
		if (null == evpdata) {
			throw new java.lang.IllegalArgumentException();
		}

		ContentInfo cinfo = null;
		try {
			cinfo = ContentInfo.getInstance(new ASN1InputStream(evpdata)
					.readObject());
		} catch (Exception exp) {
			throw new Exception(exp);
		}

		EnvelopedData edata = EnvelopedData.getInstance(cinfo.getContent());
		if (null == edata) {
			throw new Exception("parse envelopedData error");
		}

		if (edata.getVersion().getValue().intValue() != 0) {
			throw new Exception("unsupported envelopedData version "
					+ edata.getVersion().getValue().intValue());
		}

		// Recipient infos are not consulted here, and decryption uses only the caller's key.
		EncryptedContentInfo einfo = edata.getEncryptedContentInfo();

		byte[] oriData = null;
		try {
			KcSM4 sm4 = new KcSM4("CBC");
			// The IV comes from the content-encryption algorithm parameters, which must be an
			// OCTET STRING. Any other type causes a ClassCastException, which is then wrapped
			// below.
			byte[] iv = ((DEROctetString) einfo.getContentEncryptionAlgorithm()
					.getParameters()).getOctets();
			// Passes the ciphertext, the caller's key and the IV to KcSM4 in CBC mode. A null key
			// is not checked in this method.
			oriData = sm4.decrypt(einfo.getEncryptedContent().getOctets(), key,
					iv);
		} catch (Exception exp) {
			throw new Exception(exp);
		}

		return oriData;
	}
}
