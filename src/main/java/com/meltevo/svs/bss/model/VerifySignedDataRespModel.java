/*
 * Verification response that adds Base64 original text to the inherited status fields.
 */
package com.meltevo.svs.bss.model;

/**
 * 验证签名值响应对象
 */
public class VerifySignedDataRespModel extends BaseRespModel {

    /**
     * Starts null, so toString prints b64Oridata='null' until it is set.
     */
    private String b64Oridata;//base64编码原文

    public String getB64Oridata() {
        return b64Oridata;
    }

    public void setB64Oridata(String b64Oridata) {
        this.b64Oridata = b64Oridata;
    }


	/**
	 * Quotes the string fields but prints errorCode bare.
	 */
	@Override
	public String toString() {
		return "VerifySignedDataRespModel{" +
				"b64Oridata='" + b64Oridata + '\'' +
				", errorCode=" + errorCode +
				", message='" + message + '\'' +
				", serviceVersion='" + serviceVersion + '\'' +
				'}';
	}
}
