/*
 * Adds one certificate type string to the base response.
 */
package com.meltevo.svs.bss.model.nu;

import com.meltevo.svs.bss.model.BaseRespModel;

/**
 * 
 * 产生加密密钥的响应
 * 
 */

public class NewCipherBySnResp extends BaseRespModel {
    /**
     * Package-private, so same-package code may access it directly.
     */
    String certType;

	public String getCertType() {
		return certType;
	}

	public void setCertType(String certType) {
		this.certType = certType;
	}

}
