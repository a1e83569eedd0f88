/*
 * Response carrying the decrypted data as base64 beside the inherited error code and message;
 * toString prints that data in full.
 */
package com.meltevo.svs.bss.model;

public class DecryptDataRespModel extends BaseRespModel {
	
	private String b64OriginData;

	public String getB64OriginData() {
		return b64OriginData;
	}

	public void setB64OriginData(String b64OriginData) {
		this.b64OriginData = b64OriginData;
	}

	@Override
	public String toString() {
		return "DecryptDataRespModel [b64OriginData=" + b64OriginData + "errorCode=" + errorCode + ", message=" + message + "]";
	}
}
