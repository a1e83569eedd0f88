/*
 * Returns a newly produced encryption key as a Base64 string on top of the base response fields.
 */
package com.meltevo.svs.bss.model.nu;

import com.meltevo.svs.bss.model.BaseRespModel;

/**
 * 
 * 产生加密密钥的响应
 * 
 */
public class NewCipherResp extends BaseRespModel {

    /**
     * 加密密钥(BASE64编码)
     */
    private String b64Cipher;

    public String getB64Cipher() {
        return b64Cipher;
    }

    public void setB64Cipher(String b64Cipher) {
        this.b64Cipher = b64Cipher;
    }
}
