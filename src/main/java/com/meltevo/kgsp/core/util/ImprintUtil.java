/*
 * Computes digests, called imprints here, of raw data, of a certificate's encoding or of a public
 * key, and returns them as raw bytes or as Base64 text. Byte-array certificate input is parsed by
 * KcCertStoreFactory and handed to the holder or key overload. That overload encodes the object
 * and passes the bytes to genImprintBytes, which looks up a Digest by algorithm name through
 * KcDigestUtil and runs it. Each String variant only Base64-encodes the result of the matching
 * byte variant, and every certificate and public-key path uses DEFAULT_CERT_IMPRINT_ALG.
 */
package com.meltevo.kgsp.core.util;

import com.meltevo.kgsp.bc.asn1.DERBitString;
import com.meltevo.kgsp.bc.asn1.x509.SubjectPublicKeyInfo;
import com.meltevo.kgsp.bc.cert.X509CertificateHolder;
import com.meltevo.kgsp.bc.crypto.Digest;
import com.meltevo.kgsp.bc.crypto.params.AsymmetricKeyParameter;
import com.meltevo.kgsp.bc.crypto.util.SubjectPublicKeyInfoFactory;
import com.meltevo.kgsp.bc.util.encoders.Base64;
import com.meltevo.kgsp.core.cert.KcCertStoreFactory;
import com.meltevo.kgsp.core.cert.KcCertStoreImpl;
import com.meltevo.kgsp.core.crypto.KcDigestUtil;
import com.meltevo.kgsp.core.exception.KcException;

import java.io.IOException;

public class ImprintUtil {
	/**
	 * Digest used by every certificate and public-key overload and by genImprint(byte[]). SHA1
	 * gives 20 bytes, which Base64 turns into 28 characters ending in one '=': six full 3-byte
	 * groups plus one group holding two bytes.
	 */
	public static final String DEFAULT_CERT_IMPRINT_ALG = "SHA1";
	
	/**
	 * Algorithm names for the hashAlg argument. A 32-byte SM3 or SHA256 result encodes to 44
	 * Base64 characters.
	 */
	public static final String IMPRINT_ALG_SM3 = "SM3";
	public static final String IMPRINT_ALG_MD5 = "MD5";
	public static final String IMPRINT_ALG_SHA1 = "SHA1";
	public static final String IMPRINT_ALG_SHA256 = "SHA256";
	public static final String IMPRINT_ALG_SHA384 = "SHA384";
	public static final String IMPRINT_ALG_SHA512 = "SHA512";

	/**
	 * 生成原文指定摘要算法的摘要，结果为二进制字节数组
	 * 
	 * @param data
	 *            原文数据
	 * @param hashAlg
	 *            摘要算法
	 * @return
	 */
	public static byte[] genImprintBytes(byte[] data, String hashAlg) {
		Digest digest = KcDigestUtil.findDigest(hashAlg);
		return KcDigestUtil.digest(digest, data);
	}

	/**
	 * 生成公钥摘要，对象为二进制字节数组，摘要算法为SHA1
	 * 
	 * @param publicKey
	 *            公钥对象
	 * @return
	 */
	public static byte[] genPublicKeyImprintBytes(
			AsymmetricKeyParameter publicKey) {
		try {
			// The key is wrapped in a SubjectPublicKeyInfo only to reach its key bits. The imprint
			// covers the BIT STRING contents and not the algorithm identifier around them, so
			// encodings of the same key bits with different algorithm parameters give the same
			// imprint.
			SubjectPublicKeyInfo subjectKeyInfo = SubjectPublicKeyInfoFactory
					.createSubjectPublicKeyInfo(publicKey);

			DERBitString pubKeyBitStr = subjectKeyInfo.getPublicKeyData();
			byte[] pubKeyDer = pubKeyBitStr.getOctets();

			return genImprintBytes(pubKeyDer, DEFAULT_CERT_IMPRINT_ALG);
		} catch (IOException e) {
		}
		// Reached only when building or reading the SubjectPublicKeyInfo throws IOException;
		// callers then get null rather than an exception.
		return null;
	}

