/*
 * Response model carrying the computed CMAC value as a string.
 */
package com.meltevo.svs.bss.model;

public class SignCmacRespModel extends BaseRespModel {
    private String        cmacData;

    public String getCmacData() {
        return cmacData;
    }

    public void setCmacData(String cmacData) {
        this.cmacData = cmacData;
    }

	@Override
	public String toString() {
		// Shows errorCode, message and cmacData; serviceVersion is not included.
		return "SignCmacRespModel ["
				+ "errorCode=" + errorCode
				+ ", message=" + message
				+ ", cmacData=" + cmacData
				+ "]";
	}
    
}
