package com.meltevo.svs.bss.model;

/**
 * 数字时间戳信息凭证类
 */
public class TssTsTokenModel
{

	private String b64Token;// 数字时间戳凭证
	
	private String b64Cert;//时间戳证书base64数据

	/**
	 * @param b64Token the b64Token to set
	 */
	public void setB64Token(String b64Token)
	{
		this.b64Token = b64Token;
	}

	/**
	 * @param b64Cert the b64Cert to set
	 */
	public void setB64Cert(String b64Cert)
	{
		this.b64Cert = b64Cert;
	}
	
	@Override
	public String toString() {
		return "TssTsTokenModel{" +
				"b64Token='" + b64Token + '\'' +
				", b64Cert='" + b64Cert + '\'' +
				'}';
	}
}
