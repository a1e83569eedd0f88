/*
 * Response for attached signed-message verification that adds a Base64 certificate and Base64
 * original text to the inherited status fields.
 */
package com.meltevo.svs.bss.model;

/**
 * 验证签名值响应对象
 */
public class VerifySignedMessageRespModel extends BaseRespModel {

    /**
     * Both fields start null. toString quotes them along with the inherited message and
     * serviceVersion, but prints errorCode bare.
     */
    private String b64Cert;//base64编码证书
    private String b64Oridata;//base64编码原文

    public String getB64Cert() {
        return b64Cert;
    }

    public void setB64Cert(String b64Cert) {
        this.b64Cert = b64Cert;
    }

    public String getB64Oridata() {
        return b64Oridata;
    }

    public void setB64Oridata(String b64Oridata) {
        this.b64Oridata = b64Oridata;
    }

    @Override
    public String toString() {
        return "VerifySignedMessageRespModel{" +
                "b64Cert='" + b64Cert + '\'' +
                ", b64Oridata='" + b64Oridata + '\'' +
                ", errorCode=" + errorCode +
                ", message='" + message + '\'' +
                ", serviceVersion='" + serviceVersion + '\'' +
                '}';
    }
}
