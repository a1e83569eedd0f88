package com.meltevo.svs.bss.model;

/**
 * 数字时间戳响应类
 */
public class TssTsRespModel
{
	
	private String tsRespStatus;
	
	private String tsRespStatuString;
	
	private String tsRespFailInfo;

	/**
	 * @param tsRespStatus the tsRespStatus to set
	 */
	public void setTsRespStatus(String tsRespStatus)
	{
		this.tsRespStatus = tsRespStatus;
	}

	/**
	 * @param tsRespStatuString the tsRespStatuString to set
	 */
	public void setTsRespStatuString(String tsRespStatuString)
	{
		this.tsRespStatuString = tsRespStatuString;
	}

	/**
	 * @param tsRespFailInfo the tsRespFailInfo to set
	 */
	public void setTsRespFailInfo(String tsRespFailInfo)
	{
		this.tsRespFailInfo = tsRespFailInfo;
	}
	
	@Override
	public String toString() {
		return "TssTsRespModel{" +
				"tsRespStatus='" + tsRespStatus + '\'' +
				", tsRespStatuString='" + tsRespStatuString + '\'' +
				", tsRespFailInfo='" + tsRespFailInfo + '\'' +
				'}';
	}

}
