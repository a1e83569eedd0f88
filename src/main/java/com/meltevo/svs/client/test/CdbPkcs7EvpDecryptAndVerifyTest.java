package com.meltevo.svs.client.test;

import com.meltevo.svs.client.Svs2ClientHelper;

public class CdbPkcs7EvpDecryptAndVerifyTest extends TestObject {

    @Override
    public String done() throws Exception {
        Svs2ClientHelper helper = Svs2ClientHelper.getInstance();
        m_result = helper.cdbPkcs7EvpDecryptAndVerify(m_b64EvpData, m_certalias.get(0), "", serviceName);
        // new String decodes the recovered bytes with the platform default charset.
        return new String(m_result.m_originData);
    }

    @Override
    public void input() throws Exception {
        inputList.add(14);
        inputList.add(6);
    }

    @Override
    public void output() throws Exception {
        this.outputResult();
    }

    public static void main(String[] args) throws Exception {
        // init has to come first, because done() fetches this same singleton through getInstance.
        Svs2ClientHelper.getInstance().init("10.1.2.33", 5000, 30);

        CdbPkcs7EvpDecryptAndVerifyTest test = new CdbPkcs7EvpDecryptAndVerifyTest();
        test.m_b64EvpData = "MIIB2AYKKoEcz1UGAQQCBKCCAcgwggHEAgEAMYHAMIG9AgEAMDgwKDELMAkGA1UEBhMCQ04xGTAXBgNVBAMMEFN1YkNBX1NNMl8xOTA3MTACDBtPAAAAAAv3iKFKETALBgkqgRzPVQGCLQMEcQT2poerV0TVy7oc+T2ENkFvdcOuw9digU1WUxSv9XqJ+fG47gVBdAVlSR5EBD3lPPW77dYTMwcSYN/FeD9Hp7mBYVg4cGajn7lmMxJpIYPAbN4M+/l/pJJ6JV9MrQY7r/6wh91TSuK7uWenQksMeQsLMQ4wDAYIKoEcz1UBgxEFADA8BgoqgRzPVQYBBAIBMBwGCCqBHM9VAWgCBBBwQLdM9AHzKv9mGE2or1MigBBsUO1TjbuZqY4LAVxOJjTWMYGtMIGqAgEBMDgwKDELMAkGA1UEBhMCQ04xGTAXBgNVBAMMEFN1YkNBX1NNMl8xOTA3MTACDBtPAAAAAAv3iKFKETAMBggqgRzPVQGDEQUAMAsGCSqBHM9VAYItAQRQGKZPwwpjVzDxmzyTI154sPeHqu8nx7WRNhfarzrQVkLlJCAt8B9XV2nBjPcC7TPLsCW+xg4KYpw5uIiFqp3JLTspqrk+Z9jeOsjqnarQ36E=";
        // done() reads only index 0 of m_certalias, so this single alias is the one used for
        // decryption.
        test.m_certalias.add("sample_sm2");

        test.done();
        test.output();
    }
}
