/*
 * Gives signing and digital-envelope calls on top of one static Svs2ClientHelper shared by every
 * instance. Detached PKCS7 signing picks SM2 or RSA from the signer certificate, and verification
 * picks from the signature itself. The stream and file overloads first gather the input bytes and
 * then delegate to the byte-array versions; the file versions sign and verify a SHA-1 digest of
 * the file rather than its content. Each call reports through its return value and through
 * per-instance fields (errorCode, errorMessage, data, certInfo), which clear() resets at the start
 * of most operations. So getData and getCertInfo must be read right after decryptEnvelop or
 * verifyDetachedSign, before another clearing call on the same object.
 */
package com.meltevo.svs.client;

import com.meltevo.kgsp.bc.asn1.ASN1Sequence;
import com.meltevo.kgsp.bc.asn1.ASN1Set;
import com.meltevo.kgsp.bc.asn1.ASN1UTCTime;
import com.meltevo.kgsp.bc.asn1.cms.ContentInfo;
import com.meltevo.kgsp.bc.cert.X509CertificateHolder;
import com.meltevo.kgsp.bc.util.encoders.Base64;
import com.meltevo.kgsp.core.crypto.KcDigestUtil;
import com.meltevo.kgsp.core.exception.KcException;
import com.meltevo.kgsp.czis.asn1.CzSm2EnvelopedData;
import com.meltevo.kgsp.czis.asn1.CzSm2RecipientInfo;
import com.meltevo.kgsp.czis.asn1.CzSm2ServerInfo;
import com.meltevo.kgsp.czis.util.DnAndSerialUtil;
import com.meltevo.kgsp.svs.log.LogUtil;
import com.meltevo.svs.client.czis.SvsClientCzSm2Pkcs7Signer;
import com.meltevo.svs.client.czis.SvsClientCzSm2Pkcs7Verifier;
import com.meltevo.svs.client.enums.CertFindTypeEnum;
import com.meltevo.svs.exception.Svs2ClientException;
import com.meltevo.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.util.Date;
import java.util.Properties;

/**
 * Every operation overwrites the shared result fields of this object, so a result is only valid
 * until the next call on the same instance.
 */
public class Svs2CZBClientHelper extends Svs2ClientHelper {
	/**
	 * Built once by the first constructor call and then reused by every instance for the actual
	 * signing and envelope work.
	 */
	protected static Svs2ClientHelper m_helper;
	/**
	 * Cached version string; it stays null until version() loads the property successfully.
	 */
	private static String version = null;

	/**
	 * Plaintext from the last successful decryptEnvelop; clear() sets it back to null.
	 */
	public byte[] data;
	
	/**
	 * Base64 signer certificate, set only when an SM2 detached verification completes without an
	 * exception; getCertInfo parses it.
	 */
	private String certInfo;
	// 错误管理
	private int errorCode;
	private String errorMessage;

	/**
	 * Double-checked locking makes sure the shared helper is created only once, even when the
	 * first constructors run concurrently; the value returned by Svs2ClientHelper.getInstance() is
	 * not kept.
	 */
	public Svs2CZBClientHelper() {
		if (m_helper == null) {
			synchronized (Svs2CZBClientHelper.class) {
				if (m_helper == null) {
					m_helper = new Svs2ClientHelper();
					Svs2ClientHelper.getInstance();
				}
			}
		}
	}

