/*
 * Detached-signature response that carries a Base64 certificate alongside the inherited status
 * fields.
 */
package com.meltevo.svs.bss.model;

/**
 * 分离签名验签历史证书版本响应对象
 * 
 * 
 */
public class VerifySignedMessageDetachOfHistoryRespModel extends BaseRespModel {
	/**
	 * Null by default, so toString shows b64Cert='null' when no certificate was set.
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
		return "VerifySignedMessageDetachOfHistoryRespModel{" +
				"b64Cert='" + b64Cert + '\'' +
				", errorCode=" + errorCode +
				", message='" + message + '\'' +
				", serviceVersion='" + serviceVersion + '\'' +
				'}';
	}
}
