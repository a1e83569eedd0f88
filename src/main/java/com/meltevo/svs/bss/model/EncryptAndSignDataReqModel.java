/*
 * Carries a request to encrypt base64 original data for one certificate and sign it with another.
 * The encryption side is named by a base64 certificate, alias or DN plus an algorithm name, and
 * the signing side by alias or DN with its key PIN. hashType and verifyCertOpt complete the
 * request. Every string field starts as an empty string, so unset fields read as empty rather than
 * null.
 */
package com.meltevo.svs.bss.model;

/**
 * <pre>
 * EncryptAndSignDataReqModel
 * </pre>
 */
public class EncryptAndSignDataReqModel extends BaseReqModel {

	/**
	 * 加密证书的base64证书
	 */
	private String b64EncCert = "";

	/**
	 * 被加密的原文的base64值
	 */
	private String b64OriginData = "";

	/**
	 * 加密证书的别名
	 */
	private String encCertAlias = "";

	/**
	 * 加密证书的dn
	 */
	private String encCertDn = "";

	/**
	 * 加密算法
	 */
	private String encryptAlg = "";

	/**
	 * Hash type name, empty by default like the other strings.
	 */
	private String hashType = "";
	/**
	 * 签名证书的keyPin
	 */
	private String keyPin = "";

	/**
	 * 签名证书的别名
	 */
	private String signCertAlias = "";

	/**
	 * 签名证书的dn
	 */
	private String signCertDn = "";

	/**
	 * Certificate-verification options, created per request so the getter returns non-null until a
	 * caller sets null.
	 */
	private VerifyCertOptReqModel verifyCertOpt = new VerifyCertOptReqModel();

	public String getB64EncCert() {
		return b64EncCert;
	}

	public void setB64EncCert(String b64EncCert) {
		this.b64EncCert = b64EncCert;
	}

	public String getB64OriginData() {
		return b64OriginData;
	}

	public void setB64OriginData(String b64OriginData) {
		this.b64OriginData = b64OriginData;
	}

	public String getEncCertAlias() {
		return encCertAlias;
	}

	public void setEncCertAlias(String encCertAlias) {
		this.encCertAlias = encCertAlias;
	}

	public String getEncCertDn() {
		return encCertDn;
	}

	public void setEncCertDn(String encCertDn) {
		this.encCertDn = encCertDn;
	}

	public String getEncryptAlg() {
		return encryptAlg;
	}

	public void setEncryptAlg(String encryptAlg) {
		this.encryptAlg = encryptAlg;
	}

	public String getHashType() {
		return hashType;
	}

	public void setHashType(String hashType) {
		this.hashType = hashType;
	}

	public String getKeyPin() {
		return keyPin;
	}

	public void setKeyPin(String keyPin) {
		this.keyPin = keyPin;
	}

	public String getSignCertAlias() {
		return signCertAlias;
	}

	public void setSignCertAlias(String signCertAlias) {
		this.signCertAlias = signCertAlias;
	}

	public String getSignCertDn() {
		return signCertDn;
	}

	public void setSignCertDn(String signCertDn) {
		this.signCertDn = signCertDn;
	}

	public VerifyCertOptReqModel getVerifyCertOpt() {
		return verifyCertOpt;
	}

	public void setVerifyCertOpt(VerifyCertOptReqModel verifyCertOpt) {
		this.verifyCertOpt = verifyCertOpt;
	}
}
