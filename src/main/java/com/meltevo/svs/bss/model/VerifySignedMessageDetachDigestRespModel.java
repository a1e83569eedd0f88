/*
 * Adds no fields; toString reports only the inherited errorCode, message and serviceVersion,
 * without quoting them.
 */
package com.meltevo.svs.bss.model;

/**
 * 分离签名摘要验签响应对象
 * 
 * 
 */
public class VerifySignedMessageDetachDigestRespModel extends BaseRespModel {

	@Override
	public String toString() {
		return "VerifySignedMessageDetachDiestRespModel [errorCode=" + errorCode
				+ ", message=" + message + ", serviceVersion=" + serviceVersion
				+ "]";
	}

}
