/*
 * Base64-decodes base64Data and stores the result as text in message, which output() then reports.
 */
package com.meltevo.svs.client.test;

import com.meltevo.svs.client.Svs2ClientHelper;

public class Base64DecodeTest extends TestObject {

    @Override
    public String done() throws Exception {
        // The getBytes call here and new String below both use the platform default charset.
        byte[] decoded = Svs2ClientHelper.base64Decode(base64Data.getBytes());
        message = new String(decoded);
        return message;
    }

    @Override
    public void input() throws Exception {
        inputList.add(3);
    }

    @Override
    public void output() throws Exception {
        this.outputMessage();
    }

}
