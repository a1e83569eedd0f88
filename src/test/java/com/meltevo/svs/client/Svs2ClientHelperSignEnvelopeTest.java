/*
 * Exercises the helper's signed-and-enveloped data in both directions. Envelopes are built either
 * locally, with signing and key encryption done by the server, or by the server's X calls, and
 * each kind is opened by both the local and the X decrypt paths. The tamper test changes one
 * ciphertext bit and expects the signature check to refuse the result. The session-key test wraps
 * a symmetric key ID for a certificate, unwraps it to a new ID and decrypts data that was
 * encrypted under the first ID. Each test takes a fresh helper from StubServer in setUp.
 */
package com.meltevo.svs.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.meltevo.kgsp.bc.asn1.cms.ContentInfo;
import com.meltevo.kgsp.bc.util.Arrays;
import com.meltevo.kgsp.bc.util.encoders.Base64;
import com.meltevo.kgsp.svs.log.LogUtil;
import com.meltevo.kgsp.svs.pkcs7.SignedAndEnvelopedData;
import com.meltevo.svs.client.Svs2ClientHelper.Cipher;
import com.meltevo.svs.client.Svs2ClientHelper.SvsResultData;
import com.meltevo.svs.client.enums.DigestAlg;
import com.meltevo.svs.exception.Svs2ClientException;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 数字信封加密并签名 / 解密并验签（本地构建解析与服务端X接口），会话密钥的加密与解密
 */
public class Svs2ClientHelperSignEnvelopeTest {

    /**
     * Every loop runs with both an SM2 and an RSA identity, so each envelope path is checked with
     * both key types. The same alias serves as signer and recipient.
     */
    private static final String[] ALIASES = {"testuser_sm2", "testuser_rsa"};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Svs2ClientHelper helper;
    // 多于三个分组，篡改第一个密文分组时末块填充仍然正确
    private final byte[] data = "签名并加密的数据 sign and envelope, 0123456789".getBytes();

    @Before
    public void setUp() throws Exception {
        helper = StubServer.helper();
    }

    /**
     * Decodes the Base64 ContentInfo and unwraps its content as SignedAndEnvelopedData, so tests
     * can read the certificate set and the encrypted content directly.
     */
    private static SignedAndEnvelopedData parse(String b64Evp) throws Exception {
        return SignedAndEnvelopedData.getInstance(ContentInfo.getInstance(Base64.decode(b64Evp)).getContent());
    }

