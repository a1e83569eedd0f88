/*
 * Detached-signature verification response that adds a Base64 certificate to the inherited status
 * fields.
 */
package com.meltevo.svs.bss.model;

/**
 * 分离签名验签响应对象
 * 
 * 
 */
public class VerifySignedMessageDetachRespModel extends BaseRespModel {
	/**
	 * Left null unless set, in which case toString prints b64Cert='null'.
	 */
	private String b64Cert;// base64编码证书

	public String getB64Cert() {
		return b64Cert;
	}

	public void setB64Cert(String b64Cert) {
		this.b64Cert = b64Cert;
	}


	@Override
	public String toString() {
		return "VerifySignedMessageDetachRespModel{" +
				"b64Cert='" + b64Cert + '\'' +
				", errorCode=" + errorCode +
				", message='" + message + '\'' +
				", serviceVersion='" + serviceVersion + '\'' +
				'}';
	}
}
