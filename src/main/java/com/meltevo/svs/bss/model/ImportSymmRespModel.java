/*
 * Response model returning a key identifier together with the inherited error code, message and
 * service version.
 */
package com.meltevo.svs.bss.model;

public class ImportSymmRespModel extends BaseRespModel {
    private String keyId;

    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    @Override
    public String toString() {
        // Lists the inherited fields before keyId, with string values in single quotes.
        return "ImportSymmRespModel{" +
                "errorCode=" + errorCode +
                ", message='" + message + '\'' +
                ", serviceVersion='" + serviceVersion + '\'' +
                ", keyId='" + keyId + '\'' +
                '}';
    }
}
