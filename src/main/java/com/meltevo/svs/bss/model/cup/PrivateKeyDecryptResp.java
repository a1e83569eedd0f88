/*
 * Response returning the decrypted original data as base64 text, beside the BaseRespModel fields.
 */
package com.meltevo.svs.bss.model.cup;

import com.meltevo.svs.bss.model.BaseRespModel;

public class PrivateKeyDecryptResp extends BaseRespModel {
    /**
     * 经base64编码的原文
     */
    private String b64OriginData;

    public String getB64OriginData() {
        return b64OriginData;
    }

    public void setB64OriginData(String b64OriginData) {
        this.b64OriginData = b64OriginData;
    }
}
