/*
 * Carries a request to export one of the client's own certificates, identified by alias, DN or
 * hexadecimal serial and accompanied by a key PIN; all four strings start empty.
 */
package com.meltevo.svs.bss.model;

/**
 * <pre>
 * ExportMyCertReqModel
 * </pre>
 */
public class ExportMyCertReqModel extends BaseReqModel {

	/**
	 * 证书别名
	 */
	private String certAlias = "";
	/**
	 * 证书dn
	 */
	private String certDn = "";
	/**
	 * 证书SN
	 */
	private String certHexSn = "";
	/**
	 * keypin
	 */
	private String keyPin = "";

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

	public String getKeyPin() {
		return keyPin;
	}

	public void setKeyPin(String keyPin) {
		this.keyPin = keyPin;
	}

	@Override
	public String toString() {
		// Prints the identifiers and service name but never keyPin, so the PIN does not appear in
		// the text.
		return "GetSignCertReqModel [certAlias=" + certAlias + ", certDn="
				+ certDn + ", certHexSn=" + certHexSn + ", serviceName="
				+ serviceName + "]";
	}

}
