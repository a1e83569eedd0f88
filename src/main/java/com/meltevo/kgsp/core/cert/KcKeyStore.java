/*
 * Extends the certificate store with a private key, set directly or loaded from password-protected
 * key data, plus a check that this key matches the certificate's public key.
 */
package com.meltevo.kgsp.core.cert;

import com.meltevo.kgsp.bc.crypto.params.AsymmetricKeyParameter;
import com.meltevo.kgsp.core.exception.KcException;

import java.security.PrivateKey;

/**
 * 证书和私钥存储接口
 */
public interface KcKeyStore extends KcCertStore {

    void setPrivateKey(AsymmetricKeyParameter privateKey);

    AsymmetricKeyParameter getPrivateKey();

    PrivateKey getJcaPrivateKey() throws KcException;

    /**
     * @return 证书公钥与私钥是否匹配
     */
    boolean isKeyMatched() throws KcException;

    /**
     * 载入密钥数据
     *
     * @param keyData  密钥数据
     * @param password 保护口令
     */
    void loadKeyData(byte[] keyData, char[] password) throws KcException;
}
