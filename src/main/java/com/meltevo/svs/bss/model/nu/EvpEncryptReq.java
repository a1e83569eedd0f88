/*
 * Holds a request to envelope-encrypt one Base64 plaintext for the certificate named by a hex
 * serial number, using a named algorithm. Certificate verification options travel in a nested
 * object that the constructor creates, so callers can set options on it without a null check.
 */
package com.meltevo.svs.bss.model.nu;

import com.meltevo.svs.bss.model.VerifyCertOptReqModel;
import com.meltevo.svs.bss.model.req.BaseReq;

/**
 * 信封加密请求对象
 *
 */
public class EvpEncryptReq extends BaseReq {

    /**
     * 证书验证选项
     */
    private VerifyCertOptReqModel verifyCertOpt;

    /**
     * 指定用于加密的数字证书SN(十六进制)
     */
    private String certSn;

    /**
     * 指定加密使用的算法名称
     */
    private String cipherName;

    /**
     * 待加密数据(BASE64编码)
     */
    private String b64OriginData;

    /**
     * Creating the options object here means getVerifyCertOpt returns a non-null value unless the
     * setter later replaces it with null.
     */
    public EvpEncryptReq() {
        verifyCertOpt = new VerifyCertOptReqModel();
    }

    public VerifyCertOptReqModel getVerifyCertOpt() {
        return verifyCertOpt;
    }

    public void setVerifyCertOpt(VerifyCertOptReqModel verifyCertOpt) {
        this.verifyCertOpt = verifyCertOpt;
    }

    public String getCertSn() {
        return certSn;
    }

    public void setCertSn(String certSn) {
        this.certSn = certSn;
    }

    public String getCipherName() {
        return cipherName;
    }

    public void setCipherName(String cipherName) {
        this.cipherName = cipherName;
    }

    public String getB64OriginData() {
        return b64OriginData;
    }

    public void setB64OriginData(String b64OriginData) {
        this.b64OriginData = b64OriginData;
    }
}
