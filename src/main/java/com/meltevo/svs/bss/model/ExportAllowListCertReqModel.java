/*
 * Carries a request to export a certificate from the allow list, identified by alias, DN or
 * hexadecimal serial, all empty by default, with verification options.
 */
package com.meltevo.svs.bss.model;

/**
 * <pre>
 * ExportAllowListCertReqModel
 * </pre>
 */
public class ExportAllowListCertReqModel extends BaseReqModel {

	/**
	 * 证书别名
	 */
	private String certAlias = "";
	/**
	 * 证书Dn
	 */
	private String certDn = "";
	/**
	 * 证书序列号（16进制字串）
	 */
	private String certHexSn = "";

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

	public String getCertDn() {
		return certDn;
	}

	public void setCertDn(String certDn) {
		this.certDn = certDn;
	}

	public String getCertHexSn() {
		return certHexSn;
	}

	/**
	 * Takes the serial as a hexadecimal string and stores it unchanged.
	 */
	public void setCertHexSn(String certHexSn) {
		this.certHexSn = certHexSn;
	}

	public VerifyCertOptReqModel getVerifyCertOpt() {
		return verifyCertOpt;
	}

	public void setVerifyCertOpt(VerifyCertOptReqModel verifyCertOpt) {
		this.verifyCertOpt = verifyCertOpt;
	}

	@Override
	public String toString() {
		// Prints the three identifiers and the inherited service name but not verifyCertOpt.
		return "GetVerifyCertReqModel [certAlias=" + certAlias + ", certDn="
				+ certDn + ", certHexSn=" + certHexSn + ", serviceName="
				+ serviceName + "]";
	}

}
