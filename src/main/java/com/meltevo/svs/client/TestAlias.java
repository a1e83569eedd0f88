/*
 * Runs a manual round trip through the Svs2ClientNuHelper singleton against a local service: sign
 * then verify, envelope-encrypt then decrypt in memory, then the same pair on files. Each result's
 * m_errno decides the printed line, with nonzero meaning failure, and each output feeds the next
 * call. init and setServiceName must run before any operation.
 */
package com.meltevo.svs.client;

import com.meltevo.svs.exception.Svs2ClientException;

public class TestAlias {

	public static void main(String[] args) throws Svs2ClientException {
		Svs2ClientNuHelper instance = Svs2ClientNuHelper.getInstance();
        instance.init("127.0.0.1",5000,300);
        instance.setServiceName("default");

        byte [] orgData = "aaa".getBytes();
        String signAlias = "sign";
        String encrypAlias = "encrypt11";

        // 测试数字签名
        Svs2ClientHelper.SvsResultData rawSign = instance.rawSign(orgData, signAlias);
        if (rawSign.m_errno != 0) {
            System.out.println("签名失败：m_errno = " + rawSign.m_errno);
        } else {
            System.out.println("签名成功：签名结果 = " + rawSign.m_b64SignedData);
        }
        // Verifies the original bytes against the m_b64SignedData just returned, using the same
        // alias as signing.
        Svs2ClientHelper.SvsResultData rawVerify = instance.rawVerify(orgData, rawSign.m_b64SignedData, signAlias);
        if (rawVerify.m_errno != 0) {
            System.out.println("验签失败：m_errno = " + rawVerify.m_errno);
        } else {
            System.out.println("验签成功：m_errno = " + rawVerify.m_errno);
        }



        //测试数字信封
        Svs2ClientHelper.SvsResultData evpEncrypt = instance.evpEncrypt(orgData, encrypAlias);
        if (evpEncrypt.m_errno != 0) {
            System.out.println("数字信封加密失败：m_errno = " + evpEncrypt.m_errno);
        } else {
            System.out.println("数字信封加密成功：加密结果 = " + evpEncrypt.m_b64EvpData);
        }
        // Decryption needs both parts returned by evpEncrypt, m_b64EncData and m_b64EvpData, plus
        // the same alias.
        Svs2ClientHelper.SvsResultData evpDecrypt = instance.evpDecrypt(evpEncrypt.m_b64EncData, evpEncrypt.m_b64EvpData, encrypAlias);
        if (evpDecrypt.m_errno != 0) {
            System.out.println("数字信封解密失败：m_errno = " + evpDecrypt.m_errno);
        } else {
            // new String decodes with the platform default charset, the same one getBytes used on
            // the input, so the original text prints back.
            System.out.println("数字信封解密成功：解密原文 = " + new String(evpDecrypt.m_originData));
        }


        //测试文件数字信封
        String inpath = "C:\\Users\\demo\\Desktop\\inpath.txt";
        String enc = "C:\\Users\\demo\\Desktop\\enc.txt";
        String org = "C:\\Users\\demo\\Desktop\\org.txt";
        Svs2ClientHelper.SvsResultData evpEncryptFile = instance.evpEncryptFile(inpath, enc, encrypAlias);
        if (evpEncryptFile.m_errno != 0) {
            System.out.println("文件数字信封加密失败：m_errno = " + evpEncryptFile.m_errno);
        } else {
            System.out.println("文件数字信封加密成功：加密结果 = " + evpEncryptFile.m_b64EvpData);
        }

        // Passes the enc file produced above as input and org as output, with the m_b64EvpData
        // from file encryption.
        Svs2ClientHelper.SvsResultData evpDecryptFile = instance.evpDecryptFile(enc, org, evpEncryptFile.m_b64EvpData, encrypAlias);
        if (evpDecryptFile.m_errno != 0) {
            System.out.println("文件数字信封加密失败：m_errno = " + evpDecryptFile.m_errno);
        } else {
            System.out.println("文件数字信封加密成功：m_errno = " + evpDecryptFile.m_errno);
        }
	}

}
