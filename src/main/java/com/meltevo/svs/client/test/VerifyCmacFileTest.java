/*
 * Checks a CMAC value for a binary file through the Svs2ClientHelper returned by getInstance.
 * done() passes the path in m_oriFile, the expected CMAC text in m_cmacData and serviceName to
 * verifyCmacFile, keeps the whole result, and returns its m_cmacData. main sets up the helper,
 * runs the test object, then makes a direct two-argument call and prints its error number.
 */
package com.meltevo.svs.client.test;

import com.meltevo.svs.client.Svs2ClientHelper;

/**
 * Description: 验证摘要CMAC值(二进制文件)
 */
public class VerifyCmacFileTest extends TestObject{
    @Override
    public String done() throws Exception {
        Svs2ClientHelper helper = Svs2ClientHelper.getInstance();
        // Keeping the whole result object in m_result lets output() report it after done()
        // returns.
        m_result = helper.verifyCmacFile(m_oriFile, m_cmacData, serviceName);
        return m_result.m_cmacData;
    }

    @Override
    public void input() throws Exception {
        // Input codes 25, 23 and 19 are added in this order. The text variant of this test starts
        // with 1 instead of 25.
        inputList.add(25);
        inputList.add(23);
        inputList.add(19);
    }

    @Override
    public void output() throws Exception {
        outputResult();
    }

    public static void main(String[] args) throws Exception {
        Svs2ClientHelper m_helper = Svs2ClientHelper.getInstance();
        m_helper.init("10.1.1.140", "5001", "30");
        m_helper.setRetry(10, 10); // 设置重试参数
        String f = "D:\\svstest.log";
        m_helper.setLogFile(f);

        VerifyCmacFileTest test = new VerifyCmacFileTest();
        test.m_oriData="123".getBytes("UTF-8");
        // The expected CMAC is one dot-separated string, and done() hands it to the helper
        // unchanged.
        test.m_cmacData="gY92H584c2EyRXDGBGIuSy9odXI=.SM4_CBC.P8ThZjdZ1/lEUJAUd9tDqA==.1641468447107.HEKMQryNRxqVTPTb6jn2L3qABig=";
        test.done();
        test.output();

        Svs2ClientHelper.SvsResultData result = m_helper.verifyCmacFile("D:\\安装程序\\VisioProfessional2019\\VisioPro2019Retail.img", "gY92H584c2EyRXDGBGIuSy9odXI=.SM4_CBC.jxpDeQMwGvifk0OhJiUtUw==.1641469400211.ynaCCOKG4DfPFlI7L/2MTOfn48A=");
        System.out.println("vefiry cmac file errno is: " + result.m_errno);
    }
}
