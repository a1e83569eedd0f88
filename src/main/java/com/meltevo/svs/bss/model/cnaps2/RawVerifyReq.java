/*
 * Verification request for raw data: base64 original and signed data, the signing certificate
 * named by DN or alias, and certificate-check options. The constructor pre-fills the options with
 * a new VerifyCertOptReqModel, so callers can read and adjust them without a null check.
 */
package com.meltevo.svs.bss.model.cnaps2;

import com.meltevo.svs.bss.model.VerifyCertOptReqModel;
import com.meltevo.svs.bss.model.req.BaseReq;

/**
 * 原始数据验签请求参数
 *
 */
public class RawVerifyReq extends BaseReq {
	/**
	 * Pinned serialization version id; a different value would make earlier serialized instances
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = 8763297857999830427L;
	/**
     * 原文
     */
    private String b64OriginData;
    /**
     * 签名证书DN
     */
    private String certDn;
    /**
     * 签名证书别名
     */
    private String certAlias;
    /**
     * 签名数据
     */
    private String b64SignedData;
    /**
     * 包含验证证书内容的选项对象
     */
    private VerifyCertOptReqModel verifyCertOpt;

    public RawVerifyReq() {
        this.verifyCertOpt = new VerifyCertOptReqModel();
    }

    public String getB64OriginData() {
        return b64OriginData;
    }

    public void setB64OriginData(String b64OriginData) {
        this.b64OriginData = b64OriginData;
    }
    
    public String getCertDn() {
        return certDn;
    }

    public void setCertDn(String certDn) {
        this.certDn = certDn;
    }

	public String getCertAlias() {
		return certAlias;
	}

	public void setCertAlias(String certAlias) {
		this.certAlias = certAlias;
	}

	public String getB64SignedData() {
		return b64SignedData;
	}

	public void setB64SignedData(String b64SignedData) {
		this.b64SignedData = b64SignedData;
	}

	public VerifyCertOptReqModel getVerifyCertOpt() {
		return verifyCertOpt;
	}

	/**
	 * Replaces the default options object; passing null removes the non-null value the constructor
	 * set up.
	 */
	public void setVerifyCertOpt(VerifyCertOptReqModel verifyCertOpt) {
		this.verifyCertOpt = verifyCertOpt;
	}
	
}
