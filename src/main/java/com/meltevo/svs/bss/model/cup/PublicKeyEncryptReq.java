/*
 * Public-key encryption request: base64 original data, the target certificate by serial number or
 * alias, and certificate-check options. The constructor creates a default VerifyCertOptReqModel,
 * so getVerifyCertOpt returns a usable object unless a caller sets null.
 */
package com.meltevo.svs.bss.model.cup;

import com.meltevo.svs.bss.model.VerifyCertOptReqModel;
import com.meltevo.svs.bss.model.req.BaseReq;

/**
 *
 * 公钥加密请求
 *
 */
public class PublicKeyEncryptReq extends BaseReq {

    /**
     * Pinned serialization version id; a changed value makes older serialized forms fail to load.
     */
    private static final long serialVersionUID = 8399214952980749770L;

    /**
     * 经base64编码的原文
     */
    private String b64OriginData;
    private String certSn;
    /**
     * 验证证书的选项对象
     */
    private VerifyCertOptReqModel verifyCertOpt;
    /** 证书别名 */
    private String certAlias;

    public PublicKeyEncryptReq() {
        this.verifyCertOpt = new VerifyCertOptReqModel();
    }

    public String getCertAlias() {
        return certAlias;
    }

    public void setCertAlias(String certAlias) {
        this.certAlias = certAlias;
    }

    public VerifyCertOptReqModel getVerifyCertOpt() {
        return verifyCertOpt;
    }

    /**
     * Replaces the default options; a null argument is stored as is.
     */
    public void setVerifyCertOpt(VerifyCertOptReqModel verifyCertOpt) {
        this.verifyCertOpt = verifyCertOpt;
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
