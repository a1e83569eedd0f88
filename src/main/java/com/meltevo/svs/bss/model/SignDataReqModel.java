/*
 * Carries a signing request: BASE64 data to sign, the signing certificate by alias or DN, the
 * digest algorithm name, key PIN, a BASE64 SM2 user ID and certificate-check options. Strings
 * default to "" and verifyCertOpt to a new options object, and setters store values unchecked.
 * SignMessageReqModel extends this class and reuses all of its fields and accessors, overriding
 * only toString.
 */
package com.meltevo.svs.bss.model;

/**
 * 签名数据请求对象模型
 *
 */
public class SignDataReqModel extends BaseReqModel {
    /**
     * 待签名的原文（使用BASE64编码）
     */
    private String b64OriginData = "";
    /**
     * 证书别名
     */
    private String certAlias     = "";
    /**
     * 证书DN
     */
    private String certDn        = "";
    /**
     * 摘要算法
     */
    private String hashType      = "";
    /**
     * 证书密钥PIN
     */
    private String keyPin        = "";
    /**
     * SM2用户ID（使用BASE64编码）
     */
    private String b64Sm2UserId  = "";
    /**
     * 验证证书选项
     */
    private VerifyCertOptReqModel verifyCertOpt = new VerifyCertOptReqModel();

    public String getB64OriginData() {
        return b64OriginData;
    }

    public void setB64OriginData(String b64OriginData) {
        this.b64OriginData = b64OriginData;
    }

    public String getCertAlias() {
        return certAlias;
    }

    public void setCertAlias(String certAlias) {
        this.certAlias = certAlias;
    }

    public String getCertDn() {
        return certDn;
    }

    public void setCertDn(String certDn) {
        this.certDn = certDn;
    }

    public String getHashType() {
        return hashType;
    }

    /**
     * Stored as free text; no check against known digest names happens here.
     */
    public void setHashType(String hashType) {
        this.hashType = hashType;
    }

    public String getKeyPin() {
        return keyPin;
    }

    public void setKeyPin(String keyPin) {
        this.keyPin = keyPin;
    }

    public VerifyCertOptReqModel getVerifyCertOpt() {
        return verifyCertOpt;
    }

    public void setVerifyCertOpt(VerifyCertOptReqModel verifyCertOpt) {
        this.verifyCertOpt = verifyCertOpt;
    }

    /**
     * Leaves out b64Sm2UserId and verifyCertOpt; prints the data to sign in full; shows the PIN as
     * "******" for any non-null value, including the default "", and as "null" only when set to
     * null.
     */
    @Override
    public String toString() {
        return new StringBuilder().append("SignDataReqModel [b64OriginData=").append(b64OriginData)
                .append(", certAlias=").append(certAlias).append(", certDn=").append(certDn)
                .append(", hashType=").append(hashType).append(", keyPin=").append(keyPin == null ? null : "******")
                .append("]").toString();
    }

    public String getB64Sm2UserId() {
        return b64Sm2UserId;
    }

    /**
     * Stored as given with no BASE64 check, and not shown by toString.
     */
    public void setB64Sm2UserId(String b64Sm2UserId) {
        this.b64Sm2UserId = b64Sm2UserId;
    }

}
