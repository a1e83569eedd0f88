/*
 * Response model carrying a key identifier alongside the error code, message and service version
 * it inherits.
 */
package com.meltevo.svs.bss.model;

public class GenSymmRespModel extends BaseRespModel {
    private String keyId;

    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    @Override
    public String toString() {
        // Prints the inherited fields first, then keyId, with string values quoted.
        return "GenSymmRespModel{" +
                "errorCode=" + errorCode +
                ", message='" + message + '\'' +
                ", serviceVersion='" + serviceVersion + '\'' +
                ", keyId='" + keyId + '\'' +
                '}';
    }
}
