/*
 * Uploads a Base64 certificate through the helper singleton under the first configured alias and
 * the service name, keeps the full result for output(), and returns its error number as text.
 */
package com.meltevo.svs.client.test;

import com.meltevo.svs.client.Svs2ClientHelper;


public class UploadCertTest extends TestObject {

    @Override
    public String done() throws Exception {
        Svs2ClientHelper.SvsResultData result = null;

        Svs2ClientHelper helper = Svs2ClientHelper.getInstance();
        // m_certalias must hold at least one entry, or get(0) throws IndexOutOfBoundsException.
        result = helper.uploadCertByBase64(m_certData, m_certalias.get(0), serviceName);
        m_result = result;

        // Returned as a string so run()'s empty-or-"null" check applies; a null result makes this
        // line throw NullPointerException.
        return result.m_errno + "";
    }

    @Override
    public void input() throws Exception {
        // Adds three input codes to the inherited inputList in this order.
        inputList.add(16);
        inputList.add(6);
        inputList.add(19);
    }

    @Override
    public void output() throws Exception {
        outputResult();
    }

    public static void main(String[] args) throws Exception {
        // Standalone run: initializes the helper with a fixed host, port and 30 as the third
        // argument, then uploads an embedded certificate under a fixed alias with an empty service
        // name.
        Svs2ClientHelper.getInstance().init("10.1.2.33", 5000, 30);
        UploadCertTest test = new UploadCertTest();

        test.serviceName = "";
        test.m_certData = "MIIDITCCAgmgAwIBAgIIY2mQRFoIeg0wDQYJKoZIhvcNAQELBQAwbDEWMBQGA1UEAwwNcm9vdF9rb2FsX3JzYTEQMA4GA1UECAwHQmVpamluZzEQMA4GA1UEBwwHQmVpamluZzENMAsGA1UECgwEa29hbDESMBAGA1UECwwJc3ZzJmVzZWFsMQswCQYDVQQGEwJDTjAeFw0yMTA5MjYxMDM4MjNaFw00MTA5MjExMDM4MjNaMCExEjAQBgNVBAMMCXN2c2NsaWVudDELMAkGA1UEBhMCQ04wggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQCzlZPVRGXyO2Ya+OfTk00151sKZvWI/UviBnRCd070GNjeY0NSxlo9/IwnpgILAIqafolJ6QaXXyrhQmnr5DD4WJk5uZwXpgO53zyH/irOLfKdQw5TJnnM19r9Z+uXB79R3icKjonQuJ8KEXCU5kcEKz2WwpPlhDoLiWqeyIPvG+3HcdfMk0L3A9zss7COuixWR3VzLEmZCTjhJHccKx+MKMKhm5NKSfR8+wte3/KE4Jno941AvXti3ZfycfIzzPTTKy5ju9FBKjZvCUpDHUX5ukZpZlhbt5TZWaEL3yLE3f10GK9h8NbCJ07y4JYkXB4Zk4mqjnaEsoKU3mHHJeIpAgMBAAGjEjAQMA4GA1UdDwEB/wQEAwIDyDANBgkqhkiG9w0BAQsFAAOCAQEAX96DoY0BIKuoMMTnuHMCr+Dm5CviLVsbkLOn2eVgERGqmgk1rp/QJFElZjCjJXne0go2oVNn77btvfbyUZxzZgFCx5pXxxqa4d7PPisfQEGhBLSNhYEKRjnwwl6hfRHrg+uYwV/KsLrxn/7kC/7n0ZoG4tOIDlYg0XCh/Tk761LlmVJzvO4TRBk6Yu7GLi110CNNKSsJahfJQStP9lLoijiJ/pxtCFBcUS0mezGkEuWdkHxYsFg+sBo1WHy+WTwZvRcZmD4BnihrFFlGDKs7tKXnwoFztsaNnAZilLbl4PvaTBkbT3uJpYQwtWrFOz/A34U1elAVDGySIrog90ayWQ==";
        test.m_certalias.add("AAAAA");

        test.done();
        test.output();
    }
}
