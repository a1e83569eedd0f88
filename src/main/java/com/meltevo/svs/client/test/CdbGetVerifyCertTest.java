package com.meltevo.svs.client.test;

import com.meltevo.svs.client.Svs2ClientHelper;

public class CdbGetVerifyCertTest extends TestObject {

    @Override
    public String done() throws Exception {
        Svs2ClientHelper helper = Svs2ClientHelper.getInstance();
        // Only the first alias is used; an empty m_certalias throws IndexOutOfBoundsException.
        m_result = helper.cdbGetVerifyCert(m_certalias.get(0), serviceName);
        return m_result.m_b64Cert;
    }

    @Override
    public void input() throws Exception {
        inputList.add(6);
        inputList.add(19);
    }

    @Override
    public void output() throws Exception {
        this.outputResult();
    }

}
