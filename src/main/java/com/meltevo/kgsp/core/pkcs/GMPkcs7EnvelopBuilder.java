/*
 * Builds a DER-encoded CMS (PKCS#7) enveloped-data message with SM4-CBC content encryption and one
 * SM2 key-transport recipient. build names the recipient by the certificate's issuer and serial
 * number, stores the supplied key bytes as the encrypted key, encrypts the data under a fresh IV,
 * and nests EnvelopedData inside ContentInfo. The two content-type identifiers come from protected
 * methods, so a subclass can change them without touching build. main is a runnable demonstration
 * that prints the envelope in Base64.
 */
package com.meltevo.kgsp.core.pkcs;

import com.meltevo.kgsp.bc.asn1.ASN1EncodableVector;
import com.meltevo.kgsp.bc.asn1.ASN1ObjectIdentifier;
import com.meltevo.kgsp.bc.asn1.ASN1Set;
import com.meltevo.kgsp.bc.asn1.DEROctetString;
import com.meltevo.kgsp.bc.asn1.DERSet;
import com.meltevo.kgsp.bc.asn1.cms.ContentInfo;
import com.meltevo.kgsp.bc.asn1.cms.EncryptedContentInfo;
import com.meltevo.kgsp.bc.asn1.cms.EnvelopedData;
import com.meltevo.kgsp.bc.asn1.cms.IssuerAndSerialNumber;
import com.meltevo.kgsp.bc.asn1.cms.KeyTransRecipientInfo;
import com.meltevo.kgsp.bc.asn1.cms.RecipientIdentifier;
import com.meltevo.kgsp.bc.asn1.cms.RecipientInfo;
import com.meltevo.kgsp.bc.asn1.gm.GMObjectIdentifiers;
import com.meltevo.kgsp.bc.asn1.x509.AlgorithmIdentifier;
import com.meltevo.kgsp.bc.cert.X509CertificateHolder;
import com.meltevo.kgsp.bc.util.encoders.Base64;
import com.meltevo.kgsp.core.crypto.KcSM4;
import com.meltevo.kgsp.core.exception.KcErrors;
import com.meltevo.kgsp.core.exception.KcException;
import com.meltevo.kgsp.core.util.SM2PKCSObjectIdentifiers;

import java.io.IOException;

/**
 *生成国密信封的实现类
 */
public class GMPkcs7EnvelopBuilder {

	/**
	 * Demo entry point: it generates a random SM4 key and passes the same bytes as both key and
	 * encryptKey, then prints the Base64 of the encoded envelope.
	 */
	public static void main(String[] args) throws KcException, IOException {
		GMPkcs7EnvelopBuilder peb = new GMPkcs7EnvelopBuilder();
		KcSM4 sm4 = new KcSM4("CBC");
		byte[] key = sm4.generateKey();
		byte[] encryptKey = key;

		String b64Cert = "MIID7TCCA5KgAwIBAgIMG08AAAAAAiPBICVbMAwGCCqBHM9VAYN1BQAwKDELMAkGA1UEBhMCQ04xGTAXBgNVBAMMEFN1YkNBX1NNMl8xOTA3MTAwHhcNMjAxMTEwMTYwMDAwWhcNMjUxMTEwMTU1OTU5WjA5MQswCQYDVQQGEwJjbjENMAsGA1UECgwEa29hbDENMAsGA1UECwwEdGVzdDEMMAoGA1UEAwwDc20yMFkwEwYHKoZIzj0CAQYIKoEcz1UBgi0DQgAEyusKZDisWedHhICG5rCT7pDP7p3n9huakJz07F7BWL51VdMYXZBSpSP4qzoB3JrUQlm/vDki093n4bYAlI1GBqOCAo0wggKJMBMGA1UdJQQMMAoGCCsGAQUFBwMBMA4GA1UdDwEB/wQEAwIAwDARBglghkgBhvhCAQEEBAMCAEAwHwYDVR0jBBgwFoAU7XEmyhuOfMrs5gJgvFBOTO8N6kAwgfIGA1UdHwSB6jCB5zCBqKCBpaCBooaBn2xkYXA6Ly8xMC4xLjEuMjUxOjM4OS9DTj1TdWJDQV9TTTJfMTkwNzEwLENOPVN1YkNBX1NNMl8xOTA3MTAsIE9VPUNSTERpc3RyaWJ1dGVQb2ludHMsIG89a29hbGNhP2NlcnRpZmljYXRlUmV2b2NhdGlvbkxpc3Q/YmFzZT9vYmplY3RjbGFzcz1jUkxEaXN0cmlidXRpb25Qb2ludDA6oDigNoY0aHR0cDovLzEwLjEuMS4yNTI6ODg4MC9kb3dubG9hZC9TdWJDQV9TTTJfMTkwNzEwLmNybDCCARgGCCsGAQUFBwEBBIIBCjCCAQYwIgYIKwYBBQUHMAGGFmh0dHA6Ly8xMC4xLjEuMjUyOjMwMTkwgZ0GCCsGAQUFBzAChoGQbGRhcDovLzEwLjEuMS4yNTE6Mzg5L0NOPVN1YkNBX1NNMl8xOTA3MTAsQ049U3ViQ0FfU00yXzE5MDcxMCwgT1U9Y0FDZXJ0aWZpY2F0ZXMsIG89a29hbGNhP2NBQ2VydGlmaWNhdGU/YmFzZT9vYmplY3RDbGFzcz1jZXJ0aWZpY2F0aW9uQXV0aG9yaXR5MEAGCCsGAQUFBzAChjRodHRwOi8vMTAuMS4xLjI1Mjo4ODgwL2Rvd25sb2FkL1N1YkNBX1NNMl8xOTA3MTAuY2VyMB0GA1UdDgQWBBS4hbcdjYk9zwPFqIEk67ehQE/VWDAMBggqgRzPVQGDdQUAA0cAMEQCIGD9K917CYqOWj+3vaveYg/JveyTR7q+VkbhKnw2Gp/mAiBdQOHB4cQVsUVnbb5dggCQewVcKz+O8Pdt0i1V2LkdkA==";
		// Only the issuer and serial number of this certificate are read by build; its public key
		// is not used here.
		X509CertificateHolder certHolder = new X509CertificateHolder(Base64.decode(b64Cert));
		byte[] encryptData = peb.build("abc".getBytes(),certHolder,key,encryptKey);
		System.out.println(new String(Base64.encode(encryptData)));
	}

