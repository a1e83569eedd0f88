package com.meltevo.svs.bss.model;

/** 证书验证
 */
public class ValidateCertReqModel extends BaseReqModel
{
	private String b64Cert;
	
	private VerifyCertOptReqModel verifyCertOpt = new VerifyCertOptReqModel();

	/**
	 * @return the b64Cert
	 */
	public String getB64Cert()
	{
		return b64Cert;
	}

	/**
	 * @param b64Cert the b64Cert to set
	 */
	public void setB64Cert(String b64Cert)
	{
		this.b64Cert = b64Cert;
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
