/*
 * Request model carrying Base64 input data for a CMAC computation, along with certificate
 * verification options.
 */
package com.meltevo.svs.bss.model;

public class SignCmacReqModel extends BaseReqModel {
	private static final long serialVersionUID = -8866180697991682583L;
	private String        b64OriginData;
    /**
     * A pre-built options object, so callers can set options through the getter without creating
     * one.
     */
    private VerifyCertOptReqModel verifyCertOpt = new VerifyCertOptReqModel();
    
	public String getB64OriginData() {
		return b64OriginData;
	}

	public void setB64OriginData(String b64OriginData) {
		this.b64OriginData = b64OriginData;
	}

	public VerifyCertOptReqModel getVerifyCertOpt() {
		return verifyCertOpt;
	}

	public void setVerifyCertOpt(VerifyCertOptReqModel verifyCertOpt) {
		this.verifyCertOpt = verifyCertOpt;
	}
	
}
