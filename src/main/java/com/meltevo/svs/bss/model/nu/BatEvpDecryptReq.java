/*
 * Holds input for batch envelope decryption: a hex certificate serial number, one Base64 envelope
 * and an array of Base64 ciphertexts, all stored without checks.
 */
package com.meltevo.svs.bss.model.nu;

import com.meltevo.svs.bss.model.req.BaseReq;

/**
 * 批量信封解密请求对象
 *
 */
public class BatEvpDecryptReq extends BaseReq {

    /**
     * 用于解密的私钥证书SN(十六进制)
     */
    private String certSn;

    /**
     * 批量待解密数据(BASE64编码)
     */
    private String[] b64EncData;

    /**
     * BASE64信封数据
     */
    private String b64EvpData;

    public String getCertSn() {
        return certSn;
    }

    public void setCertSn(String certSn) {
        this.certSn = certSn;
    }

    public String[] getB64EncData() {
        return b64EncData;
    }

    /**
     * Stores the caller's array itself, so later edits to that array show through this request.
     */
    public void setB64EncData(String[] b64EncData) {
        this.b64EncData = b64EncData;
    }

    public String getB64EvpData() {
        return b64EvpData;
    }

    public void setB64EvpData(String b64EvpData) {
        this.b64EvpData = b64EvpData;
    }
}
