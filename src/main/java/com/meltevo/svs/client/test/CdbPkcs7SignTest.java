/*
 * Produces a PKCS#7 signature through the shared Svs2ClientHelper. done() signs the inherited
 * m_oriData with the first certificate alias under serviceName, stores the reply in m_result and
 * returns its base64 signed data.
 */
package com.meltevo.svs.client.test;

import com.meltevo.svs.client.Svs2ClientHelper;
import com.meltevo.svs.client.enums.DigestAlg;

public class CdbPkcs7SignTest extends TestObject {

    @Override
    public String done() throws Exception {

        Svs2ClientHelper m_helper = Svs2ClientHelper.getInstance();

        // This call passes no digest algorithm, while main uses a different overload that takes
        // DigestAlg.SM3 and no service name.
        m_result = m_helper.cdbPkcs7Sign(m_oriData, m_certalias.get(0), serviceName);

        return m_result.m_b64SignedData;
    }

    @Override
    public void input() throws Exception {
        inputList.add(6);
        inputList.add(1);
        inputList.add(7);
        inputList.add(19);
    }

    @Override
    public void output() throws Exception {
        outputResult();
    }

    public static void main(String[] args) throws Exception {
		byte[] oriData = "123".getBytes();
		String certId = "testuser_sm2";
		DigestAlg digestAlg = DigestAlg.SM3;

		String svsIp = "127.0.0.1";
		int port = 5000;
		int timeout = 3;

		Svs2ClientHelper m_helper = Svs2ClientHelper.getInstance();
		m_helper.init(svsIp, port, timeout);
		
		Svs2ClientHelper.SvsResultData  koalResult= m_helper.cdbPkcs7Sign(oriData, certId, digestAlg);
		System.out.println("m_errno = " + koalResult.m_errno + " m_b64SignedData = " + koalResult.m_b64SignedData);
	}

}
