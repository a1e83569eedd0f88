/*
 * Verifies a raw signature through the shared Svs2ClientHelper. done() sends m_oriData, a
 * DigestAlg parsed from m_digestAlg, m_signData and the first certificate alias to cdbVerifySign.
 * It keeps the reply in m_result and returns the error number as text. main() calls a
 * three-argument overload with fixed data, signature and alias, then prints the error number.
 */
package com.meltevo.svs.client.test;

import com.meltevo.svs.client.Svs2ClientHelper;
import com.meltevo.svs.client.enums.DigestAlg;

public class CdbVerifySignTest extends TestObject {

    @Override
    public String done() throws Exception {
        Svs2ClientHelper m_helper = Svs2ClientHelper.getInstance();

        // The two null arguments fill parameters that this test has no field for, while
        // serviceName sits between them.
        m_result = m_helper.cdbVerifySign(m_oriData, DigestAlg.valueOf(m_digestAlg), m_signData, m_certalias.get(0), null, serviceName,
                null);

        return m_result.m_errno + "";
    }

    @Override
    public void input() throws Exception {
        inputList.add(6);
        inputList.add(1);
        inputList.add(7);
        inputList.add(17);
        inputList.add(19);
    }

    @Override
    public void output() throws Exception {
        outputResult();
    }

    public static void main(String[] args) throws Exception {
        byte[] oriData = "123".getBytes();
        String signData = "MEYCIQDq01rkdIANcOdMp5w+See9ItCC3tS7FHpu6Hmpr+zUdwIhAI+nwwI6oIl2dDEVx1D625ySyeEiod3QAOBbOhFmnQBj";
        String certId = "testuser_sm2";
        DigestAlg digestAlg = null;

        String svsIp = "10.1.2.33";
        int port = 5000;
        int timeout = 3;

        Svs2ClientHelper m_helper = Svs2ClientHelper.getInstance();
        m_helper.init(svsIp, port, timeout);
        // This overload takes no digest algorithm, so the local digestAlg in main is never passed
        // on.
        Svs2ClientHelper.SvsResultData result = m_helper.cdbVerifySign(oriData, signData, certId);
        System.out.println("m_errno = " + result.m_errno);
    }

}
