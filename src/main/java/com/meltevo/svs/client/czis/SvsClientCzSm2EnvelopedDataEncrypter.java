/*
 * Builds an SM2 enveloped-data ContentInfo in which the content key is encrypted by a remote
 * service rather than locally. In one pass, `encrypt` generates a key with the inherited cipher
 * and has `client.publicKeyEncryptEx` wrap it under `certId`. It then encrypts the input through a
 * `KcDigestInputStream`, so the digest and the ciphertext come from the same read. A single
 * recipient is described by the inherited `cert`'s issuer and serial. The digest is read only
 * after encryption has consumed the whole stream.
 */
package com.meltevo.svs.client.czis;

import com.meltevo.kgsp.bc.asn1.ASN1EncodableVector;
import com.meltevo.kgsp.bc.asn1.ASN1UTCTime;
import com.meltevo.kgsp.bc.asn1.DEROctetString;
import com.meltevo.kgsp.bc.asn1.DERSet;
import com.meltevo.kgsp.bc.asn1.cms.ContentInfo;
import com.meltevo.kgsp.bc.asn1.gm.GMObjectIdentifiers;
import com.meltevo.kgsp.bc.asn1.x509.AlgorithmIdentifier;
import com.meltevo.kgsp.bc.util.encoders.Base64;
import com.meltevo.kgsp.core.crypto.KcBlockCipher;
import com.meltevo.kgsp.core.crypto.KcSM2Encryptor;
import com.meltevo.kgsp.core.exception.KcException;
import com.meltevo.kgsp.core.io.KcDigestInputStream;
import com.meltevo.kgsp.core.util.StringUtil;
import com.meltevo.kgsp.czis.asn1.CzObjectIndentifiers;
import com.meltevo.kgsp.czis.asn1.CzSm2EnvelopedData;
import com.meltevo.kgsp.czis.asn1.CzSm2RecipientInfo;
import com.meltevo.kgsp.czis.asn1.CzSm2ServerInfo;
import com.meltevo.kgsp.czis.crypt.CzSm2EnvelopedDataEncrypter;
import com.meltevo.kgsp.czis.util.DnAndSerialUtil;
import com.meltevo.svs.client.Svs2ClientHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.Date;

