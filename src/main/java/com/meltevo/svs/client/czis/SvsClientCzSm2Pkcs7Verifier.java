/*
 * Verifies SM2 signed data by rebuilding the two-part digest the signer produced: the content
 * digest, then a digest of the DER server info with an optional [1]-tagged timestamp. This value
 * is passed, together with the DER signature and the embedded certificate, to the service's
 * `verifySign`. RSA detached PKCS#7 signatures are parsed and verified by the service instead.
 * `verify` stores the embedded certificate in `b64cert` for later reading through `getB64cert`.
 */
package com.meltevo.svs.client.czis;

import com.meltevo.kgsp.bc.asn1.ASN1Sequence;
import com.meltevo.kgsp.bc.asn1.cms.ContentInfo;
import com.meltevo.kgsp.bc.cert.X509CertificateHolder;
import com.meltevo.kgsp.bc.crypto.Digest;
import com.meltevo.kgsp.bc.operator.DefaultAlgorithmNameFinder;
import com.meltevo.kgsp.bc.util.Arrays;
import com.meltevo.kgsp.bc.util.encoders.Base64;
import com.meltevo.kgsp.core.crypto.KcDigestUtil;
import com.meltevo.kgsp.core.exception.KcException;
import com.meltevo.kgsp.core.util.StringUtil;
import com.meltevo.kgsp.czis.asn1.CzSm2SignedData;
import com.meltevo.kgsp.czis.crypt.CzSm2Pkcs7Verifier;
import com.meltevo.kgsp.czis.util.DigestUtli;
import com.meltevo.svs.client.Svs2ClientHelper;
import com.meltevo.svs.client.enums.DigestAlg;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SvsClientCzSm2Pkcs7Verifier extends CzSm2Pkcs7Verifier {
	private Svs2ClientHelper client = null;
	/**
	 * Stays null until `verify` reaches the certificate encoding step, and then holds the
	 * certificate from the latest call.
	 */
	private String b64cert;

	public SvsClientCzSm2Pkcs7Verifier(Svs2ClientHelper client) {
		// No local key is given to the parent, because the signature check runs on the service.
		super(null);
		this.client = client;
	}

	public String getB64cert() {
		return b64cert;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.meltevo.kgsp.czis.crypt.CzSm2Pkcs7Verifier#verify(java.io.InputStream
	 * , com.meltevo.kgsp.bc.asn1.cms.ContentInfo)
	 */
	@Override
	public boolean verify(InputStream is, ContentInfo ci) throws KcException {
		// 转化为SM2SignedData
		CzSm2SignedData czsd = CzSm2SignedData.getInstance((ASN1Sequence) ci.getContent()
				.toASN1Primitive());
		// 获取证书
		X509CertificateHolder certHolder = new X509CertificateHolder(
				czsd.getCertificate());

		// 原数据摘要
		String digName = new DefaultAlgorithmNameFinder()
				.getAlgorithmName(czsd.getDigestAlgorithm());
		// The digest algorithm comes from the signed data itself, so the verifier hashes with
		// whatever the signer declared.
		Digest digest = KcDigestUtil.findDigest(digName);
		byte[] oriDigest = DigestUtli.hash(is, digName);

		
		// This must reproduce byte for byte what the signer hashed: server info DER, then tag
		// header and timestamp DER when present.
		byte[] derSrvInfo = czsd.getServerInfo().toDer();
		byte[] derTs = null;
		//时间戳，及tag tl
		if (StringUtil.isNotNull(czsd.getTimeStampInfo())) {//时间戳
			derTs = czsd.getTimeStampInfo().toDer();//时间戳原文
			byte[] tagHeader = null;
			// Same header rule as the signer: a 300-byte timestamp gives A1 82 01 2C, and a
			// 200-byte one gives A1 C8.
			if (derTs.length > 255) {
				tagHeader = new byte[4];
				tagHeader[0] = (byte) 0xA1;
				tagHeader[1] = (byte) 0x82;
				int lenHigh = derTs.length / 256;
				int lenLow = derTs.length - lenHigh * 256;
				tagHeader[2] = (byte) lenHigh;
				tagHeader[3] = (byte) lenLow;
			} else {
				tagHeader = new byte[2];
				tagHeader[0] = (byte) 0xA1;
				tagHeader[1] = (byte) derTs.length;
			}
			derSrvInfo = Arrays.concatenate(derSrvInfo, tagHeader);
			derSrvInfo = Arrays.concatenate(derSrvInfo, derTs);
		}
		byte[] siDigest = new byte[digest.getDigestSize()];
		digest.update(derSrvInfo, 0, derSrvInfo.length);
		digest.doFinal(siDigest, 0);
		digest.reset();
		// Content digest first, then server-info digest, matching the signer's concatenation.
		oriDigest = Arrays.concatenate(oriDigest,siDigest);

		// 获取加密摘要
		ASN1Sequence signature = czsd.getEncryptedDigest();
		// 转换为 DER编码的字节数组
		byte[] derSign;
		try {
			// The signature sequence is re-encoded as DER so it can be sent to the service as
			// base64.
			derSign = signature.getEncoded("DER");
		} catch (IOException e) {
			throw new KcException(
					120001,
					"CZSI signature object encode to bytes", e);
		}
		try {
			// The field is set before the service call, so `getB64cert` returns the certificate
			// even when verification then throws.
			b64cert = Base64.toBase64String(certHolder.getEncoded());
		} catch (IOException e) {
			throw new KcException(100118, e);
		}
		// 调用verifySign方法验证签名
		int ret = client.verifySign(oriDigest, Base64.toBase64String(derSign),
				b64cert);
		// A nonzero service code becomes an exception, so this method returns true or throws and
		// never returns false.
		if (ret != 0)
			throw new KcException(ret, "verifySign error: " + ret);
		else
			return true;
	}

	public boolean detachVerifyBySm2(byte[] oridata, ContentInfo ci)
			throws KcException {
		ByteArrayInputStream is = new ByteArrayInputStream(oridata);
		return verify(is, ci);
	}

	public boolean detachVerifyByRsa(byte[] b64P7SignData, byte[] byteOriginData)
			throws KcException {
		// The input bytes are turned into a string with the platform default charset; the service
		// returns the digest algorithm, signature and certificate.
		Svs2ClientHelper.SvsResultData res = client.parsePkcs7Sign(new String(b64P7SignData));
		if (res.m_errno != 0) {
			throw new KcException(res.m_errno, res.m_message);
		}
		// The original data is verified with the parsed signature and certificate; the algorithm
		// is mapped through `DigestAlg.nameOf`, and the fourth argument is always empty.
		Svs2ClientHelper.SvsResultData cdbVerifySign = client.cdbVerifySign(byteOriginData,
				DigestAlg.nameOf(res.m_digestAlg),res.m_b64SignedData , "", res.m_b64Cert);
		if(cdbVerifySign.m_errno != 0){
			throw new KcException(cdbVerifySign.m_errno, cdbVerifySign.m_message);
		}
		return true;
	}

	/**
	 * Returns true only when parsing yields a non-empty signature; errno is not consulted, and any
	 * exception counts as false.
	 */
	public boolean isRsaSign(byte[] bDtchSignedData) {
		String signData = "";
		try {
			Svs2ClientHelper.SvsResultData res = client.parsePkcs7Sign(new String(bDtchSignedData));
			signData = res.m_b64SignedData;
		} catch (Exception e) {
			signData = "";
		}
		if (StringUtil.isEmpty(signData)) {
			return false;
		}
		return true;
	}
	
}
