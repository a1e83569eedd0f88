/*
 * Carries the result of a batch envelope decryption as an array of Base64 plaintexts, adding only
 * that field to the base response.
 */
package com.meltevo.svs.bss.model.nu;

import com.meltevo.svs.bss.model.BaseRespModel;

/**
 * 批量信封解密响应对象
 *
 */
public class BatEvpDecryptResp extends BaseRespModel {

    /**
     * 批量明文数据(BASE64编码)
     */
    private String[] b64OriginData;

    public String[] getB64OriginData() {
        return b64OriginData;
    }

    public void setB64OriginData(String[] b64OriginData) {
        this.b64OriginData = b64OriginData;
    }
}