    @Test
    public void signAndEnvelopeThenDecryptAndVerify() throws Exception {
        for (String alias : ALIASES) {
            // 本地构建（签名、密钥加密经服务端），本地解析验签
            SvsResultData evp = helper.cdbPkcs7EvpEncryptAndSign(data, alias, alias);
            assertEquals(alias, 0, evp.m_errno);
            // [0] 证书集合为签名证书
            assertArrayEquals(alias, Base64.decode(helper.cdbGetSignCert(alias).m_b64Cert),
                    parse(evp.m_b64EvpData).getExtendedCertificatesAndCertificates().getObjectAt(0).toASN1Primitive().getEncoded());
            // Local decrypt-and-verify of the locally built envelope must return errno 0 and
            // exactly the input bytes.
            SvsResultData plain = helper.cdbPkcs7EvpDecryptAndVerify(evp.m_b64EvpData, -1);
            assertEquals(alias, 0, plain.m_errno);
            assertArrayEquals(alias, data, plain.m_originData);
            // 给定验签证书的形式
            assertArrayEquals(alias, data, helper.cdbPkcs7EvpDecryptAndVerify(evp.m_b64EvpData,
                    helper.cdbGetSignCert(alias).m_b64Cert, null).m_originData);

            // 服务端X接口，其结果本地亦可解析
            SvsResultData evpX = helper.cdbPkcs7EvpEncryptAndSignX(data, alias, alias);
            // The X envelope is opened twice, by the X call and by the local parser, so both must
            // agree on the same structure.
            assertEquals(alias, 0, evpX.m_errno);
            assertArrayEquals(alias, data, helper.cdbPkcs7EvpDecryptAndVerifyX(evpX.m_b64EvpData, null).m_originData);
            assertArrayEquals(alias, data, helper.cdbPkcs7EvpDecryptAndVerify(evpX.m_b64EvpData, -1).m_originData);
        }
        // 指定解密证书与摘要算法的形式（RSA）；解密结果的明文不写进日志
        SvsResultData evp = helper.cdbPkcs7EvpEncryptAndSign(data, "testuser_rsa", "testuser_rsa");
        // Logging goes to a file in the temporary folder only for this block, so the assertions
        // below can inspect what the decrypt calls wrote.
        File log = new File(tmp.getRoot(), "client.log");
        helper.setLogFile(log.getPath());
        try {
            // This overload gets null for the decryption certificate and DigestAlg.DEFAULT for the
            // digest, and the envelope must still open to the original data.
            SvsResultData plain = helper.cdbPkcs7EvpDecryptAndVerify(evp.m_b64EvpData, null, DigestAlg.DEFAULT, null);
            assertEquals(0, plain.m_errno);
            assertArrayEquals(data, plain.m_originData);
            assertArrayEquals(data, helper.cdbPkcs7EvpDecryptAndVerify(evp.m_b64EvpData,
                    helper.cdbGetSignCert("testuser_rsa").m_b64Cert, null).m_originData);
        } finally {
            // Runs in finally so it happens even when an assertion throws, and always before the
            // log file is read back.
            LogUtil.clean();
        }
        // The output is read from the configured path with ".0" appended. It must name the method,
        // yet it must not contain "result:" followed by the Base64 plaintext.
        String logged = new String(Files.readAllBytes(new File(log.getPath() + ".0").toPath()), "UTF-8");
        assertTrue(logged.contains("cdbPkcs7EvpDecryptAndVerify"));
        assertFalse(logged.contains("result:" + Base64.toBase64String(data)));
    }

    @Test
    public void tamperedEnvelopeRefused() throws Exception {
        for (String alias : ALIASES) {
            String tampered = tamper(helper.cdbPkcs7EvpEncryptAndSign(data, alias, alias).m_b64EvpData);
            // 解密成功但验签失败
            assertEquals(alias, 150009, helper.cdbPkcs7EvpDecryptAndVerify(tampered, -1).m_errno);
            // The X path is only required to reject its tampered envelope with some nonzero code.
            String tamperedX = tamper(helper.cdbPkcs7EvpEncryptAndSignX(data, alias, alias).m_b64EvpData);
            assertNotEquals(alias, 0, helper.cdbPkcs7EvpDecryptAndVerifyX(tamperedX, null).m_errno);
            // 给定验签证书时同样验签：篡改的信封、签名者之外的证书都被拒绝
            String other = helper.cdbGetSignCert(alias.equals("testuser_rsa") ? "testuser_sm2" : "testuser_rsa").m_b64Cert;
            String evp = helper.cdbPkcs7EvpEncryptAndSign(data, alias, alias).m_b64EvpData;
            // Each pair is an envelope and a verification certificate. The first is the tampered
            // envelope with the true signer's certificate, the second an intact envelope with the
            // wrong certificate.
            for (String[] c : new String[][] {{tampered, helper.cdbGetSignCert(alias).m_b64Cert}, {evp, other}}) {
                try {
                    helper.cdbPkcs7EvpDecryptAndVerify(c[0], c[1], null);
                    // fail throws AssertionError, which the catch below does not intercept, so a
                    // call that returns normally fails the test.
                    fail(alias);
                } catch (Svs2ClientException e) {
                    // When a verification certificate is supplied, refusal is signalled by
                    // Svs2ClientException with error number 1111, not through m_errno.
                    assertEquals(alias, 1111, e.getErrorNo());
                }
            }
        }
        // An empty envelope and an empty decryption alias for the X call both give 1101. An
        // unknown signing alias only needs a nonzero code.
        assertEquals(1101, helper.cdbPkcs7EvpDecryptAndVerify("", -1).m_errno);
        assertEquals(1101, helper.cdbPkcs7EvpEncryptAndSignX(data, "testuser_rsa", "").m_errno);
        assertNotEquals(0, helper.cdbPkcs7EvpEncryptAndSignX(data, "no_such_alias", "testuser_rsa").m_errno);
    }

