/*
 * Encrypts data with the cipher held in the test object through the shared client helper and
 * returns the numeric error code of the result as text. The full result stays in m_result for
 * output to print. main sets up the helper and turns on server-side cipher use, then encrypts a
 * short string with a new SM4_CBC cipher. It decrypts the Base64 ciphertext back and prints the
 * error code and the recovered text.
 */
package com.meltevo.svs.client.test;

import com.meltevo.svs.client.Svs2ClientHelper;

public class CipherEncryptTest extends TestObject {

	@Override
	public String done() throws Exception {
		Svs2ClientHelper helper = Svs2ClientHelper.getInstance();

		// Streaming is used only when both streams are set; if either one is null, the byte array
		// m_oriData is encrypted instead.
		if (null != inputStream && null != outputStream) {
			m_result = helper.cipherEncrypt(this.cipher, inputStream,
					outputStream);
		} else {
			m_result = helper.cipherEncrypt(this.cipher, m_oriData);
		}

		return m_result.m_errno + "";
	}

	@Override
	public void input() throws Exception {
		inputList.add(Integer.valueOf(24));
		inputList.add(Integer.valueOf(2));
		inputList.add(Integer.valueOf(18));
	}

	@Override
	public void output() throws Exception {
		outputResult();
	}

	public static void main(String[] args) throws Exception {
		Svs2ClientHelper m_helper = Svs2ClientHelper.getInstance();
		m_helper.init("10.1.1.140", "5001", "30");
		
		m_helper.setRetry(10, 10);
		
		//for enable cipher at server
		m_helper.enableCipherPositionAtServer();

		// for log
		String f = "D:\\svstest.log";
		m_helper.setLogFile(f);

		CipherEncryptTest test = new CipherEncryptTest();
		
		// cipher
		test.cipher = m_helper.newCipher("SM4_CBC");
		// done
		test.m_result = m_helper.cipherEncrypt(test.cipher,
				"123".getBytes("UTF-8"));
		// out
		test.output();
		Svs2ClientHelper.SvsResultData s = m_helper.cipherDecrypt(test.cipher, test.m_result.m_b64EncData);
		System.out.println(s.m_errno);
		System.out.println(new String(s.m_originData));
	}

}
