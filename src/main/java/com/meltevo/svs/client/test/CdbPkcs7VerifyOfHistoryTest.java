/*
 * Verifies PKCS#7 signed data through the helper's history variant. done() sends the inherited
 * m_signData and serviceName to cdbPkcs7VerifyOfHistory on the shared Svs2ClientHelper, keeps the
 * reply in m_result and returns its error number as text. main() initialises the singleton and
 * adds two HTTP headers to it. It then sets the signed data on a test instance and runs done()
 * before output().
 */
package com.meltevo.svs.client.test;

import com.meltevo.svs.client.Svs2ClientHelper;

public class CdbPkcs7VerifyOfHistoryTest extends TestObject {

	@Override
	public String done() throws Exception {
		Svs2ClientHelper m_helper = Svs2ClientHelper.getInstance();

		// Only the signed data is sent, with no original bytes, so the call depends on what the
		// signed data itself carries.
		m_result = m_helper.cdbPkcs7VerifyOfHistory(m_signData, serviceName);

		return m_result.m_errno + "";
	}

	@Override
	public void input() throws Exception {
		inputList.add(17);
		inputList.add(19);
	}

	@Override
	public void output() throws Exception {
		outputResult();
	}

	public static void main(String[] args) throws Exception {
		Svs2ClientHelper m_helper = Svs2ClientHelper.getInstance();
		m_helper.init("10.1.2.9", 5000, 3);
        // The headers are set on the shared helper after init and before done() issues its
        // request.
        m_helper.setHttpHeader("aaa", "111");
        m_helper.setHttpHeader("bbb", "222");
		CdbPkcs7VerifyOfHistoryTest test = new CdbPkcs7VerifyOfHistoryTest();

		// main uses the same fixed signed data as CdbPkcs7VerifyTest, so the two verification
		// paths receive identical input.
		test.m_signData = "MIICqAYKKoEcz1UGAQQCAqCCApgwggKUAgEBMQ4wDAYIKoEcz1UBgxEFADATBgoqgRzPVQYBBAIBoAUEAzEyM6CCAcMwggG/MIIBYqADAgECAgx/2QAAAAABrcwitHswDAYIKoEcz1UBg3UFADArMQswCQYDVQQGEwJDTjEcMBoGA1UEAwwTS09BTCBURVNUIFNVQkNBX1NNMjAeFw0yMTA0MTExNjAwMDBaFw0yMjA0MTIxNTU5NTlaMA8xDTALBgNVBAMMBHRlc3QwWTATBgcqhkjOPQIBBggqgRzPVQGCLQNCAAQ30/8+ydXXIkzLtQcZ/s99n9kulWL1WYedY387v1hO5E3/mtcO2LB8f93EmAqwzKp1lwVqqOgArfZYyN5RDJfgo4GFMIGCMB0GA1UdJQQWMBQGCCsGAQUFBwMCBggrBgEFBQcDBDAOBgNVHQ8BAf8EBAMCAMAwEQYJYIZIAYb4QgEBBAQDAgCAMB8GA1UdIwQYMBaAFPgbgE9SzYOXlEQefP1JvYuvLe9QMB0GA1UdDgQWBBSyfxGff2DC0LAQM/xETFg4WTnfdDAMBggqgRzPVQGDdQUAA0kAMEYCIQD/q+7rvNSABB9s2A0cobSmcSjRFquxvKPI7bIdNwQjpwIhAMBPSuQyNUtCAQVXvLqisixRmVc78fgpeLXCVGcIpucEMYGiMIGfAgEBMDswKzELMAkGA1UEBhMCQ04xHDAaBgNVBAMME0tPQUwgVEVTVCBTVUJDQV9TTTICDH/ZAAAAAAGtzCK0ezAMBggqgRzPVQGDEQUAMA0GCSqBHM9VAYItAQUABEAUMARMdhhic74OGf5SmvHubuTjXXI4aDk0FS6D58wgUuS0B9LzZ+6lpcbxCIHycJ1MSF+3mJemdss8K7Su7gx/";
		test.done();
		test.output();
	}

}
