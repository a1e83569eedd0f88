/*
 * Holds the same request fields as SignDataReqModel (BASE64 data, certificate alias and DN, digest
 * name, PIN, SM2 user ID and check options), but extends BaseReqModel directly instead of
 * SignDataReqModel. Changes made to one class therefore do not carry over to the other. Strings
 * default to "" and the options to a new object.
 */
package com.meltevo.svs.bss.model;

public class SignMessageDetachReqModel extends BaseReqModel {

    private String b64OriginData = "";
    private String certAlias     = "";
    private String certDn        = "";
    private String hashType      = "";
    private String keyPin        = "";
    private String b64Sm2UserId  = "";
    /**
     * Created eagerly so getVerifyCertOpt returns an object unless a caller stores null through
     * the setter.
     */
    private VerifyCertOptReqModel verifyCertOpt = new VerifyCertOptReqModel();

    public String getB64OriginData() {
        return b64OriginData;
    }

    public void setB64OriginData(String b64OriginData) {
        this.b64OriginData = b64OriginData;
    }

    public String getCertAlias() {
        return certAlias;
    }

    public void setCertAlias(String certAlias) {
        this.certAlias = certAlias;
    }

    public String getCertDn() {
        return certDn;
    }

    public void setCertDn(String certDn) {
        this.certDn = certDn;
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

    public String getB64Sm2UserId() {
        return b64Sm2UserId;
    }

    public void setB64Sm2UserId(String b64Sm2UserId) {
        this.b64Sm2UserId = b64Sm2UserId;
    }

    public VerifyCertOptReqModel getVerifyCertOpt() {
        return verifyCertOpt;
    }

    public void setVerifyCertOpt(VerifyCertOptReqModel verifyCertOpt) {
        this.verifyCertOpt = verifyCertOpt;
    }

    /**
     * Reads through the getters rather than the fields, so a subclass overriding a getter changes
     * this output. b64Sm2UserId and verifyCertOpt are not printed, and the PIN appears as "******"
     * unless it is null.
     */
    @Override
    public String toString() {
        return new StringBuilder()
                .append("SignMessageDetachReqModel [b64OriginData=")
                .append(getB64OriginData()).append(", certAlias=")
                .append(getCertAlias()).append(", certDn=")
                .append(getCertDn()).append(", hashType=")
                .append(getHashType()).append(", keyPin=")
                .append(getKeyPin() == null ? null : "******").append("]").toString();
    }

}
