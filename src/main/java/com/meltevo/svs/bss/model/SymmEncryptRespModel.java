/*
 * Response holder with the same shape as SymmEncryptFinalRespModel: one Base64 string, b64EncData,
 * plus the inherited errorCode, message and serviceVersion.
 */
package com.meltevo.svs.bss.model;

/** 对称加密接口
 */
public class SymmEncryptRespModel extends BaseRespModel
{
	private String b64EncData;

	public String getB64EncData()
	{
		return b64EncData;
	}

	public void setB64EncData(String b64EncData)
	{
		this.b64EncData = b64EncData;
	}
	
	/**
	 * Null fields print as the text null, and the payload is shown without masking.
	 */
	@Override
	public String toString() {
		return "SymmEncryptRespModel{" +
				"errorCode=" + errorCode +
				", message='" + message + '\'' +
				", serviceVersion='" + serviceVersion + '\'' +
				", b64EncData='" + b64EncData + '\'' +
				'}';
	}

}
