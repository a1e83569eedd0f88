/*
 * Checks that symmetric ciphers computed locally and on the server give identical ciphertext, and
 * that each side can decrypt the other's output, both in one shot and over streams. Other tests
 * drive the server's Init, Update and Final steps by hand, choose the side through the configured
 * cipher position, and check CMAC over data and files. Because the cipher position is a global
 * setting, setUp saves it and tearDown restores it.
 */
package com.meltevo.svs.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.meltevo.kgsp.bc.util.encoders.Base64;
import com.meltevo.svs.client.Svs2ClientHelper.Cipher;
import com.meltevo.svs.client.Svs2ClientHelper.SvsResultData;
import com.meltevo.svs.client.config.ClientConfig;
import com.meltevo.util.DigestUtlis;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 对称密码对象：客户端与服务端、一次性与 Init/Update/Final、流、ZERO 与 PKCS7 填充；CMAC（数据与文件）
 */
public class Svs2ClientHelperCipherTest {

    /**
     * Each algorithm is tried once. A loop index selects from ALGS directly and from PADDINGS
     * modulo 2.
     */
    private static final String[] ALGS = {"SM4_CBC", "SM4_ECB", "3DES_CBC", "AES256_CBC", "AES256_ECB"};
    private static final String[] PADDINGS = {"PADDING_ZERO", "PADDING_PKCS7"};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Svs2ClientHelper helper;
    /**
     * The global cipher position as it was before each test.
     */
    private String savedPosition;
    private final byte[] data = "对称加密 symmetric cipher".getBytes();
    // 多个8KB流分块，长度不是分组的整数倍，末字节非0（ZERO填充可去除）
    private final byte[] big = new byte[20001];

    @Before
    public void setUp() throws Exception {
        helper = StubServer.helper();
        savedPosition = ClientConfig.getCipherPosition();
        for (int i = 0; i < big.length; i++) {
            // Values cycle through 1..251, so no byte is zero. The last byte, at index 20000, is
            // 20000 % 251 + 1 = 171 + 1 = 172.
            big[i] = (byte) (i % 251 + 1);
        }
    }

    @After
    public void tearDown() {
        ClientConfig.setCipherPosition(savedPosition);
    }

    private static byte[] key(String alg) {
        // Key length follows the algorithm name: 32 bytes for AES256, 24 for 3DES and 16
        // otherwise. Every byte is 0x5A, so the client and server objects get identical keys.
        byte[] key = new byte[alg.startsWith("AES256") ? 32 : alg.startsWith("3DES") ? 24 : 16];
        Arrays.fill(key, (byte) 0x5A);
        return key;
    }

    @Test
    public void cipherAtClientAndAtServerAgree() throws Exception {
        // 每种算法一次，两种填充轮流（填充由同一段代码处理）
        for (int i = 0; i < ALGS.length; i++) {
            String alg = ALGS[i];
            // Even indexes use ZERO padding and odd ones PKCS7, so SM4_CBC, 3DES_CBC and
            // AES256_ECB run with zero padding.
            String padding = PADDINGS[i % 2];
            String what = alg + " " + padding;
            Cipher atClient = helper.newCipherAtClient(key(alg), alg, padding);
            Cipher atServer = helper.newCipherAtServer(key(alg), alg, padding);
            // 一次性
            SvsResultData encC = helper.cipherEncryptAtClient(atClient, data);
            SvsResultData encS = helper.cipherEncryptAtServer(atServer, data);
            assertEquals(what, 0, encS.m_errno);
            // Equal ciphertext from both sides is the core check. The cross decryptions that
            // follow show that each side accepts the other's output.
            assertEquals(what, encC.m_b64EncData, encS.m_b64EncData);
            assertArrayEquals(what, data, helper.cipherDecryptAtServer(atServer, encC.m_b64EncData).m_originData);
            assertArrayEquals(what, data, helper.cipherDecryptAtClient(atClient, encS.m_b64EncData).m_originData);

            // 流：服务端 Init/Update/Final 加密，客户端解密；客户端加密，服务端解密
            ByteArrayOutputStream enc = new ByteArrayOutputStream();
            // The 20001-byte input is not a multiple of either the 8 or the 16 byte block size, so
            // the stream paths must handle a short final chunk.
            assertEquals(what, 0, helper.cipherEncryptAtServer(atServer, new ByteArrayInputStream(big), enc, null).m_errno);
            ByteArrayOutputStream dec = new ByteArrayOutputStream();
            assertEquals(what, 0, helper.cipherDecryptAtClient(atClient, new ByteArrayInputStream(enc.toByteArray()), dec).m_errno);
            assertArrayEquals(what, big, dec.toByteArray());
            // Both buffers are reset so that the second direction's output is not appended after
            // the first.
            enc.reset();
            dec.reset();
            assertEquals(what, 0, helper.cipherEncryptAtClient(atClient, new ByteArrayInputStream(big), enc).m_errno);
            assertEquals(what, 0, helper.cipherDecryptAtServer(atServer, new ByteArrayInputStream(enc.toByteArray()), dec, null).m_errno);
            assertArrayEquals(what, big, dec.toByteArray());
        }
    }

