/*
 * Request for checking a CMAC over Base64 original data, carrying the expected CMAC string and
 * certificate-verification options; unlike the timestamp request, its strings start null.
 */
package com.meltevo.svs.bss.model;

public class VerifyCmacReqModel extends BaseReqModel
{

	/**
	 * Java serialization compares this value when the class is serializable, so changing it stops
	 * older serialized forms from loading.
	 */
	private static final long serialVersionUID = -9154219010341076612L;

	private String b64OriginData;

	private String cmacData;

	private VerifyCertOptReqModel verifyCertOpt = new VerifyCertOptReqModel();

	public String getB64OriginData()
	{
		return b64OriginData;
	}

	public void setB64OriginData(String b64OriginData)
	{
		this.b64OriginData = b64OriginData;
	}

	public String getCmacData()
	{
		return cmacData;
	}

	public void setCmacData(String cmacData)
	{
		this.cmacData = cmacData;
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
