/*
 * Raw-data verification request: base64 original and signed data, the signing certificate by
 * serial number or alias, a base64 user id, an integer data mode, a hash type string and
 * certificate-check options. The constructor seeds the options with a new VerifyCertOptReqModel,
 * so that field stays non-null until setVerifyCertOpt is given null.
 */
package com.meltevo.svs.bss.model.cup;

import com.meltevo.svs.bss.model.VerifyCertOptReqModel;
import com.meltevo.svs.bss.model.req.BaseReq;

/**
 * 原始数据验签请求参数
 */
public class RawVerifyReq extends BaseReq {
    /**
     * Pinned serialization version id; changing it makes earlier serialized instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = 8763297857999830427L;
    /**
     * 原文
     */
    private String b64OriginData;
    /**
     * 签名证书SN
     */
    private String certSn;
    /**
     * 签名数据
     */
    private String b64SignedData;
    /**
     * 用户ID
     */
    private String b64UserId;
    /**
     * 包含验证证书内容的选项对象
     */
    private VerifyCertOptReqModel verifyCertOpt;
    /**
     * 证书别名
     */
    private String certAlias;

    /**
     * 原文数据模式
     */
    private int    oriDataMode;

    /**
     * Plain hash type name, null until set; no value is checked here.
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
     * Primitive field, so it reads 0 when never set; any int is accepted.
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

    public String getB64UserId() {
        return b64UserId;
    }

    public void setB64UserId(String b64UserId) {
        this.b64UserId = b64UserId;
    }

    /**
     * Only the options are initialised; every other field starts null, or 0 for the data mode.
     */
    public RawVerifyReq() {
        this.verifyCertOpt = new VerifyCertOptReqModel();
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

    public String getB64SignedData() {
        return b64SignedData;
    }

    public void setB64SignedData(String b64SignedData) {
        this.b64SignedData = b64SignedData;
    }

    public VerifyCertOptReqModel getVerifyCertOpt() {
        return verifyCertOpt;
    }

    public void setVerifyCertOpt(VerifyCertOptReqModel verifyCertOpt) {
        this.verifyCertOpt = verifyCertOpt;
    }
}
