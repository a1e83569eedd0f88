/*
 * Carries a delete-certificate request that can identify the certificate by alias, DN or
 * hexadecimal serial number, with verification options. The three identifiers start null, while
 * verifyCertOpt starts as a fresh instance, so getVerifyCertOpt stays non-null until a caller sets
 * null.
 */
package com.meltevo.svs.bss.model;

public class DeleteCertReqModel extends BaseReqModel {

	/**
	 * 证书别名
	 */
	private String certAlias;
	/**
	 * 证书DN
	 */
	private String certDn;
	/**
	 * 证书序列号(16进制)
	 */
	private String certHexSn;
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

	public String getCertDn() {
		return certDn;
	}

	public void setCertDn(String certDn) {
		this.certDn = certDn;
	}

	public String getCertHexSn() {
		return certHexSn;
	}

	public void setCertHexSn(String certHexSn) {
		this.certHexSn = certHexSn;
	}

	public VerifyCertOptReqModel getVerifyCertOpt() {
		return verifyCertOpt;
	}

	public void setVerifyCertOpt(VerifyCertOptReqModel verifyCertOpt) {
		this.verifyCertOpt = verifyCertOpt;
	}
}
