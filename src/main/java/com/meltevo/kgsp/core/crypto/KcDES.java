/*
 * Binds the block-cipher base to a DES engine. Only seed-based key generation differs from the
 * base, using DESKeyGenerator instead of the generic generator.
 */
package com.meltevo.kgsp.core.crypto;

import com.meltevo.kgsp.bc.crypto.KeyGenerationParameters;
import com.meltevo.kgsp.bc.crypto.engines.DESEngine;
import com.meltevo.kgsp.bc.crypto.generators.DESKeyGenerator;

import java.security.SecureRandom;

/**
 * <p>
 * <b>DES加解密算法包装类</b>
 * </p>
 * <p>
 * 底层算法引用的是Bouncy Castle
 */
public class KcDES extends KcBlockCipher {

    /**
     * Only a mode constructor exists; padding stays PKCS7 unless changed through the base setter.
     */
    public KcDES(final String mode) {
        super(new DESEngine(), mode);
    }

    /**
     * 生成密钥
     *
     * @param seed
     *            生成密钥的种子，可为null
     */
    @Override
    public byte[] generateKey(final byte[] seed) {
        final SecureRandom sr = new SecureRandom();

        if (null != seed) {
            sr.setSeed(seed);
        }

        final DESKeyGenerator keyGen = new DESKeyGenerator();

        // 64 bits gives an 8-byte key. The base class's size-taking overloads bypass this method
        // and use the generic generator.
        keyGen.init(new KeyGenerationParameters(sr, 64));

        return keyGen.generateKey();
    }
}
