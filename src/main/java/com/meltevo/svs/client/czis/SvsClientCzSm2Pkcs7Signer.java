/*
 * Produces SM2 signed data in which the hashing is done locally, while the private-key signature
 * and the signer certificate come from a service keyed by `certId`. The bytes sent for signing are
 * the content digest followed by a digest of the DER server info, with a tagged timestamp appended
 * when one is present. The verifier in the same package rebuilds exactly this layout. The class
 * also offers an RSA detached-signature path, which runs entirely on the service, a PKCS#7 parser
 * that pulls out the first signer's signature, and a check of whether the service certificate is
 * SM2.
 */
package com.meltevo.svs.client.czis;

import com.meltevo.kgsp.bc.asn1.ASN1InputStream;
import com.meltevo.kgsp.bc.asn1.ASN1Sequence;
import com.meltevo.kgsp.bc.asn1.DEROctetString;
import com.meltevo.kgsp.bc.asn1.cms.ContentInfo;
import com.meltevo.kgsp.bc.asn1.pkcs.PKCSObjectIdentifiers;
import com.meltevo.kgsp.bc.asn1.pkcs.SignedData;
import com.meltevo.kgsp.bc.asn1.pkcs.SignerInfo;
import com.meltevo.kgsp.bc.asn1.x509.AlgorithmIdentifier;
import com.meltevo.kgsp.bc.cert.X509CertificateHolder;
import com.meltevo.kgsp.bc.crypto.Digest;
import com.meltevo.kgsp.bc.operator.DefaultAlgorithmNameFinder;
import com.meltevo.kgsp.bc.util.Arrays;
import com.meltevo.kgsp.bc.util.encoders.Base64;
import com.meltevo.kgsp.core.cert.KcSM2CertStore;
import com.meltevo.kgsp.core.crypto.KcDigestUtil;
import com.meltevo.kgsp.core.exception.KcException;
import com.meltevo.kgsp.core.util.LogUtil;
import com.meltevo.kgsp.core.util.StringUtil;
import com.meltevo.kgsp.czis.asn1.CzSm2ServerInfo;
import com.meltevo.kgsp.czis.asn1.CzSm2SignedData;
import com.meltevo.kgsp.czis.crypt.CzSm2Pkcs7Signer;
import com.meltevo.kgsp.czis.util.DigestUtli;
import com.meltevo.svs.client.Svs2ClientHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SvsClientCzSm2Pkcs7Signer extends CzSm2Pkcs7Signer {
	private Svs2ClientHelper client = null;
	private String certId = null;

	public SvsClientCzSm2Pkcs7Signer(Svs2ClientHelper client,
			CzSm2ServerInfo srvInfo, String certId) {
		// No local key is given to the parent, because signing is delegated to the service.
		super(null, srvInfo);
		this.client = client;
		this.certId = certId;
	}

	public ContentInfo detachSignBySm2(byte[] oridata, boolean isAttach,
			boolean isTimeStamp) throws KcException {
		// Wraps the byte array so the stream-based `sign` can hash it; whether the content is
		// embedded depends on `isAttach`.
		ByteArrayInputStream is = new ByteArrayInputStream(oridata);
		return sign(is, isAttach, isTimeStamp);
	}

	/*
	 * signature
	 */
	@Override
	public ContentInfo sign(InputStream is, boolean isAttach,
			boolean isTimeStamp) throws KcException {

		// 构造SignedData对象
		CzSm2SignedData czsd = new CzSm2SignedData();
		// `ci` references `czsd`, so the fields set afterwards appear in the returned ContentInfo.
		ContentInfo ci = new ContentInfo(contentTypeOid, czsd);

		// 初始化摘要算法
		czsd.setDigestAlgorithm(new AlgorithmIdentifier(digestOid));
		// 初始化摘要加密算法
		czsd.setDigestEncryptionAlgorithm(new AlgorithmIdentifier(encDigestOid));
		// 初始化服务端信息
		czsd.setServerInfo(srvInfo);

		// 原数据摘要
		String digName = new DefaultAlgorithmNameFinder().getAlgorithmName(digestOid);
		// The same algorithm name drives both digests: `DigestUtli.hash` for the content, and
		// `digest` for the server-info block.
		Digest digest = KcDigestUtil.findDigest(digName);
		byte[] oriDigest = DigestUtli.hash(is,digName);
		
		
		// 判断是否需要存入时间戳
		if (null != ts)
			czsd.setTimeStampInfo(ts);
		
		// The server-info DER is the start of the second digest input; the inherited `ts` was
		// already copied into `czsd`, so the timestamp check below sees it.
		byte[] derSrvInfo = srvInfo.toDer();
		byte[] derTs = null;
		//时间戳，及tag tl
		if (StringUtil.isNotNull(czsd.getTimeStampInfo())) {//时间戳
			derTs = czsd.getTimeStampInfo().toDer();//时间戳原文
			byte[] tagHeader = null;
			// 0xA1 is the ASN.1 context tag [1] (constructed), and 0x82 announces two big-endian
			// length bytes. For a 300-byte timestamp, lenHigh is 1 and lenLow is 44, giving A1 82
			// 01 2C.
			if (derTs.length > 255) {
				tagHeader = new byte[4];
				tagHeader[0] = (byte) 0xA1;
				tagHeader[1] = (byte) 0x82;
				int lenHigh = derTs.length / 256;
				int lenLow = derTs.length - lenHigh * 256;
				tagHeader[2] = (byte) lenHigh;
				tagHeader[3] = (byte) lenLow;
			} else {
				// The short form puts the length in one byte; a 200-byte timestamp gives A1 C8.
				tagHeader = new byte[2];
				tagHeader[0] = (byte) 0xA1;
				tagHeader[1] = (byte) derTs.length;
			}
			// The order is server info, then tag header, then timestamp DER, and the verifier must
			// hash the same order.
			derSrvInfo = Arrays.concatenate(derSrvInfo, tagHeader);
			derSrvInfo = Arrays.concatenate(derSrvInfo, derTs);
		}
		byte[] siDigest = new byte[digest.getDigestSize()];
		digest.update(derSrvInfo, 0, derSrvInfo.length);
		digest.doFinal(siDigest, 0);
		// The reset leaves `digest` clean in case the same object is reused.
		digest.reset();
		// With SM3, two 32-byte digests give 64 bytes, and that concatenation, not a single
		// digest, is what gets signed.
		oriDigest = Arrays.concatenate(oriDigest,siDigest);

		// 调用私钥签名方法
		Svs2ClientHelper.SvsResultData signResult = client.cdbSignData(oriDigest, certId);
		// A nonzero code from `cdbSignData` aborts before the certificate is requested.
		if (signResult.m_errno != 0) {
			throw new KcException(signResult.m_errno, signResult.m_message);
		}
		// Fetches the certificate for the same `certId` so it can be embedded next to the
		// signature.
		Svs2ClientHelper.SvsResultData certResult = client.cdbGetSignCert(certId);
		try {
			if (signResult.m_errno == 0) {
				// The service's base64 signature must parse as an ASN.1 sequence; any failure in
				// this block, including bad certificate data, is rethrown as code 120041.
				czsd.setEncryptedDigest(ASN1Sequence.getInstance(Base64
						.decode(signResult.m_b64SignedData)));
				X509CertificateHolder certHolder;
				certHolder = new X509CertificateHolder(Base64
						.decode(certResult.m_b64Cert));
				// 封装证书
				czsd.setCertificate(certHolder.toASN1Structure());
			}
		} catch (Exception e) {
			LogUtil.error("sign error: " + e.getMessage());
			throw new KcException(120041,
					"expected opl format [ signature data: null ]", e);
		}
		// 扩展字段
		if (StringUtil.isNotNull(extendData))
			czsd.setExtendData(new DEROctetString(extendData));

		// 时间戳
		if (StringUtil.isNotNull(ts))
			czsd.setTimeStampInfo(ts);

		// 是否分离
		if (StringUtil.isNotNull(contentInfo) && isAttach)
			czsd.setContentInfo(contentInfo);
		// The content is embedded only when `isAttach` is true and the inherited `contentInfo` is
		// non-null; otherwise the signature is detached.
		return ci;
	}

	/*
	 * 返回rsa签名结果
	 */
	public String detachSignByRsa(byte[] plainData, boolean isAttach)
			throws KcException {
		// The RSA path signs entirely on the service, and no local hashing happens.
		Svs2ClientHelper.SvsResultData ret = client.cdbPkcs7DetachSignEx(plainData, certId);
		if (ret.m_errno != 0) {
			throw new KcException(ret.m_errno, ret.m_message);
		} else {
			// The service output must parse as PKCS#7 signed data, or a KcException is raised. The
			// method returns the service's full base64 PKCS#7, not the extracted signature.
			Svs2ClientHelper.SvsResultData p7ret = parsePkcs7(ret.m_b64SignedData);
			if (p7ret.m_errno != 0) {
				throw new KcException(p7ret.m_errno, p7ret.m_message);
			} else {
				ret.m_b64SignedCert = p7ret.m_b64SignedCert;
			}
		}

		return ret.m_b64SignedData;
	}

	/**
	 * Reports failures through the result instead of throwing: 1101 for null input, and 1007 for a
	 * wrong content type or any parse error. On success, errno is 0 and `m_b64SignedData` holds
	 * the base64 of the signature.
	 */
	public Svs2ClientHelper.SvsResultData parsePkcs7(String b64P7Data) {

		Svs2ClientHelper.SvsResultData result = new Svs2ClientHelper.SvsResultData();

		if (b64P7Data == null) {
			result.m_errno = 1101;
			result.m_message = "b64P7Data is null";
			return result;
		}

		byte[] derData = Base64.decode(b64P7Data.getBytes());

		ASN1InputStream bIn = new ASN1InputStream(
				new ByteArrayInputStream(derData));
		try {
			ContentInfo cinfo = ContentInfo.getInstance(bIn.readObject());

			if (!PKCSObjectIdentifiers.signedData.equals(cinfo.getContentType())) {
				result.m_errno = 1007;
				result.m_message = "b64P7Data content type is not PKCSObjectIdentifiers.signedData";
				return result;
			}

			SignedData sdata = SignedData.getInstance(cinfo.getContent());
			// Only the first SignerInfo is read; an empty signer set throws inside the try and
			// ends as 1007.
			SignerInfo signer = SignerInfo.getInstance(sdata.getSignerInfos()
					.getObjectAt(0));
			byte[] signature = signer.getEncryptedDigest().getOctets();

			result.m_b64SignedData = new String(Base64.encode(signature));

		} catch (Exception e) {
			result.m_errno = 1007;
			result.m_message = "client parse Pkcs7 error";
			return result;
		}

		result.m_errno = 0;
		return result;
	}
    
	/**
	 * Fetches the service certificate for `certId`; a query failure or undecodable certificate
	 * bytes (1107) throw instead of returning false.
	 */
	public boolean isSm2Cert() throws KcException{	
		Svs2ClientHelper.SvsResultData cdbGetSignCert = client.cdbGetSignCert(certId);
		if(cdbGetSignCert.m_errno != 0){
			throw  new KcException(cdbGetSignCert.m_errno,"query cert fail,"+cdbGetSignCert.m_message);
		}
		X509CertificateHolder certHolder = null;
		try {
			certHolder = new X509CertificateHolder(Base64.decode(cdbGetSignCert.m_b64Cert));
		} catch (IOException e) {
			throw new KcException(1107,"base64Cert to X509CertificateHolder fail");
		}
		return KcSM2CertStore.isSM2Cert(certHolder);
	}
}
