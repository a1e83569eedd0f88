/*
 * Request body for an encryption update step, like the decryption request but carrying Base64
 * plaintext; its b64SymmCtx matches the field name the init response returns.
 */
package com.meltevo.svs.bss.model;

public class SymmEncryptUpdateReqModel extends BaseReqModel
{
	private String b64SymmCtx;
	
	private String b64OriginData;
	
	/**
	 * Starts as a new object, so callers can fill in options without creating one first.
	 */
	private VerifyCertOptReqModel verifyCertOpt = new VerifyCertOptReqModel();

	public String getB64SymmCtx()
	{
		return this.b64SymmCtx;
	}

	public void setB64SymmCtx(String b64SymmCtx)
	{
		this.b64SymmCtx = b64SymmCtx;
	}

	public String getB64OriginData()
	{
		return this.b64OriginData;
	}

	public void setB64OriginData(String b64OriginData)
	{
		this.b64OriginData = b64OriginData;
	}

	public VerifyCertOptReqModel getVerifyCertOpt()
	{
		return this.verifyCertOpt;
	}

	public void setVerifyCertOpt(VerifyCertOptReqModel verifyCertOpt)
	{
		this.verifyCertOpt = verifyCertOpt;
	}
	
}
