/*
 * Carries a request to encrypt BASE64 plaintext with a named asymmetric algorithm, with fields for
 * a BASE64 certificate, alias, DN and hex serial number to identify the certificate, plus a PIN
 * and certificate-check options. All strings default to "" and verifyCertOpt to a new object.
 * Setters store values as given, with no decoding or checks, so null or malformed values pass
 * unchanged to whatever reads the model.
 */
package com.meltevo.svs.bss.model;

/**
 * 原文加密请求对象模型
 *
 */
public class RawEncryptReqModel extends BaseReqModel {
    /**
     * 加密证书（使用BASE64编码）
     */
    private String b64Cert = "";
    /**
     * 待加密原文（使用BASE64编码）
     */
    private String b64OriginData = "";
    /**
     * 证书别名
     */
    private String certAlias = "";
    /**
     * 证书DN
     */
    private String certDn = "";
    /**
     * 非对称加密算法名称
     */
    private String encryptAlg = "";
    /**
     * 证书密钥PIN
     */
    private String keyPin = "";
    /**
     * 证书序列号（使用HEX编码）
     */
    private String certHexSn = "";
    /**
     * 验证证书选项
     */
    private VerifyCertOptReqModel verifyCertOpt = new VerifyCertOptReqModel();

    public String getB64Cert() {
        return b64Cert;
    }

    /**
     * The certificate is kept as the BASE64 text the caller supplied; nothing here decodes or
     * parses it.
     */
    public void setB64Cert(String b64Cert) {
        this.b64Cert = b64Cert;
    }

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

    public String getEncryptAlg() {
        return encryptAlg;
    }

    /**
     * The algorithm name is free text; this class does not compare it against any list of
     * supported names.
     */
    public void setEncryptAlg(String encryptAlg) {
        this.encryptAlg = encryptAlg;
    }

    public VerifyCertOptReqModel getVerifyCertOpt() {
        return verifyCertOpt;
    }

    public void setVerifyCertOpt(VerifyCertOptReqModel verifyCertOpt) {
        this.verifyCertOpt = verifyCertOpt;
    }

    public String getKeyPin() {
        return keyPin;
    }

    public void setKeyPin(String keyPin) {
        this.keyPin = keyPin;
    }

    public String getCertHexSn() {
        return certHexSn;
    }

    public void setCertHexSn(String certHexSn) {
        this.certHexSn = certHexSn;
    }

    /**
     * Unlike RawDecryptReqModel, this includes certHexSn and verifyCertOpt, the latter via its own
     * toString or "null" if the setter stored null. The PIN is masked: "1234" gives
     * keyPin='******', null gives keyPin='null'. b64Cert and b64OriginData are printed in full, so
     * the output grows with the payload.
     */
    @Override
    public String toString() {
        return "RawEncryptReqModel{" +
                "b64Cert='" + b64Cert + '\'' +
                ", b64OriginData='" + b64OriginData + '\'' +
                ", certAlias='" + certAlias + '\'' +
                ", certDn='" + certDn + '\'' +
                ", encryptAlg='" + encryptAlg + '\'' +
                ", keyPin='" + (keyPin == null ? null : "******") + '\'' +
                ", certHexSn='" + certHexSn + '\'' +
                ", verifyCertOpt=" + verifyCertOpt +
                '}';
    }
}
