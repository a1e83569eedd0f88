/*
 * Builds a signed and encrypted PKCS#7 envelope through the shared Svs2ClientHelper. done() maps a
 * numeric encryptAlg to a cipher name, converts the inherited m_digestAlg with DigestAlg.valueOf,
 * calls cdbPkcs7EvpEncryptAndSign and returns the base64 envelope from the stored m_result. main()
 * calls the same helper method directly and prints the envelope.
 */
package com.meltevo.svs.client.test;

import com.meltevo.svs.bss.enums.CipherAlg;
import com.meltevo.svs.client.Svs2ClientHelper;
import com.meltevo.svs.client.enums.DigestAlg;

public class CdbPkcs7EvpEncryptAndSignTest extends TestObject {

    @Override
    public String done() throws Exception {
        String alg;
        // Only encryptAlg 1 selects AES256_ECB. Every other value, for example 0 or 2, falls to
        // SM4_CBC, and the chosen name is resolved with CipherAlg.valueOf.
        if (encryptAlg == 1) {
            alg = "AES256_ECB";
        } else {
            alg = "SM4_CBC";
        }

        Svs2ClientHelper m_helper = Svs2ClientHelper.getInstance();

        // Only the first entry of m_certalias is used as the signing certificate. The separate
        // encryptCert field names the certificate used for encryption.
        m_result = m_helper.cdbPkcs7EvpEncryptAndSign(m_oriData, m_certalias.get(0), DigestAlg.valueOf(m_digestAlg), encryptCert,
                CipherAlg.valueOf(alg));

        return m_result.m_b64EvpData;
    }

    @Override
    public void input() throws Exception {
        inputList.add(1);
        inputList.add(6);
        inputList.add(11);
        inputList.add(27);
        inputList.add(26);
    }

    @Override
    public void output() throws Exception {
        outputResult();
    }

    public static void main(String[] args) throws Exception {
        byte[] oriData = "dsad".getBytes("UTF-8");
        String certId = "testuser_sm2";
        DigestAlg digestAlg = null;
        // 加密证书
        String encryptCertId = certId;
        // 加密算法
        CipherAlg cipherAlg = null;

        String svsIp = "10.1.2.33";
        int port = 5000;
        int timeout = 30;
        Svs2ClientHelper.getInstance().init(svsIp, port, timeout);
        Svs2ClientHelper m_helper = Svs2ClientHelper.getInstance();
        // main calls the overload without a service name and uses the same alias for both signing
        // and encryption.
        Svs2ClientHelper.SvsResultData result = m_helper.cdbPkcs7EvpEncryptAndSign(oriData, certId, digestAlg, encryptCertId, cipherAlg);
        System.out.println("m_b64EvpData = " + result.m_b64EvpData);
    }

}
