/*
 * Response to starting symmetric encryption: one Base64 context string added to the inherited
 * error code, message and service version, all of which toString prints.
 */
package com.meltevo.svs.bss.model;

/** 对称加密接口
 */
public class SymmEncryptInitRespModel extends BaseRespModel
{
	private String b64SymmCtx;

	public String getB64SymmCtx()
	{
		return b64SymmCtx;
	}

	public void setB64SymmCtx(String b64SymmCtx)
	{
		this.b64SymmCtx = b64SymmCtx;
	}
	
	@Override
	public String toString() {
		return "SymmEncryptInitRespModel{" +
				"errorCode=" + errorCode +
				", message='" + message + '\'' +
				", serviceVersion='" + serviceVersion + '\'' +
				", b64SymmCtx='" + b64SymmCtx + '\'' +
				'}';
	}

}
