/*
 * Response model carrying random data as a hex string.
 */
package com.meltevo.svs.bss.model;

public class RandomRespModel extends BaseRespModel {
    private String hexRandom;

    public String getHexRandom() {
        return hexRandom;
    }

    public void setHexRandom(String hexRandom) {
        this.hexRandom = hexRandom;
    }

    @Override
    public String toString() {
        // Includes errorCode, message and hexRandom but not the inherited serviceVersion.
        return "RandomRespModel [errorCode=" + errorCode + ", message="
                + message + ", hexRandom=" + hexRandom + "]";
    }
}
