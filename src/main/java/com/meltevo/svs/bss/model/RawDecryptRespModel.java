/*
 * Response model carrying the Base64-encoded plaintext produced by a decryption, alongside the
 * inherited error code and message.
 */
package com.meltevo.svs.bss.model;

/**
 * 原文解密响应对象模型
 *
 */
public class RawDecryptRespModel extends BaseRespModel {

    /**
     * 解密后的原文（使用BASE64编码）
     */
    private String b64OriginData;

    public String getB64OriginData() {
        return b64OriginData;
    }

    public void setB64OriginData(String b64OriginData) {
        this.b64OriginData = b64OriginData;
    }

    @Override
    public String toString() {
        // Builds the text with a StringBuilder: the decrypted data first, then errorCode and
        // message; serviceVersion is not printed.
        return new StringBuilder()
                .append("RawDecryptDataRespModel [b64OriginData=")
                .append(b64OriginData)
                .append("errorCode=")
                .append(errorCode)
                .append(", message=")
                .append(message)
                .append("]")
                .toString();
    }

}
