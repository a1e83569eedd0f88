/*
 * Asks the server through the shared helper for random data of a given mode and length under a
 * service name, and returns it as hex text.
 */
package com.meltevo.svs.client.test;

import com.meltevo.svs.client.Svs2ClientHelper;

public class RandomTest extends TestObject {

	@Override
	public String done() throws Exception {
		Svs2ClientHelper m_helper = Svs2ClientHelper.getInstance();
		m_result = m_helper.genRandom(this.randomMode, this.randomLength,
				this.serviceName);
		return m_result.m_hexRandom;
	}

	@Override
	public void input() throws Exception {
		inputList.add(Integer.valueOf(21));
		inputList.add(Integer.valueOf(22));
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
		
		System.out.println();		
		
		// main runs one request with mode 2, length 222 and the default service name, after init
		// and setRetry have configured the helper.
		RandomTest test = new RandomTest();
		test.randomMode = 2;
		test.randomLength = 222;
		test.serviceName = "default";
		test.done();
		test.output();

	}
}
