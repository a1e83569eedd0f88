/*
 * Request model for importing a named symmetric key, given as Base64 key and IV strings plus
 * certificate verification options.
 */
package com.meltevo.svs.bss.model;

public class ImportSymmReqModel extends BaseReqModel {
    private String name;
    private String b64Key;
    private String b64Iv;
    /**
     * Starts as a fresh options object, so getVerifyCertOpt returns non-null unless the setter is
     * given null.
     */
    private VerifyCertOptReqModel verifyCertOpt = new VerifyCertOptReqModel();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getB64Key() {
        return b64Key;
    }

    public void setB64Key(String b64Key) {
        this.b64Key = b64Key;
    }

    public String getB64Iv() {
        return b64Iv;
    }

    public void setB64Iv(String b64Iv) {
        this.b64Iv = b64Iv;
    }

    public VerifyCertOptReqModel getVerifyCertOpt() {
        return verifyCertOpt;
    }

    public void setVerifyCertOpt(VerifyCertOptReqModel verifyCertOpt) {
        this.verifyCertOpt = verifyCertOpt;
    }
}
