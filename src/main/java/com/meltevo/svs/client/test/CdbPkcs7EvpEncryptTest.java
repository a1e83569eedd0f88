/*
 * Encrypts data into a PKCS#7 envelope through the shared Svs2ClientHelper. done() sends the
 * inherited m_oriData, the first certificate alias, a CipherAlg looked up by name and the service
 * name. It keeps the reply in m_result and returns the base64 envelope.
 */
package com.meltevo.svs.client.test;

import com.meltevo.svs.bss.enums.CipherAlg;
import com.meltevo.svs.client.Svs2ClientHelper;

public class CdbPkcs7EvpEncryptTest extends TestObject {

    @Override
    public String done() throws Exception {

        Svs2ClientHelper m_helper = Svs2ClientHelper.getInstance();

        // The algorithm comes from ciphername through CipherAlg.nameOf, unlike the
        // encrypt-and-sign test, which builds its name from a number and uses valueOf.
        m_result = m_helper.cdbPkcs7EvpEncrypt(m_oriData, m_certalias.get(0), CipherAlg.nameOf(ciphername), serviceName);

        return m_result.m_b64EvpData;
    }

    @Override
    public void input() throws Exception {
        inputList.add(6);
        inputList.add(1);
        inputList.add(20);
        inputList.add(19);
    }

    @Override
    public void output() throws Exception {
        outputResult();
    }

    public static void main(String[] args) throws Exception {
        byte[] oriData = "abcd".getBytes();
        String certId = "testuser_sm2";
        CipherAlg cipherAlg = CipherAlg.SM4_ECB;

        String svsIp = "10.1.2.33";
        int port = 5000;
        int timeout = 30;

        Svs2ClientHelper.getInstance().init(svsIp, port, timeout);
        Svs2ClientHelper m_helper = Svs2ClientHelper.getInstance();
        // main uses the three-argument overload without a service name and prints both the error
        // number and the envelope.
        Svs2ClientHelper.SvsResultData result = m_helper.cdbPkcs7EvpEncrypt(oriData, certId, cipherAlg);
        System.out.println("m_errno = " + result.m_errno + " m_b64EvpData = " + result.m_b64EvpData);
    }

}
