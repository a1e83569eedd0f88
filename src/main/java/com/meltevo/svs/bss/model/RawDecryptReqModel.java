/*
 * Carries a request to decrypt BASE64 ciphertext with a certificate key, which can be named by
 * alias, DN or hex serial number, plus the key PIN and certificate-check options. Every string
 * field defaults to the empty string and verifyCertOpt to a new options object, so a freshly built
 * request holds no nulls. Setters store values as given with no checks. toString builds a one-line
 * text form with the PIN masked.
 */
package com.meltevo.svs.bss.model;

/**
 * 原文解密请求对象模型
 *
 */
public class RawDecryptReqModel extends BaseReqModel {

    /**
     * 待解密密文（需要使用BASE64编码）
     */
    private String b64EncData = "";

    /**
     * 证书别名
     */
    private String certAlias = "";

    /**
     * 证书DN
     */
    private String certDn = "";

    /**
     * 证书序列号（使用HEX编码）
     */
    private String certHexSn = "";

    /**
     * 证书密钥PIN
     */
    private String keyPin = "";

    /**
     * Created eagerly so callers can adjust the options through getVerifyCertOpt without calling
     * the setter first; it is null only if a caller stores null.
     */
    private VerifyCertOptReqModel verifyCertOpt = new VerifyCertOptReqModel();

    public String getB64EncData() {
        return b64EncData;
    }

    public void setB64EncData(String b64EncData) {
        this.b64EncData = b64EncData;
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
     * The PIN prints as "null" only when it was set to null; any other value, including the
     * default "", prints as "******", so the PIN text itself is never output. certHexSn and
     * verifyCertOpt are not included, and the ciphertext is printed in full.
     */
    @Override
    public String toString() {
        return new StringBuilder()
                .append("RawDecryptReqModel [b64EncData=")
                .append(b64EncData)
                .append(", certAlias=")
                .append(certAlias)
                .append(", certDn=")
                .append(certDn)
                .append(", keyPin=")
                .append(keyPin == null ? null : "******")
                .append("]")
                .toString();
    }

    public String getCertHexSn() {
        return certHexSn;
    }

    public void setCertHexSn(String certHexSn) {
        this.certHexSn = certHexSn;
    }

}
