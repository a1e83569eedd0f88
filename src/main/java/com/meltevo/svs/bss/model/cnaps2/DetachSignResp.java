/*
 * Response that keeps its base64 signed data in its own field by overriding the RawSignResp
 * accessors.
 */
package com.meltevo.svs.bss.model.cnaps2;

/**
 * 原始数据签名反参
 *
 */
public class DetachSignResp extends RawSignResp {
	private static final long serialVersionUID = 1891970069069739469L;
	private String b64SignedData;
	
	
	/**
	 * Overridden so calls made through a RawSignResp reference read and write this class's own
	 * field.
	 */
	@Override
	public String getB64SignedData() {
		return b64SignedData;
	}

	@Override
	public void setB64SignedData(String b64SignedData) {
		this.b64SignedData = b64SignedData;
	}
	
	
}
