/*
 * Response that adds a keyId string to the base error code, message and version.
 */
package com.meltevo.svs.bss.model;

public class DecryptSymmKeyRespModel extends BaseRespModel {

	private String keyId;

	public String getKeyId() {
		return keyId;
	}

	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}
}
