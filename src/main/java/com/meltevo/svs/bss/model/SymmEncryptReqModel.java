package com.meltevo.svs.bss.model;

/**
 *  对称加密接口
 */
public class SymmEncryptReqModel extends BaseReqModel
{
	private String keyId;
	
	private String b64OriginData;
	
	private String cipherPadding;
	
	private String certAlias;
	
	private String b64Iv;
	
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
	 * @return the certAlias
	 */
	public String getCertAlias()
	{
		return certAlias;
	}

	/**
	 * @param certAlias the certAlias to set
	 */
	public void setCertAlias(String certAlias)
	{
		this.certAlias = certAlias;
	}

	/**
	 * @return the b64Iv
	 */
	public String getB64Iv()
	{
		return b64Iv;
	}

	/**
	 * @param b64Iv the b64Iv to set
	 */
	public void setB64Iv(String b64Iv)
	{
		this.b64Iv = b64Iv;
	}

	/**
	 * @return the b64OriginData
	 */
	public String getB64OriginData()
	{
		return b64OriginData;
	}

	/**
	 * @param b64OriginData the b64OriginData to set
	 */
	public void setB64OriginData(String b64OriginData)
	{
		this.b64OriginData = b64OriginData;
	}

	/**
	 * @return the cipherPadding
	 */
	public String getCipherPadding()
	{
		return cipherPadding;
	}

	/**
	 * @param cipherPadding the cipherPadding to set
	 */
	public void setCipherPadding(String cipherPadding)
	{
		this.cipherPadding = cipherPadding;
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
