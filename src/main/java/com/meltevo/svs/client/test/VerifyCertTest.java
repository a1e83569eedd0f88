/*
 * Runs a certificate check through the Svs2ClientHelper returned by getInstance. done() takes a
 * result object from the helper, stores on it the error number that verifyCert gives for
 * base64Cert, and returns an error number as text. input() and output() hook the check into
 * TestObject's input list and result printing. main sets up the helper, then runs the check once
 * through the test object and once by calling the helper directly.
 */
package com.meltevo.svs.client.test;

import com.meltevo.svs.client.Svs2ClientHelper;

public class VerifyCertTest extends TestObject{
    @Override
    public String done() throws Exception {
        Svs2ClientHelper helper = Svs2ClientHelper.getInstance();
        // m_result is replaced on every done() call by the object the helper supplies, so the
        // error number below is written into that object.
        m_result = helper.getSvsResultData();
        // verifyCert returns an int error number for the Base64 certificate text in base64Cert, so
        // base64Cert must be assigned before done() runs, as main does.
        m_result.m_errno = helper.verifyCert(base64Cert);
        return String.valueOf(m_errno);
    }

    @Override
    public void input() throws Exception {
        // This test declares a single input code, 4, in inputList.
        inputList.add(4);
    }

    @Override
    public void output() throws Exception {
        // main calls output() after done(), so what is printed comes from the run that has just
        // finished.
        outputResult();
    }

