/*
 * Encrypts and decrypts byte arrays or streams with Triple-DES in CBC mode, using keys from
 * generateKey. encrypt and the two-argument decrypt each build a fresh cipher with an all-zero
 * 8-byte IV, so they pair with each other. The three-argument decrypt instead takes the IV from
 * the caller, such as the m_ivp returned by encrypt. encAndDec streams data in 4096-byte chunks
 * with PKCS7 or zero-byte padding, chosen by one of the two string constants. No state is kept
 * between calls, and every public method builds its own engine and cipher.
 */
package com.meltevo.crypto;

import com.meltevo.kgsp.bc.crypto.BufferedBlockCipher;
import com.meltevo.kgsp.bc.crypto.CipherParameters;
import com.meltevo.kgsp.bc.crypto.KeyGenerationParameters;
import com.meltevo.kgsp.bc.crypto.engines.DESedeEngine;
import com.meltevo.kgsp.bc.crypto.generators.DESedeKeyGenerator;
import com.meltevo.kgsp.bc.crypto.modes.CBCBlockCipher;
import com.meltevo.kgsp.bc.crypto.paddings.PKCS7Padding;
import com.meltevo.kgsp.bc.crypto.paddings.PaddedBufferedBlockCipher;
import com.meltevo.kgsp.bc.crypto.paddings.ZeroBytePadding;
import com.meltevo.kgsp.bc.crypto.params.KeyParameter;
import com.meltevo.kgsp.bc.crypto.params.ParametersWithIV;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;

import javax.crypto.spec.IvParameterSpec;

/**
 * 3DES加解密工具类
 */
public class DESUtil {

    /**
     * Result holder filled by encrypt, which sets only m_encrypt and m_ivp, so m_decrypt stays
     * null in the shown code.
     */
    public static class DESResulte {
        public byte[] m_encrypt; // 密文
        public byte[] m_decrypt; // 明文
        public byte[] m_ivp; // 使用的IV向量
    }
    
    /**
     * encAndDec compares its paddingType argument to these constants with equals, so callers must
     * pass one of them exactly.
     */
    public static final String PADDING_ZERO = "PADDING_ZERO"; // 填充0
    public static final String PADDING_PKCS7 = "PADDING_PKCS7";
    
    /**
     * 生成密钥
     * @param seed 密钥种子，可为空
     * @return 密钥
     */
    public static byte[] generateKey(byte[] seed) {
        
        SecureRandom random = new SecureRandom();
        // A null seed leaves the SecureRandom to seed itself; a non-null seed is handed to setSeed
        // before any key bytes are drawn.
        if (null != seed) {
            random.setSeed(seed);
        }
        // Asks for 192 bits of key material, giving a 24-byte key: three 8-byte DES keys for the
        // DESede engine.
        KeyGenerationParameters keyGenParams = new KeyGenerationParameters(
                random, 192);
        DESedeKeyGenerator keyGenerator = new DESedeKeyGenerator();
        keyGenerator.init(keyGenParams);
        return keyGenerator.generateKey();
    }

    /**
     * 构造AES的CTR计数器
     */
    private static IvParameterSpec createCtrIvForAES(int messageNumber, SecureRandom random) {
        // Create the initial bytes of the IV completely randomly
        byte iv[] = new byte[8];
        random.nextBytes(iv);

        iv[0] = (byte) (messageNumber >> 24);
        iv[1] = (byte) (messageNumber >> 16);
        iv[2] = (byte) (messageNumber >> 8);
        iv[3] = (byte) (messageNumber >> 0);

        for (int i = 0; i <= 7; i++) {
            iv[i] = 0;
        }
        // Initialize the counter to 1
        iv[15] = 0x01;
        return new IvParameterSpec(iv);
    }

