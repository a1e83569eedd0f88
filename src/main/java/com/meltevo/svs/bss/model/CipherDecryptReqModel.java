/*
 * Carries a decryption request holding base64 ciphertext and a key ciphertext, both null until
 * set, plus the inherited service name and client version.
 */
package com.meltevo.svs.bss.model;

public class CipherDecryptReqModel extends BaseReqModel {

	private static final long serialVersionUID = -1467739766866534606L;

	/* 用base64编码的密文数据 */
	private String b64EncData;

	/* 密钥密文 */
	private String b64Cipher;

	public String getB64EncData() {
		return b64EncData;
	}

	public void setB64EncData(String b64EncData) {
		this.b64EncData = b64EncData;
	}

	public String getB64Cipher() {
		return b64Cipher;
	}

	public void setB64Cipher(String b64Cipher) {
		this.b64Cipher = b64Cipher;
	}

}
