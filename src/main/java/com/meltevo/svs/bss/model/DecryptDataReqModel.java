/*
 * Carries a request to decrypt a base64 envelope with a key PIN, a certificate serial, a digest
 * algorithm code and a padding; the strings start empty and the digest code starts null.
 */
package com.meltevo.svs.bss.model;

public class DecryptDataReqModel extends BaseReqModel {
	
	private String b64EvpData = "";
	
	private String keyPin = "";
	
	private String certSn = "";
	
	private Integer digestAlg;
	
	//填充方式
	private String padding = "";
	
	public String getB64EvpData() {
		return b64EvpData;
	}
	
	public void setB64EvpData(String b64EvpData) {
		this.b64EvpData = b64EvpData;
	}
	
	public String getKeyPin() {
		return keyPin;
	}
	
	public void setKeyPin(String keyPin) {
		this.keyPin = keyPin;
	}

	public String getCertSn() {
		return certSn;
	}

	public void setCertSn(String certSn) {
		this.certSn = certSn;
	}
	
	public Integer getDigestAlg() {
		return digestAlg;
	}

	public void setDigestAlg(Integer digestAlg) {
		this.digestAlg = digestAlg;
	}

	public String getPadding() {
		return padding;
	}

	public void setPadding(String padding) {
		this.padding = padding;
	}

	@Override
	public String toString() {
		// Masks keyPin as asterisks unless it is null, and leaves out certSn, digestAlg and
		// padding.
		return "DecryptDataReqModel [b64EvpData=" + b64EvpData + ", keyPin=" + (keyPin == null ? null : "******") + ", serviceName=" + serviceName + "]";
	}
	
}
