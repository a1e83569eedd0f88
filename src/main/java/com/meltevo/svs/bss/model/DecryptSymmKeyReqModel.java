/*
 * Carries a request to decrypt a base64 symmetric key ciphertext, naming the certificate it
 * belongs to, an integer algorithm code and certificate-verification options.
 */
package com.meltevo.svs.bss.model;

public class DecryptSymmKeyReqModel extends BaseReqModel {

	/**
	 * 密钥密文所属证书Id
	 */
	private String certId;
	/**
	 * base64编码的密钥密文
	 */
	private String b64EvpData;
	/**
	 * 加密算法<br/>
	 * 1 = DES_EDE3_CBC<br/>
	 * 2 = DES_EDE3_ECB<br/>
	 * 3 = AES256_ECB<br/>
	 * 4 = AES256_CBC<br/>
	 * 5 = SM4_ECB<br/>
	 * 6 = SM4_CBC<br/>
	 * 7 = SM1_ECB<br/>
	 * 8 = SM1_CBC
	 */
	private int encType;
	/**
	 * 验证证书
	 */
	private VerifyCertOptReqModel verifyCertOpt = new VerifyCertOptReqModel();

	public String getCertId() {
		return certId;
	}

	public void setCertId(String certId) {
		this.certId = certId;
	}

	public String getB64EvpData() {
		return b64EvpData;
	}

	public void setB64EvpData(String b64EvpData) {
		this.b64EvpData = b64EvpData;
	}

	/**
	 * Returns 0 when never set, a value outside the codes 1 to 8 listed on the field.
	 */
	public int getEncType() {
		return encType;
	}

	/**
	 * Stores any int; this class does not check it against the listed codes.
	 */
	public void setEncType(int encType) {
		this.encType = encType;
	}

	public VerifyCertOptReqModel getVerifyCertOpt() {
		return verifyCertOpt;
	}

	public void setVerifyCertOpt(VerifyCertOptReqModel verifyCertOpt) {
		this.verifyCertOpt = verifyCertOpt;
	}
	
}
