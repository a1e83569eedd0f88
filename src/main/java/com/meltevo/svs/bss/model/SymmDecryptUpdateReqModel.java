/*
 * Request body for a decryption update step, carrying a Base64 symmetric context string, Base64
 * ciphertext and certificate-verification options; both strings start null.
 */
package com.meltevo.svs.bss.model;

public class SymmDecryptUpdateReqModel extends BaseReqModel
{
	private String b64SymmCtx;
	
	private String b64EncData;
	
	/**
	 * Pre-built so getVerifyCertOpt returns a usable object unless a caller passes null to the
	 * setter.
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

	public String getB64EncData()
	{
		return this.b64EncData;
	}

	public void setB64EncData(String b64EncData)
	{
		this.b64EncData = b64EncData;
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
