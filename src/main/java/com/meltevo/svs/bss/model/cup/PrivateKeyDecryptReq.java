/*
 * Private-key decryption request: base64 data to decrypt, and the decrypting certificate
 * identified by serial number or by alias.
 */
package com.meltevo.svs.bss.model.cup;

import com.meltevo.svs.bss.model.req.BaseReq;

/**
 *
 * 私钥解密请求
 *
 */
public class PrivateKeyDecryptReq extends BaseReq {

    /**
     * Pinned serialization version id; changing it stops earlier serialized instances from
     * deserializing.
     */
    private static final long serialVersionUID = 8399214952980749770L;

    /**
     * 经base64编码的待解密数据
     */
    private String b64EncData;
    /**
     * 解密证书序列号
     */
    private String certSn;
    private String certAlias;

    public String getCertAlias() {
        return certAlias;
    }

    public void setCertAlias(String certAlias) {
        this.certAlias = certAlias;
    }

    public String getB64EncData() {
        return b64EncData;
    }

    /**
     * No decoding or validation is done here; the text is stored as given.
     */
    public void setB64EncData(String b64EncData) {
        this.b64EncData = b64EncData;
    }

    public String getCertSn() {
        return certSn;
    }

    public void setCertSn(String certSn) {
        this.certSn = certSn;
    }
}
