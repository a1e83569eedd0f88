/*
 * Binds the block-cipher base to an AES engine and fixes the key size used for generated keys;
 * modes, padding and encryption all come from the base class.
 */
package com.meltevo.kgsp.core.crypto;

import com.meltevo.kgsp.bc.crypto.engines.AESEngine;

/**
 * <p>
 * <b>AES加解密算法包装类</b>
 * </p>
 * <p>
 * 底层算法引用的是Bouncy Castle，默认密钥长度256位
 */
public class KcAES extends KcBlockCipher {

    /**
     * Size in bits, passed to the base generator by generateKey(seed); only the two-argument
     * constructor changes it.
     */
    private int keySize = 256;

    public KcAES(final String mode) {
        super(new AESEngine(), mode);
    }

    public KcAES(final int keySize, final String mode) {
        super(new AESEngine(), mode);
        this.keySize = keySize;
    }

    /**
     * 生成密钥
     *
     * @param seed
     *            生成密钥的种子，可为null
     */
    @Override
    public byte[] generateKey(final byte[] seed) {
        return this.generateKey(seed, this.keySize);
    }
}
