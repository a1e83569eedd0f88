package com.meltevo.svs.bss.model;

public class TssTsExtensionModel
{
	
	private String extOid;
	
	private String isCritical;
	
	private String b64Value;

	/**
	 * @param extOid the extOid to set
	 */
	public void setExtOid(String extOid)
	{
		this.extOid = extOid;
	}

	/**
	 * @param isCritical the isCritical to set
	 */
	public void setIsCritical(String isCritical)
	{
		this.isCritical = isCritical;
	}

	/**
	 * @param b64Value the b64Value to set
	 */
	public void setB64Value(String b64Value)
	{
		this.b64Value = b64Value;
	}
	
}