	/**
	 * 生成公钥摘要，对象为二进制字节数组，摘要算法为SHA1
	 * 
	 * @param certData
	 *            证书数据
	 * @return
	 * @throws KcException
	 *             证书公钥解析失败
	 */
	public static byte[] genPublicKeyImprintBytes(byte[] certData)
			throws KcException {
		// Only the certificate's public key is hashed, so two certificates carrying the same key
		// share this imprint.
		KcCertStoreImpl certStore = KcCertStoreFactory
				.createCertStore(certData);
		return genPublicKeyImprintBytes(certStore.getPublicKey());
	}

	/**
	 * 生成证书摘要，对象为二进制字节数组，摘要算法为SHA1
	 * 
	 * @param cert
	 *            证书原文
	 * @return
	 */
	public static byte[] genCertImprintBytes(X509CertificateHolder cert) {
		try {
			// Hashes the full encoding returned by getEncoded, so any change to the signed content
			// or to the signature changes the imprint. An IOException while encoding leads to the
			// null return below.
			return genImprintBytes(cert.getEncoded(), DEFAULT_CERT_IMPRINT_ALG);
		} catch (IOException e) {
		}
		return null;
	}

	/**
	 * 生成证书摘要，对象为二进制字节数组，摘要算法为SHA1
	 * 
	 * @param certData
	 *            证书数据，二进制字节数组，支持DER格式和BASE64格式
	 * @return
	 * @throws KcException
	 *             证书数据解析失败
	 */
	public static byte[] genCertImprintBytes(byte[] certData)
			throws KcException {
		// Whole-certificate counterpart of genPublicKeyImprintBytes(byte[]): the parsed holder is
		// passed on and its complete encoding is hashed.
		KcCertStoreImpl certStore = KcCertStoreFactory
				.createCertStore(certData);
		return genCertImprintBytes(certStore.getCert());
	}

	/**
	 * 生成原文的摘要，摘要算法为SHA1，结果为BASE64的字符串
	 * 
	 * @param data
	 *            原文数据
	 * @return
	 */
	public static String genImprint(byte[] data) {
		return genImprint(data, DEFAULT_CERT_IMPRINT_ALG);
	}

	/**
	 * 生成原文指定摘要算法的摘要，结果为BASE64的字符串
	 * 
	 * @param data
	 *            原文数据
	 * @param hashAlg
	 *            摘要算法
	 * @return
	 */
	public static String genImprint(byte[] data, String hashAlg) {
		// Base64 output is pure ASCII, so new String with the platform charset keeps the
		// characters unchanged on ASCII-compatible charsets.
		return new String(Base64.encode(genImprintBytes(data, hashAlg)));
	}

	/**
	 * 生成证书摘要，对象为BASE64的字符串，摘要算法为SHA1
	 * 
	 * @param cert
	 *            证书原文
	 * @return
	 */
	public static String genCertImprint(X509CertificateHolder cert) {
		return new String(Base64.encode(genCertImprintBytes(cert)));
	}

	/**
	 * 生成证书摘要，对象为BASE64的字符串，摘要算法为SHA1
	 * 
	 * @param certData
	 *            证书数据，二进制字节数组，支持DER格式和BASE64格式
	 * @return
	 * @throws KcException
	 *             证书数据解析失败
	 */
	public static String genCertImprint(byte[] certData) throws KcException {
		return new String(Base64.encode(genCertImprintBytes(certData)));
	}

	/**
	 * 生成公钥摘要，对象为BASE64的字符串，摘要算法为SHA1
	 * 
	 * @param publicKey
	 *            公钥对象
	 * @return
	 */
	public static String genPublicKeyImprint(AsymmetricKeyParameter publicKey) {
		return new String(Base64.encode(genPublicKeyImprintBytes(publicKey)));
	}

	/**
	 * 生成公钥摘要，对象为BASE64的字符串，摘要算法为SHA1
	 * 
	 * @param certData
	 *            证书数据
	 * @return
	 * @throws KcException
	 *             证书公钥解析失败
	 */
	public static String genPublicKeyImprint(byte[] certData)
			throws KcException {
		return new String(Base64.encode(genPublicKeyImprintBytes(certData)));
	}

	public static void main(String[] args) {
	}
}
