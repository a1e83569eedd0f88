/*
 * Builds a PKCS#7 enveloped data message for one recipient certificate. Each call generates a
 * fresh Triple-DES CBC key and IV, and the key is wrapped with the certificate's RSA public key.
 * createCertHolder must be called before encryptEnvelop, which rejects a missing certificate or
 * missing data with IllegalArgumentException. encryptEnvelop returns DER bytes, or null when
 * encryption or encoding throws. parseEnvelop Base64-decodes its input and walks the content info,
 * the encrypted content and the recipient set.
 */
package com.meltevo.kgsp.czis.crypt;

import com.meltevo.kgsp.bc.asn1.ASN1EncodableVector;
import com.meltevo.kgsp.bc.asn1.ASN1InputStream;
import com.meltevo.kgsp.bc.asn1.ASN1ObjectIdentifier;
import com.meltevo.kgsp.bc.asn1.ASN1Set;
import com.meltevo.kgsp.bc.asn1.DEROctetString;
import com.meltevo.kgsp.bc.asn1.DERSet;
import com.meltevo.kgsp.bc.asn1.cms.CMSObjectIdentifiers;
import com.meltevo.kgsp.bc.asn1.cms.EncryptedContentInfo;
import com.meltevo.kgsp.bc.asn1.cms.EnvelopedData;
import com.meltevo.kgsp.bc.asn1.cms.IssuerAndSerialNumber;
import com.meltevo.kgsp.bc.asn1.cms.KeyTransRecipientInfo;
import com.meltevo.kgsp.bc.asn1.cms.RecipientIdentifier;
import com.meltevo.kgsp.bc.asn1.cms.RecipientInfo;
import com.meltevo.kgsp.bc.asn1.pkcs.ContentInfo;
import com.meltevo.kgsp.bc.asn1.pkcs.PKCSObjectIdentifiers;
import com.meltevo.kgsp.bc.asn1.x500.X500Name;
import com.meltevo.kgsp.bc.asn1.x509.AlgorithmIdentifier;
import com.meltevo.kgsp.bc.cert.X509CertificateHolder;
import com.meltevo.kgsp.bc.crypto.CipherParameters;
import com.meltevo.kgsp.bc.crypto.params.KeyParameter;
import com.meltevo.kgsp.bc.crypto.params.ParametersWithIV;
import com.meltevo.kgsp.bc.util.encoders.Base64;
import com.meltevo.kgsp.core.cert.KcRSACertStore;
import com.meltevo.kgsp.core.crypto.KcRSA;
import com.meltevo.kgsp.core.crypto.KcTripleDES;
import com.meltevo.kgsp.core.exception.KcException;

import java.io.IOException;

/**
 * 
 * @Title:  Pkcs7EnvelopedData
 * @Description: 封装数字信封的一系列方法——创建和解析数字信封
 */
public class Pkcs7EnvelopedData {

	/**
	 * Recipient certificate; its RSA key wraps the content key, and its issuer and serial name the
	 * recipient.
	 */
	private X509CertificateHolder certHolder = null;

	public void createCertHolder(X509CertificateHolder certHolder) {
		this.certHolder = certHolder;
	}

	/**
	 * 
	 * Description: 创建数字信封
	 */
	public byte[] encryptEnvelop(byte[] oridata) {
		if (null == certHolder || null == oridata) {
			throw new IllegalArgumentException();
		}
		try {
			// 生成密钥，iv
			KcTripleDES tripleDes = new KcTripleDES("CBC");
			// A new key and IV on every call, so two envelopes of the same data differ.
			byte[] key = tripleDes.generateKey();
			byte[] iv = tripleDes.generateIV();
			// 设定密钥和iv
			KeyParameter keyParam = new KeyParameter(key);
			CipherParameters params = new ParametersWithIV(keyParam, iv);
			// 加密
			byte[] encdata = tripleDes.encrypt(oridata, params);
			// 创建KcRsa
			KcRSA rsa = new KcRSA(new KcRSACertStore(certHolder));
			// Only the symmetric key is wrapped with RSA; the IV travels unencrypted as the
			// algorithm parameter below.
			byte[] encryptkey = rsa.encryptByPubKey(key);
			// 生成信封
			// 证书标识
			X500Name Issuer = certHolder.getIssuer();
			// The recipient is identified by the certificate's issuer DN and serial number, in
			// key-transport form with rsaEncryption as the wrapping algorithm.
			IssuerAndSerialNumber isn = new IssuerAndSerialNumber(X500Name.getInstance(Issuer), certHolder.getSerialNumber());
			certHolder.getSignatureAlgorithm();
			KeyTransRecipientInfo recinfo = new KeyTransRecipientInfo(new RecipientIdentifier(isn), new AlgorithmIdentifier(
			        PKCSObjectIdentifiers.rsaEncryption), new DEROctetString(encryptkey));
			// 密钥信息
			ASN1ObjectIdentifier algorithm = PKCSObjectIdentifiers.des_EDE3_CBC;
			// The IV is stored as the octet string parameter of des-EDE3-CBC, which is where
			// CipherFactory in Pkcs7EnvelopedDecrypter reads it back.
			DEROctetString parameter = new DEROctetString(iv);
			EncryptedContentInfo enccont = new EncryptedContentInfo(CMSObjectIdentifiers.data, new AlgorithmIdentifier(algorithm, parameter),
			        new DEROctetString(encdata));
			ASN1EncodableVector recinfos = new ASN1EncodableVector();
			recinfos.add(new RecipientInfo(recinfo));
			// No originator info and no unprotected attributes; the recipient set holds exactly
			// one entry.
			EnvelopedData evpdata = new EnvelopedData(null, new DERSet(recinfos), enccont, (ASN1Set) null);
			ContentInfo content = new ContentInfo(CMSObjectIdentifiers.envelopedData, evpdata);
			return content.getEncoded("DER");
		} catch (KcException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 
	 * Description: 解析数字信封
	 */
	public byte[] parseEnvelop(byte[] evpdata) {
		try {
			// Input here is Base64 text, unlike Pkcs7EnvelopedDecrypter, which takes DER bytes.
			ContentInfo cinfo = ContentInfo.getInstance(new ASN1InputStream(Base64.decode(evpdata)).readObject());
			Object obj = cinfo.getContent();
			EnvelopedData evp = EnvelopedData.getInstance(obj);
			EncryptedContentInfo content = evp.getEncryptedContentInfo();
			content.getContentEncryptionAlgorithm();
			ASN1Set set = evp.getRecipientInfos();
			set.iterator();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
