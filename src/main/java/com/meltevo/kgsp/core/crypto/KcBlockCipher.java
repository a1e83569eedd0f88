/*
 * Encrypts and decrypts byte arrays or streams with a wrapped block engine in ECB or CBC mode, and
 * generates random keys and IVs. Every encrypt and decrypt overload turns its key and optional IV
 * into cipher parameters and funnels into a single stream method. That method picks the mode and
 * padding, reads the input one block at a time, and pads or unpads the final block. Mode and
 * padding are mutable fields read at the start of each call, and the one engine instance is
 * re-initialised by each call.
 */
package com.meltevo.kgsp.core.crypto;

import com.meltevo.kgsp.bc.crypto.BlockCipher;
import com.meltevo.kgsp.bc.crypto.CipherKeyGenerator;
import com.meltevo.kgsp.bc.crypto.CipherParameters;
import com.meltevo.kgsp.bc.crypto.InvalidCipherTextException;
import com.meltevo.kgsp.bc.crypto.KeyGenerationParameters;
import com.meltevo.kgsp.bc.crypto.RuntimeCryptoException;
import com.meltevo.kgsp.bc.crypto.modes.CBCBlockCipher;
import com.meltevo.kgsp.bc.crypto.paddings.BlockCipherPadding;
import com.meltevo.kgsp.bc.crypto.paddings.PKCS7Padding;
import com.meltevo.kgsp.bc.crypto.params.KeyParameter;
import com.meltevo.kgsp.bc.crypto.params.ParametersWithIV;
import com.meltevo.kgsp.core.crypto.padding.KcZeroBytePadding;
import com.meltevo.kgsp.core.exception.KcException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;

/**
 * <p>
 * <b>对称分组加解密算法基类</b>
 * </p>
 * <ul>
 * <li>算法模式：ECB、CBC（ECB模式忽略初始向量）</li>
 * <li>填充模式：PADDING_PKCS7（默认）、PADDING_ZERO（数据已是分组整数倍时不填充）</li>
 * </ul>
 */
public abstract class KcBlockCipher {

    /**
     * Mode names are compared ignoring case but padding names exactly, so "cbc" selects CBC while
     * "padding_zero" is rejected with 100137.
     */
    private static final String ECB = "ECB";
    private static final String CBC = "CBC";
    private static final String PADDING_PKCS7 = "PADDING_PKCS7";
    private static final String PADDING_ZERO = "PADDING_ZERO";

    /**
     * A single engine instance serves every call; process re-initialises it, directly or through a
     * CBC wrapper, each time it runs.
     */
    private final BlockCipher engine;

    /**
     * Defaults to ECB. The constructor and setter store any string, and an unknown value fails
     * with 100135 only when process runs.
     */
    private String algMode = ECB;

    /**
     * PKCS7 by default; an unknown value fails with 100137 only when process runs.
     */
    private String paddingMode = PADDING_PKCS7;

    public KcBlockCipher(final BlockCipher engine) {
        this.engine = engine;
    }

    public KcBlockCipher(final BlockCipher engine, final String mode) {
        this.engine = engine;
        this.algMode = mode;
    }

    public String getAlgorithmName() {
        return this.engine.getAlgorithmName();
    }

    public String getAlgMode() {
        return this.algMode;
    }

    public void setAlgMode(final String mode) {
        this.algMode = mode;
    }

    /**
     * @param mode PADDING_PKCS7 或 PADDING_ZERO
     */
    public void setPaddingMode(final String mode) {
        this.paddingMode = mode;
    }

    /**
     * 生成密钥
     *
     * @param seed 生成密钥的种子，可为null
     */
    public abstract byte[] generateKey(byte[] seed);

    /**
     * Calls the subclass's seed overload with no seed, so the subclass decides the key size, for
     * example 256 bits for a default KcAES.
     */
    public byte[] generateKey() {
        return this.generateKey((byte[]) null);
    }

    /**
     * Uses an unseeded random source and the generic key generator at the given size in bits.
     */
    public byte[] generateKey(final int keySize) {
        return this.generateKey(null, keySize);
    }

