/*
 * Adds no fields; toString prints only the inherited errorCode, message and serviceVersion.
 */
package com.meltevo.svs.bss.model;

/**
 * 验证签名杂凑值接口响应对象
 * 
 * 
 */
public class VerifySignedDataDigestRespModel extends BaseRespModel {

	@Override
	public String toString() {
		return "VerifySignedDataDigestRespModel [errorCode=" + errorCode
				+ ", message=" + message + ", serviceVersion=" + serviceVersion
				+ "]";
	}

	
}
