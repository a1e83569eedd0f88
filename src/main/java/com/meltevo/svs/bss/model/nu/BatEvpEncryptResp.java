/*
 * Carries a batch envelope encryption result: an array of Base64 ciphertexts plus the single
 * Base64 envelope of the key that encrypted them.
 */
package com.meltevo.svs.bss.model.nu;

import com.meltevo.svs.bss.model.BaseRespModel;

/**
 * 批量信封加密响应对象
 *
 */
public class BatEvpEncryptResp extends BaseRespModel {

    /**
     * 批量加密后的数据(BASE64编码)
     */
    private String[] b64EncData;

    /**
     * 加密密钥的信封数据(BASE64编码)
     */
    private String b64EvpData;

    public String[] getB64EncData() {
        return b64EncData;
    }

    /**
     * Keeps the given array reference; no copy is made.
     */
    public void setB64EncData(String[] b64EncData) {
        this.b64EncData = b64EncData;
    }

    public String getB64EvpData() {
        return b64EvpData;
    }

    public void setB64EvpData(String b64EvpData) {
        this.b64EvpData = b64EvpData;
    }
}
