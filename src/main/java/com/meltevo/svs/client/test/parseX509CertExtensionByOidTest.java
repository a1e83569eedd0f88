/*
 * Reads one extension value from an X.509 certificate by its OID through Svs2ClientHelper. done()
 * passes base64Cert and oid to the helper, turns the returned bytes into a String, stores it in
 * message and returns it. output() then prints that message.
 */
package com.meltevo.svs.client.test;

import com.meltevo.kgsp.bc.util.encoders.Base64;
import com.meltevo.svs.client.Svs2ClientHelper;
import com.meltevo.util.FileUtil;

public class parseX509CertExtensionByOidTest extends TestObject{
    @Override
    public String done() throws Exception {
        Svs2ClientHelper helper = Svs2ClientHelper.getInstance();
        // The returned byte array is decoded with the platform's default charset.
        message = new String(helper.parseX509CertExtensionByOid(base64Cert, oid));
        return message;
    }

    @Override
    public void input() throws Exception {
        inputList.add(4);
        inputList.add(10);
    }

    @Override
    public void output() throws Exception {
        outputMessage();
    }

    public static void main(String[] args) throws Exception{
        parseX509CertExtensionByOidTest test = new parseX509CertExtensionByOidTest();
        byte[] bcert = FileUtil.readFileToByteArray("./test-data/解析证书扩展项-SM2.cer");
        // The raw certificate bytes read from disk are Base64-encoded, because done() passes the
        // certificate as text.
        test.base64Cert = Base64.toBase64String(bcert);
        test.oid="1.2.86.21.1.3";
        test.done();
        test.output();
    }
}
