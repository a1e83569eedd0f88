/*
 * Response holder that adds one Base64 string, b64OriginData, to the errorCode, message and
 * serviceVersion fields it reads from BaseRespModel.
 */
package com.meltevo.svs.bss.model;

public class SymmDecryptUpdateRespModel extends BaseRespModel
{
	private String b64OriginData;

	public String getB64OriginData()
	{
		return this.b64OriginData;
	}

	public void setB64OriginData(String b64OriginData)
	{
		this.b64OriginData = b64OriginData;
	}
	
	/**
	 * Prints the whole payload as it is, with no masking or truncation.
	 */
	@Override
	public String toString() {
		return "SymmDecryptUpdateRespModel{" +
				"errorCode=" + errorCode +
				", message='" + message + '\'' +
				", serviceVersion='" + serviceVersion + '\'' +
				", b64OriginData='" + b64OriginData + '\'' +
				'}';
	}
	
}
