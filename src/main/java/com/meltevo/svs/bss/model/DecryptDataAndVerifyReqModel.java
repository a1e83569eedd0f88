/*
 * Carries a request to decrypt a base64 envelope and optionally verify its signature, with the key
 * PIN, the verifying certificate, a hash type and certificate-verification options.
 */
package com.meltevo.svs.bss.model;

public class DecryptDataAndVerifyReqModel extends BaseReqModel {
	
	/**
	 * base64编码的P7格式签名
	 */
	private String b64EvpData = "";
	
	/**
	 * 加密证书的keyPin
	 */
	
	private String keyPin = "";
	
	/**
	 * 验签证书的b64证书
	 */
	private String b64VerifyCert;

	/**
	 * Hash type as free text; it is null until set, unlike b64EvpData and keyPin, which start
	 * empty.
	 */
	private String hashType;
	
	/**
	 * 是否验证签名
	 */
	private Boolean verify = true;
	
	/**
	 * 验证证书的信息
	 */
	private VerifyCertOptReqModel verifyCertOpt = new VerifyCertOptReqModel();
	
	public String getB64EvpData() {
		return b64EvpData;
	}
	
	public void setB64EvpData(String b64EvpData) {
		this.b64EvpData = b64EvpData;
	}
	public String getKeyPin() {
		return keyPin;
	}
	public void setKeyPin(String keyPin) {
		this.keyPin = keyPin;
	}
	
	public String getB64VerifyCert() {
		return b64VerifyCert;
	}

	public void setB64VerifyCert(String b64VerifyCert) {
		this.b64VerifyCert = b64VerifyCert;
	}
	
	public String getHashType() {
		return hashType;
	}
	
	public void setHashType(String hashType) {
		this.hashType = hashType;
	}

	/**
	 * Returns the boxed flag, true by default; a caller may set it to null, so unboxing the result
	 * needs a null check.
	 */
	public Boolean getVerify() {
		return verify;
	}

	public void setVerify(Boolean verify) {
		this.verify = verify;
	}

	public VerifyCertOptReqModel getVerifyCertOpt() {
		return verifyCertOpt;
	}

	public void setVerifyCertOpt(VerifyCertOptReqModel verifyCertOpt) {
		this.verifyCertOpt = verifyCertOpt;
	}
}
