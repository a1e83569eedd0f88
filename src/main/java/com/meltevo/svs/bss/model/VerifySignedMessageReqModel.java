/*
 * Request for verifying an attached signed message. It has no separate original or digest field,
 * only the signed message, a hash type and certificate-check options.
 */
package com.meltevo.svs.bss.model;

/**
 * 验证签名值请求对象
 * 
 */
public class VerifySignedMessageReqModel extends BaseReqModel {

    /**
     * Unlike the other request models, these two strings have no default and stay null until set;
     * only verifyCertOpt is preinitialised.
     */
    private String b64SignedMessage;// 签名消息
    private String hashType;// 摘要算法类型
    private VerifyCertOptReqModel verifyCertOpt = new VerifyCertOptReqModel();// 校验证书项

    public String getB64SignedMessage() {
        return b64SignedMessage;
    }

    public void setB64SignedMessage(String b64SignedMessage) {
        this.b64SignedMessage = b64SignedMessage;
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

    public void setVerifyCertOpt(VerifyCertOptReqModel verifyCertOpt) {
        this.verifyCertOpt = verifyCertOpt;
    }
}
