/*
 * Builds a symmetric cipher object through the shared helper from whichever of key, algorithm name
 * and padding type are set, and returns its string form. main builds an SM4_CBC cipher with a
 * 16-byte key and PKCS7 padding. It encrypts a short string on the client side and decrypts the
 * Base64 result to print the recovered text.
 */
package com.meltevo.svs.client.test;

import com.meltevo.svs.client.Svs2ClientHelper;

public class NewCipherTest extends TestObject {

	@Override
	public String done() throws Exception {
		Svs2ClientHelper m_helper = Svs2ClientHelper.getInstance();

		// Branches go from the most parameters to the fewest. A key without a padding type gets
		// PADDING_ZERO. Without a key, the two-argument overload is used when padding is set;
		// otherwise only the algorithm name is passed.
		if (null != this.symcKey && null != this.algName
				&& null != this.paddingType) {
			this.cipher = m_helper.newCipher(this.symcKey, this.algName,
					this.paddingType);
		} else if (null != this.symcKey && null != this.algName) {
			this.cipher = m_helper.newCipher(this.symcKey, this.algName,
					"PADDING_ZERO");
		} else if (null != this.algName && null != this.paddingType) {
			this.cipher = m_helper.newCipher(this.algName, this.paddingType);
		} else {
			this.cipher = m_helper.newCipher(this.algName);
		}

		// If newCipher returned null, this call would throw NullPointerException.
		return this.cipher.toString();
	}

	@Override
	public void input() throws Exception {
		inputList.add(Integer.valueOf(11));
		inputList.add(Integer.valueOf(12));
		inputList.add(Integer.valueOf(9));

	}

	@Override
	public void output() throws Exception {
		outputCipher();
	}
	
	public static void main(String[] args) throws Exception {
		Svs2ClientHelper.getInstance().init("10.1.2.33", 5000, 30);
		NewCipherTest test = new NewCipherTest();
		// data
		test.symcKey = "1234567812345678".getBytes();
		// algorithm and padding
		test.algName = "SM4_CBC";
		test.paddingType = "PADDING_PKCS7";

		test.done();
		test.output();
		
		Svs2ClientHelper m_helper = Svs2ClientHelper.getInstance();
		Svs2ClientHelper.SvsResultData svsResultData = m_helper.cipherEncryptAtClient(test.cipher,"aaaaa".getBytes());
		System.out.println("m_b64EncData = " + svsResultData.m_b64EncData);
		Svs2ClientHelper.SvsResultData svsResultData1 = m_helper.cipherDecrypt(test.cipher, svsResultData.m_b64EncData);
		System.out.println("m_originData = "  + new String(svsResultData1.m_originData));
	}
}
