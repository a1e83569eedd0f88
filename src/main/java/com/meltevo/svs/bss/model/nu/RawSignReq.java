/*
 * Asks for a signature over raw Base64 data; it extends FindCertReq rather than BaseReq directly,
 * so it also carries that class's fields.
 */
package com.meltevo.svs.bss.model.nu;

import com.meltevo.svs.bss.model.req.FindCertReq;

/**
 * 原始数据签名请求对象
 * 
 */
public class RawSignReq extends FindCertReq {

    /**
     * 原始数据(BASE64编码)
     */
    private String b64OriginData;

    public String getB64OriginData() {
        return b64OriginData;
    }

    public void setB64OriginData(String b64OriginData) {
        this.b64OriginData = b64OriginData;
    }
}
