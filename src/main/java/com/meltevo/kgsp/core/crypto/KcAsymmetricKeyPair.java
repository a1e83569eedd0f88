/*
 * Describes a public and private key parameter pair that can report a missing half and create a
 * fresh pair at its own default size.
 */
package com.meltevo.kgsp.core.crypto;

import com.meltevo.kgsp.bc.crypto.params.AsymmetricKeyParameter;

/**
 * 非对称密钥对接口
 */
public interface KcAsymmetricKeyPair {

    AsymmetricKeyParameter getPublicKey();

    AsymmetricKeyParameter getPrivateKey();

    /**
     * @return 公钥或私钥为空时返回true
     */
    boolean isKeyEmpty();

    /**
     * 按默认密钥长度生成密钥对
     */
    KcAsymmetricKeyPair generateKeyPair();
}
