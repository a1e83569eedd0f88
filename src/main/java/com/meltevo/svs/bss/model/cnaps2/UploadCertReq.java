/*
 * Upload request for a client certificate, carrying the base64 certificate and a bank id string
 * beside the BaseReq fields.
 */
package com.meltevo.svs.bss.model.cnaps2;

import com.meltevo.svs.bss.model.req.BaseReq;

/**
 * 客户端证书上传请求
 */
public class UploadCertReq extends BaseReq {
    /**
     * base64编码的证书
     */
    private String b64Cert;
    /**
     * 行号
     */
    private String bankId;

    public String getB64Cert() {
        return b64Cert;
    }

    public void setB64Cert(String b64Cert) {
        this.b64Cert = b64Cert;
    }

    public String getBankId() {
        return bankId;
    }

    /**
     * Stored as given, with no format check.
     */
    public void setBankId(String bankId) {
        this.bankId = bankId;
    }
}