	/**
	 * 生成国密p7信封
	 *
	 * @param oriData    原始数据
	 * @param encrypCert 加密证书
	 * @param key        需要加密的对称密钥
	 * @param encryptKey //外层sm2密钥需要加密的密钥
	 * @return byte[] 生成p7
	 * @throws KcException 自定义异常类
	 */
	public byte[] build(byte[] oriData,
					X509CertificateHolder encrypCert, byte[] key, byte[] encryptKey) throws KcException {
		// sm2
		IssuerAndSerialNumber isn = new IssuerAndSerialNumber(encrypCert.getIssuer(), encrypCert.getSerialNumber());
		// encryptKey goes into the encryptedKey octet string exactly as given, because build
		// performs no SM2 encryption itself.
		KeyTransRecipientInfo recinfo = new KeyTransRecipientInfo(
				new RecipientIdentifier(isn),//设置证书的序号，签发者
				new AlgorithmIdentifier(SM2PKCSObjectIdentifiers.sm2Encryption),//设置公钥的算法标识符
				new DEROctetString(encryptKey));//设置加密后的对称密钥
		ASN1EncodableVector recinfos = new ASN1EncodableVector();
		recinfos.add(new RecipientInfo(recinfo));
		// sm4
		KcSM4 sm4 = new KcSM4("CBC");
		// A new IV is made on every call and stored as the algorithm parameter below, since CBC
		// decryption needs it and it is not kept anywhere else.
		byte[] iv = sm4.generateIV();
		// key must be a valid SM4 key for KcSM4; the ciphertext is placed in the envelope
		// unchanged.
		byte[] encdata = sm4.encrypt(oriData, key, iv);
		EncryptedContentInfo einfo = new EncryptedContentInfo(
				getDataContentType(),//设置内容类型
				new AlgorithmIdentifier(GMObjectIdentifiers.sms4_cbc, new DEROctetString(iv)),//设置加密标识
				new DEROctetString(encdata));//设置加密数据
		// Originator info and unprotected attributes are left null, so the envelope holds only the
		// recipient set and the encrypted content.
		EnvelopedData edata = new EnvelopedData(null, new DERSet(recinfos), einfo, (ASN1Set) null);
		ContentInfo p7 = new ContentInfo(getContentType(), edata);
		try {
			// Any IOException from DER encoding is rethrown as a KcException that keeps the cause.
			return p7.getEncoded("DER");
		} catch (IOException e) {
			throw new KcException(KcErrors.ERROR_CORE_PKCS7_SIGN_BUILD, "p7 envelop build failed", e);
		}
	}

	//ContentInfo的数据内容类型
	protected ASN1ObjectIdentifier getContentType() {
		// Outer ContentInfo type; override to emit a different envelope identifier.
		return SM2PKCSObjectIdentifiers.sm2EncryptData;
	}

	//EncryptedContentInfo里面备注EncryptedData类型
	protected ASN1ObjectIdentifier getDataContentType() {
		// Inner content type recorded in EncryptedContentInfo.
		return SM2PKCSObjectIdentifiers.sm2Data;
	}
}
