/*
 * Deletes a certificate on the server by its id and service name through the shared helper. It
 * keeps the full result in m_result and returns its error code as text. main initialises the
 * helper and runs one deletion with an empty service name.
 */
package com.meltevo.svs.client.test;

import com.meltevo.svs.client.Svs2ClientHelper;

public class DeleteCertTest extends TestObject {

	@Override
	public String done() throws Exception {
		Svs2ClientHelper.SvsResultData result = null;
		Svs2ClientHelper m_helper = Svs2ClientHelper.getInstance();
		result = m_helper.deleteCertByCertId(this.certId, this.serviceName);
		m_result = result;
		return result.m_errno + "";
	}

	@Override
	public void input() throws Exception {
		inputList.add(Integer.valueOf(29));
		inputList.add(Integer.valueOf(19));

	}

	@Override
	public void output() throws Exception {
		outputResult();
	}
	
	public static void main(String[] args) throws Exception {
		// init
        Svs2ClientHelper.getInstance().init("10.1.2.33", 5000, 30);
		DeleteCertTest test = new DeleteCertTest();
		test.serviceName = "";
		test.certId = "AAAAA";
		test.done();
		test.output();
	}
}
