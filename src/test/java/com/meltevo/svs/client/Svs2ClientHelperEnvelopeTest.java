/*
 * Covers digital envelopes made on the server, envelopes made locally whose keys the server wraps
 * or unwraps, and envelopes made entirely locally from a certificate. It also covers public-key
 * encryption with private-key decryption on the server. exportCerts fetches the SM2 and RSA verify
 * certificates and the SM2 subject DN once, because recipients are addressed by alias, DN or
 * certificate. Where possible, each envelope is opened on the other side from where it was made.
 */
package com.meltevo.svs.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.meltevo.kgsp.bc.cert.X509CertificateHolder;
import com.meltevo.kgsp.bc.util.encoders.Base64;
import com.meltevo.kgsp.core.crypto.KcSM2Encryptor;
import com.meltevo.svs.bss.enums.CipherAlg;
import com.meltevo.svs.client.Svs2ClientHelper.Cipher;
import com.meltevo.svs.client.Svs2ClientHelper.SvsResultData;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 服务端数字信封, 本地数字信封(密钥由服务端加解密), 公钥加密私钥解密（SVS服务替身）
 */
public class Svs2ClientHelperEnvelopeTest {

    /**
     * Filled once in exportCerts and read by every test.
     */
    private static Svs2ClientHelper helper;
    private static String sm2Cert;
    private static String sm2Dn;
    private static String rsaCert;

    private final byte[] data = "Hello,envelope!".getBytes();

    @BeforeClass
    public static void exportCerts() throws Exception {
        helper = StubServer.helper();
        sm2Cert = helper.cdbGetVerifyCert("testuser_sm2").m_b64Cert;
        sm2Dn = new X509CertificateHolder(Base64.decode(sm2Cert)).getSubject().toString();
        rsaCert = helper.cdbGetVerifyCert("testuser_rsa").m_b64Cert;
    }

    @Test
    public void envelopeAtServer() throws Exception {
        SvsResultData evp = helper.cdbPkcs7EvpEncrypt(data, "testuser_rsa");
        assertEquals(0, evp.m_errno);
        assertArrayEquals(data, helper.cdbPkcs7EvpDecrypt(evp.m_b64EvpData).m_originData);

        // Here the recipient is given by subject DN, and the symmetric algorithm is chosen
        // explicitly.
        evp = helper.cdbPkcs7EvpEncrypt(data, sm2Dn, CipherAlg.SM4_CBC);
        assertEquals(0, evp.m_errno);
        assertArrayEquals(data, helper.cdbPkcs7EvpDecrypt(evp.m_b64EvpData).m_originData);

        // 2MiB及以上：本地3DES信封，密钥由服务端公钥加密；打开时按证书序列号由服务端解密密钥
        byte[] large = new byte[2 * 1024 * 1024];
        Arrays.fill(large, (byte) 'a');
        evp = helper.cdbPkcs7EvpEncrypt(large, "testuser_rsa");
        assertEquals(0, evp.m_errno);
        SvsResultData res = helper.cdbPkcs7EvpDecrypt(evp.m_b64EvpData);
        assertEquals(0, res.m_errno);
        assertArrayEquals(large, res.m_originData);
    }

    @Test
    public void envelopeAtClient() throws Exception {
        // 本地信封，对称密钥由服务端公钥加密；服务端可打开
        SvsResultData evp = helper.pkcs7EvpEnc(data, "testuser_rsa", "3DES_CBC", "PADDING_PKCS7", "RSA");
        assertEquals(0, evp.m_errno);
        assertArrayEquals(data, helper.cdbPkcs7EvpDecrypt(evp.m_b64EvpData).m_originData);

        // 国密信封在本地打开，对称密钥由服务端私钥解密
        evp = helper.pkcs7EvpEnc(data, sm2Dn, "SM4_CBC", "PADDING_PKCS7", "GM");
        assertEquals(0, evp.m_errno);
        assertArrayEquals(data, helper.pkcs7EvpDec(evp.m_b64EvpData, "testuser_sm2", "PADDING_PKCS7").m_originData);

        // 完全本地按证书做信封（SM2密钥密文为原始C1C3C2，RSA为PKCS#1）, 服务端可打开
        evp = helper.cdbPkcs7EvpEncryptByCertBase64(data, sm2Cert);
        // No error code is checked here. The successful decryption is what shows the local
        // envelope is valid.
        assertArrayEquals(data, helper.cdbPkcs7EvpDecrypt(evp.m_b64EvpData).m_originData);
        evp = helper.cdbPkcs7EvpEncryptByCertBase64(data, rsaCert);
        assertArrayEquals(data, helper.cdbPkcs7EvpDecrypt(evp.m_b64EvpData).m_originData);

        // CZ SM2 信封
        evp = helper.encryptEnvelop(data, "testuser_sm2");
        assertEquals(0, evp.m_errno);
        // A null padding argument still opens the CZ envelope.
        assertArrayEquals(data, helper.pkcs7EvpDec(evp.m_b64EvpData, "testuser_sm2", null).m_originData);
    }

    @Test
    public void publicKeyEncryptPrivateKeyDecrypt() throws Exception {
        // SM2: 服务端返回GM/T 0009 ASN.1密文; 转为原始C1C3C2后服务端同样可解
        SvsResultData enc = helper.publicKeyEncryptEx(data, "testuser_sm2");
        assertEquals(0, enc.m_errno);
        assertArrayEquals(data, helper.privateKeyDecryptEx(enc.m_b64EncData, "testuser_sm2"));
        byte[] raw = KcSM2Encryptor.oplToGm(Base64.decode(enc.m_b64EncData));
        // The converted bytes go to the DN-addressed decrypt, which is a different entry point
        // from the alias-based privateKeyDecryptEx above.
        assertArrayEquals(data, helper.cdbPrivateKeyDecrypt(raw, sm2Dn).m_originData);

        // RSA: 按证书加密, 按十六进制序列号解密
        enc = helper.cdbPublicKeyEncryptByCertBase64(data, rsaCert);
        assertEquals(0, enc.m_errno);
        // BigInteger.toString(16) gives lowercase hex, which is uppercased before being passed as
        // the serial-number reference.
        String hexSn = new X509CertificateHolder(Base64.decode(rsaCert)).getSerialNumber().toString(16).toUpperCase();
        assertArrayEquals(data, helper.cdbPrivateKeyDecryptBySn(Base64.decode(enc.m_b64EncData), hexSn).m_originData);

        // 对称密钥对象的密钥传递(客户端模式)
        Cipher cipher = helper.newCipherAtClient("0123456789abcdef".getBytes(), "SM4_CBC", "PADDING_PKCS7");
        // Encrypting a Cipher wraps its key. Decrypting returns a Cipher whose key must equal the
        // original 16 bytes.
        enc = helper.publicKeyEncrypt(cipher, "testuser_sm2");
        assertEquals(0, enc.m_errno);
        assertArrayEquals(cipher.key, helper.privateKeyDecrypt(enc.m_b64EncData, "testuser_sm2").key);
    }
}
