/*
 * Wraps the SM4 block engine in the KcBlockCipher base, which takes the engine and, optionally, a
 * mode name such as "ECB" or "CBC"; key generation asks the base for 128 bits. main shows the
 * order of calls: generate a key and IV, encrypt and decrypt in ECB, then switch the mode on the
 * same object and repeat with the IV.
 */
package com.meltevo.kgsp.core.crypto;

import com.meltevo.kgsp.bc.crypto.engines.SM4Engine;
import com.meltevo.kgsp.bc.util.encoders.Hex;

/**
 * <p>
 * <b>国密SM4对称加解密算法包装类</b>
 * </p>
 * <p>
 * 底层算法引用的是Bouncy Castle
 * 
 * <b>功能：</b>
 * <ul>
 * <li>支持ECB与CBC两种模式</li>
 * </ul>
 * 
 */
public class KcSM4 extends KcBlockCipher {

    public KcSM4() {
        super(new SM4Engine());
    }

    public KcSM4(final String mode) {
        super(new SM4Engine(), mode);
    }

    /**
     * 生成密钥
     * 
     * @param seed
     *            生成密钥的种子，可为null
     */
    @Override
    public byte[] generateKey(final byte[] seed) {
        // 128 bits is SM4's fixed key length, a 16-byte key.
        return this.generateKey(seed, 128);
    }

    public static void main(final String[] args) throws Exception {

        final String s = "Hello,world!";

        final KcSM4 sm4 = new KcSM4("ECB");

        final byte[] key = sm4.generateKey();
        // The IV is passed only to the CBC calls below; the ECB round trip uses the key alone.
        final byte[] iv = sm4.generateIV();

        byte[] secData = sm4.encrypt(s.getBytes(), key);
        System.out.println(sm4.getAlgorithmName() + ":" + secData.length);
        System.out.println(Hex.toHexString(secData));
        byte[] oriData = sm4.decrypt(secData, key);

        System.out.println(new String(oriData));

        sm4.setAlgMode("CBC");

        secData = sm4.encrypt(s.getBytes(), key, iv);
        System.out.println(sm4.getAlgorithmName() + ":" + secData.length);
        System.out.println(Hex.toHexString(secData));
        oriData = sm4.decrypt(secData, key, iv);

        System.out.println(new String(oriData));
    }
}
