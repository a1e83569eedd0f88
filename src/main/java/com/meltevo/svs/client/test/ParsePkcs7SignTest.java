/*
 * Parses a Base64 PKCS#7 signature through the shared helper and returns its error code as text.
 * When the parse yields a certificate, output also copies it into base64Cert and prints that
 * certificate's details after the result.
 */
package com.meltevo.svs.client.test;

import com.meltevo.svs.client.Svs2ClientHelper;

public class ParsePkcs7SignTest extends TestObject {
	
	@Override
	public String done() throws Exception {
		Svs2ClientHelper m_helper = Svs2ClientHelper.getInstance();
		m_result = m_helper.parsePkcs7Sign(base64Data);
		return m_result.m_errno + "";
	}

	@Override
	public void input() throws Exception {
		inputList.add(Integer.valueOf(5));
	}

	@Override
	public void output() throws Exception {
		outputResult();
		if (null != m_result.m_b64Cert) {
			System.out.println("---------------------cert------------------------");
			this.base64Cert = m_result.m_b64Cert;
			outputCertInfo();
		}
	}
}
