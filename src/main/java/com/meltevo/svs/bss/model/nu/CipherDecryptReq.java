/*
 * Holds a request to decrypt one Base64 ciphertext with a symmetric key that the caller supplies,
 * also in Base64.
 */
package com.meltevo.svs.bss.model.nu;

import com.meltevo.svs.bss.model.req.BaseReq;

/**
 * 基于密钥的解密请求对象
 *
 */
public class CipherDecryptReq extends BaseReq {

    /**
     * 待解密数据(BASE64编码)
     */
    private String b64EncData;

    /**
     * 对称密钥(BASE64编码)
     */
    private String b64Cipher;

    public String getB64EncData() {
        return b64EncData;
    }

    public void setB64EncData(String b64EncData) {
        this.b64EncData = b64EncData;
    }

    public String getB64Cipher() {
        return b64Cipher;
    }

    /**
     * Any string is accepted; no Base64 or length check happens here.
     */
    public void setB64Cipher(String b64Cipher) {
        this.b64Cipher = b64Cipher;
    }
}
