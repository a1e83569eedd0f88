/*
 * Drives Svs2CZBClientHelper with the fixed aliases testuser_sm2 and testuser_rsa against the
 * server prepared by StubServer.helper(). Detached signatures are made from byte arrays, streams
 * and files and then verified; envelopes are made for the SM2 alias and opened again. One helper
 * instance serves the whole class, and getErrorCode and the public data field reflect its latest
 * call, so each failure check reads them right after that call.
 */
package com.meltevo.svs.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.meltevo.kgsp.bc.cert.X509CertificateHolder;
import com.meltevo.kgsp.bc.util.encoders.Base64;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * CZ分离签名/验签（SM2 CZ签名数据、RSA PKCS#7；数据与文件），CZ数字信封加密/解密与签名者证书信息；
 * 经 Svs2CZBClientHelper 访问服务替身
 */
public class Svs2CZBClientHelperTest {

    private static final String SM2 = "testuser_sm2";
    private static final String RSA = "testuser_rsa";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static Svs2CZBClientHelper czb;

    /**
     * The text is encoded with the platform charset, which is harmless because signing and
     * verifying use the same bytes.
     */
    private final byte[] data = "Hello,world! 你好".getBytes();

    @BeforeClass
    public static void setUp() throws Exception {
        StubServer.helper();
        czb = new Svs2CZBClientHelper();
    }

    @Test
    public void detachSignAndVerifyOfData() throws Exception {
        String sm2Sig = czb.detachSign(SM2, data);
        assertNotNull(sm2Sig);
        assertEquals(0, czb.verifyDetachedSign(sm2Sig.getBytes(), data));
        // Info type 7 yields the signer certificate in Base64, type 0 its subject DN and type 2
        // its serial in decimal, and both are checked against the parsed certificate.
        X509CertificateHolder signer = new X509CertificateHolder(Base64.decode(czb.getCertInfo("SM2", 7, "")));
        assertEquals(signer.getSubject().toString(), czb.getCertInfo("SM2", 0, ""));
        assertTrue(czb.getCertInfo("SM2", 0, "").endsWith("CN=" + SM2));
        assertEquals(signer.getSerialNumber().toString(), czb.getCertInfo("SM2", 2, ""));

        String rsaSig = czb.detachSign(RSA, new ByteArrayInputStream(data));
        assertNotNull(rsaSig);
        assertEquals(0, czb.verifyDetachedSign(rsaSig.getBytes(), new ByteArrayInputStream(data)));
    }

    @Test
    public void detachSignAndVerifyOfFiles() throws Exception {
        File in = tmp.newFile();
        Files.write(in.toPath(), data);
        for (String alias : new String[] {SM2, RSA}) {
            File sig = tmp.newFile();
            File result = tmp.newFile();
            // File signing returns an empty string on success and writes the Base64 signature to
            // the given path.
            assertEquals("", czb.detachSign(alias, in.getPath(), sig.getPath()));
            byte[] b64Sig = Files.readAllBytes(sig.toPath());
            // File verification returns 0 and writes the same code as text into the result file.
            assertEquals(0, czb.verifyDetachedSign(in.getPath(), b64Sig, result.getPath()));
            assertEquals("0", new String(Files.readAllBytes(result.toPath())));
        }
        // 签名失败：返回 null，不写文件
        assertNull(czb.detachSign("no_such_cert", in.getPath(), tmp.newFile().getPath()));
    }

    @Test
    public void verifyRejectsOtherDataAndUnknownSigner() {
        byte[] other = "Hello,world? 你好".getBytes();
        for (String alias : new String[] {SM2, RSA}) {
            String sig = czb.detachSign(alias, data);
            // One changed character, '!' to '?', must fail verification for both aliases.
            assertNotEquals(0, czb.verifyDetachedSign(sig.getBytes(), other));
        }
        // 嵌入签名的验证未实现：不报成功
        assertNotEquals(0, czb.verifyAttachedSign(czb.detachSign(SM2, data).getBytes()));
        assertNull(czb.detachSign("no_such_cert", data));
        assertNotEquals(0, czb.getErrorCode());
    }

    @Test
    public void envelopEncryptThenDecrypt() {
        // The envelope comes back as Base64 text, which decryptEnvelop takes back as bytes.
        String evp = czb.encryptEnvelop(new String[] {SM2}, data);
        assertNotNull(evp);
        assertEquals(0, czb.decryptEnvelop(evp.getBytes()));
        // On success, the plaintext lands in the public data field, and getData returns it as a
        // string.
        assertArrayEquals(data, czb.data);
        assertEquals(new String(data), czb.getData());
    }

    @Test
    public void envelopErrors() {
        assertNull(czb.encryptEnvelop(new String[] {"no_such_cert"}, data));
        assertNotEquals(0, czb.getErrorCode());
        // CZ 信封只用 SM2 证书
        assertNull(czb.encryptEnvelop(new String[] {RSA}, data));
        assertNotEquals(0, czb.getErrorCode());

        // 接收者引用 "<颁发者DN>;<序列号>" 改为服务端没有私钥的序列号
        byte[] evp = Base64.decode(czb.encryptEnvelop(new String[] {SM2}, data));
        // ISO-8859-1 maps each byte to one char, so the index of the first ';' is also its byte
        // offset; the next byte, the first serial digit, turns from '1' into '2' and from anything
        // else into '1', so it always changes.
        int i = new String(evp, StandardCharsets.ISO_8859_1).indexOf(';') + 1;
        evp[i] = (byte) (evp[i] == '1' ? '2' : '1');
        assertNotEquals(0, czb.decryptEnvelop(Base64.encode(evp)));
        // A failed decrypt leaves data null.
        assertNull(czb.data);
        // Input that is not an envelope gives -1.
        assertEquals(-1, czb.decryptEnvelop("not an envelope".getBytes()));
    }
}
