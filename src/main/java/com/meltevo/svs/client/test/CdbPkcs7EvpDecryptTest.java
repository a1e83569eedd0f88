/*
 * Runs PKCS#7 envelope decryption as a TestObject. done() sends the inherited m_b64EvpData and
 * serviceName to the shared Svs2ClientHelper singleton, keeps the reply in the inherited m_result
 * and returns its error number as text. output() then prints that stored result through
 * outputResult().
 */
package com.meltevo.svs.client.test;

import com.meltevo.svs.client.Svs2ClientHelper;

public class CdbPkcs7EvpDecryptTest extends TestObject {

    @Override
    public String done() throws Exception {
        Svs2ClientHelper m_helper = Svs2ClientHelper.getInstance();

        m_result = m_helper.cdbPkcs7EvpDecrypt(m_b64EvpData, serviceName);

        // Concatenating with an empty string turns the error number into its text form, so the
        // caller compares strings such as "0".
        return m_result.m_errno + "";
    }

    @Override
    public void input() throws Exception {
        inputList.add(14);
        inputList.add(19);
        inputList.add(6);
    }

    @Override
    public void output() throws Exception {
        outputResult();
    }

    public static void main(String[] args) throws Exception {
        String b64EvpData = "MIIBGgYKKoEcz1UGAQQCA6CCAQowggEGAgEAMYHCMIG/AgEAMDgwKDELMAkGA1UEBhMCQ04xGTAXBgNVBAMMEFN1YkNBX1NNMl8xOTA3MTACDBtPAAAAAAv3iKFKETANBgkqgRzPVQGCLQMFAARxBPamh6tXRNXLuhz5PYQ2QW91w67D12KBTVZTFK/1eon58bjuBUF0BWVJHkQEPeU89bvt1hMzBxJg38V4P0enuYGbIyQNPQNUobXzWxiZ8R+FEhbgkXnYcyJAHKhXjW2eWIiC0+F2jcWvK94JQnts5z0wPAYKKoEcz1UGAQQCATAcBggqgRzPVQFoAgQQLJWlyhCNhsPRR8aJl5QxQYAQtWdCUDVhOzD5AtCXILOXKw==";
    
        Svs2ClientHelper m_helper = Svs2ClientHelper.getInstance();
        String svsIp = "10.1.2.33";
        int port = 5000;
        int timeout = 30;
        // The singleton is initialised before the test object is built because done() fetches the
        // same instance through getInstance().
        m_helper.init(svsIp, port, timeout);
        
        CdbPkcs7EvpDecryptTest m_test = new CdbPkcs7EvpDecryptTest();
        m_test.m_b64EvpData = b64EvpData;
        // done() has to run before output(), since output() only reports the m_result that done()
        // stored.
        m_test.done();
        m_test.output();
    }

}
