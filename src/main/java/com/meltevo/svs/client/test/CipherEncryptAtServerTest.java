/*
 * Encrypts data with a server-side cipher through the shared Svs2ClientHelper. done() passes the
 * inherited cipher, m_oriData and serviceName to cipherEncryptAtServer and returns the error
 * number as text. main() creates a cipher, encrypts a short string and then feeds the cipher,
 * service name and base64 result into a CipherDecryptAtServerTest, giving one round trip.
 */
package com.meltevo.svs.client.test;

import com.meltevo.svs.client.Svs2ClientHelper;

public class CipherEncryptAtServerTest extends TestObject {

    @Override
    public String done() throws Exception {
        Svs2ClientHelper helper = Svs2ClientHelper.getInstance();
        m_result = helper.cipherEncryptAtServer(cipher, m_oriData, serviceName);

        return m_result.m_errno + "";
    }

    @Override
    public void input() throws Exception {
        inputList.add(18);
        inputList.add(2);
        inputList.add(12);
        inputList.add(30);
        inputList.add(19);
    }

    @Override
    public void output() throws Exception {
        outputResult();
    }

    public static void main(String[] args) throws Exception {
        Svs2ClientHelper m_helper = Svs2ClientHelper.getInstance();
        // This init overload takes the port and timeout as strings, unlike the integer form used
        // by the other tests.
        m_helper.init("10.1.1.140","5001","30");
        m_helper.setRetry(10, 10);
        // Server-side cipher placement is switched on before newCipher, so the cipher that is
        // created afterwards is made with it in place.
        m_helper.enableCipherPositionAtServer();
        String logFile = "D:\\svstest.log";
        m_helper.setLogFile(logFile);
        CipherEncryptAtServerTest test = new CipherEncryptAtServerTest();
        // The same cipher object is reused by the decrypt test below, which is how the two steps
        // share the server-side state of the cipher.
        test.cipher = m_helper.newCipher("SM4_CBC");
        test.m_oriData = "123".getBytes("UTF-8");
        test.serviceName = "test";
        test.done();
        test.output();
        CipherDecryptAtServerTest dtest = new CipherDecryptAtServerTest();
        // The encrypted text is read from the first test's stored m_result, so test.done() must
        // have run before this line.
        dtest.m_b64EncData = test.m_result.m_b64EncData;
        dtest.cipher = test.cipher;
        dtest.serviceName = test.serviceName;
        dtest.done();
        dtest.output();
    }
}
