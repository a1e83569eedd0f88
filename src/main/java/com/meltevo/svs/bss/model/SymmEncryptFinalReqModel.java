package com.meltevo.svs.bss.model;

/** 对称加密接口
 */
public class SymmEncryptFinalReqModel extends BaseReqModel
{

	private String b64SymmCtx;
	
	private VerifyCertOptReqModel verifyCertOpt = new VerifyCertOptReqModel();

	/**
	 * @return the b64SymmCtx
	 */
	public String getB64SymmCtx()
	{
		return b64SymmCtx;
	}

	/**
	 * @param b64SymmCtx the b64SymmCtx to set
	 */
	public void setB64SymmCtx(String b64SymmCtx)
	{
		this.b64SymmCtx = b64SymmCtx;
	}

	/**
	 * @return the verifyCertOpt
	 */
	public VerifyCertOptReqModel getVerifyCertOpt()
	{
		return verifyCertOpt;
	}

	/**
	 * @param verifyCertOpt the verifyCertOpt to set
	 */
	public void setVerifyCertOpt(VerifyCertOptReqModel verifyCertOpt)
	{
		this.verifyCertOpt = verifyCertOpt;
	}
	

}
