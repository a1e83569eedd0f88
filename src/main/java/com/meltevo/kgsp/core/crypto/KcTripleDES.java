/*
 * Wraps the DESede engine in KcBlockCipher and builds its own keys with the library's DESede key
 * generator.
 */
package com.meltevo.kgsp.core.crypto;

import com.meltevo.kgsp.bc.crypto.KeyGenerationParameters;
import com.meltevo.kgsp.bc.crypto.engines.DESedeEngine;
import com.meltevo.kgsp.bc.crypto.generators.DESedeKeyGenerator;

import java.security.SecureRandom;

/**
 * <p>
 * <b>3DES加解密算法包装类</b>
 * </p>
 * <p>
 * 底层算法引用的是Bouncy Castle
 */
public class KcTripleDES extends KcBlockCipher {

    public KcTripleDES() {
        super(new DESedeEngine());
    }

    public KcTripleDES(final String mode) {
        super(new DESedeEngine(), mode);
    }

    /**
     * 生成密钥
     * 
     * @param seed
     *            生成密钥的种子，可为null
     */
    @Override
    public byte[] generateKey(final byte[] seed) {
        // Uses a fresh SecureRandom on each call; a supplied seed is mixed in through setSeed, and
        // null keeps the default seeding.
        final SecureRandom sr = new SecureRandom();

        if (null != seed) {
            sr.setSeed(seed);
        }

        final DESedeKeyGenerator keyGen = new DESedeKeyGenerator();

        // 192 bits requests a three-key 3DES key of 24 bytes.
        keyGen.init(new KeyGenerationParameters(sr, 192));

        return keyGen.generateKey();
    }
}
