/*
 * Request model for finishing a staged symmetric decryption; it passes back the Base64 context
 * string taken from the init response.
 */
package com.meltevo.svs.bss.model;

public class SymmDecryptFinalReqModel extends BaseReqModel {
    private String b64SymmCtx;
    /**
     * Non-null by default until it is replaced through the setter.
     */
    private VerifyCertOptReqModel verifyCertOpt = new VerifyCertOptReqModel();

    public String getB64SymmCtx() {
        return b64SymmCtx;
    }

    public void setB64SymmCtx(String b64SymmCtx) {
        this.b64SymmCtx = b64SymmCtx;
    }

    public VerifyCertOptReqModel getVerifyCertOpt() {
        return verifyCertOpt;
    }

    public void setVerifyCertOpt(VerifyCertOptReqModel verifyCertOpt) {
        this.verifyCertOpt = verifyCertOpt;
    }
}
