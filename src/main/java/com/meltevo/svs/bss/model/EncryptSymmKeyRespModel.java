/*
 * Response carrying a base64 encrypted symmetric key; toString prints it after the inherited error
 * code, message and service version.
 */
package com.meltevo.svs.bss.model;

public class EncryptSymmKeyRespModel extends BaseRespModel {

	private String b64EvpData;

	public String getB64EvpData() {
		return b64EvpData;
	}

	public void setB64EvpData(String b64EvpData) {
		this.b64EvpData = b64EvpData;
	}

	public String toString() {
		return "EncryptSymmKeyRespModel{" + "errorCode=" + errorCode
				+ ", message='" + message + '\'' + ", serviceVersion='"
				+ serviceVersion + '\'' + ", b64EvpData='" + b64EvpData + '\''
				+ '}';
	}
}
