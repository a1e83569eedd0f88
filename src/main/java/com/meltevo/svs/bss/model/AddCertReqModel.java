/*
 * Carries an add-certificate request: a certificate alias, the certificate as base64 text and
 * certificate-verification options, plus the service name and client version inherited from
 * BaseReqModel.
 */
package com.meltevo.svs.bss.model;

public class AddCertReqModel extends BaseReqModel {

	/**
	 * 证书别名
	 */
	private String certAlias;
	/**
	 * b64编码的证书
	 */
	private String b64Cert;
	/**
	 * 验证证书信息
	 */
	private VerifyCertOptReqModel verifyCertOpt = new VerifyCertOptReqModel();

	public String getCertAlias() {
		return certAlias;
	}

	public void setCertAlias(String certAlias) {
		this.certAlias = certAlias;
	}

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
