package com.meltevo.svs.bss.model;

/** 数字时间戳签名请求类
 */
public class TssTsSignerReqModel extends BaseReqModel
{
	
	private TssTsReqModel tsReq; //外部传入时间戳请求
	
	/**
	 * String fields start empty rather than null, so unset values show as '' in toString; tsReq
	 * alone starts null.
	 */
	private String serviceName = "";
	
	private String certAlias = "";
									
	private String certHexSn = "";
										
	private String certDn = "";
	
	private String signHashAlg = "";
	
	private String keyPin = "";
	

	/**
	 * Overrides the base accessor, so calls made through BaseReqModel read this class's own
	 * serviceName field.
	 */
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
	 * @return the hexSn
	 */
	public String getCertHexSn()
	{
		return certHexSn;
	}

	/**
	 * @param hexSn the hexSn to set
	 */
	public void setCertHexSn(String hexSn)
	{
		this.certHexSn = hexSn;
	}

	/**
	 * @return the dn
	 */
	public String getCertDn()
	{
		return certDn;
	}

	/**
	 * @param dn the dn to set
	 */
	public void setCertDn(String dn)
	{
		this.certDn = dn;
	}

	/**
	 * @return the signHashAlg
	 */
	public String getSignHashAlg()
	{
		return signHashAlg;
	}

	/**
	 * @param signHashAlg the signHashAlg to set
	 */
	public void setSignHashAlg(String signHashAlg)
	{
		this.signHashAlg = signHashAlg;
	}

	/**
	 * @return the tsReq
	 */
	public TssTsReqModel getTsReq()
	{
		return tsReq;
	}

	/**
	 * @param tsReq the tsReq to set
	 */
	public void setTsReq(TssTsReqModel tsReq)
	{
		this.tsReq = tsReq;
	}

	/**
	 * @return the keyPin
	 */
	public String getKeyPin()
	{
		return keyPin;
	}

	/**
	 * @param keyPin the keyPin to set
	 */
	public void setKeyPin(String keyPin)
	{
		this.keyPin = keyPin;
	}
	
	/**
	 * keyPin is masked: any non-null value, even an empty one, prints as ******, and only null
	 * prints as null. Every other field, and tsReq through its own toString, prints as stored.
	 */
	@Override
	public String toString() {
		return "TssTsSignerReqModel{" +
				"tsReq=" + tsReq +
				", serviceName='" + serviceName + '\'' +
				", certAlias='" + certAlias + '\'' +
				", certHexSn='" + certHexSn + '\'' +
				", certDn='" + certDn + '\'' +
				", signHashAlg='" + signHashAlg + '\'' +
				", keyPin='" + (keyPin == null ? null : "******") + '\'' +
				'}';
	}

	
	
	
}
