/*
 * Serialises the helper's current HTTP headers to a JSON string with fastjson and prints it. Its
 * input method registers nothing, so no fields need filling in first.
 */
package com.meltevo.svs.client.test;

import com.meltevo.lib.com.alibaba.fastjson.JSONObject;
import com.meltevo.svs.client.Svs2ClientHelper;

public class GetHttpHeanderTest extends TestObject {

	@Override
	public String done() throws Exception {
		Svs2ClientHelper m_helper = Svs2ClientHelper.getInstance();
		message = JSONObject.toJSONString(m_helper.getHttpHeaders());
		return message;
	}

	@Override
	public void input() throws Exception {
		
	}

	@Override
	public void output() throws Exception {
		outputMessage();
	}

}
