/*
 * Signs raw data through the shared Svs2ClientHelper. done() converts the inherited m_digestAlg
 * name with DigestAlg.valueOf, signs m_oriData with the first certificate alias under serviceName,
 * and returns the base64 signature from the stored m_result. main() calls a three-argument
 * overload directly and prints the error number and the signature.
 */
package com.meltevo.svs.client.test;

import com.meltevo.svs.client.Svs2ClientHelper;
import com.meltevo.svs.client.enums.DigestAlg;

public class CdbSignDataTest extends TestObject {

    @Override
    public String done() throws Exception {
        Svs2ClientHelper m_helper = Svs2ClientHelper.getInstance();

        // The final null fills the last parameter of this five-argument overload. The helper's
        // other arguments come from inherited fields.
        m_result = m_helper.cdbSignData(m_oriData, DigestAlg.valueOf(m_digestAlg), m_certalias.get(0), serviceName, null);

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
        DigestAlg digestAlg = null;

        String svsIp = "10.1.2.33";
        int port = 5000;
        int timeout = 3;

        Svs2ClientHelper m_helper = Svs2ClientHelper.getInstance();
        m_helper.init(svsIp, port, timeout);
        // The argument order here puts the digest before the certificate alias, which differs from
        // the PKCS#7 sign call.
        Svs2ClientHelper.SvsResultData result = m_helper.cdbSignData(oriData, digestAlg, certId);
        System.out.println("m_errno = " + result.m_errno + " m_b64SignedData = " + result.m_b64SignedData);
    }

}