    /**
     * 生成密钥
     *
     * @param seed    生成密钥的种子，可为null
     * @param keySize 密钥长度（位）
     */
    public byte[] generateKey(final byte[] seed, final int keySize) {
        final SecureRandom sr = new SecureRandom();

        if (null != seed) {
            sr.setSeed(seed);
        }

        final CipherKeyGenerator keyGen = new CipherKeyGenerator();

        // CipherKeyGenerator turns the bit size into a byte count, so 256 bits gives a 32-byte
        // key.
        keyGen.init(new KeyGenerationParameters(sr, keySize));

        return keyGen.generateKey();
    }

    /**
     * @return 随机初始向量，长度为分组长度
     */
    public byte[] generateIV() {
        // Sized from the engine's block length: 16 bytes for AES, 8 for DES.
        final byte[] iv = new byte[this.engine.getBlockSize()];

        new SecureRandom().nextBytes(iv);

        return iv;
    }

    public byte[] encrypt(final byte[] data, final byte[] key) throws KcException {
        return this.process(true, data, this.toParams(key, null));
    }

    public byte[] encrypt(final byte[] data, final byte[] key, final byte[] iv) throws KcException {
        return this.process(true, data, this.toParams(key, iv));
    }

    public byte[] encrypt(final byte[] data, final CipherParameters params) throws KcException {
        return this.process(true, data, params);
    }

    public byte[] decrypt(final byte[] data, final byte[] key) throws KcException {
        return this.process(false, data, this.toParams(key, null));
    }

    public byte[] decrypt(final byte[] data, final byte[] key, final byte[] iv) throws KcException {
        return this.process(false, data, this.toParams(key, iv));
    }

    public byte[] decrypt(final byte[] data, final CipherParameters params) throws KcException {
        return this.process(false, data, params);
    }

    public void encrypt(final InputStream in, final OutputStream out, final byte[] key) throws KcException {
        this.process(true, in, out, this.toParams(key, null));
    }

    public void encrypt(final InputStream in, final OutputStream out, final byte[] key, final byte[] iv)
            throws KcException {
        this.process(true, in, out, this.toParams(key, iv));
    }

    public void decrypt(final InputStream in, final OutputStream out, final byte[] key) throws KcException {
        this.process(false, in, out, this.toParams(key, null));
    }

    public void decrypt(final InputStream in, final OutputStream out, final byte[] key, final byte[] iv)
            throws KcException {
        this.process(false, in, out, this.toParams(key, iv));
    }

    /**
     * A null IV yields a bare key parameter. ECB accepts either form, while CBC requires the IV
     * form.
     */
    private CipherParameters toParams(final byte[] key, final byte[] iv) {
        if (null == iv) {
            return new KeyParameter(key);
        }
        return new ParametersWithIV(new KeyParameter(key), iv);
    }

    private byte[] process(final boolean forEncryption, final byte[] data, final CipherParameters params)
            throws KcException {
        // The whole result is collected in memory by reusing the stream path.
        final ByteArrayOutputStream out = new ByteArrayOutputStream();

        this.process(forEncryption, new ByteArrayInputStream(data), out, params);

        return out.toByteArray();
    }

