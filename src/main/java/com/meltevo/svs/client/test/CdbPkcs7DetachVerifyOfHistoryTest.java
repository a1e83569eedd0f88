package com.meltevo.svs.client.test;

import com.meltevo.svs.client.Svs2ClientHelper;
import com.meltevo.svs.client.enums.DigestAlg;

public class CdbPkcs7DetachVerifyOfHistoryTest extends TestObject {

    @Override
    public String done() throws Exception {
        Svs2ClientHelper helper = Svs2ClientHelper.getInstance();
        m_result = helper.cdbPkcs7DetachVerifyOfHistory(m_signData, DigestAlg.valueOf(m_digestAlg), m_oriData, serviceName);
        // String concatenation renders m_errno as decimal text, so the caller gets just the status
        // code while output() still reports the full m_result.
        return m_result.m_errno +"";
    }

    @Override
    public void input() throws Exception {
        inputList.add(17);
        inputList.add(7);
        inputList.add(1);
        inputList.add(19);
    }

    @Override
    public void output() throws Exception {
        this.outputResult();
    }

    public static void main(String[] args) throws Exception {

        byte[] oriData = "123".getBytes();
        String signData = "MIIDjQYKKoEcz1UGAQQCAqCCA30wggN5AgEBMQ4wDAYIKoEcz1UBgxEFADAMBgoqgRzPVQYBBAIBoIICqjCCAqYwggJKoAMCAQICDBtPAAAAAAv3iKFKETAMBggqgRzPVQGDdQUAMCgxCzAJBgNVBAYTAkNOMRkwFwYDVQQDDBBTdWJDQV9TTTJfMTkwNzEwMB4XDTIwMDYzMDE2MDAwMFoXDTI2MDczMTE1NTk1OVowNzELMAkGA1UEBhMCQ04xEzARBgNVBAsMCnpoYW5nZl9zbTIxEzARBgNVBAMMCnpoYW5nZl9zbTIwWTATBgcqhkjOPQIBBggqgRzPVQGCLQNCAAQJYnwd4mwbGBee9zfCiUaRUvVTuCJgLVXsHnXpSTdrLbHFdNH6Dypg1nDjq41JMRTFhOna81tXh/Ed16NqdYixo4IBRzCCAUMwDAYDVR0TBAUwAwEBADAWBgNVHSUBAf8EDDAKBggrBgEFBQcDAjALBgNVHQ8EBAMCAMAwEQYJYIZIAYb4QgEBBAQDAgCAMB8GA1UdIwQYMBaAFO1xJsobjnzK7OYCYLxQTkzvDepAMEUGA1UdHwQ+MDwwOqA4oDaGNGh0dHA6Ly8xMC4xLjEuMjUyOjg4ODAvZG93bmxvYWQvU3ViQ0FfU00yXzE5MDcxMC5jcmwwdAYIKwYBBQUHAQEEaDBmMCIGCCsGAQUFBzABhhZodHRwOi8vMTAuMS4xLjI1MjozMDE4MEAGCCsGAQUFBzAChjRodHRwOi8vMTAuMS4xLjI1Mjo4ODgwL2Rvd25sb2FkL1N1YkNBX1NNMl8xOTA3MTAuY2VyMB0GA1UdDgQWBBROFL0BfRNUpW1x1Uv+4RmpL9TNoTAMBggqgRzPVQGDdQUAA0gAMEUCIQDcXBLeWgr8pSLXcW9E6+Lr3yWzKgnTvCInpR2MHAxHOgIgSUx09FR1+QJ7B/1g4jMB7bPQuHq4FL9nJEIRL7Thip0xgacwgaQCAQEwODAoMQswCQYDVQQGEwJDTjEZMBcGA1UEAwwQU3ViQ0FfU00yXzE5MDcxMAIMG08AAAAAC/eIoUoRMAwGCCqBHM9VAYMRBQAwDQYJKoEcz1UBgi0BBQAESDBGAiEAsZXnL1+tqonJ9e6TXLrkUOVEmJYW/yfiJqNq+bobh/ACIQD/HVgIWdT3pkBnmNnPGrepDn+mY8NdGKpDLs0SnxwWRA==";
        DigestAlg digestAlg = null;
        // This main uses the getInstance singleton, and init must be called on it before the
        // verify call so the request has somewhere to go.
        com.meltevo.svs.client.Svs2ClientHelper helper = com.meltevo.svs.client.Svs2ClientHelper.getInstance();
        helper.init("10.1.2.33", 5000, 3);
        // digestAlg is still null at this point and is passed unchanged, and this overload is
        // called without a serviceName argument.
        Svs2ClientHelper.SvsResultData svsResultData = helper.cdbPkcs7DetachVerifyOfHistory(signData, digestAlg, oriData);
        System.out.println("m_errno = "+svsResultData.m_errno);
    }
}
