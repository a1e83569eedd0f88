/*
 * Response holding the base64 signature produced for raw data, beside the BaseRespModel fields.
 */
package com.meltevo.svs.bss.model.cup;

import com.meltevo.svs.bss.model.BaseRespModel;

/**
 * 原始数据签名反参
 */
public class RawSignResp extends BaseRespModel {
    /**
     * Pinned serialization version id.
     */
    private static final long serialVersionUID = 1891970069069739469L;
    private String b64SignedData;

    public String getB64SignedData() {
        return b64SignedData;
    }

    public void setB64SignedData(String b64SignedData) {
        this.b64SignedData = b64SignedData;
    }
}
