package com.meltevo.svs.client.test;

import com.meltevo.svs.client.Svs2ClientHelper;

public class Base64EncodeTest extends TestObject {

    @Override
    public String done() throws Exception {
        // The Base64 bytes are ASCII, so the default-charset String conversion keeps them
        // unchanged.
        byte[] b64Data = Svs2ClientHelper.base64Encode(m_oriData);
        message = new String(b64Data);
        return message;
    }

    @Override
    public void input() throws Exception {
        inputList.add(1);
    }

    @Override
    public void output() throws Exception {
        this.outputMessage();
    }

}
