/*
 * Request model for single-call symmetric decryption, naming the key by identifier and carrying
 * Base64 ciphertext and IV, a padding setting, a certificate alias and verification options.
 * Unlike the init and final pair, everything goes in one request, so no context string is
 * involved.
 */
package com.meltevo.svs.bss.model;

public class SymmDecryptReqModel extends BaseReqModel {

    private String keyId;
    private String b64EncData;
    private String cipherPadding;
    private String certAlias;
    private String b64Iv;
    /**
     * Created eagerly, so the getter returns an object unless the setter is passed null; the other
     * fields start null.
     */
    private VerifyCertOptReqModel verifyCertOpt = new VerifyCertOptReqModel();
    
    public String getCertAlias() {
		return certAlias;
	}

	public void setCertAlias(String certAlias) {
		this.certAlias = certAlias;
	}
	
    public String getB64Iv() {
        return b64Iv;
    }

    public void setB64Iv(String b64Iv) {
        this.b64Iv = b64Iv;
    }

    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public String getB64EncData() {
        return b64EncData;
    }

    public void setB64EncData(String b64EncData) {
        this.b64EncData = b64EncData;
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
