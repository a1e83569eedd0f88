/*
 * Response carrying the encryption result as base64 text beside the BaseRespModel fields.
 */
package com.meltevo.svs.bss.model.cup;

import com.meltevo.svs.bss.model.BaseRespModel;

public class PublicKeyEncryptResp extends BaseRespModel {

    /**
     * Pinned serialization version id.
     */
    private static final long serialVersionUID = 8399214952980749770L;

    private String b64EncData;

    public String getB64EncData() {
        return b64EncData;
    }

    public void setB64EncData(String b64EncData) {
        this.b64EncData = b64EncData;
    }
}
