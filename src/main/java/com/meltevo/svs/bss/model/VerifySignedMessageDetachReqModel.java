/*
 * Request for verifying a detached signed message against Base64 original data, with a hash type
 * and certificate-check options. Its strings default to empty and the options to a new instance.
 */
package com.meltevo.svs.bss.model;

/**
 * 验证签名值请求对象
 * 
 * 
 */
public class VerifySignedMessageDetachReqModel extends BaseReqModel {
	private String b64OriginData = "";// 待验签原文
	private String b64SignedMessage = "";// 签名值
	private String hashType = "";// 摘要算法类型
	private VerifyCertOptReqModel verifyCertOpt = new VerifyCertOptReqModel();// 校验证书项

	public String getB64OriginData() {
		return b64OriginData;
	}

	public void setB64OriginData(String b64OriginData) {
		this.b64OriginData = b64OriginData;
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

	/**
	 * Lists the four fields and the inherited serviceName. verifyCertOpt is rendered through its
	 * own toString during concatenation. Values are not quoted, so an empty field shows as nothing
	 * after the equals sign.
	 */
	@Override
	public String toString() {
		return "VerifySignedMessageDetachReqModel [b64OriginData="
				+ b64OriginData + ", b64SignedMessage=" + b64SignedMessage
				+ ", hashType=" + hashType + ", verifyCertOpt=" + verifyCertOpt
				+ ", serviceName=" + serviceName + "]";
	}

}
