/*
 * Round-trips data through DESUtil's triple-DES helpers: byte arrays through encrypt and decrypt,
 * and files and in-memory streams through encAndDec with PKCS7 or zero padding. Assertions on
 * output sizes pin down what each padding rule adds or removes.
 */
package com.meltevo.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * DESUtil(3DES-CBC, 全零IV) 对字节和文件加密后再解密
 */
public class DESUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Files are opened as streams and closed in finally, so the output file is complete before the
     * next step reads it, even when the check fails; encAndDec must return 0.
     */
    private static void encAndDecFile(byte[] key, File in, File out, String padding, boolean isEnc) throws Exception {
        InputStream is = new FileInputStream(in);
        OutputStream os = new FileOutputStream(out);
        try {
            assertEquals(0, DESUtil.encAndDec(key, is, os, padding, isEnc));
        } finally {
            is.close();
            os.close();
        }
    }

    @Test
    public void roundTripsBytesAndFiles() throws Exception {
        byte[] key = DESUtil.generateKey(null);
        // 24 bytes hold three 8-byte DES keys.
        assertEquals(24, key.length);

        byte[] plain = "0123456789abcdef".getBytes("UTF-8");
        DESUtil.DESResulte res = DESUtil.encrypt(key, plain);
        // 16 bytes are two 8-byte blocks and encrypt to exactly 16 bytes, so encrypt adds no
        // padding.
        assertEquals(16, res.m_encrypt.length);
        assertArrayEquals(new byte[8], res.m_ivp);
        assertArrayEquals(plain, DESUtil.decrypt(key, res.m_encrypt));
        // Both decrypt overloads must agree: the one without an IV and the one given the returned
        // IV.
        assertArrayEquals(plain, DESUtil.decrypt(key, res.m_encrypt, res.m_ivp));

        byte[] text = new byte[10000];
        for (int i = 0; i < text.length; i++) {
            text[i] = (byte) ('a' + i % 26);
        }
        // 跨越几个读块; 0填充见 paddingRules
        File in = tmp.newFile("plain.txt");
        Files.write(in.toPath(), text);
        File enc = new File(tmp.getRoot(), "plain.enc");
        File dec = new File(tmp.getRoot(), "plain.dec");
        encAndDecFile(key, in, enc, DESUtil.PADDING_PKCS7, true);
        encAndDecFile(key, enc, dec, DESUtil.PADDING_PKCS7, false);
        assertArrayEquals(text, Files.readAllBytes(dec.toPath()));
    }

    @Test
    public void paddingRules() throws Exception {
        byte[] key = DESUtil.generateKey("seed".getBytes());

        // encrypt 不补位: 不足一个分组的数据被拒绝
        try {
            // Five bytes are less than one 8-byte block; any exception passes.
            DESUtil.encrypt(key, new byte[5]);
            fail("partial block accepted");
        } catch (Exception expected) {
        }

        // PKCS7 补满一个分组; 零补位会去掉明文末尾的0
        ByteArrayOutputStream pkcs7 = new ByteArrayOutputStream();
        DESUtil.encAndDec(key, new ByteArrayInputStream(new byte[8]), pkcs7, DESUtil.PADDING_PKCS7, true);
        // Eight bytes already fill a block yet grow to 16, because PKCS7 appends a whole block of
        // padding.
        assertEquals(16, pkcs7.size());

        byte[] withZeros = {1, 2, 3, 0, 0};
        ByteArrayOutputStream enc = new ByteArrayOutputStream();
        DESUtil.encAndDec(key, new ByteArrayInputStream(withZeros), enc, DESUtil.PADDING_ZERO, true);
        ByteArrayOutputStream dec = new ByteArrayOutputStream();
        DESUtil.encAndDec(key, new ByteArrayInputStream(enc.toByteArray()), dec, DESUtil.PADDING_ZERO, false);
        // Zero padding fills {1,2,3,0,0} with zeros to 8 bytes, and decryption strips trailing
        // zeros, so the two zeros that belong to the plaintext vanish as well and {1,2,3} comes
        // back.
        assertArrayEquals(new byte[] {1, 2, 3}, dec.toByteArray());
    }
}
