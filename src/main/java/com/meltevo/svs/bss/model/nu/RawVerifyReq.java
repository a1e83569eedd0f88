/*
 * Extends FindCertReq with two Base64 string properties, the original data and its signature. Both
 * are plain get/set fields, and no decoding or validation happens here.
 */
package com.meltevo.svs.bss.model.nu;

import com.meltevo.svs.bss.model.req.FindCertReq;

/**
 * 原始数据验签请求对象
 * 
 */
public class RawVerifyReq extends FindCertReq {

    /**
     * 原始数据(BASE64编码)
     */
    private String b64OriginData;

    /**
     * 签名数据(BASE64编码)
     */
    private String b64SignedData;

    public String getB64OriginData() {
        return b64OriginData;
    }

    public void setB64OriginData(String b64OriginData) {
        this.b64OriginData = b64OriginData;
    }

    public String getB64SignedData() {
        return b64SignedData;
    }

    public void setB64SignedData(String b64SignedData) {
        this.b64SignedData = b64SignedData;
    }
}
