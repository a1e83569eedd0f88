package com.meltevo.kgsp.core.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.meltevo.kgsp.bc.util.encoders.Hex;
import com.meltevo.kgsp.core.exception.KcException;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/**
 * SM4/3DES/AES/DES/RC2 在ECB、CBC模式下，PKCS7与0填充的加解密
 */
public class KcBlockCipherTest {

    @Test
    public void roundTripsAllCiphersModesPaddings() throws Exception {
        // 每个算法一次；模式与填充由基类处理，轮流取用，四种组合都出现
        KcBlockCipher[] ciphers = {new KcSM4("ECB"), new KcTripleDES("CBC"), new KcAES("ECB"), new KcDES("CBC"), new KcRC2("ECB")};
        String[] paddings = {"PADDING_PKCS7", "PADDING_PKCS7", "PADDING_ZERO", "PADDING_ZERO", "PADDING_PKCS7"};
        int[] keyLens = {16, 24, 32, 8, 8};
        byte[] data = new byte[37];
        Arrays.fill(data, (byte) 'a');

        for (int c = 0; c < ciphers.length; c++) {
            KcBlockCipher cipher = ciphers[c];
            byte[] key = cipher.generateKey();
            byte[] iv = cipher.generateIV();
            assertEquals(keyLens[c], key.length);
            cipher.setPaddingMode(paddings[c]);
            // 空、整分组、几个分组后不满一个分组
            for (int len : new int[] {0, 16, 37}) {
                String what = cipher.getAlgorithmName() + "/" + cipher.getAlgMode() + "/" + paddings[c] + "/" + len;
                byte[] plain = Arrays.copyOf(data, len);
                byte[] sec = cipher.encrypt(plain, key, iv);
                assertEquals(what, 0, sec.length % iv.length);
                assertArrayEquals(what, plain, cipher.decrypt(sec, key, iv));
            }
        }
    }

    @Test
    public void matchesStandardOutputs() throws Exception {
        // GB/T 32907 SM4 测试向量
        byte[] k = Hex.decode("0123456789abcdeffedcba9876543210");
        KcSM4 sm4 = new KcSM4("ECB");
        assertEquals("681edf34d206965e86b3e94f536e4246", Hex.toHexString(sm4.encrypt(k, k)).substring(0, 32));

        // 与JDK的CBC/PKCS5Padding结果一致
        byte[] data = "Hello,world!".getBytes();
        KcAES aes = new KcAES(128, "CBC");
        byte[] key = aes.generateKey();
        assertEquals(16, key.length);
        byte[] iv = aes.generateIV();
        Cipher jdk = Cipher.getInstance("AES/CBC/PKCS5Padding");
        jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        assertArrayEquals(jdk.doFinal(data), aes.encrypt(data, key, iv));
    }

    @Test
    public void paddingRules() throws Exception {
        KcSM4 sm4 = new KcSM4("ECB");
        byte[] key = Hex.decode("0123456789abcdeffedcba9876543210");
        byte[] block = "0123456789abcdef".getBytes();

        // PKCS7 对齐数据追加一个分组；0填充对齐数据不追加
        assertEquals(32, sm4.encrypt(block, key).length);
        sm4.setPaddingMode("PADDING_ZERO");
        assertEquals(16, sm4.encrypt(block, key).length);
        // ECB模式忽略初始向量
        assertArrayEquals(sm4.encrypt(block, key), sm4.encrypt(block, key, new byte[16]));

        // 0填充的密文按PKCS7解密时填充错误，调用方据此改用0填充重试
        byte[] zeroPadded = sm4.encrypt("abc".getBytes(), key);
        sm4.setPaddingMode("PADDING_PKCS7");
        assertError(100136, sm4, zeroPadded, key, null);
        sm4.setPaddingMode("PADDING_ZERO");
        assertArrayEquals("abc".getBytes(), sm4.decrypt(zeroPadded, key));
    }

    @Test
    public void errorsAreKcExceptions() throws Exception {
        byte[] key = new byte[16];
        assertError(100138, new KcSM4("CBC"), new byte[16], key, null);
        assertError(100135, new KcSM4("CFB"), new byte[16], key, null);
        KcSM4 sm4 = new KcSM4("ECB");
        sm4.setPaddingMode("PADDING_NONE");
        assertError(100137, sm4, new byte[16], key, null);
        // 密钥长度错误、密文长度不是分组整数倍
        assertError(100136, new KcSM4("ECB"), new byte[16], new byte[24], null);
        assertError(100136, new KcSM4("ECB"), new byte[15], key, null);
    }

    private static void assertError(int errorNo, KcBlockCipher cipher, byte[] data, byte[] key, byte[] iv) {
        try {
            cipher.decrypt(data, key, iv);
            fail("expected error " + errorNo);
        } catch (KcException e) {
            assertEquals(errorNo, e.getErrorNo());
        }
    }
}
