/*
 * Request for checking a timestamp response against the original data, with the certificate named
 * by alias, hex serial, DN or Base64 certificate data. Every string field starts as an empty
 * string rather than null, so getters and toString give "" until a setter runs. The class keeps
 * its own service name field, and toString lists every field, full Base64 payloads included,
 * printing the options through their own toString.
 */
package com.meltevo.svs.bss.model;

public class TssTsVerifierReqModel extends BaseReqModel
{
	/**
	 * Because the base accessors are overridden, calls made through a BaseReqModel reference also
	 * read and write this field.
	 */
	private String serviceName = "";

	private String certAlias = "";

	private String certHexSn = "";

	private String certDn = "";

	private String b64OriData = "";// 源文件

	private String b64TsResp = "";// 时间戳Base64数据

	private String b64CertData = "";// 证书数据。

	/**
	 * Non-null by default, but setVerifyCertOpt stores whatever it receives, null included.
	 */
	private VerifyCertOptReqModel verifyCertOpt = new VerifyCertOptReqModel();

	@Override
	public String getServiceName()
	{
		return serviceName;
	}

	@Override
	public void setServiceName(String serviceName)
	{
		this.serviceName = serviceName;
	}

	public String getCertAlias()
	{
		return certAlias;
	}

	public void setCertAlias(String certAlias)
	{
		this.certAlias = certAlias;
	}

	public String getCertHexSn()
	{
		return certHexSn;
	}

	public void setCertHexSn(String hexSn)
	{
		this.certHexSn = hexSn;
	}

	public String getCertDn()
	{
		return certDn;
	}

	public void setCertDn(String dn)
	{
		this.certDn = dn;
	}

	public String getB64OriData()
	{
		return b64OriData;
	}

	public void setB64OriData(String b64OriData)
	{
		this.b64OriData = b64OriData;
	}

	public String getB64TsResp()
	{
		return b64TsResp;
	}

	public void setB64TsResp(String b64TsResp)
	{
		this.b64TsResp = b64TsResp;
	}

	/**
	 * @return the b64CertData
	 */
	public String getB64CertData()
	{
		return b64CertData;
	}

	/**
	 * @param b64CertData the b64CertData to set
	 */
	public void setB64CertData(String b64CertData)
	{
		this.b64CertData = b64CertData;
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
	
	/**
	 * Setting a field to null prints the word null here instead of an empty string.
	 */
	@Override
	public String toString() {
		return "TssTsVerifierReqModel{" +
				"serviceName='" + serviceName + '\'' +
				", certAlias='" + certAlias + '\'' +
				", certHexSn='" + certHexSn + '\'' +
				", certDn='" + certDn + '\'' +
				", b64OriData='" + b64OriData + '\'' +
				", b64TsResp='" + b64TsResp + '\'' +
				", b64CertData='" + b64CertData + '\'' +
				", verifyCertOpt=" + verifyCertOpt +
				'}';
	}
}
