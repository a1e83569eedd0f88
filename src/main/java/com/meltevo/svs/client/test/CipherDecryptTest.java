/*
 * Decrypts data with the inherited cipher through the shared Svs2ClientHelper, choosing between a
 * stream mode and a base64 mode. Both paths store the reply in m_result, and done() returns its
 * error number as text.
 */
package com.meltevo.svs.client.test;

import com.meltevo.svs.client.Svs2ClientHelper;

public class CipherDecryptTest extends TestObject {

    @Override
    public String done() throws Exception {
        Svs2ClientHelper helper = Svs2ClientHelper.getInstance();
        // stream mode when both streams are set, otherwise decrypt the base64 data
        if (null != inputStream && null != outputStream) {
            // Here the decrypted output is written to outputStream rather than to a field of the
            // result.
            m_result = helper.cipherDecrypt(cipher, inputStream, outputStream);
        } else {
            // If either stream is null, even when the other is set, this path is used, and
            // ciphername is passed as the third argument.
            m_result = helper.cipherDecrypt(cipher, m_b64EncData, ciphername);
        }

        return m_result.m_errno + "";
    }

    @Override
    public void input() throws Exception {
        inputList.add(24);
        inputList.add(13);
        inputList.add(18);
    }

    @Override
    public void output() throws Exception {
        outputResult();
    }
}