	/**
	 * Loads svs_client_czb.properties from the classpath and caches the version. On IOException it
	 * logs the stack trace and returns "unknow" without caching, so the next call tries the load
	 * again.
	 */
	public static String version() {
		/**
		 * 获取版本信息 <br>
		 * @return String 客户端版本号
		 */
		if (version != null) {
			return version;
		}
		try {
			URL url = Svs2ClientHelper.class.getClassLoader().getResource("svs_client_czb.properties");
			Properties properties = new Properties();
			properties.load(url.openStream());
			version = properties.getProperty("svs_client_czb.version");
			return version;
		} catch (IOException e) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			String msg = sw.toString();
			LogUtil.error("get version error:" + msg);
			return "unknow";
		}
	}

	/**
	 * Creates or truncates the file and writes the whole array.
	 */
	public static void writeFile(String filename, byte[] data) throws IOException {
		FileOutputStream fos = new FileOutputStream(filename);
		fos.write(data);
		fos.close();
	}

	/**
	 * 对数据中嵌入PKCS7签名（当前未实现，总是返回null）
	 * 
	 * @param certAlias	签名证书别名
	 * @param originData 需要签名的原文
	 */
	public String attachSign(String certAlias, byte[] originData) {
		return null;
	}

	/**
	 * When strFileNameOut is null the signature string itself is returned; after a successful
	 * write "" is returned instead, and an I/O failure sets errorCode 1011 and returns null.
	 */
	public String attachSign(String certAlias, String strFileNameIn, String strFileNameOut) {
		clear();

		try {
			byte[] plainData = readFile(strFileNameIn);
			String result = attachSign(certAlias, plainData);
			if (strFileNameOut == null || result == null) {
				return result;
			}
			writeFile(strFileNameOut, result.getBytes());
			return "";
		} catch (IOException ioe) {
			errorCode = 1011;
			errorMessage = ioe.getMessage();
		}
		return null;
	}

	/**
	 * 验证签名数据（当前未实现，总是返回-1）
	 * 
	 * @param signedData
	 *            需要被验证的签名数据
	 */
	public int verifyAttachedSign(byte[] signedData) {
		return -1;
	}

	/**
	 * Does not call clear(); it widens the int result of the byte-array overload to long.
	 */
	public long verifyAttachedSign(String strFileNameAttached) {
		byte[] signedData = readFile(strFileNameAttached);
		return verifyAttachedSign(signedData);
	}

	/**
	 * 分离签名
	 * 
	 * @param certAlias
	 *            签名证书别名
	 * @param originData
	 *            需要签名的原文数据
	 * 
	 * @return String 签名结果的Base64, 错误返回null
	 */
	public String detachSign(String certAlias, byte[] originData) {
		clear();
		StringBuffer logBuffer = new StringBuffer();
		try {
			logBuffer.append("\nCall detachSign1");
			logBuffer.append("\ncertAlias:").append(certAlias);
			logBuffer.append("\nBase64 bData:").append(new String(Base64.encode(originData)));

			// A rejected input returns null with errorCode still -1 from clear(); code 1101 only
			// appears in the log.
			if ((null == originData) || (originData.length == 0)
					|| (null == certAlias) || (certAlias.length() == 0)) {
				logBuffer.append("\nERROR CODE:")
						.append(1101);
				LogUtil.info(logBuffer.toString());
				return null;
			}

			// The server info carries the current time into the signer.
			CzSm2ServerInfo srvInfo = new CzSm2ServerInfo();
			srvInfo.setTime(new ASN1UTCTime(new Date()));
			SvsClientCzSm2Pkcs7Signer signer = new SvsClientCzSm2Pkcs7Signer(
					m_helper, srvInfo, certAlias);
			String signData = "";
			// The SM2 path DER-encodes the PKCS7 ContentInfo and Base64-encodes it, while the RSA
			// path already returns the finished string from the signer.
			if (signer.isSm2Cert()) {
				ContentInfo ci = signer.detachSignBySm2(originData, false,
						false);
				signData = Base64.toBase64String(ci.getEncoded("DER"));
			} else {
				signData = signer.detachSignByRsa(originData, false);
			}
			// errorCode becomes 0 only on this path, so 0 reliably marks a produced signature.
			errorCode = 0;
			return signData;
		} catch (KcException e) {
			errorCode = e.getErrorNo();
			errorMessage = e.getMessage();
			logBuffer.append("\nException:").append(
					Svs2ClientException.getExceptionStack(e));
			LogUtil.error(logBuffer.toString());
			return null;
		} catch (Exception e) {
			errorCode = 500;
			errorMessage = e.getMessage();
			logBuffer.append("\nException:").append(
					Svs2ClientException.getExceptionStack(e));
			LogUtil.error(logBuffer.toString());
			return null;
		}
	}

	/**
	 * 验证分离的PKCS7签名
	 * 
	 * SM2签名验证成功后，签名者证书保存下来，可通过getCertInfo获取其信息。
	 * 
	 * @param bDtchSignedData
	 *            Base64编码的PKCS7签名数据
	 * @param byteOriginData
	 *            被签名的原文数据
	 * @return long 0表示验证成功，否则为错误码
	 */
	public long verifyDetachedSign(byte[] bDtchSignedData, byte[] byteOriginData) {
		clear();
		// Makes the ASN.1 parser on this thread accept integer encodings it would otherwise
		// reject, so that such signatures can still be parsed.
		com.meltevo.kgsp.bc.util.Properties
				.setThreadOverride("org.bouncycastle.asn1.allow_unsafe_integer",
						true);
		StringBuffer logBuffer = new StringBuffer();
		logBuffer.append("\nCall verifyDetachedSign1");
		logBuffer.append("\nB64DetachSignedData:").append(new String(bDtchSignedData));
		logBuffer.append("\nBase64 bData:").append(new String(Base64.encode(byteOriginData)));
		SvsClientCzSm2Pkcs7Verifier verifier = new SvsClientCzSm2Pkcs7Verifier(
				m_helper);
		// The return value reports the result; errorCode is changed only by the generic-exception
		// branch, so after a success or a KcException it still reads -1.
		int errorNo = 0;
		try {
			// The signature bytes decide the algorithm. RSA data is passed as given, while SM2
			// data is Base64-decoded into a ContentInfo first, and only the SM2 path records the
			// signer certificate.
			if (verifier.isRsaSign(bDtchSignedData)) {
				verifier.detachVerifyByRsa(bDtchSignedData, byteOriginData);
			} else {
				verifier.detachVerifyBySm2(byteOriginData, ContentInfo
						.getInstance(Base64.decode(bDtchSignedData)));
				certInfo = verifier.getB64cert();
			}
		} catch (KcException e) {
			errorNo = e.getErrorNo();
			logBuffer.append("\nErrorNo:").append(errorNo);
			logBuffer.append("\nErrorMessage:").append(e.getMessage());
			logBuffer.append("\n").append(
					Svs2ClientException.getExceptionStack(e));
			LogUtil.error(logBuffer.toString());
		} catch (Exception e) {
			errorNo = 500;
			errorCode = 500;
			errorMessage = e.getMessage();
			logBuffer.append("\nException:").append(
					Svs2ClientException.getExceptionStack(e));
			LogUtil.error(logBuffer.toString());
		}

		return errorNo;
	}

	/**
	 * The delegated detachSign calls clear(), so the fields still reflect the previous call if
	 * reading fails.
	 */
	public String detachSign(String certID, InputStream is) {
		StringBuffer logBuffer = new StringBuffer();
		try {
			logBuffer.append("\nCall detachSign2");
			logBuffer.append("\ncertID:"+certID);
			/**
			 * 数据以输入流的形式传入，因此需要将流转成原文数据。
			 */
			ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
			byte[] buff = new byte[100]; // buff用于存放循环读取的临时数据
			int rc = 0;
			// Reads in chunks of up to 100 bytes until read returns -1 at end of stream; for
			// example, 250 bytes arrive as 100, 100 and 50. An empty stream yields an empty array,
			// which detachSign rejects with null.
			while ((rc = is.read(buff, 0, 100)) > 0) {
				swapStream.write(buff, 0, rc);
			}
			byte[] plainData = swapStream.toByteArray();

			return this.detachSign(certID, plainData);
		} catch (IOException ioe) {
			logBuffer.append("\nIOException:").append(
					Svs2ClientException.getExceptionStack(ioe));
			LogUtil.error(logBuffer.toString());
		}
		return null;
	}

	/**
	 * Same stream gathering as the stream detachSign; a read failure returns -1.
	 */
	public long verifyDetachedSign(byte[] signedData, InputStream is) {
		StringBuffer logBuffer = new StringBuffer();
		try {
			logBuffer.append("\nCall verifyDetachedSign2");
			logBuffer.append("\nB64signedData:"+new String(signedData));
			/**
			 * 数据以输入流的形式传入，因此需要将流转成原文数据。
			 */
			ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
			byte[] buff = new byte[100]; // buff用于存放循环读取的临时数据
			int rc = 0;
			while ((rc = is.read(buff, 0, 100)) > 0) {
				swapStream.write(buff, 0, rc);
			}
			byte[] bOrgData = swapStream.toByteArray();
			
			return this.verifyDetachedSign(signedData, bOrgData);
		} catch (IOException ioe) {
			logBuffer.append("\nIOException:").append(
					Svs2ClientException.getExceptionStack(ioe));
			LogUtil.error(logBuffer.toString());
		}
		return -1;
	}

	public String detachSign(String certAlias, String strFileNameIn,
			String strFileNameOut) throws KcException {
		StringBuffer logBuffer = new StringBuffer();
		try {
			logBuffer.append("\nCall detachSign3");
			logBuffer.append("\ncertAlias:"+certAlias);
			logBuffer.append("\nstrFileNameIn:"+strFileNameIn);
			logBuffer.append("\nstrFileNameOut:"+strFileNameOut);

			byte[] oriDataByte = FileUtil.readFileToByteArray(strFileNameIn);
			// Only the 20-byte SHA-1 digest of the file is signed, so the matching file
			// verification must hash the file the same way.
			byte[] oriDataDigest = KcDigestUtil.sha1(oriDataByte);
			String b64SignedData = signMessageFile(certAlias, oriDataDigest);

			// With no output file the Base64 signature is returned; after writing it, "" is
			// returned.
			if (null == strFileNameOut || null == b64SignedData) {
				return b64SignedData;
			}

			writeFile(strFileNameOut, b64SignedData.getBytes());
		} catch (IOException ioe) {
			logBuffer.append("\nIOException:").append(
					Svs2ClientException.getExceptionStack(ioe));
			LogUtil.error(logBuffer.toString());
			return null;
		}
		return "";
	}

	public long verifyDetachedSign(String strFileNameIn, byte[] bDetachedData,
			String strFileNameDetached) {
		StringBuffer logBuffer = new StringBuffer();
		try {
			logBuffer.append("\nCall verifyDetachedSign3");
			logBuffer.append("\nstrFileNameIn:").append(strFileNameIn);
			logBuffer.append("\nb64DetachedData:").append(new String(bDetachedData));
			logBuffer.append("\nstrFileNameDetached:").append(strFileNameDetached);
			
			byte[] originData = FileUtil.readFileToByteArray(strFileNameIn);
			byte[] oriDataDigest = KcDigestUtil.sha1(originData);
			// Verification is done against the SHA-1 digest of the file, matching how the file
			// detachSign builds its input.
			long errno = this.verifyDetachedSign(bDetachedData, oriDataDigest);
			if (null == strFileNameDetached) {
				return errno;
			}
			// When an output file is given, the verification code is written there as decimal text
			// and the method returns 0 once the write succeeds, whatever that code was.
			writeFile(strFileNameDetached, String.valueOf(errno).getBytes());
		} catch (Exception ioe) {
			logBuffer.append("\nIOException:").append(
					Svs2ClientException.getExceptionStack(ioe));
			LogUtil.error(logBuffer.toString());
			return -1;
		}
		return 0;
	}

	/**
	 * 数字信封加密
	 * 
	 * @param strCertAlias
	 *            数字信封接收者证书别名列表
	 * @param byteOriginData
	 *            需要加密的原文数据
	 * 
	 * @return String 加密结果的Base64
	 */
	public String encryptEnvelop(String[] strCertAlias, byte[] byteOriginData) {
		clear();
		StringBuffer logBuffer = new StringBuffer();
		try {
			logBuffer.append("\nCall encryptEnvelop");
			logBuffer.append("\nstrCertAlias[0]:").append(strCertAlias[0]);
			logBuffer.append("\nb64OriginData:").append(new String(Base64.encode(byteOriginData)));
			/* 仅使用第一个证书别名加密数字信封 */
			Svs2ClientHelper.SvsResultData svsResultData = m_helper
					.encryptEnvelop(byteOriginData, strCertAlias[0]);
			if (0 != svsResultData.m_errno) {
				logBuffer.append("\nERROR CODE:")
						.append(svsResultData.m_errno);
				logBuffer.append("\nERROR MESSAGE:").append(svsResultData.m_message);
				LogUtil.info(logBuffer.toString());
				errorCode = svsResultData.m_errno;
				errorMessage = svsResultData.m_message;
				return null;
			}
			return svsResultData.m_b64EvpData;
		} catch (Exception e) {
			e.printStackTrace();
			logBuffer.append("\n").append(
					Svs2ClientException.getExceptionStack(e));
			LogUtil.error(logBuffer.toString());
		}
		return null;
	}

	/**
	 * 数字信封解密
	 * 
	 * <p>
	 * <b>注意</b>：在decryptEnvelop调用后，如果errorCode为0表示解密成功，并且<br>
	 * 可以调用getData来获取解密数据 如果errorCode不为0则表示出错，错误信息<br>
	 * 可以通过getErrorMessage方法来获得
	 * 
	 * @param byteB64Envelop
	 *            Base64编码的数字信封数据
	 **/
	public long decryptEnvelop(byte[] byteB64Envelop) {
		clear();
		StringBuffer logBuffer = new StringBuffer();
		try {
			logBuffer.append("\nCall decryptEnvelop");
			logBuffer.append("\nb64Envelop:").append(new String(byteB64Envelop));
			Svs2ClientHelper.SvsResultData svsResultData = m_helper
					.pkcs7EvpDec(new String(byteB64Envelop), evpDec(Base64.decode(byteB64Envelop)),
							CertFindTypeEnum.HEX_SN, null, "");
			if (0 != svsResultData.m_errno) {
				logBuffer.append("\nERROR CODE:").append(svsResultData.m_errno);
				logBuffer.append("\nERROR MESSAGE:").append(svsResultData.m_message);
				LogUtil.info(logBuffer.toString());
				errorCode = svsResultData.m_errno;
				errorMessage = svsResultData.m_message;
				return svsResultData.m_errno;
			}
			// Success sets errorCode to 0 and stores the plaintext for getData.
			errorCode = svsResultData.m_errno;
			data = svsResultData.m_originData;
			return svsResultData.m_errno;
		} catch (Exception e) {
			logBuffer.append("\n").append(
					Svs2ClientException.getExceptionStack(e));
			LogUtil.error(logBuffer.toString());
		}
		// An exception (for example, input that is not Base64 or not an envelope) returns -1 and
		// leaves errorCode at -1.
		return -1;
	}

	/**
	 * Walks ContentInfo, then the SM2 enveloped data, then the first recipient info. It turns the
	 * issuer-and-serial octets into a string and lets DnAndSerialUtil extract the hex serial; any
	 * other recipients are ignored.
	 */
	private String evpDec(byte[] envelopData) {
		ContentInfo cinfo = ContentInfo.getInstance(envelopData);
		CzSm2EnvelopedData evp = CzSm2EnvelopedData.getInstance(ASN1Sequence
				.getInstance(cinfo.getContent()));
		ASN1Set set = evp.getRecipientInfos();
		CzSm2RecipientInfo ri = CzSm2RecipientInfo.getInstance((ASN1Sequence) set.getObjectAt(0).toASN1Primitive());
		String certref = new String(ri.getIssuerAndSerialNumber().getOctets());
        return DnAndSerialUtil.getInstance(certref).getHexSerial();
	}

	/**
	 * 对文件数据签名，签名结果是Detach的PKCS7签名。<br>
	 * 注意：该函数被文件分离签名detachSign调用。
	 * 
	 * @param certAlias
	 *            用户的证书别名
	 * @param originData
	 *            需要签名的文件数据
	 * @return String 签名结果的Base64, 错误返回null
	 */
	public String signMessageFile(String certAlias, byte[] originData) {
		StringBuffer logBuffer = new StringBuffer();
		logBuffer.append("\nCall fileSign1");
		logBuffer.append("\ncertAlias:").append(certAlias);
		logBuffer.append("\nBase64 bData:").append(new String(Base64.encode(originData)));
		LogUtil.info(logBuffer.toString());

		return detachSign(certAlias, originData);
	}

	/***
	 * 获取最近一次SM2分离签名验证中签名者证书的信息 <br>
	 * 
	 * @param strCertType
	 *            证书类型，仅记录日志
	 * @param iInfoType
	 *            获取证书信息的类型: 0主题, 1颁发者, 2序列号, 3版本, 7 Base64证书
	 * @param strOID
	 *            扩展项OID，仅记录日志
	 * 
	 * @return String 证书信息，没有证书或类型不支持时返回null
	 ***/
	public String getCertInfo(String strCertType, int iInfoType,
			String strOID) {
		StringBuffer logBuffer = new StringBuffer();
		try {
			logBuffer.append("\nCall getCertInfo");
			logBuffer.append("\nstrCertType:" + strCertType);
			logBuffer.append("\niInfoType:" + iInfoType);
			logBuffer.append("\nstrOID:" + strOID);
			// certInfo is null unless the last clearing call on this object was a successful SM2
			// verifyDetachedSign.
			if (null == certInfo) {
				logBuffer.append("\ncertInfo is null");
				LogUtil.info(logBuffer.toString());
				return null;
			}
			// The certificate is decoded again on every call; a decoding failure is logged and
			// gives null.
			X509CertificateHolder holder = new X509CertificateHolder(
					Base64.decode(certInfo));

			if ((iInfoType == 0)) {
				return holder.getSubject().toString();
			} else if (iInfoType == 1) {
				return holder.getIssuer().toString();
			} else if (iInfoType == 2) {
				return holder.getSerialNumber().toString();
			} else if (iInfoType == 3) {
				return holder.getVersion() + "";
			} else if (iInfoType == 7) {
				return certInfo;
			} else {
				return null;
			}
		} catch (Exception e) {
			logBuffer.append("\n" + Svs2ClientException.getExceptionStack(e));
			LogUtil.error(logBuffer.toString());
			return null;
		}
	}

	/**
	 * 对象初始化
	 */
	public void clear() {
		data = null;
		certInfo = null;
		errorCode = -1;
		errorMessage = null;
	}

	/**
	 * 获得上方法运行后输出的明文
	 * 
	 * @return String 输出的明文字符串
	 */
	public String getData() {
		return new String(data);
	}

	/**
	 * 获得最近一次运行成功或者失败的代码
	 * 
	 * @return long 当返回值为0时,表示函数运行成功;非0表示函数运行失败
	 */
	public long getErrorCode() {
		return errorCode;
	}

	/**
	 * 获得最近一次运行失败的错误描述
	 * 
	 * @return String 当返回值为null时,表示函数运行成功;非null (如:字符串"error!")表示函数运行失败
	 */
	public String getErrorMessage() {
		return errorMessage;
	}
}
