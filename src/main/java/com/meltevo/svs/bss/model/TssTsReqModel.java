package com.meltevo.svs.bss.model;

/** 数字时间戳请求类
 */
public class TssTsReqModel
{
	private String b64OriData = "";// 原文数据
	
	private String b64HashedMsg = "";//hash值  
	
	private String hashAlg = "";
	
	private String hasCert = "";// 是否返回时间戳证书
	
	private VerifyCertOptReqModel verifyCertOpt = new VerifyCertOptReqModel();

	/**
	 * @return the b64OriData
	 */
	public String getB64OriData()
	{
		return b64OriData;
	}

	/**
	 * @param b64OriData the b64OriData to set
	 */
	public void setB64OriData(String b64OriData)
	{
		this.b64OriData = b64OriData;
	}

	/**
	 * @return the b64HashedMsg
	 */
	public String getB64HashedMsg()
	{
		return b64HashedMsg;
	}

	/**
	 * @param b64HashedMsg the b64HashedMsg to set
	 */
	public void setB64HashedMsg(String b64HashedMsg)
	{
		this.b64HashedMsg = b64HashedMsg;
	}

	/**
	 * @return the hashAlg
	 */
	public String getHashAlg()
	{
		return hashAlg;
	}

	/**
	 * @param hashAlg the hashAlg to set
	 */
	public void setHashAlg(String hashAlg)
	{
		this.hashAlg = hashAlg;
	}

	/**
	 * @return the hasCert
	 */
	public String getHasCert()
	{
		return hasCert;
	}

	/**
	 * @param hashCert the hasCert to set
	 */
	public void setHasCert(String hashCert)
	{
		this.hasCert = hashCert;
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
	
	@Override
	public String toString() {
		return "TssTsReqModel{" +
				"b64OriData='" + b64OriData + '\'' +
				", b64HashedMsg='" + b64HashedMsg + '\'' +
				", hashAlg='" + hashAlg + '\'' +
				", hasCert='" + hasCert + '\'' +
				'}';
	}

}
