/*
 * Turns certificate bytes in DER, Base64 or PEM form into an X509CertificateHolder, choosing the
 * form from the first byte alone.
 */
package com.meltevo.kgsp.core.util;

import com.meltevo.kgsp.bc.cert.X509CertificateHolder;
import com.meltevo.kgsp.bc.openssl.PEMParser;
import com.meltevo.kgsp.bc.util.encoders.Base64;
import com.meltevo.kgsp.core.exception.KcException;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;

/**
 * X509证书对象工具类
 * 
 */
public class X509CertUtil {
	/**
	 * 解析证书数据
	 * 
	 * @param certData
	 *            证书数据BASE64/PEM/DER格式，ASCII编码
	 * @return 证书对象
	 * @throws KcException
	 *             证书数据解析失败
	 */
	public static X509CertificateHolder parseCertData(byte[] certData)
			throws KcException {
		try {
			byte[] derData = null;
			// 0x30 is the DER SEQUENCE tag. 0x4D is ASCII 'M', the first Base64 character of any
			// data starting with 0x30, because its top six bits, 001100, are index 12. 0x2D is
			// '-', the start of a PEM header.
			if (0x30 == certData[0]) { // DER格式
				derData = certData;
			} else if (0x4D == certData[0]) { // BASE64格式
				derData = Base64.decode(certData);
			} else if (0x2D == certData[0]) { // PEM格式
				// 转换为输入流
				InputStreamReader reader = new InputStreamReader(
						new ByteArrayInputStream(certData), "US-ASCII");

				// 转换为PEMParser对象
				PEMParser parser = new PEMParser(reader);

				// 读取DER证书文件
				X509CertificateHolder cert = (X509CertificateHolder) parser
						.readObject();

				// 关闭
				parser.close();

				return cert;
			}
			return new X509CertificateHolder(derData);
		} catch (Exception e) {
			// Every failure is wrapped as KcException 100111, including a null or empty array that
			// fails the certData[0] read and a PEM object that is not a certificate.
			throw new KcException(100111, e);
		}
	}
}
