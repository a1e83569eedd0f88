/*
 * Response that adds one string field, b64SignedData, to the base error code, message and version.
 */
package com.meltevo.svs.bss.model;

public class SignDataRespModel extends BaseRespModel {
    private String b64SignedData;

    public String getB64SignedData() {
        return b64SignedData;
    }

    public void setB64SignedData(String b64SignedData) {
        this.b64SignedData = b64SignedData;
    }
}
