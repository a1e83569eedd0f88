package com.meltevo.svs.bss.model;

/** 对称加密接口
 */
public class SymmEncryptInitReqModel extends BaseReqModel
{

	private String keyId;
	
	private String CipherPadding;
	
	private VerifyCertOptReqModel verifyCertOpt = new VerifyCertOptReqModel();

	/**
	 * @return the keyId
	 */
	public String getKeyId()
	{
		return keyId;
	}

	/**
	 * @param keyId the keyId to set
	 */
	public void setKeyId(String keyId)
	{
		this.keyId = keyId;
	}

	/**
	 * @return the cipherPadding
	 */
	public String getCipherPadding()
	{
		return CipherPadding;
	}

	/**
	 * @param cipherPadding the cipherPadding to set
	 */
	public void setCipherPadding(String cipherPadding)
	{
		CipherPadding = cipherPadding;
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