    @Test
    public void initUpdateFinalAtServerMatchesOneShot() throws Exception {
        Cipher cipher = helper.newCipherAtServer(key("SM4_CBC"), "SM4_CBC", "PADDING_PKCS7");
        assertEquals(0, helper.cipherEncryptInitAtServer(cipher, null).m_errno);
        ByteArrayOutputStream enc = new ByteArrayOutputStream();
        // Splitting at byte 5 lands inside a block, so the server must carry leftover bytes from
        // one Update to the next. The concatenated outputs must then equal the one-shot result.
        enc.write(Base64.decode(helper.cipherEncryptUpdateAtServer(cipher, Arrays.copyOf(data, 5), null).m_b64EncData));
        enc.write(Base64.decode(helper.cipherEncryptUpdateAtServer(cipher,
                Arrays.copyOfRange(data, 5, data.length), null).m_b64EncData));
        enc.write(Base64.decode(helper.cipherEncryptFinalAtServer(cipher, null).m_b64EncData));
        assertEquals(helper.cipherEncryptAtServer(cipher, data).m_b64EncData, Base64.toBase64String(enc.toByteArray()));

        assertEquals(0, helper.cipherDecryptInitAtServer(cipher, null).m_errno);
        ByteArrayOutputStream dec = new ByteArrayOutputStream();
        SvsResultData part = helper.cipherDecryptUpdateAtServer(cipher, Base64.toBase64String(enc.toByteArray()), null);
        // Update may return null plaintext. It is treated as an empty chunk so that the Final
        // output is still appended in order.
        dec.write(part.m_originData == null ? new byte[0] : part.m_originData);
        dec.write(helper.cipherDecryptFinalAtServer(cipher, null).m_originData);
        assertArrayEquals(data, dec.toByteArray());
        // Final 之后上下文已释放
        assertEquals(1101, helper.cipherEncryptUpdateAtServer(cipher, data, null).m_errno);
    }

    @Test
    public void cipherFollowsCipherPosition() throws Exception {
        // At the server position, newCipher leaves the object's key null, so both directions
        // depend on the server to hold the key.
        helper.enableCipherPositionAtServer();
        Cipher atServer = helper.newCipher("AES256_CBC", "PADDING_PKCS7");
        assertNull(atServer.key);
        assertArrayEquals(data, helper.cipherDecrypt(atServer, helper.cipherEncrypt(atServer, data).m_b64EncData).m_originData);

        helper.enableCipherPositionAtClient();
        Cipher atClient = helper.newCipher("SM4_ECB", "PADDING_ZERO");
        // At the client position, newCipher fills in a local key, which is 16 bytes for SM4.
        assertEquals(16, atClient.key.length);
        assertArrayEquals(data, helper.cipherDecrypt(atClient, helper.cipherEncrypt(atClient, data).m_b64EncData).m_originData);
        // The key and an explicit 8-byte zero IV are passed directly. Eight bytes matches the 3DES
        // block size.
        String b64 = helper.symcEncrypt(data, "3DES_CBC", key("3DES_CBC"), new byte[8], "PADDING_PKCS7").m_b64EncData;
        assertArrayEquals(data, helper.symcDecrypt(b64, "3DES_CBC", key("3DES_CBC"), new byte[8], "PADDING_PKCS7").m_originData);
    }

    @Test
    public void cipherErrorsReported() throws Exception {
        Cipher atClient = helper.newCipherAtClient(key("SM4_CBC"), "SM4_CBC", "PADDING_PKCS7");
        // PKCS7 填充错误的密文
        assertEquals(1203, helper.cipherDecryptAtClient(atClient, Base64.toBase64String(new byte[16])).m_errno);
        // 服务端不认识的密钥ID、密钥长度不符、参数缺失
        assertNotEquals(0, helper.cipherEncryptAtServer(helper.newCipherById("00", "PKCS7"), data).m_errno);
        // A 5-byte key matches no algorithm's key length, so creation returns null instead of a
        // cipher.
        assertNull(helper.newCipherAtServer(new byte[5], "SM4_CBC", "PADDING_PKCS7"));
        // A null cipher object is reported as 1204, and null arguments to genSymm as 1101.
        assertEquals(1204, helper.cipherEncrypt(null, data).m_errno);
        assertEquals(1101, helper.genSymm(null, null).m_errno);
    }

    @Test
    public void cmacOfDataAndFile() throws Exception {
        SvsResultData mac = helper.signCmac(data);
        assertEquals(0, mac.m_errno);
        assertEquals(0, helper.verifyCmac(data, mac.m_cmacData).m_errno);
        // Changing the data must make verification fail, which shows the MAC depends on the input.
        assertNotEquals(0, helper.verifyCmac("other".getBytes(), mac.m_cmacData).m_errno);

        File f = tmp.newFile();
        Files.write(f.toPath(), big);
        SvsResultData fileMac = helper.signCmacFile(f.getPath());
        assertEquals(0, fileMac.m_errno);
        assertEquals(0, helper.verifyCmacFile(f.getPath(), fileMac.m_cmacData).m_errno);
        // 文件形式先对文件取SHA-256，再按数据形式计算
        assertEquals(fileMac.m_cmacData, helper.signCmac(DigestUtlis.digest(big, "SHA-256")).m_cmacData);
        // A missing file is reported as 1101, and so is an empty MAC value passed to verify.
        assertEquals(1101, helper.signCmacFile(new File(tmp.getRoot(), "missing").getPath()).m_errno);
        assertEquals(1101, helper.verifyCmac(data, "").m_errno);
    }
}
