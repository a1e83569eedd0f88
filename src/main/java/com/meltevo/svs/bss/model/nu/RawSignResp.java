/*
 * Returns the Base64 signature computed over raw data, adding only that field to the base
 * response.
 */
package com.meltevo.svs.bss.model.nu;

import com.meltevo.svs.bss.model.BaseRespModel;

/**
 * 原始数据签名响应对象
 * 
 */
public class RawSignResp extends BaseRespModel {

    /**
     * 签名数据(BASE64编码)
     */
    private String b64SignedData;

    public String getB64SignedData() {
        return b64SignedData;
    }

    public void setB64SignedData(String b64SignedData) {
        this.b64SignedData = b64SignedData;
    }
}
