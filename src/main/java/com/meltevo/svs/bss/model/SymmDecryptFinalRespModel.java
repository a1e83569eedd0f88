/*
 * Final-step decryption response carrying the Base64 plaintext; it keeps the inherited toString.
 */
package com.meltevo.svs.bss.model;

public class SymmDecryptFinalRespModel extends BaseRespModel {

    private String b64OriginData;

    public String getB64OriginData() {
        return b64OriginData;
    }

    public void setB64OriginData(String b64OriginData) {
        this.b64OriginData = b64OriginData;
    }
}