    /**
     * 加密方法
     * @param key 使用generateKey产生的密钥
     * @param oridata 加密的明文
     * @return DESResulte 密文及使用的IV向量
     * @throws Exception
     */
    public static DESResulte encrypt(byte[] key, byte[] oridata) throws Exception {
        
        if (null == key || null == oridata) {
            throw new IllegalArgumentException();
        }

        CBCBlockCipher cbc = new CBCBlockCipher(new DESedeEngine());
        // 全零的 64bit 初始化向量, 在加密和解密的过程中使用
        byte[] rand = new byte[8];
        IvParameterSpec zeroIv = new IvParameterSpec(rand);
        CipherParameters keyParam = new KeyParameter(key);
        CipherParameters ivParam = new ParametersWithIV(keyParam, zeroIv.getIV());
        cbc.init(true, ivParam);
        BufferedBlockCipher cipher = new BufferedBlockCipher(cbc);
        cipher.init(true, new KeyParameter(key));

        int outlen = 0;
        int inlen = 0;
        // The DES block is 8 bytes, so each read takes up to 80 bytes; outblock is sized with
        // getOutputSize so one processBytes result always fits.
        int inBlockSize = (cipher.getBlockSize() * 10);
        int outBlockSize = cipher.getOutputSize(inBlockSize);
        byte[] inblock = new byte[inBlockSize];
        byte[] outblock = new byte[outBlockSize];
        ByteArrayInputStream bin = new ByteArrayInputStream(oridata);
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        // Empty oridata makes the first read return -1, so the loop is skipped and only doFinal
        // runs.
        while ((inlen = bin.read(inblock, 0, inBlockSize)) != -1) {
            outlen = cipher.processBytes(inblock, 0, inlen, outblock, 0);
            if (outlen > 0) {
                bout.write(outblock, 0, outlen);
            }
        }
        // doFinal writes from offset 0 of outblock again, which works because the bytes from the
        // last processBytes call were already copied into bout.
        outlen = cipher.doFinal(outblock, 0);
        if (outlen > 0) {
            bout.write(outblock, 0, outlen);
        }

        DESResulte result = new DESResulte();
        // The returned IV is the same zero array used for encryption, so passing it to the
        // three-argument decrypt reproduces the two-argument decrypt.
        result.m_ivp = rand;
        result.m_encrypt = bout.toByteArray();
        return result;
    }

    /**
     * 解密方法
     * @param key 使用generateKey产生的密钥
     * @param secretdata 解密的密文
     * @return byte[] 明文
     * @throws Exception
     */
    public static byte[] decrypt(byte[] key, byte[] secretdata) throws Exception {
        
        if (null == key || null == secretdata) {
            throw new IllegalArgumentException();
        }

        CBCBlockCipher cbc = new CBCBlockCipher(new DESedeEngine());
        // 全零的 64bit 初始化向量, 在加密和解密的过程中使用
        byte[] rand = new byte[8];
        IvParameterSpec zeroIv = new IvParameterSpec(rand);
        CipherParameters keyParam = new KeyParameter(key);
        CipherParameters ivParam = new ParametersWithIV(keyParam, zeroIv.getIV());
        cbc.init(false, ivParam);
        BufferedBlockCipher cipher = new BufferedBlockCipher(cbc);
        cipher.init(false, new KeyParameter(key));

        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        // The whole ciphertext goes through one processBytes call, so the buffer is sized for
        // secretdata.length rather than a fixed chunk.
        byte[] outblock = new byte[cipher.getOutputSize(secretdata.length)];
        int outlen = cipher.processBytes(secretdata, 0, secretdata.length, outblock, 0);
        if (outlen > 0) {
            bout.write(outblock, 0, outlen);
        }
        // The leftover bytes are written over the start of outblock, after the earlier output has
        // already been copied out.
        outlen = cipher.doFinal(outblock, 0);
        if (outlen > 0) {
            bout.write(outblock, 0, outlen);
        }
        return bout.toByteArray();
    }

