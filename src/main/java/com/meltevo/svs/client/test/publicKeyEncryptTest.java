/*
 * Encrypts m_oriData with the public key of a certificate alias through Svs2ClientHelper. done()
 * returns the Base64 ciphertext from the result, which output() then prints.
 */
package com.meltevo.svs.client.test;

import com.meltevo.svs.client.Svs2ClientHelper;

public class publicKeyEncryptTest extends TestObject{
    @Override
    public String done() throws Exception {
        Svs2ClientHelper helper = Svs2ClientHelper.getInstance();
        // Only the first entry of m_certalias is used, so the list must hold at least one alias
        // before done() runs.
        m_result = helper.publicKeyEncryptEx(m_oriData, m_certalias.get(0), serviceName);
        return m_result.m_b64EncData;
    }

    @Override
    public void input() throws Exception {
        inputList.add(6);
        inputList.add(1);
        inputList.add(19);
    }

    @Override
    public void output() throws Exception {
        outputResult();
    }
}
