/*
 * Response carrying the base64 envelope produced by encryption beside the inherited error code and
 * message, all printed by toString.
 */
package com.meltevo.svs.bss.model;

public class EncryptDataRespModel extends BaseRespModel {
	
	private String b64EvpData;

	public String getB64EvpData() {
		return b64EvpData;
	}

	public void setB64EvpData(String b64EvpData) {
		this.b64EvpData = b64EvpData;
	}

	@Override
	public String toString() {
		return "EncryptDataRespModel [b64EvpData=" + b64EvpData + "errorCode=" + errorCode + ", message=" + message + "]";
	}
}