    /**
     * 解密方法
     * @param key 使用generateKey产生的密钥
     * @param secretdata 解密的密文
     * @param iv 初始化向量
     * @return byte[] 明文
     * @throws Exception
     */
    public static byte[] decrypt(byte[] key, byte[] secretdata, byte[] iv) throws Exception {
        
        if (null == key || null == secretdata) {
            throw new IllegalArgumentException();
        }

        CBCBlockCipher cbc = new CBCBlockCipher(new DESedeEngine());
        CipherParameters keyParam = new KeyParameter(key);
        // The caller's IV starts the CBC chain here, for example the m_ivp from an encrypt result.
        CipherParameters ivParam = new ParametersWithIV(keyParam, iv);
        cbc.init(true, ivParam);
        BufferedBlockCipher cipher = new BufferedBlockCipher(cbc);
        cipher.init(false, new KeyParameter(key));

        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte[] outblock = new byte[cipher.getOutputSize(secretdata.length)];
        int outlen = cipher.processBytes(secretdata, 0, secretdata.length, outblock, 0);
        if (outlen > 0) {
            bout.write(outblock, 0, outlen);
        }
        outlen = cipher.doFinal(outblock, 0);
        if (outlen > 0) {
            bout.write(outblock, 0, outlen);
        }
        return bout.toByteArray();
    }

    /**
     * 加解密方法
     * @param key 使用generateKey产生的密钥
     * @param inputStream 输入流
     * @param outputStream 输出流
     * @param paddingType 填充类型, PADDING_PKCS7 或 PADDING_ZERO
     * @param isEnc true 加密,false 解密
     * @return 0
     * @throws Exception
     */
    public static int encAndDec(byte[] key, InputStream inputStream, OutputStream outputStream, String paddingType,
            boolean isEnc) throws Exception {
        if (null == key || null == inputStream || null == paddingType) {
            throw new IllegalArgumentException();
        }

        // Unlike encrypt and decrypt, the padding mode here is chosen by the caller rather than
        // left out.
        CBCBlockCipher cbc = new CBCBlockCipher(new DESedeEngine());
        // 全零的 64bit 初始化向量, 在加密和解密的过程中使用
        byte[] rand = new byte[8];
        IvParameterSpec zeroIv = new IvParameterSpec(rand);
        CipherParameters keyParam = new KeyParameter(key);
        CipherParameters ivParam = new ParametersWithIV(keyParam, zeroIv.getIV());
        cbc.init(isEnc, ivParam);
        PaddedBufferedBlockCipher cipher = null;

        // 根据填充类型设置填充模式
        if (paddingType.equals(PADDING_PKCS7)) {
            cipher = new PaddedBufferedBlockCipher(cbc, new PKCS7Padding());
        } else if (paddingType.equals(PADDING_ZERO)) {
            cipher = new PaddedBufferedBlockCipher(cbc, new ZeroBytePadding());
        }

        cipher.init(isEnc, new KeyParameter(key));

        // 初始化输出区的长度
        int outlen = 0;
        // 初始化输入区的长度
        int inlen = 0;
        // 设置输入区块的长度的大小
        int inBlockSize = (cipher.getBlockSize() * 512);
        // 设置输出块的大小
        int outBlockSize = cipher.getOutputSize(inBlockSize);

        byte[] inblock = new byte[inBlockSize];
        byte[] outblock = new byte[outBlockSize];

        // 输入输出流的交互
        while ((inlen = inputStream.read(inblock, 0, inBlockSize)) != -1) {
            // Output is written to outputStream as soon as each chunk is processed, so the whole
            // input is never held in memory.
            outlen = cipher.processBytes(inblock, 0, inlen, outblock, 0);
            if (outlen > 0) {
                outputStream.write(outblock, 0, outlen);
            }
        }

        // On encryption doFinal emits the last block with padding added. On decryption it emits
        // the final block with the padding removed.
        outlen = cipher.doFinal(outblock, 0);
        if (outlen > 0) {
            outputStream.write(outblock, 0, outlen);
        }

        // Always returns 0; every failure is reported by an exception instead.
        return 0;
    }

}
