/*
 * Request model for signing a precomputed digest, holding the Base64 digest, certificate alias and
 * distinguished name, hash type, key PIN, an authenticated-attributes flag and verification
 * options.
 */
package com.meltevo.svs.bss.model;

public class SignDataDigestReqModel extends BaseReqModel {
    /**
     * The string fields start as empty strings rather than null, so an unset field reaches the
     * caller as empty text.
     */
    private String b64DigestData = "";
    private String certAlias     = "";
    private String certDn        = "";
    private String hashType      = "";
    private String keyPin        = "";
    /**
     * A boxed Boolean that defaults to true; the setter accepts null, which the getter then
     * returns.
     */
    private Boolean withAuthAttr  = true;
    /**
     * Created eagerly like the other defaults, so the getter is non-null until it is set to null.
     */
    private VerifyCertOptReqModel verifyCertOpt = new VerifyCertOptReqModel();

    public String getB64DigestData() {
        return b64DigestData;
    }

    public void setB64DigestData(String b64DigestData) {
        this.b64DigestData = b64DigestData;
    }

    public String getCertDn() {
        return certDn;
    }

    public void setCertDn(String certDn) {
        this.certDn = certDn;
    }

    public String getCertAlias() {
        return certAlias;
    }

    public void setCertAlias(String certAlias) {
        this.certAlias = certAlias;
    }

    public String getHashType() {
        return hashType;
    }

    public void setHashType(String hashType) {
        this.hashType = hashType;
    }

    public String getKeyPin() {
        return keyPin;
    }

    public void setKeyPin(String keyPin) {
        this.keyPin = keyPin;
    }

    public Boolean getWithAuthAttr() {
        return withAuthAttr;
    }

    public void setWithAuthAttr(Boolean withAuthAttr) {
        this.withAuthAttr = withAuthAttr;
    }

    public VerifyCertOptReqModel getVerifyCertOpt() {
        return verifyCertOpt;
    }

    public void setVerifyCertOpt(VerifyCertOptReqModel verifyCertOpt) {
        this.verifyCertOpt = verifyCertOpt;
    }

}
