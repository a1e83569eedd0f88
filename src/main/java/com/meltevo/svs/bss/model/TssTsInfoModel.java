package com.meltevo.svs.bss.model;

import java.util.List;

/**
 * 数字时间戳信息类
 */
public class TssTsInfoModel
{
	
	private String b64HashedMsg;
	
	private String hashAlg;
	
	private String policyOid;
	
	private String hexNonce;
	
	private String genTime;
	
	private String accuracySecs;
	
	private String accuracyMills;
	
	private String accuracyMicros;
	
	private String tsaDN;
	
	private String ordering;
	
	private List<TssTsExtensionModel> exts;
	
	private String hexSerial;

	/**
	 * @param b64HashedMsg the b64HashedMsg to set
	 */
	public void setB64HashedMsg(String b64HashedMsg)
	{
		
		this.b64HashedMsg = b64HashedMsg;
	}

	/**
	 * @param hashAlg the hashAlg to set
	 */
	public void setHashAlg(String hashAlg)
	{
		this.hashAlg = hashAlg;
	}

	/**
	 * @param policyOid the policyOid to set
	 */
	public void setPolicyOid(String policyOid)
	{
		this.policyOid = policyOid;
	}

	/**
	 * @param hexNonce the hexNonce to set
	 */
	public void setHexNonce(String hexNonce)
	{
		this.hexNonce = hexNonce;
	}

	/**
	 * @param genTime the genTime to set
	 */
	public void setGenTime(String genTime)
	{
		this.genTime = genTime;
	}

	/**
	 * @param accuracySecs the accuracySecs to set
	 */
	public void setAccuracySecs(String accuracySecs)
	{
		this.accuracySecs = accuracySecs;
	}

	/**
	 * @param accuracyMills the accuracyMills to set
	 */
	public void setAccuracyMills(String accuracyMills)
	{
		this.accuracyMills = accuracyMills;
	}

	/**
	 * @param accuracyMicros the accuracyMicros to set
	 */
	public void setAccuracyMicros(String accuracyMicros)
	{
		this.accuracyMicros = accuracyMicros;
	}

	/**
	 * @param tsaDN the tsaDN to set
	 */
	public void setTsaDN(String tsaDN)
	{
		this.tsaDN = tsaDN;
	}

	/**
	 * @param ordering the ordering to set
	 */
	public void setOrdering(String ordering)
	{
		this.ordering = ordering;
	}

	/**
	 * @param exts the exts to set
	 */
	public void setExts(List<TssTsExtensionModel> exts)
	{
		this.exts = exts;
	}

	/**
	 * @param hexSerial the hexSerial to set
	 */
	public void setHexSerial(String hexSerial)
	{
		this.hexSerial = hexSerial;
	}
	
	@Override
	public String toString() {
		return "TssTsInfoModel{" +
				"b64HashedMsg='" + b64HashedMsg + '\'' +
				", hashAlg='" + hashAlg + '\'' +
				", policyOid='" + policyOid + '\'' +
				", hexNonce='" + hexNonce + '\'' +
				", genTime='" + genTime + '\'' +
				", accuracySecs='" + accuracySecs + '\'' +
				", accuracyMills='" + accuracyMills + '\'' +
				", accuracyMicros='" + accuracyMicros + '\'' +
				", tsaDN='" + tsaDN + '\'' +
				", ordering='" + ordering + '\'' +
				", exts=" + exts +
				", hexSerial='" + hexSerial + '\'' +
				'}';
	}

}
