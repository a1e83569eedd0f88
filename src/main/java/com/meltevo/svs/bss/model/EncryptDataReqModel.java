/*
 * Carries an encryption request naming the target certificate by alias, DN or base64 content, with
 * base64 original data, an algorithm name and verification options; every string starts empty.
 */
package com.meltevo.svs.bss.model;

public class EncryptDataReqModel extends BaseReqModel {

	/**
	 * 证书别名，对应keyId
	 */
	private String certAlias = "";

	/**
	 * 原文
	 */
	private String b64OriginData = "";
	/**
	 * 证书DN，对应certId
	 */
	private String certDn = "";

	/* base64证书 */
	private String b64Cert = "";
	/**
	 * 加密类型
	 */
	private String encryptAlg = "";
	/**
	 * 验证证书
	 */
	private VerifyCertOptReqModel verifyCertOpt = new VerifyCertOptReqModel();

	public String getCertAlias() {
		return certAlias;
	}

	public void setCertAlias(String certAlias) {
		this.certAlias = certAlias;
	}

	public String getB64OriginData() {
		return b64OriginData;
	}

	public String getCertDn() {
		return certDn;
	}

	public void setCertDn(String certDn) {
		this.certDn = certDn;
	}

	public void setVerifyCertOpt(VerifyCertOptReqModel verifyCertOpt) {
		this.verifyCertOpt = verifyCertOpt;
	}

	public void setB64OriginData(String b64OriginData) {
		this.b64OriginData = b64OriginData;
	}

	public String getB64Cert() {
		return b64Cert;
	}

	public void setB64Cert(String b64Cert) {
		this.b64Cert = b64Cert;
	}

	public String getEncryptAlg() {
		return encryptAlg;
	}

	public void setEncryptAlg(String encryptAlg) {
		this.encryptAlg = encryptAlg;
	}

	/**
	 * Returns the per-request default instance unless it was replaced through setVerifyCertOpt,
	 * which also accepts null.
	 */
	public VerifyCertOptReqModel getVerifyCertOpt() {
		return verifyCertOpt;
	}

	@Override
	public String toString() {
		// Prints every field, including the original data in full, and appends verifyCertOpt
		// through its own toString.
		return "EncryptDataReqModel [b64Cert=" + b64Cert
				+ ", b64OriginData=" + b64OriginData + ", certAlias="
				+ certAlias + ", certDn=" + certDn + ", encryptAlg="
				+ encryptAlg + ", verifyCertOpt=" + verifyCertOpt + "]";
	}
}
