/*
 * Signs and verifies data through the SVS client service with a key named by certId, and keeps the
 * signer certificate locally for the library's signer type. The constructor settles the digest
 * algorithm and loads the certificate. The encryption algorithm reported to the library follows
 * isSm2Cert: SM2 signing for SM2 certificates and RSA otherwise.
 */
package com.meltevo.crypto;

import com.meltevo.kgsp.bc.asn1.gm.GMObjectIdentifiers;
import com.meltevo.kgsp.bc.asn1.pkcs.PKCSObjectIdentifiers;
import com.meltevo.kgsp.bc.asn1.x509.AlgorithmIdentifier;
import com.meltevo.kgsp.bc.util.encoders.Base64;
import com.meltevo.kgsp.core.cert.KcCertStore;
import com.meltevo.kgsp.core.cert.KcCertStoreFactory;
import com.meltevo.kgsp.core.crypto.KcSigner;
import com.meltevo.kgsp.core.exception.KcException;
import com.meltevo.svs.client.Svs2ClientHelper;
import com.meltevo.svs.client.enums.DigestAlg;

/**
 * SVS客户端签名器
 */
public class SvsClientSigner extends KcSigner {
    private DigestAlg digestAlg;
    private String certId;
    private Boolean isSm2Cert;
    private String base64Cert;

    public SvsClientSigner(DigestAlg digestAlg, String certId, Boolean isSm2Cert,
            String base64Cert) throws KcException {
        // A null or DEFAULT digest resolves to SM3 for SM2 certificates and to SHA-256 otherwise;
        // an explicit choice is kept.
        digestAlg = digestAlg == null ? DigestAlg.DEFAULT : digestAlg;
        this.isSm2Cert = isSm2Cert;
        if (digestAlg == DigestAlg.DEFAULT) {
            digestAlg = this.isSm2Cert ? DigestAlg.SM3 : DigestAlg.SHA256;
        }
        this.digestAlg = digestAlg;
        this.certId = certId;
        this.base64Cert = base64Cert;

        // base64Cert is always decoded and parsed, so a certificate must be supplied.
        KcCertStore certStore = KcCertStoreFactory.createCertStore(Base64.decode(this.base64Cert));
        this.setSignerCertStore(certStore);
        this.setDigestAlg(digestAlg.defName());
    }

    @Override
    public String getSignAlg() {
        return null;
    }

    @Override
    public AlgorithmIdentifier getEncryptAlgId() {
        if (isSm2Cert) {
            return new AlgorithmIdentifier(GMObjectIdentifiers.sm2sign);
        } else {
            return new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption);
        }
    }

    @Override
    public String getEncryptAlg() {
        if (isSm2Cert) {
            return GMObjectIdentifiers.sm2sign.getId();
        } else {
            return PKCSObjectIdentifiers.rsaEncryption.getId();
        }
    }

    @Override
    public byte[] sign(byte[] oriData) throws KcException {
        Svs2ClientHelper.SvsResultData resultData = Svs2ClientHelper.getInstance()
                .cdbSignData(oriData, this.digestAlg, this.certId);
        // An error code of 0 means success, and the Base64 signature is decoded. Any other code
        // becomes a KcException carrying that code.
        if (resultData.m_errno == 0) {
            return Base64.decode(resultData.m_b64SignedData);
        }
        throw new KcException(resultData.m_errno);
    }

    @Override
    public boolean verify(byte[] oriData, byte[] signData) throws KcException {
        Svs2ClientHelper.SvsResultData resultData = Svs2ClientHelper.getInstance()
                .cdbVerifySign(oriData, this.digestAlg,
                        Base64.toBase64String(signData), this.certId, this.base64Cert);
        // A failed check throws with the service's error code instead of returning false, so this
        // method only ever returns true.
        if (resultData.m_errno == 0) {
            return true;
        }
        throw new KcException(resultData.m_errno);
    }
}
