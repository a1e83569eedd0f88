package com.meltevo.svs.client.test;

import com.meltevo.svs.client.Svs2ClientHelper;
import com.meltevo.svs.client.enums.DigestAlg;

public class CdbPkcs7DetachSignExTest extends TestObject {

    @Override
    public String done() throws Exception {
        Svs2ClientHelper helper = Svs2ClientHelper.getInstance();
        // Only index 0 of m_certalias is used, so an empty alias list makes get(0) throw before
        // any request is sent.
        m_result = helper.cdbPkcs7DetachSignEx(m_oriData, DigestAlg.valueOf(m_digestAlg), m_certalias.get(0), serviceName);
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
        this.outputResult();
    }

    public static void main(String[] args) throws Exception {
        byte[] oriData = "11".getBytes();
        String certId = "test2";
        DigestAlg digestAlg = null;
        com.meltevo.svs.client.Svs2CZBClientHelper helper = new com.meltevo.svs.client.Svs2CZBClientHelper();
        // This helper comes from new rather than getInstance, so it has to be initialised here
        // before detachSign can run.
        helper.init("10.2.11.92", 5000, 3);
        String s = helper.detachSign(certId,oriData);
        System.out.println("ret="+s);
    }
}
