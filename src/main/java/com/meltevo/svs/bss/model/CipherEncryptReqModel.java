/*
 * Carries an encryption request holding the base64 original data and a key ciphertext, both null
 * until set, alongside the inherited service name and client version.
 */
package com.meltevo.svs.bss.model;

public class CipherEncryptReqModel extends BaseReqModel {

	private static final long serialVersionUID = 2801575924578013949L;

	/* 用base64编码的原文 */
	private String b64OriginData;

	/* 密钥密文 */
	private String b64Cipher;

	public String getB64OriginData() {
		return b64OriginData;
	}

	public void setB64OriginData(String b64OriginData) {
		this.b64OriginData = b64OriginData;
	}

	public String getB64Cipher() {
		return b64Cipher;
	}

	public void setB64Cipher(String b64Cipher) {
		this.b64Cipher = b64Cipher;
	}

}
