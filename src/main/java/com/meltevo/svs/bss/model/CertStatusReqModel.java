/*
 * Carries a certificate status request: a base64 certificate and verification options, whose
 * default instance keeps getVerifyCertOpt non-null unless a caller sets null.
 */
package com.meltevo.svs.bss.model;

public class CertStatusReqModel extends BaseReqModel {

	/**
	 * b64编码的证书
	 */
	private String b64Cert;
	/**
	 * 验证证书信息
	 */
	private VerifyCertOptReqModel verifyCertOpt = new VerifyCertOptReqModel();

	public String getB64Cert() {
		return b64Cert;
	}

	public void setB64Cert(String b64Cert) {
		this.b64Cert = b64Cert;
	}

	public VerifyCertOptReqModel getVerifyCertOpt() {
		return verifyCertOpt;
	}

	public void setVerifyCertOpt(VerifyCertOptReqModel verifyCertOpt) {
		this.verifyCertOpt = verifyCertOpt;
	}

}
