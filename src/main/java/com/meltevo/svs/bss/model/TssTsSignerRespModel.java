/*
 * Time-stamp signing response that adds a sid, the strings b64TsResp and b64Cert, and three model
 * objects to the base error fields. It only holds what a caller sets.
 */
package com.meltevo.svs.bss.model;

/**
 * 数字时间戳签名响应类
 */
public class TssTsSignerRespModel extends BaseRespModel
{

	private String sid;

	private String b64TsResp;

	private String b64Cert;

	private TssTsRespModel tsResp;

	private TssTsInfoModel tsInfo;

	private TssTsTokenModel tsToken;

	public String getSid()
	{
		return sid;
	}

	public void setSid(String sid)
	{
		this.sid = sid;
	}

	public String getB64TsResp()
	{
		return b64TsResp;
	}

	public void setB64TsResp(String b64TsResp)
	{
		this.b64TsResp = b64TsResp;
	}

	public String getB64Cert()
	{
		return b64Cert;
	}

	public void setB64Cert(String b64Cert)
	{
		this.b64Cert = b64Cert;
	}

	public TssTsRespModel getTsResp()
	{
		return tsResp;
	}

	public void setTsResp(TssTsRespModel tsResp)
	{
		this.tsResp = tsResp;
	}

	public TssTsInfoModel getTsInfo()
	{
		return tsInfo;
	}

	public void setTsInfo(TssTsInfoModel tsInfo)
	{
		this.tsInfo = tsInfo;
	}

	public TssTsTokenModel getTsToken()
	{
		return tsToken;
	}

	public void setTsToken(TssTsTokenModel tsToken)
	{
		this.tsToken = tsToken;
	}
}