    /** 翻转加密内容第一个分组的一个字节 */
    private static String tamper(String b64Evp) throws Exception {
        // Finds the encrypted-content octets inside the full DER by sliding a window of their
        // length across it, then edits the decoded copy in place.
        byte[] der = Base64.decode(b64Evp);
        byte[] enc = parse(b64Evp).getEncryptedContentInfo().getEncryptedContent().getOctets();
        // The bound i + enc.length <= der.length keeps every window inside the array. For example,
        // 64 content bytes in a 400-byte DER are tried at offsets 0 through 336.
        for (int i = 0; i + enc.length <= der.length; i++) {
            if (Arrays.areEqual(enc, Arrays.copyOfRange(der, i, i + enc.length))) {
                // Offset i + 2 is the third byte of the first ciphertext block, and XOR with 0x01
                // changes exactly one bit. Only the first match is edited.
                der[i + 2] ^= 0x01;
                return Base64.toBase64String(der);
            }
        }
        // Reached only when the octets do not appear contiguously in the encoding.
        throw new AssertionError("encrypted content not found");
    }

    @Test
    public void sessionKeyWrapAndUnwrap() throws Exception {
        // genSymm returns a key ID for an SM4_CBC key. The Cipher built from that ID with PKCS7
        // padding encrypts the data once, and every alias reuses that ciphertext.
        SvsResultData key = helper.genSymm("SM4_CBC", null);
        assertEquals(0, key.m_errno);
        Cipher cipher = helper.newCipherById(key.m_symmKeyId, "PKCS7");
        String b64Enc = helper.cipherEncryptAtServer(cipher, data).m_b64EncData;
        for (String alias : ALIASES) {
            // encryptSymmKey wraps the key named by the ID for the alias's certificate, and
            // decryptSymmKey unwraps that envelope under a new key ID.
            SvsResultData evp = helper.encryptSymmKey(alias, key.m_symmKeyId);
            assertEquals(alias, 0, evp.m_errno);
            SvsResultData unwrapped = helper.decryptSymmKey(alias, evp.m_b64EvpData);
            assertEquals(alias, 0, unwrapped.m_errno);
            assertNotNull(unwrapped.m_symmKeyId);
            // A Cipher built from the unwrapped ID must decrypt the ciphertext made under the
            // original ID, which shows both IDs hold the same key.
            Cipher other = helper.newCipherById(unwrapped.m_symmKeyId, "PKCS7");
            assertArrayEquals(alias, data, helper.cipherDecryptAtServer(other, b64Enc).m_originData);
        }
        // 服务端模式的 Cipher 只有密钥标识，按标识传递
        helper.enableCipherPositionAtServer();
        try {
            SvsResultData evp = helper.publicKeyEncrypt(cipher, "testuser_rsa");
            assertEquals(0, evp.m_errno);
            assertNotNull(helper.decryptSymmKey("testuser_rsa", evp.m_b64EvpData).m_symmKeyId);
        } finally {
            helper.enableCipherPositionAtClient();
        }
        // 解密证书不符、密钥ID不存在、参数缺失
        String evpForRsa = helper.encryptSymmKey("testuser_rsa", key.m_symmKeyId).m_b64EvpData;
        // An envelope wrapped for the RSA certificate cannot be unwrapped with the SM2 alias, and
        // a null envelope gives 1101.
        assertNotEquals(0, helper.decryptSymmKey("testuser_sm2", evpForRsa).m_errno);
        assertNotEquals(0, helper.encryptSymmKey("testuser_rsa", "0000000000000000").m_errno);
        assertEquals(1101, helper.decryptSymmKey("testuser_rsa", null).m_errno);
    }
}
