/*
 * Request for verifying a signature over Base64 original data. It has the same signer, hash and
 * option fields as the digest request, but carries the original instead of a digest and adds an
 * SM2 user ID. Every string defaults to an empty string and verifyCertOpt to a new instance, so a
 * request built with only some setters still gets non-null values from every getter.
 */
package com.meltevo.svs.bss.model;

/**
 * 验证签名值请求对象
 * 
 */
public class VerifySignedDataReqModel extends BaseReqModel {

    // Base64编码的签名证书，标识使用指定证书验签
    private String b64Cert = "";
    // 待验签原文
    private String b64OriginData = "";
    // 签名值
    private String b64SignedData = "";
    // 证书别名，标识使用指定别名的证书验签
    private String certAlias = "";
    // 证书DN信息，标识使用指定DN信息的证书验签
    private String certDn = "";
    // SM2验签时传入的签名用户ID
    private String b64Sm2UserId = "";
    // 摘要算法类型
    private String hashType = "";
    // 校验证书项
    private VerifyCertOptReqModel verifyCertOpt = new VerifyCertOptReqModel();

    public String getB64Cert() {
        return b64Cert;
    }

    public void setB64Cert(String b64Cert) {
        this.b64Cert = b64Cert;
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

    public void setHashType(String hashType) {
        this.hashType = hashType;
    }

    public VerifyCertOptReqModel getVerifyCertOpt() {
        return verifyCertOpt;
    }

    /**
     * Stores the reference as given and drops the default instance, so changes the caller later
     * makes to that object show through getVerifyCertOpt.
     */
    public void setVerifyCertOpt(VerifyCertOptReqModel verifyCertOpt) {
        this.verifyCertOpt = verifyCertOpt;
    }

    /**
     * Like the other strings, this defaults to an empty string, so an unset user ID reaches
     * callers as an empty value rather than null.
     */
    public String getB64Sm2UserId() {
        return b64Sm2UserId;
    }

    public void setB64Sm2UserId(String b64Sm2UserId) {
        this.b64Sm2UserId = b64Sm2UserId;
    }

}
