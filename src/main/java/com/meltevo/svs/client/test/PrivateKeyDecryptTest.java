/*
 * Decrypts Base64 ciphertext with the private key of the first certificate alias under a service
 * name through the shared helper, and returns the recovered text.
 */
package com.meltevo.svs.client.test;

import com.meltevo.kgsp.core.util.StringUtil;
import com.meltevo.svs.client.Svs2ClientHelper;

public class PrivateKeyDecryptTest extends TestObject {
	@Override
	public String done() throws Exception {
		Svs2ClientHelper m_helper = Svs2ClientHelper.getInstance();
		m_result = m_helper.privateKeyDecryptEx1(new String(this.m_b64EncData),
				m_certalias.get(0), this.serviceName);
		// When StringUtil.isEmpty reports the decrypted bytes as empty, null is returned instead
		// of a String.
		return StringUtil.isEmpty(m_result.m_originData) ? null : new String(
				m_result.m_originData);
	}

	@Override
	public void input() throws Exception {
		inputList.add(Integer.valueOf(6));
		inputList.add(Integer.valueOf(8));
		inputList.add(Integer.valueOf(19));
	}

	@Override
	public void output() throws Exception {
		outputResult();
	}
}
