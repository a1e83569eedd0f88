/*
 * Parses an X.509 certificate through the shared helper into certInfo and prints its details. main
 * reads a certificate file from the test data folder and runs one parse.
 */
package com.meltevo.svs.client.test;

import com.meltevo.svs.client.Svs2ClientHelper;
import com.meltevo.util.FileUtil;

public class ParseX509CertTest extends TestObject {

	@Override
	public String done() throws Exception {
		Svs2ClientHelper m_helper = Svs2ClientHelper.getInstance();
		// Base64 certificate text, when set, overwrites bcert with its bytes, so it takes
		// precedence over raw bytes.
		if (base64Cert != null) {
			bcert = base64Cert.getBytes();
		}
		certInfo = m_helper.parseX509Cert(bcert);
		// The parsed details are held in certInfo, so no result text is returned.
		return null;
	}

	@Override
	public void input() throws Exception {
		inputList.add(Integer.valueOf(4));
	}

	@Override
	public void output() throws Exception {
		outputCertInfo();
	}
	
	public static void main(String[] args) throws Exception {
		ParseX509CertTest test = new ParseX509CertTest();
		byte[] bcert = FileUtil.readFileToByteArray("./test-data/解析证书扩展项-SM2.cer");
		test.bcert = bcert;
		test.done();
		test.output();
	}

}
