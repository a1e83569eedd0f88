/*
 * Holds a request to encrypt one Base64 plaintext with a symmetric key the caller passes in
 * Base64, the counterpart of the key-based decryption request.
 */
package com.meltevo.svs.bss.model.nu;

import com.meltevo.svs.bss.model.req.BaseReq;

/**
 * 基于密钥加密请求对象
 *
 */
public class CipherEncryptReq extends BaseReq {

    /**
     * 待加密数据(BASE64编码)
     */
    private String b64OriginData;

    /**
     * 对称密钥(BASE64编码)
     */
    private String b64Cipher;

    public String getB64OriginData() {
        return b64OriginData;
    }

    /**
     * Accepts null or empty input without complaint.
     */
    public void setB64OriginData(String b64OriginData) {
        this.b64OriginData = b64OriginData;
    }

    public String getB64Cipher() {
        return b64Cipher;
    }

    public void setB64Cipher(String b64Cipher) {
        this.b64Cipher = b64Cipher;
    }
}
