/*
 * Seals m_oriData in a PKCS#7 envelope for one recipient alias, using a newly constructed
 * Svs2CZBClientHelper, and prints the returned text. main initialises the shared helper, fills in
 * data, alias and algorithm fields, then runs done and output.
 */
package com.meltevo.svs.client.test;

import com.meltevo.svs.client.Svs2CZBClientHelper;
import com.meltevo.svs.client.Svs2ClientHelper;

public class Pkcs7EvpEncTest extends TestObject {

	@Override
	public String done() throws Exception {
		Svs2ClientHelper.SvsResultData result = null;
		Svs2CZBClientHelper m_helper = new Svs2CZBClientHelper();
		// Only the first alias in m_certalias is passed on; an empty list makes get(0) throw
		// IndexOutOfBoundsException.
		String[] str = new String[1];
		str[0] = m_certalias.get(0); 
		String ret= m_helper.encryptEnvelop(str, m_oriData);
		System.out.println("ret="+ret);		
		m_result = result;
		return "-1";
	}
	
	@Override
	public void input() throws Exception {
		inputList.add(Integer.valueOf(6));
		inputList.add(Integer.valueOf(1));
		inputList.add(Integer.valueOf(11));
		inputList.add(Integer.valueOf(12));
		inputList.add(Integer.valueOf(28));
		inputList.add(Integer.valueOf(19));
	}

	@Override
	public void output() throws Exception {
		outputResult();
	}

	public static void main(String[] args) throws Exception {
		Svs2ClientHelper.getInstance().init("10.2.11.92", 5000, 30);
		Pkcs7EvpEncTest test = new Pkcs7EvpEncTest();
		test.serviceName = "default";
		test.m_oriData = "1234".getBytes();
		test.m_certalias.add("test2");
		test.algName = "SM4_ECB";
		test.paddingType = "PADDING_PKCS7";
		test.oidName = "GM";	
		test.done();
		test.output();
	}

}
