/*
 * Checks the helper's signing calls: raw signatures with and without an SM2 user ID, signatures
 * over locally computed digests, and PKCS#7 attached and detached signatures over data, files and
 * digests. exportCerts fetches the helper and both certificates once, and every test only reads
 * them. Results are checked through m_errno and the returned certificates. Where possible they are
 * also checked independently, by JCA verification or by verifying a digest signature against the
 * original data.
 */
package com.meltevo.svs.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.meltevo.kgsp.bc.cert.X509CertificateHolder;
import com.meltevo.kgsp.bc.util.encoders.Base64;
import com.meltevo.svs.bss.model.BaseRespModel;
import com.meltevo.svs.bss.model.VerifySignedMessageDetachOfHistoryReqModel;
import com.meltevo.svs.bss.model.VerifySignedMessageDetachOfHistoryRespModel;
import com.meltevo.svs.client.Svs2ClientHelper.SvsResultData;
import com.meltevo.svs.client.enums.DigestAlg;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 原始签名验签, 摘要签名验签, PKCS#7附加签名验签, PKCS#7分离签名验签（SVS服务替身）
 */
public class Svs2ClientHelperSignTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Static so exportCerts can fill it once; every test reuses this same helper.
     */
    private static Svs2ClientHelper helper;
    private static String sm2Cert;
    private static String sm2Dn;
    private static String rsaCert;

    private final byte[] data = "Hello,world!".getBytes();

    @BeforeClass
    public static void exportCerts() throws Exception {
        helper = StubServer.helper();
        sm2Cert = helper.cdbGetSignCert("testuser_sm2").m_b64Cert;
        // The subject DN comes from the exported SM2 certificate, so signing by DN names exactly
        // that certificate.
        sm2Dn = new X509CertificateHolder(Base64.decode(sm2Cert)).getSubject().toString();
        rsaCert = helper.cdbGetSignCert("testuser_rsa").m_b64Cert;
    }

    /**
     * Local SHA-256 over the whole input, for digest-sign requests whose results are then checked
     * against the original data or the same digest.
     */
    private static byte[] sha256(byte[] d) throws Exception {
        return java.security.MessageDigest.getInstance("SHA-256").digest(d);
    }

    @Test
    public void rawSignAndVerify() throws Exception {
        // SM2 按DN并带用户ID：验签须用同一用户ID
        byte[] userId = "ALICE123@YAHOO.COM".getBytes();
        // The SM2 user ID enters what is signed, so the DN verify below, which passes no user ID,
        // is expected to return nonzero.
        SvsResultData sig = helper.cdbSignDataWithUserId(data, sm2Dn, userId);
        assertEquals(0, sig.m_errno);
        assertEquals(0, helper.cdbVerifySignWithUserIdByCert(data, sig.m_b64SignedData, sm2Cert, userId).m_errno);
        assertNotEquals(0, helper.cdbVerifySign(data, sig.m_b64SignedData, sm2Dn).m_errno);

        // RSA SHA256：本地以JCA按证书公钥验证
        sig = helper.cdbSignData(data, DigestAlg.SHA256, "testuser_rsa");
        assertEquals(0, sig.m_errno);
        // The exported RSA certificate is parsed with the JCA CertificateFactory and checked with
        // SHA256withRSA. This shows the signature verifies without the helper.
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(Base64.decode(rsaCert)));
        Signature v = Signature.getInstance("SHA256withRSA");
        v.initVerify(cert);
        v.update(data);
        assertTrue(v.verify(Base64.decode(sig.m_b64SignedData)));

        // 不指定签名证书：服务端的默认签名证书
        assertEquals(0, helper.cdbSignData(data).m_errno);
    }

    @Test
    public void digestSignVerifiedAsDataSignature() throws Exception {
        // RSA: 对本地SHA-256摘要签名，服务端可按原文验证
        SvsResultData sig = helper.cdbSignDataByDigest(sha256(data), Svs2ClientHelper.DIGEST_ALGO_SHA256, "testuser_rsa");
        assertEquals(0, sig.m_errno);
        // Verifying against the original data makes the server hash it. Success shows that signing
        // the 32-byte digest gives the same signature as signing the data.
        assertEquals(0, helper.cdbVerifySign(data, DigestAlg.SHA256, sig.m_b64SignedData, "testuser_rsa").m_errno);

        // SM2: 对本地SM3withSM2摘要(含Z值)签名，服务端按原文与按摘要验证
        java.security.MessageDigest md = Svs2ClientHelper.createSM3SignDigest(sm2Cert);
        md.update(data);
        String e = Base64.toBase64String(md.digest());
        sig = helper.cdbSignDataByDigest(e, Svs2ClientHelper.DIGEST_ALGO_SM3WITHSM2, "testuser_sm2", null);
        assertEquals(0, sig.m_errno);
        assertEquals(0, helper.cdbVerifySign(data, sig.m_b64SignedData, "testuser_sm2").m_errno);
        // The same Base64 digest is verified directly against the certificate, with the remaining
        // optional arguments left null.
        assertEquals(0, helper.cdbVerifySignDigest(e, Svs2ClientHelper.DIGEST_ALGO_SM3WITHSM2,
                sig.m_b64SignedData, null, sm2Cert, null).m_errno);
    }

    @Test
    public void pkcs7AttachedSignAndVerify() throws Exception {
        // SM2 按别名：签名含原文，验签返回签名证书与原文
        SvsResultData p7 = helper.cdbPkcs7Sign(data, "testuser_sm2");
        assertEquals(0, p7.m_errno);
        // Verification receives the data as well and returns both the signer certificate and the
        // embedded original.
        SvsResultData res = helper.cdbPkcs7Verify(p7.m_b64SignedData, data);
        assertEquals(0, res.m_errno);
        assertEquals(sm2Cert, res.m_b64Cert);
        assertArrayEquals(data, res.m_originData);
        // 本地先比对原文
        assertEquals(1109, helper.pkcs7Verify(p7.m_b64SignedData, "other".getBytes()).m_errno);

        // 配置的默认RSA证书签文件
        File f = tmp.newFile();
        Files.write(f.toPath(), data);
        p7 = helper.pkcs7SignFile(f.getPath());
        assertEquals(0, p7.m_errno);
        assertEquals(rsaCert, helper.pkcs7VerifyFile(p7.m_b64SignedData, f.getPath()).m_b64Cert);
    }

    @Test
    public void pkcs7DetachedSignAndVerify() throws Exception {
        // RSA: 按原文验证
        SvsResultData p7 = helper.cdbPkcs7DetachSignEx(data, DigestAlg.SHA256, "testuser_rsa");
        assertEquals(0, p7.m_errno);
        assertEquals(rsaCert, helper.cdbPkcs7DetachVerifyEx(p7.m_b64SignedData, data).m_b64Cert);
        // Changing the detached content must make verification fail.
        assertNotEquals(0, helper.cdbPkcs7DetachVerifyEx(p7.m_b64SignedData, "other".getBytes()).m_errno);

        // 历史证书版本的验证请求经 BssTemplate 发往同一接口
        VerifySignedMessageDetachOfHistoryReqModel history = new VerifySignedMessageDetachOfHistoryReqModel();
        history.setB64SignedMessage(p7.m_b64SignedData);
        history.setB64OriginData(Base64.toBase64String(data));
        BaseRespModel resp = Svs2ClientHelper.client.sendAndRecv(history);
        assertEquals(Integer.valueOf(0), resp.getErrorCode());
        assertEquals(rsaCert, ((VerifySignedMessageDetachOfHistoryRespModel) resp).getB64Cert());

        // P7分离式摘要签名，按摘要验证
        p7 = helper.cdbPkcs7DetachSignDigest(Base64.encode(sha256(data)), Svs2ClientHelper.DIGEST_ALGO_SHA256,
                "testuser_rsa", null);
        // Base64.encode yields Base64 bytes rather than a String. Sign and verify receive the same
        // encoded SHA-256, and the false and null arguments are passed as given.
        assertEquals(0, helper.cdbPkcs7DetachVerifyDigest(p7.m_b64SignedData, Svs2ClientHelper.DIGEST_ALGO_SHA256,
                Base64.encode(sha256(data)), false, null).m_errno);

        // SM2: 配置的默认证书签文件
        File f = tmp.newFile();
        Files.write(f.toPath(), data);
        p7 = helper.pkcs7DetachSignFileBySM2(f.getPath());
        assertEquals(0, p7.m_errno);
        assertEquals(0, helper.pkcs7DetachVerifyFileExBySM2(p7.m_b64SignedData, f.getPath()).m_errno);

        // 对摘要值分离签名：SM2证书只接受算法6(SM3WITHSM2)，签名中的摘要算法为SM3
        byte[] sm3 = Svs2ClientHelper.digest(data, Svs2ClientHelper.DIGEST_ALGO_SM3);
        p7 = helper.cdbPkcs7DetachSignByDigest(sm3, "testuser_sm2", Svs2ClientHelper.DIGEST_ALGO_SM3WITHSM2);
        assertEquals(0, p7.m_errno);
        assertEquals("SM3", helper.parsePkcs7Sign(p7.m_b64SignedData).m_digestAlg);
        assertEquals(0, helper.cdbPkcs7DetachVerifyByDigest(p7.m_b64SignedData, sm3,
                Svs2ClientHelper.DIGEST_ALGO_SM3WITHSM2).m_errno);
        // Requesting SHA256 with the SM2 certificate is refused with 1113.
        assertEquals(1113, helper.cdbPkcs7DetachSignByDigest(sm3, "testuser_sm2",
                Svs2ClientHelper.DIGEST_ALGO_SHA256).m_errno);
    }

    @Test
    public void serverErrorReachesErrno() throws Exception {
        // 服务端没有的别名：服务端的错误码进入 m_errno；按摘要分离签名先导出证书，导出失败同样返回
        assertNotEquals(0, helper.cdbSignData(data, "no_such_alias").m_errno);
        assertNotEquals(0, helper.cdbPkcs7DetachSignByDigest(sha256(data), "no_such_alias",
                Svs2ClientHelper.DIGEST_ALGO_SHA256).m_errno);
    }
}
