/*
 * Signing request for raw data: base64 original data plus two ways to name the signing
 * certificate, by DN or by alias.
 */
package com.meltevo.svs.bss.model.cnaps2;

import com.meltevo.svs.bss.model.req.BaseReq;

/**
 * 原始数据签名
 *
 */
public class RawSignReq extends BaseReq {
    /**
     * 原文
     */
    private String b64OriginData;
    /**
     * 签名证书DN
     */
    private String certDn;
    /**
     * 签名证书别名
     */
    private String certAlias;

    public String getB64OriginData() {
        return b64OriginData;
    }

    /**
     * Holds the text exactly as given; nothing here decodes or checks the base64 content.
     */
    public void setB64OriginData(String b64OriginData) {
        this.b64OriginData = b64OriginData;
    }

    public String getCertDn() {
        return certDn;
    }

    public void setCertDn(String certDn) {
        this.certDn = certDn;
    }

    public String getCertAlias() {
        return certAlias;
    }

    public void setCertAlias(String certAlias) {
        this.certAlias = certAlias;
    }
}
