/*
 * Response returning one base64 certificate beside the inherited error code and message; b64Cert
 * stays null until set, and toString prints all three.
 */
package com.meltevo.svs.bss.model;

/**
 * <pre>
 * ExportMyCertRespModel
 * </pre>
 */
public class ExportMyCertRespModel extends BaseRespModel {

	/**
	 * base64编码的证书
	 */
	private String b64Cert;

	public String getB64Cert() {
		return b64Cert;
	}

	public void setB64Cert(String b64Cert) {
		this.b64Cert = b64Cert;
	}

	@Override
	public String toString() {
		return "ExportMyCertRespModel [errorCode=" + errorCode + ", message="
				+ message + ", b64Cert=" + b64Cert + "]";
	}

}