    /**
     * 按分组加解密：加密时对最后一个分组填充，解密时保留最后一个分组以去除填充
     */
    private void process(final boolean forEncryption, final InputStream in, final OutputStream out,
            CipherParameters params) throws KcException {
        final BlockCipher cipher;
        if (ECB.equalsIgnoreCase(this.algMode)) {
            cipher = this.engine;
            // ECB uses no IV, so a supplied IV is unwrapped and ignored instead of being passed to
            // the engine.
            if (params instanceof ParametersWithIV) {
                params = ((ParametersWithIV) params).getParameters();
            }
        } else if (CBC.equalsIgnoreCase(this.algMode)) {
            // CBC without an IV fails with 100138 before any data is read.
            if (!(params instanceof ParametersWithIV)) {
                throw new KcException(100138, "block cipher: iv is null in CBC mode");
            }
            // A new CBC wrapper is made for each call, so chaining starts from the IV given to
            // init.
            cipher = new CBCBlockCipher(this.engine);
        } else {
            throw new KcException(100135, "block cipher: unknown alg mode - " + this.algMode);
        }

        final BlockCipherPadding padding;
        if (PADDING_PKCS7.equals(this.paddingMode)) {
            padding = new PKCS7Padding();
        } else if (PADDING_ZERO.equals(this.paddingMode)) {
            padding = new KcZeroBytePadding();
        } else {
            throw new KcException(100137, "block cipher: unknown padding mode - " + this.paddingMode);
        }

        try {
            // Wrong key lengths or parameter types show up here as IllegalArgumentException and
            // are mapped to 100136 below.
            cipher.init(forEncryption, params);

            final int blockSize = cipher.getBlockSize();
            // Only the caller's streams are wrapped. The output buffer is flushed at the end, and
            // neither stream is closed.
            final InputStream bin = new BufferedInputStream(in);
            final OutputStream bout = new BufferedOutputStream(out);
            final byte[] block = new byte[blockSize];
            final byte[] outBlock = new byte[blockSize];
            // Set once outBlock holds a processed block. During decryption each block is held back
            // one step so that the final one can be unpadded.
            boolean hasLast = false;
            int n;

            // The loop runs while full blocks arrive. The final read leaves n as the leftover byte
            // count, 0 to blockSize-1, where 0 means the input ended on a block boundary.
            while ((n = readBlock(bin, block)) == blockSize) {
                // Decryption writes the previous block only when another full block exists, so
                // after the loop outBlock holds the last block.
                if (!forEncryption && hasLast) {
                    bout.write(outBlock);
                }
                cipher.processBlock(block, 0, outBlock, 0);
                hasLast = true;
                // Encryption writes each full block at once, so aligned input still gets a
                // separate padding block below.
                if (forEncryption) {
                    bout.write(outBlock);
                }
            }

            // With PKCS7 and 16-byte blocks, 20 input bytes leave n = 4 and the final block gets
            // 12 pad bytes. 32 bytes leave n = 0, and a whole block of value 16 is appended.
            if (forEncryption) {
                // 返回值小于0时（0填充且数据已对齐）不再追加分组
                if (padding.addPadding(block, n) >= 0) {
                    cipher.processBlock(block, 0, outBlock, 0);
                    bout.write(outBlock);
                }
            } else {
                // Ciphertext must be whole blocks. Leftover bytes fail with 100136 before the held
                // block is written.
                if (0 != n) {
                    throw new KcException(100136, "block cipher: data length is not a multiple of block size");
                }
                if (hasLast) {
                    // The held block is written without its padding: a last block ending in four
                    // 0x04 bytes yields 12 bytes. Empty ciphertext writes nothing and never checks
                    // padding.
                    bout.write(outBlock, 0, blockSize - padding.padCount(outBlock));
                }
            }
            // Needed because the buffered wrapper is never closed, so without this the tail could
            // stay in its buffer.
            bout.flush();
        } catch (IOException e) {
            // All processing failures share code 100136 and differ only in message and cause.
            throw new KcException(100136, "block cipher: process failed", e);
        } catch (InvalidCipherTextException e) {
            throw new KcException(100136, "block cipher: padding error", e);
        } catch (IllegalArgumentException e) {
            throw new KcException(100136, "block cipher: process failed", e);
        } catch (RuntimeCryptoException e) {
            throw new KcException(100136, "block cipher: process failed", e);
        }
    }

    /**
     * 读满一个分组或到流结束
     *
     * @return 读入的字节数
     */
    private static int readBlock(final InputStream in, final byte[] block) throws IOException {
        int off = 0;
        // A single read may return fewer bytes than requested before the stream ends, so reading
        // repeats until the block is full.
        while (off < block.length) {
            final int n = in.read(block, off, block.length - off);
            // At end of stream the partial count is returned, 0 if nothing was read.
            if (n < 0) {
                break;
            }
            off += n;
        }
        return off;
    }
}
