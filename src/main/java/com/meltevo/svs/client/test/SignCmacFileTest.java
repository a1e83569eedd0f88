/*
 * Computes a CMAC over a file on the server through the shared helper and returns the CMAC text,
 * keeping the full result in m_result. main initialises the helper with retries and a log file and
 * runs done and output. It then signs a second file with the one-argument signCmacFile and prints
 * that call's error code and CMAC.
 */
package com.meltevo.svs.client.test;

import com.meltevo.svs.client.Svs2ClientHelper;

public class SignCmacFileTest extends TestObject {

	@Override
	public String done() throws Exception {
		Svs2ClientHelper m_helper = Svs2ClientHelper.getInstance();
		// The input is the path in m_oriFile together with the service name.
		m_result = m_helper.signCmacFile(m_oriFile, this.serviceName);
		return m_result.m_cmacData;
	}

	@Override
	public void input() throws Exception {
		inputList.add(Integer.valueOf(25));
		inputList.add(Integer.valueOf(19));
	}

	@Override
	public void output() throws Exception {
		outputResult();
	}
	
	public static void main(String[] args) throws Exception {
		Svs2ClientHelper m_helper = Svs2ClientHelper.getInstance();
		m_helper.init("10.1.1.140", "5001", "30");
		
		m_helper.setRetry(10, 10);
		
		//for log
		String f = "D:\\svstest.log";
		m_helper.setLogFile(f);
		
		SignCmacFileTest test = new SignCmacFileTest();
		// data
		test.m_oriData = "123".getBytes("UTF-8");
		// done
		test.done();
		// out
		test.output();
		Svs2ClientHelper.SvsResultData s1 = m_helper.signCmacFile("D:\\安装程序\\VisioProfessional2019\\VisioPro2019Retail.img");
		System.out.println("sign cmac file errno is: " + s1.m_errno);
		System.out.println("sign cmac file cmacData is: " + s1.m_cmacData);
	}
}
