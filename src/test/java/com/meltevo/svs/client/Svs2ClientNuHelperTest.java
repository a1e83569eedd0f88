/*
 * Drives Svs2ClientNuHelper through raw signatures looked up by alias, hex serial number or DN. It
 * also covers envelopes of byte arrays, files and batches, wrapping a generated symmetric key for
 * a certificate, and symmetric encryption with the unwrapped key. setUp first obtains the regular
 * helper, takes the shared static state and initialises the singleton; tearDown restores that
 * state after all tests. Failures appear as nonzero m_errno or, for Cipher lookup and key
 * unwrapping, as null.
 */
package com.meltevo.svs.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.meltevo.kgsp.bc.cert.X509CertificateHolder;
import com.meltevo.kgsp.bc.util.encoders.Base64;
import com.meltevo.kgsp.core.util.LogUtil;
import com.meltevo.svs.client.Svs2ClientHelper.SvsResultData;
import com.meltevo.svs.client.Svs2ClientNuHelper.Cipher;
import com.meltevo.svs.client.Svs2ClientNuHelper.SvsNuResult;
import com.meltevo.svs.client.enums.CertFindTypeEnum;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 原文签名/验签（别名、十六进制SN、DN），按证书取Cipher、数据/文件/批量数字信封、密钥传输、对称加解密；
 * 经 Svs2ClientNuHelper（NuTemplate）访问服务替身
 */
public class Svs2ClientNuHelperTest {

    private static final String SM2 = "testuser_sm2";
    private static final String RSA = "testuser_rsa";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Singleton from getInstance, initialised once in setUp and shared by all tests.
     */
    private static Svs2ClientNuHelper nu;
    private static X509CertificateHolder rsaCert;

    // 共用的静态状态，测试后恢复
    private static StubServer.Shared shared;

    private final byte[] data = "Hello,world! 你好".getBytes();

    @BeforeClass
    public static void setUp() throws Exception {
        // The regular helper is obtained before the shared static state is taken, and tearDown
        // puts that state back afterwards.
        StubServer.helper();
        // 如同用户程序中第一个初始化的客户端（TestAlias）：init 以 NuTemplate 建立客户端
        shared = StubServer.takeShared();
        nu = Svs2ClientNuHelper.getInstance();
        // init must succeed before any other call; the address and numbers are passed as given.
        assertTrue(nu.init("127.0.0.1", 5000, 10));
        // The RSA certificate is kept parsed so tests can derive its serial number and subject DN.
        rsaCert = new X509CertificateHolder(Base64.decode(nu.cdbGetSignCert(RSA).m_b64Cert));
    }

    @AfterClass
    public static void tearDown() {
        // shared stays null when setUp failed before takeShared, and then there is nothing to
        // restore.
        if (shared != null) {
            shared.restore();
        }
    }

    /**
     * Serial in uppercase hexadecimal without leading zeros, for HEX_SN lookup. For example,
     * serial 255 becomes "FF".
     */
    private static String hexSn() {
        return rsaCert.getSerialNumber().toString(16).toUpperCase();
    }

    @Test
    public void rawSignAndVerifyByAliasHexSnAndDn() {
        SvsResultData sm2Sig = nu.rawSign(data, SM2);
        assertEquals(0, sm2Sig.m_errno);
        assertEquals(0, nu.rawVerify(data, sm2Sig.m_b64SignedData, SM2).m_errno);

        // Signing finds the RSA certificate by hex serial, and verification finds the same
        // certificate by its subject DN.
        SvsResultData rsaSig = nu.rawSign(data, hexSn(), CertFindTypeEnum.HEX_SN);
        assertEquals(0, rsaSig.m_errno);
        String dn = rsaCert.getSubject().toString();
        assertEquals(0, nu.rawVerify(data, rsaSig.m_b64SignedData, dn, CertFindTypeEnum.DN).m_errno);
    }

    @Test
    public void rawVerifyRejectsTamperedDataAndEmptyCertId() {
        String sig = nu.rawSign(data, SM2).m_b64SignedData;
        // Changing one character of the data makes verification fail, and an empty certificate ID
        // is refused with 1101.
        assertNotEquals(0, nu.rawVerify("Hello,world? 你好".getBytes(), sig, SM2).m_errno);
        assertEquals(1101, nu.rawSign(data, "").m_errno);
    }

