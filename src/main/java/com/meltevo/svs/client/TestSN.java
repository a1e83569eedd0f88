/*
 * Runs a manual round trip against a signing service through a shared helper: sign then verify a
 * short byte array, seal then open it in a digital envelope, and do the same envelope steps for
 * files. Each later step reads fields of the previous step's result, so the order matters. A
 * result counts as successful when m_errno is zero.
 */
package com.meltevo.svs.client;

import com.meltevo.svs.client.enums.CertFindTypeEnum;
import com.meltevo.svs.exception.Svs2ClientException;

public class TestSN {


    public static void main(String[] args) throws Svs2ClientException {
        Svs2ClientNuHelper svs2ClientHelper = Svs2ClientNuHelper.getInstance();
        svs2ClientHelper.enableHttps();
        svs2ClientHelper.init("10.2.2.247", 5000, 300);
        svs2ClientHelper.setServiceName("default");

        byte[] orgData = "aaa".getBytes();
        // Both certificates are looked up by hexadecimal serial number, hence
        // CertFindTypeEnum.HEX_SN in every call.
        String signSn = "6F8C00000000000000018DFA";
        String encrypSn = "6F8C00000000000000018DFB";
        //原文签名
        Svs2ClientHelper.SvsResultData resultSignTest = svs2ClientHelper.rawSign(orgData, signSn, CertFindTypeEnum.HEX_SN);

        if (resultSignTest.m_errno != 0) {
            System.out.println("签名失败：m_errno = " + resultSignTest.m_errno);
        } else {
            System.out.println("签名成功：签名结果 = " + resultSignTest.m_b64SignedData);// base64encode
        }

        //原文验签
        Svs2ClientHelper.SvsResultData resultverifyTest = svs2ClientHelper.rawVerify(orgData, resultSignTest.m_b64SignedData, signSn, CertFindTypeEnum.HEX_SN);
        // This result comes from passing the Base64 signature from the signing step back with the
        // same bytes and serial.
        if (resultverifyTest.m_errno != 0) {
            System.out.println("验签失败：m_errno = " + resultverifyTest.m_errno);
        } else {
            System.out.println("验签成功：m_errno = " + resultverifyTest.m_errno);
        }

        //数字信封加密
        Svs2ClientHelper.SvsResultData resultEnclopeTest = svs2ClientHelper.evpEncrypt(orgData, encrypSn, CertFindTypeEnum.HEX_SN);
        if (resultEnclopeTest.m_errno != 0) {
            System.out.println("数字信封加密失败：m_errno = " + resultEnclopeTest.m_errno);
        } else {
            System.out.println("数字信封加密成功：加密结果 = " + resultEnclopeTest.m_b64EvpData);// base64encode
        }

        //数字信封解密
        Svs2ClientHelper.SvsResultData resultDeEnclopeTest = svs2ClientHelper.evpDecrypt(resultEnclopeTest.m_b64EncData, resultEnclopeTest.m_b64EvpData, encrypSn, CertFindTypeEnum.HEX_SN);
        // This result needs both Base64 pieces from the envelope step, m_b64EncData and
        // m_b64EvpData.
        if (resultDeEnclopeTest.m_errno != 0) {
            System.out.println("数字信封解密失败：m_errno = " + resultDeEnclopeTest.m_errno);
        } else {
            System.out.println("数字信封解密成功：解密原文 = " + new String(resultDeEnclopeTest.m_originData));
        }

        //文件数字信封加密
        String inpathTest = "C:\\Users\\user\\Desktop\\inpath.txt";
        String encTest = "C:\\Users\\user\\Desktop\\enc.txt";
        String orgTest = "C:\\Users\\user\\Desktop\\org.txt";

        // Reads the input file and writes the sealed content to the encrypted path; the envelope
        // data comes back in m_b64EvpData for the file decryption below.
        Svs2ClientHelper.SvsResultData resultEnclopeFileTest = svs2ClientHelper.evpEncryptFile(inpathTest,encTest, encrypSn, CertFindTypeEnum.HEX_SN);
        if (resultEnclopeFileTest.m_errno != 0) {
            System.out.println("文件数字信封加密失败：m_errno = " + resultEnclopeFileTest.m_errno);
        } else {
            System.out.println("文件数字信封加密成功：加密结果 = " + resultEnclopeFileTest.m_b64EvpData);// base64encode
        }

        //文件数字信封解密
        Svs2ClientHelper.SvsResultData resultDeEnclopeFileTest = svs2ClientHelper.evpDecryptFile(encTest,orgTest,resultEnclopeFileTest.m_b64EvpData, encrypSn, CertFindTypeEnum.HEX_SN);
        // This result comes from reading the encrypted file written above and writing the
        // recovered content to the output path.
        if (resultDeEnclopeFileTest.m_errno != 0) {
            System.out.println("文件数字信封加密失败：m_errno = " + resultDeEnclopeFileTest.m_errno);
        } else {
            System.out.println("文件数字信封加密成功：m_errno = " + resultDeEnclopeFileTest.m_errno);
        }
    }
}
