/*
 * Returns the Base64 key envelope produced by public-key encryption, adding just that field to the
 * base response.
 */
package com.meltevo.svs.bss.model.nu;

import com.meltevo.svs.bss.model.BaseRespModel;

/**
 * 公钥加密响应
 *
 */
public class PublicKeyEncryptResp extends BaseRespModel {

    /**
     * 密钥信封数据(BASE64编码)
     */
    private String b64EvpData;

    public String getB64EvpData() {
        return b64EvpData;
    }

    public void setB64EvpData(String b64EvpData) {
        this.b64EvpData = b64EvpData;
    }
}
