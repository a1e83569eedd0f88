/*
 * Request for verifying a detached signed message against a precomputed digest. It carries the
 * digest, signed message and hash type as strings, plus certificate-check options. Unlike
 * VerifySignedDataDigestReqModel, it has no certificate, alias or DN field.
 */
package com.meltevo.svs.bss.model;

/**
 * 验证签名值请求对象
 * 
 * 
 */
public class VerifySignedMessageDetachDigestReqModel extends BaseReqModel {
	private String b64DigestData = "";// 摘要值
	private String b64SignedMessage = "";// 签名值
	private String hashType = "";// 摘要算法类型
	/**
	 * The strings default to empty and the options to a fresh object, so getters return non-null
	 * values until a setter passes null.
	 */
	private VerifyCertOptReqModel verifyCertOpt = new VerifyCertOptReqModel();// 校验证书项

	public String getB64DigestData() {
		return b64DigestData;
	}

	public void setB64DigestData(String b64DigestData) {
		this.b64DigestData = b64DigestData;
	}

	public String getB64SignedMessage() {
		return b64SignedMessage;
	}

	public void setB64SignedMessage(String b64SignedMessage) {
		this.b64SignedMessage = b64SignedMessage;
	}

	public String getHashType() {
		return hashType;
	}

	public void setHashType(String hashType) {
		this.hashType = hashType;
	}

	public VerifyCertOptReqModel getVerifyCertOpt() {
		return verifyCertOpt;
	}

	public void setVerifyCertOpt(VerifyCertOptReqModel verifyCertOpt) {
		this.verifyCertOpt = verifyCertOpt;
	}

}
