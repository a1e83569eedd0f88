package com.meltevo.crypto.engines;

import com.meltevo.kgsp.bc.crypto.params.KeyParameter;

/**
 * AES 分组加解密引擎(ECB, 每次处理16字节), 底层使用BouncyCastle的AESEngine
 */
public class AESEngine {

    private final com.meltevo.kgsp.bc.crypto.engines.AESEngine engine = new com.meltevo.kgsp.bc.crypto.engines.AESEngine();

    /**
     * 初始化
     *
     * @param forEncryption true 加密, false 解密
     * @param key 密钥(16/24/32字节)
     */
    public void init(boolean forEncryption, byte[] key) {
        engine.init(forEncryption, new KeyParameter(key));
    }

    /**
     * 处理一个16字节的分组
     *
     * @return 处理的字节数
     */
    public int processBlock(byte[] in, int inOff, byte[] out, int outOff) {
        return engine.processBlock(in, inOff, out, outOff);
    }
}
