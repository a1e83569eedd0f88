/*
 * Returns the outcome of key-based encryption as one Base64 ciphertext on top of the shared base
 * response fields.
 */
package com.meltevo.svs.bss.model.nu;

import com.meltevo.svs.bss.model.BaseRespModel;

/**
 * 基于密钥加密响应对象
 *
 */
public class CipherEncryptResp extends BaseRespModel {

    /**
     * 加密后的数据(BASE64编码)
     */
    private String b64EncData;

    public String getB64EncData() {
        return b64EncData;
    }

    public void setB64EncData(String b64EncData) {
        this.b64EncData = b64EncData;
    }
}
