/*
 * Round-trips AESUtil and SM4Util on byte arrays and files. It checks key and ciphertext lengths,
 * the SM4 file layout, known-answer vectors for both block ciphers, and that bad padding and
 * partial blocks are rejected. Temporary files hold the random plaintexts and their encrypted and
 * decrypted copies.
 */
package com.meltevo.util.symmetric;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.meltevo.crypto.paddings.PKCS5Padding;
import com.meltevo.kgsp.bc.util.encoders.Hex;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * AESUtil / SM4Util 对字节和文件加密后再解密
 */
public class SymmetricUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File writeRandomFile(String name, int size) throws Exception {
        byte[] data = new byte[size];
        // Seeding Random with the size makes each file's contents repeat from run to run.
        new Random(size).nextBytes(data);
        File f = tmp.newFile(name);
        Files.write(f.toPath(), data);
        return f;
    }

    private static byte[] read(File f) throws Exception {
        return Files.readAllBytes(f.toPath());
    }

    @Test
    public void aesRoundTripsBytesAndFiles() throws Exception {
        byte[] key = AESUtil.generateKey();
        // A 32-byte key means AES-256.
        assertEquals(32, key.length);

        byte[] plain = "Hello,world!".getBytes("UTF-8");
        byte[] enc = AESUtil.encrypt(plain, key);
        // 12 bytes of plaintext padded to one 16-byte block.
        assertEquals(16, enc.length);
        assertArrayEquals(plain, AESUtil.decrypt(enc, key));

        // 8192字节读块: 恰好一块(末块为空), 跨越几块且最后一块不满
        for (int size : new int[] {8192, 20000}) {
            File in = writeRandomFile("aes" + size, size);
            File enf = new File(tmp.getRoot(), "aes" + size + ".enc");
            File out = new File(tmp.getRoot(), "aes" + size + ".dec");
            AESUtil.encrypt(in.getPath(), enf.getPath(), key);
            // Both sizes are multiples of 16, so padding adds a whole block: 8192 gives 8208 and
            // 20000 gives (1250+1)*16 = 20016.
            assertEquals((size / 16 + 1) * 16, enf.length());
            AESUtil.decrypt(enf.getPath(), out.getPath(), key);
            assertArrayEquals(read(in), read(out));
        }
    }

    @Test
    public void sm4RoundTripsBytesAndFiles() throws Exception {
        SM4Util sm4 = new SM4Util();
        byte[] key = sm4.generateKey();
        // SM4 keys are 16 bytes.
        assertEquals(16, key.length);

        byte[] block = new byte[32];
        new Random(1).nextBytes(block);
        // 32 bytes are exactly two blocks, and this call adds no padding, so the ciphertext is
        // also 32 bytes.
        byte[] enc = sm4.SM4EncryptECB(block, key);
        assertEquals(32, enc.length);
        assertArrayEquals(block, sm4.SM4DecryptECB(enc, key));

        // 空文件, 跨越几个8192字节读块
        for (int size : new int[] {0, 20000}) {
            File in = writeRandomFile("sm4" + size, size);
            File enf = new File(tmp.getRoot(), "sm4" + size + ".enc");
            File out = new File(tmp.getRoot(), "sm4" + size + ".dec");
            sm4.encrypt(in.getPath(), enf.getPath(), key);
            // 文件格式: 整个文件按PKCS5补位后ECB加密
            assertArrayEquals(sm4.SM4EncryptECB(PKCS5Padding.addPadding(read(in)), key), read(enf));
            sm4.decrypt(enf.getPath(), out.getPath(), key);
            assertArrayEquals(read(in), read(out));
        }
    }

    @Test
    public void enginesMatchStandardVectors() throws Exception {
        // FIPS-197 C.3 AES-256
        byte[] aesKey = Hex.decode("000819304d06603ce44daf5fc05ed62e689b1ee62bc7f7831c7e8cec6557a7c0");
        assertEquals("8ea2b7ca516745bfeafc49904b496089",
                Hex.toHexString(AESUtil.encryptNOPadding(Hex.decode("00112233445566778899aabbccddeeff"), aesKey)));

        // GM/T 0002 SM4 示例1
        byte[] sm4Key = Hex.decode("0123456789abcdeffedcba9876543210");
        // The key also serves as the one-block plaintext.
        assertEquals("681edf34d206965e86b3e94f536e4246", Hex.toHexString(new SM4Util().SM4EncryptECB(sm4Key, sm4Key)));
    }

    @Test
    public void decryptRejectsBadPaddingAndSm4RejectsPartialBlock() throws Exception {
        byte[] key = AESUtil.generateKey();
        // 明文最后一字节为0, 不是合法的PKCS5补位
        byte[] enc = AESUtil.encryptNOPadding(new byte[16], key);
        try {
            AESUtil.decrypt(enc, key);
            fail("bad padding accepted");
        } catch (Exception expected) {
        }

        SM4Util sm4 = new SM4Util();
        try {
            // 20 bytes are not a whole number of 16-byte blocks, so SM4EncryptECB must throw.
            sm4.SM4EncryptECB(new byte[20], sm4.generateKey());
            fail("partial block accepted");
        } catch (Exception expected) {
        }
    }
}