    @Test
    public void cipherForCertAndEnvelopOfData() {
        // The cipher name follows the certificate: SM4_ECB for the SM2 certificate and AES256_ECB
        // for the RSA one. An unknown alias gives null rather than an error code.
        assertEquals(Svs2ClientNuHelper.SM4_ECB, nu.newCipherByAlias(SM2).name);
        assertEquals(Svs2ClientNuHelper.AES256_ECB, nu.newCipherBySn(hexSn()).name);
        assertNull(nu.newCipherByAlias("no_such_cert"));

        for (String alias : new String[] {SM2, RSA}) {
            SvsResultData enc = nu.evpEncrypt(data, alias);
            assertEquals(0, enc.m_errno);
            // Opening needs both outputs of evpEncrypt, the encrypted data and the envelope, plus
            // the recipient alias.
            SvsResultData dec = nu.evpDecrypt(enc.m_b64EncData, enc.m_b64EvpData, alias);
            assertEquals(0, dec.m_errno);
            assertArrayEquals(data, dec.m_originData);
        }
    }

    @Test
    public void envelopOfFiles() throws Exception {
        File in = tmp.newFile();
        Files.write(in.toPath(), data);
        for (String alias : new String[] {SM2, RSA}) {
            File enc = tmp.newFile();
            File out = tmp.newFile();
            // The envelope comes back in the result while the ciphertext goes to the enc file.
            // Decrypting writes out, which must equal the input bytes.
            SvsResultData r = nu.evpEncryptFile(in.getPath(), enc.getPath(), alias);
            assertEquals(0, r.m_errno);
            assertEquals(0, nu.evpDecryptFile(enc.getPath(), out.getPath(), r.m_b64EvpData, alias).m_errno);
            assertArrayEquals(data, Files.readAllBytes(out.toPath()));
        }
    }

    @Test
    public void batchAndKeyTransport() throws Exception {
        String[] plain = {"one", "二", "three"};
        // One envelope covers the whole batch, and each string gets its own entry in m_b64Results.
        // Decryption returns the original strings in order.
        SvsNuResult bat = nu.batEvpEncrypt(plain, SM2, null);
        assertEquals(0, bat.m_errno);
        SvsNuResult back = nu.batEvpDecrypt(bat.m_b64Results, bat.m_b64EvpData, SM2);
        assertEquals(0, back.m_errno);
        assertArrayEquals(plain, back.m_b64Results);

        // newCipher yields a Cipher carrying its key bytes. After wrapping for RSA and unwrapping,
        // the name and key must match exactly.
        Cipher cipher = nu.newCipher(Svs2ClientNuHelper.AES256_ECB);
        SvsResultData evp = nu.publicKeyEncrypt(cipher, RSA);
        assertEquals(0, evp.m_errno);
        Cipher got = nu.privateKeyDecrypt(evp.m_b64EvpData, RSA);
        assertNotNull(got);
        assertEquals(cipher.name, got.name);
        assertArrayEquals(cipher.key, got.key);
        String b64Enc = nu.cipherEncrypt(cipher, data).m_b64EncData;
        // 解密出的明文不写进日志
        File log = new File(tmp.getRoot(), "client.log");
        // Logging goes to a temporary file only around the decrypt. clean runs in finally before
        // the file, at the path plus ".0", is read.
        LogUtil.init(log.getPath());
        try {
            assertArrayEquals(data, nu.cipherDecrypt(got, b64Enc).m_originData);
        } finally {
            LogUtil.clean();
        }
        String logged = new String(Files.readAllBytes(new File(log.getPath() + ".0").toPath()), "UTF-8");
        assertTrue(logged.contains("cipherDecrypt"));
        // The method name must appear, but the Base64 of the decrypted data must not.
        assertFalse(logged.contains(Base64.toBase64String(data)));
    }

    @Test
    public void wrongKeyCannotOpen() {
        SvsResultData enc = nu.evpEncrypt(data, SM2);
        // An SM2 envelope opened with the RSA alias gives a nonzero code, whereas unwrapping an
        // SM2-wrapped key with RSA returns null.
        assertNotEquals(0, nu.evpDecrypt(enc.m_b64EncData, enc.m_b64EvpData, RSA).m_errno);
        String evp = nu.publicKeyEncrypt(nu.newCipher(Svs2ClientNuHelper.SM4_ECB), SM2).m_b64EvpData;
        assertNull(nu.privateKeyDecrypt(evp, RSA));
        // 证书不存在时取不到 Cipher
        assertEquals(1205, nu.evpEncrypt(data, "no_such_cert").m_errno);
    }
}