public class SvsClientCzSm2EnvelopedDataEncrypter extends
		CzSm2EnvelopedDataEncrypter {

	/**
	 * Performs the public-key encryption of the content key, using the certificate identified by
	 * `certId`.
	 */
	private Svs2ClientHelper client = null;// 加解密对象
	/**
	 * Stays null when the four-argument constructor is used, and is passed to the service as is.
	 */
	private String certId;// 公钥id

	/**
	 * 构造函数
	 */
	public SvsClientCzSm2EnvelopedDataEncrypter(Svs2ClientHelper client,
			KcBlockCipher cipher, KcSM2Encryptor encryptor,
			String b64ServerCert) throws KcException {
		// This constructor never sets `certId`, so encryption sends a null identifier to the
		// service.
		super(cipher, encryptor, b64ServerCert);
		this.client = client;
	}

	public SvsClientCzSm2EnvelopedDataEncrypter(Svs2ClientHelper client,
			String certId, KcBlockCipher cipher, KcSM2Encryptor encryptor,
			String b64ServerCert) throws KcException {
		super(cipher, encryptor, b64ServerCert);
		this.client = client;
		this.certId = certId;
	}

	/*
	 * (non-Javadoc)
	 * @see com.meltevo.kgsp.czis.crypt.CzSm2EnvelopedDataEncrypter#encrypt(java.io.InputStream, byte[], byte[])
	 */
	@Override
	public ContentInfo encrypt(InputStream is, byte[] srvInfo, byte[] extendData)
			throws KcException {
		// 构造CzSm2EnvelopedData对象
		CzSm2EnvelopedData evp = new CzSm2EnvelopedData();
		// `ci` holds `evp` by reference, so the setters called later on `evp` are all reflected in
		// the returned ContentInfo.
		ContentInfo ci = new ContentInfo(contentTypeOid, evp);

		// 生成访问key，调用主机公钥加密
		byte[] key = cipher.generateKey();
		// The session key goes to the service, not to the inherited `encryptor`, and the third
		// argument is always an empty string.
		Svs2ClientHelper.SvsResultData resp = client.publicKeyEncryptEx(key, certId, "");
		// A nonzero service code aborts before any input is read, so the stream stays untouched.
		if (resp.m_errno != 0) {
			throw new KcException(resp.m_errno, resp.m_message);
		}
		// The service answers in base64, and the decoded bytes become the recipient's encrypted
		// key.
		byte[] enc = Base64.decode(resp.m_b64EncData);
		// 对原数据进行摘要加密
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// Wrapping the input means that every byte the cipher reads also updates `digestOpr`, so
		// the digest covers the plaintext.
		KcDigestInputStream dfis = new KcDigestInputStream(is, digestOpr);
		try {
			// All ciphertext is buffered in memory in `os` before it is stored.
			cipher.encrypt(dfis, os, key);// 加密原数据，同时计算摘要
		} catch (Exception e) {
			throw new KcException(100136, "cipher encrypting error ",e);
		}
		// 构建CzSm2RecipientInfo对象
		CzSm2RecipientInfo ri = new CzSm2RecipientInfo();
		// 集成issuer，serial number到issuerAndSerialNumber中
		String issuerDn = cert.getIssuer().toString();
		// Signum 1 forces a non-negative value, so the hex has no minus sign: serial bytes FF 01
		// give "ff01". Leading zero digits are dropped.
		String hexSerial = (new BigInteger(1, cert.getSerialNumber().toByteArray()))
				.toString(16);
		ri.setIssuerAndSerialNumber(new DnAndSerialUtil(issuerDn, hexSerial)
				.toOctetString());
		// 设置keyEncryptionAlgorithm
		AlgorithmIdentifier ai = new AlgorithmIdentifier(
				GMObjectIdentifiers.sm2encrypt);
		ri.setKeyEncryptionAlgorithm(ai);
		// 存入加密密钥
		ri.setEncryptedKey(new DEROctetString(enc));
		// 构造DERSet
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(ri);
		// The recipient set always holds exactly one recipient.
		DERSet ds = new DERSet(v);
		// 存入CzSm2EnvelopedData中
		evp.setRecipientInfos(ds);

		// 计算摘要
		byte digestBuf[] = new byte[dfis.getDigest().getDigestSize()];
		// This must run after `cipher.encrypt`, otherwise the digest would miss the unread part of
		// the input.
		dfis.getDigest().doFinal(digestBuf, 0);

		// 存入servinfo
		CzSm2ServerInfo si = new CzSm2ServerInfo();
		// The time stamped into the server info is the local clock at the moment of encryption.
		si.setTime(new ASN1UTCTime(new Date()));
		// When `srvInfo` is empty, the server field is left out and only the time is kept.
		if (StringUtil.isNotEmpty(srvInfo))
			si.setServer(new DEROctetString(srvInfo));
		evp.setSrvInfo(si);

		// 构造CzSm2EnvelopedData内部数据
		evp.setDigestData(new DEROctetString(digestBuf));
		// 存入摘要算法，加密算法
		evp.setDigestAlgorithm(new AlgorithmIdentifier(CzObjectIndentifiers.sm3));
		// The algorithm identifiers are set to SM3 and SM4 whatever cipher and digest objects were
		// passed in.
		evp.setContentEncryptionAlgorithm(new AlgorithmIdentifier(
				CzObjectIndentifiers.sm4));
		// 直接存入密文
		evp.setEncryptedContent(new DEROctetString(os.toByteArray()));
		// 扩展字段
		if (StringUtil.isNotEmpty(extendData))
			evp.setExtendData(new DEROctetString(extendData));

		return ci;
	}	
}