    public static void main(String[] args) throws Exception{
        // done() also gets the helper through getInstance, so these setup calls run before the
        // test object is created and used.
        Svs2ClientHelper m_helper = Svs2ClientHelper.getInstance();
        // The helper is given a host and two numeric settings here, before any verify call is
        // made.
        m_helper.init("10.1.2.113", 5000, 30);
        m_helper.setRetry(10, 10); // 设置重试参数
        String f = "D:\\svstest.log1111";
        // The log file is set first and the level after it, so both are in place before the first
        // verification is logged.
        m_helper.setLogFile(f);
        // 设置日志级别
        m_helper.setLogLevel("INFO");
        VerifyCertTest test = new VerifyCertTest();
        // done() reads this Base64-encoded certificate, so it is assigned before the call.
        test.base64Cert = "MIIEkTCCBDWgAwIBAgIIPfUAKQAru2swDAYIKoEcz1UBg3UFADBpMQswCQYDVQQGEwJDTjE8MDoGA1UECgwzTmF0aW9uYWwgRS1Hb3Zlcm5tZW50IE5ldHdvcmsgQWRtaW5pc3RyYXRpb24gQ2VudGVyMRwwGgYDVQQDDBNDRUdOIFNNMiBDbGFzcyAyIENBMB4XDTIzMDMzMDE2MDAwMFoXDTI4MDMzMTE1NTk1OVowgbcxCzAJBgNVBAYTAkNOMRIwEAYDVQQIDAnnpo/lu7rnnIExEjAQBgNVBAcMCeemj+W3nuW4gjEPMA0GA1UECgwG5biC57qnMSAwHgYJKoZIhvcNAQkBFhFjb25hcDgzNjJAMTYzLmNvbTEbMBkGA1UEKgwSMTEzNTAxMDAwMDM2MDQ0NDBLMTAwLgYDVQQDDCfnpo/lt57luILln47kuaHlu7rorr7lsYDlrqHmibnkuJPnlKjnq6AwWTATBgcqhkjOPQIBBggqgRzPVQGCLQNCAARIjhUvBCiPgKtbjpMRfdAmTFznc607tmQtK6SbrwnQw7wSBlhjmi8DWGhCoDKY3MnCPuHbAWYLjXd5gqvIDs7Oo4ICdDCCAnAwDAYDVR0TBAUwAwEBADAdBgNVHSUEFjAUBggrBgEFBQcDAgYIKwYBBQUHAwQwDgYDVR0PAQH/BAQDAgDAMBEGCWCGSAGG+EIBAQQEAwIAgDBUBgNVHSAETTBLMEkGCCsGAQUFBwIBMD0wOwYIKwYBBQUHAgEWL2h0dHA6Ly93d3cuc3RhdGVjYS5nb3YuY24vQ29sdW1uL0NvbHVtbl8yNDguaHRtMB8GA1UdIwQYMBaAFLnAjDOBnrD6oXsjcj9DlO6p1n59MIHFBgNVHR8Egb0wgbowgbeggbSggbGGga5sZGFwOi8vbGRhcC5zdGF0ZWNhLmNlZ24uY246Mzg5L0NOPUNFR04gU00yIENsYXNzIDIgQ0EsQ049Q0VHTiBTTTIgQ2xhc3MgMiBDQSwgT1U9Q1JMRGlzdHJpYnV0ZVBvaW50cywgbz1zaWNjYT9jZXJ0aWZpY2F0ZVJldm9jYXRpb25MaXN0P2Jhc2U/b2JqZWN0Y2xhc3M9Y1JMRGlzdHJpYnV0aW9uUG9pbnQwgb8GCCsGAQUFBwEBBIGyMIGvMIGsBggrBgEFBQcwAoaBn2xkYXA6Ly9sZGFwLnN0YXRlY2EuY2Vnbi5jbjozODkvQ049Q0VHTiBTTTIgQ2xhc3MgMiBDQS xDTj1DRUdOIFNNMiBDbGFzcyAyIENBLCBPVT1jQUNlcnRpZmljYXRlcywgbz1zaWNjYT9jQUNlcnRpZmljYXRlP2Jhc2U/b2JqZWN0Q2xhc3M9Y2VydGlmaWNhdGlvbkF1dGhvcml0eTAdBgNVHQ4EFgQUfitr6qKRrXblh0WBG82wBlPAcFswDAYIKoEcz1UBg3UFAANIADBFAiBp1q/u9YIHJpL+o52gNlXnOc9HMqryvTuM4cNkCbMSUAIhAPeBmRlQjN4qU5DNwBKkIg0qccThCQ60UWou1eNU+ekn";
        test.done();
        test.output();
        // Calls verifyCert on the helper directly, outside the test object, and prints the int
        // error number it returns.
        int errno = m_helper.verifyCert("MIIEkTCCBDWgAwIBAgIIPfUAKQAru2swDAYIKoEcz1UBg3UFADBpMQswCQYDVQQGEwJDTjE8MDoGA1UECgwzTmF0aW9uYWwgRS1Hb3Zlcm5tZW50IE5ldHdvcmsgQWRtaW5pc3RyYXRpb24gQ2VudGVyMRwwGgYDVQQDDBNDRUdOIFNNMiBDbGFzcyAyIENBMB4XDTIzMDMzMDE2MDAwMFoXDTI4MDMzMTE1NTk1OVowgbcxCzAJBgNVBAYTAkNOMRIwEAYDVQQIDAnnpo/lu7rnnIExEjAQBgNVBAcMCeemj+W3nuW4gjEPMA0GA1UECgwG5biC57qnMSAwHgYJKoZIhvcNAQkBFhFjb25hcDgzNjJAMTYzLmNvbTEbMBkGA1UEKgwSMTEzNTAxMDAwMDM2MDQ0NDBLMTAwLgYDVQQDDCfnpo/lt57luILln47kuaHlu7rorr7lsYDlrqHmibnkuJPnlKjnq6AwWTATBgcqhkjOPQIBBggqgRzPVQGCLQNCAARIjhUvBCiPgKtbjpMRfdAmTFznc607tmQtK6SbrwnQw7wSBlhjmi8DWGhCoDKY3MnCPuHbAWYLjXd5gqvIDs7Oo4ICdDCCAnAwDAYDVR0TBAUwAwEBADAdBgNVHSUEFjAUBggrBgEFBQcDAgYIKwYBBQUHAwQwDgYDVR0PAQH/BAQDAgDAMBEGCWCGSAGG+EIBAQQEAwIAgDBUBgNVHSAETTBLMEkGCCsGAQUFBwIBMD0wOwYIKwYBBQUHAgEWL2h0dHA6Ly93d3cuc3RhdGVjYS5nb3YuY24vQ29sdW1uL0NvbHVtbl8yNDguaHRtMB8GA1UdIwQYMBaAFLnAjDOBnrD6oXsjcj9DlO6p1n59MIHFBgNVHR8Egb0wgbowgbeggbSggbGGga5sZGFwOi8vbGRhcC5zdGF0ZWNhLmNlZ24uY246Mzg5L0NOPUNFR04gU00yIENsYXNzIDIgQ0EsQ049Q0VHTiBTTTIgQ2xhc3MgMiBDQSwgT1U9Q1JMRGlzdHJpYnV0ZVBvaW50cywgbz1zaWNjYT9jZXJ0aWZpY2F0ZVJldm9jYXRpb25MaXN0P2Jhc2U/b2JqZWN0Y2xhc3M9Y1JMRGlzdHJpYnV0aW9uUG9pbnQwgb8GCCsGAQUFBwEBBIGyMIGvMIGsBggrBgEFBQcwAoaBn2xkYXA6Ly9sZGFwLnN0YXRlY2EuY2Vnbi5jbjozODkvQ049Q0VHTiBTTTIgQ2xhc3MgMiBDQS xDTj1DRUdOIFNNMiBDbGFzcyAyIENBLCBPVT1jQUNlcnRpZmljYXRlcywgbz1zaWNjYT9jQUNlcnRpZmljYXRlP2Jhc2U/b2JqZWN0Q2xhc3M9Y2VydGlmaWNhdGlvbkF1dGhvcml0eTAdBgNVHQ4EFgQUfitr6qKRrXblh0WBG82wBlPAcFswDAYIKoEcz1UBg3UFAANIADBFAiBp1q/u9YIHJpL+o52gNlXnOc9HMqryvTuM4cNkCbMSUAIhAPeBmRlQjN4qU5DNwBKkIg0qccThCQ60UWou1eNU+ekn");
        System.out.println("vefiry cert errno is: " + errno);
    }
}
