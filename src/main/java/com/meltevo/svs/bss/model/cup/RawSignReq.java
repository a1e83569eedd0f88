/*
 * Raw-data signing request: signing certificate by serial number or alias, base64 original data, a
 * base64 user id, an integer data mode and a hash type string.
 */
package com.meltevo.svs.bss.model.cup;

import com.meltevo.svs.bss.model.req.BaseReq;

/**
 * 原始数据签名
 */
public class RawSignReq extends BaseReq {
    /**
     * 签名证书SN
     */
    private String certSn;
    /**
     * 原文
     */
    private String b64OriginData;
    /**
     * 用户ID
     */
    private String b64UserId;
    /**
     * 签名证书别名
     */
    private String certAlias;

    /**
     * 原文数据模式
     */
    private int oriDataMode;

    /**
     * Hash type name as a plain string; no allowed values are checked here, and it stays null
     * unless set.
     */
    private String hashType;

    public String getHashType() {
        return hashType;
    }

    public void setHashType(String hashType) {
        this.hashType = hashType;
    }

    public int getOriDataMode() {
        return oriDataMode;
    }

    /**
     * Any int is accepted, and because the field is a primitive it reads 0 when never set.
     */
    public void setOriDataMode(int oriDataMode) {
        this.oriDataMode = oriDataMode;
    }

    public String getCertAlias() {
        return certAlias;
    }

    public void setCertAlias(String certAlias) {
        this.certAlias = certAlias;
    }

    public String getCertSn() {
        return certSn;
    }

    public void setCertSn(String certSn) {
        this.certSn = certSn;
    }

    public String getB64OriginData() {
        return b64OriginData;
    }

    public void setB64OriginData(String b64OriginData) {
        this.b64OriginData = b64OriginData;
    }

    public String getB64UserId() {
        return b64UserId;
    }

    public void setB64UserId(String b64UserId) {
        this.b64UserId = b64UserId;
    }
}
