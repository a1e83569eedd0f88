/*
 * Response model returning Base64 ciphertext together with the Base64 public-key certificate used
 * to encrypt it, so a caller can tell which key was applied.
 */
package com.meltevo.svs.bss.model;

/**
 * 原文加密响应对象模型
 *
 */
public class RawEncryptRespModel extends BaseRespModel {
    /**
     * 原文加密数据块（使用BASE64编码）
     */
    private String b64EncData;
    /**
     * 加密用的公钥证书（使用BASE64编码）
     */
    private String b64Cert;

    public String getB64EncData() {
        return b64EncData;
    }

    public void setB64EncData(String b64EncData) {
        this.b64EncData = b64EncData;
    }

    public String getB64Cert() {
        return b64Cert;
    }

    public void setB64Cert(String b64Cert) {
        this.b64Cert = b64Cert;
    }

    @Override
    public String toString() {
        // Prints the ciphertext and certificate first, then errorCode and message; serviceVersion
        // is left out.
        return "DecryptDataRespModel [b64EncData=" + b64EncData + "," +
                "b64Cert=" + b64Cert + "," +
                "errorCode=" + errorCode + ""
                + ", message=" + message + "]";
    }

}
