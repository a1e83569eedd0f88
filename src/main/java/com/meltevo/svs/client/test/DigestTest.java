/*
 * Computes a digest locally with static helper methods and leaves it Base64-encoded in message,
 * which output prints.
 */
package com.meltevo.svs.client.test;

import com.meltevo.svs.client.Svs2ClientHelper;

public class DigestTest extends TestObject {

	@Override
	public String done() throws Exception {
		byte[] digest = null;
		// A set file takes precedence over m_oriData. A positive m_digestAlg selects the algorithm
		// explicitly, while zero or below uses the overload without an algorithm argument.
		if (this.m_oriFile != null) {
			digest = m_digestAlg > 0 ? Svs2ClientHelper.fileDigest(
					m_oriFile, m_digestAlg) : Svs2ClientHelper
					.fileDigest(m_oriFile);
		} else {
			digest = m_digestAlg > 0 ? Svs2ClientHelper.digest(m_oriData,
					m_digestAlg) : Svs2ClientHelper.digest(m_oriData);
		}
		// If no digest comes back, message keeps whatever value it held before.
		if (null != digest) {
			message = new String(Svs2ClientHelper.base64Encode(digest));
		}
		// Clearing the file makes the next call hash m_oriData unless a file is set again.
		this.m_oriFile = null;
		return message;
	}

	@Override
	public void input() throws Exception {
		inputList.add(Integer.valueOf(1));
		inputList.add(Integer.valueOf(7));

	}

	@Override
	public void output() throws Exception {
		outputMessage();
	}
	
	public static void main(String[] args) throws Exception {
		DigestTest test = new DigestTest();
		// data
		test.m_oriData = "1234567890".getBytes();
		// digest algorithm
		test.m_digestAlg = 5;

		for (int i = 0; i < 10; i++) {
			test.done();
			test.output();
		}
	}

}
