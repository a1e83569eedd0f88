/*
 * Request model that opens a staged symmetric decryption with a key identifier and a padding
 * choice; its response yields the Base64 context that the final request sends back.
 */
package com.meltevo.svs.bss.model;

public class SymmDecryptInitReqModel extends BaseReqModel {

    private String keyId;
    private String cipherPadding;
    /**
     * Starts as a new options object rather than null.
     */
    private VerifyCertOptReqModel verifyCertOpt = new VerifyCertOptReqModel();

    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public String getCipherPadding() {
        return cipherPadding;
    }

    public void setCipherPadding(String cipherPadding) {
        this.cipherPadding = cipherPadding;
    }

    public VerifyCertOptReqModel getVerifyCertOpt() {
        return verifyCertOpt;
    }

    public void setVerifyCertOpt(VerifyCertOptReqModel verifyCertOpt) {
        this.verifyCertOpt = verifyCertOpt;
    }
}
