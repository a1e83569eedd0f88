/*
 * Gives the two ways a session key can be encrypted, each with an integer code.
 */
package com.meltevo.svs.client.enums;

/**
 * 会话密钥加密类型
 */
public enum SymmKeyEncType {
    /** 原始算法加密 */
    RAWENCRYPT(1),
    /** PKCS7 数字信封加密 */
    PKCS7ENVELOP(2);

    private int value;

    private SymmKeyEncType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
