/*
 * Holds a request to encrypt with the public key of the certificate given by a hex serial number.
 * It has separate fields for a Base64 key and a Base64 original text, and nothing here enforces
 * which one is set. Verification options for that certificate sit in a nested object built by the
 * constructor.
 */
package com.meltevo.svs.bss.model.nu;

import com.meltevo.svs.bss.model.VerifyCertOptReqModel;
import com.meltevo.svs.bss.model.req.BaseReq;

/**
 * 公钥加密请求对象
 *
 */
public class PublicKeyEncryptReq extends BaseReq {

    /**
     * 公钥证书验证选项
     */
    private VerifyCertOptReqModel verifyCertOpt;

    /**
     * 密钥(BASE64编码)
     */
    private String b64Cipher;

    /**
     * 原文(BASE64编码)
     */
    private String b64OriginData;

    /**
     * 用于加密的证书SN(十六进制)
     */
    private String certSn;

    /**
     * Builds the options object up front so callers can set fields on it at once; passing null to
     * the setter undoes that.
     */
    public PublicKeyEncryptReq() {
        verifyCertOpt = new VerifyCertOptReqModel();
    }

    public VerifyCertOptReqModel getVerifyCertOpt() {
        return verifyCertOpt;
    }

    public void setVerifyCertOpt(VerifyCertOptReqModel verifyCertOpt) {
        this.verifyCertOpt = verifyCertOpt;
    }

    public String getB64Cipher() {
        return b64Cipher;
    }

    public void setB64Cipher(String b64Cipher) {
        this.b64Cipher = b64Cipher;
    }

    public String getB64OriginData() {
        return b64OriginData;
    }

    public void setB64OriginData(String b64OriginData) {
        this.b64OriginData = b64OriginData;
    }

    public String getCertSn() {
        return certSn;
    }

    public void setCertSn(String certSn) {
        this.certSn = certSn;
    }
}
