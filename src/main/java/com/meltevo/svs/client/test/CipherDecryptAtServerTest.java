/*
 * Decrypts base64 data with a server-side cipher through the shared Svs2ClientHelper. done()
 * passes the inherited cipher, m_b64EncData and serviceName to cipherDecryptAtServer and returns
 * the error number as text.
 */
package com.meltevo.svs.client.test;

import com.meltevo.svs.client.Svs2ClientHelper;

public class CipherDecryptAtServerTest extends TestObject {

    @Override
    public String done() throws Exception {
        Svs2ClientHelper helper = Svs2ClientHelper.getInstance();
        // The cipher has to be the same object that encrypted the data.
        // CipherEncryptAtServerTest.main hands its cipher over for that reason.
        m_result = helper.cipherDecryptAtServer(cipher, m_b64EncData, serviceName);

        return m_result.m_errno + "";
    }

    @Override
    public void input() throws Exception {
        inputList.add(18);
        inputList.add(13);
        inputList.add(12);
        inputList.add(30);
        inputList.add(19);
    }

    @Override
    public void output() throws Exception {
        outputResult();

    }
}
