/*
 * Pairs a KcEncryptor with an algorithm OID and name. Each constructor derives whichever of the
 * two it was not given, and only the constructors do that derivation.
 */
package com.meltevo.kgsp.svs.pkcs7;

import com.meltevo.kgsp.bc.asn1.ASN1ObjectIdentifier;
import com.meltevo.kgsp.bc.asn1.x509.AlgorithmIdentifier;
import com.meltevo.kgsp.bc.operator.DefaultAlgorithmNameFinder;
import com.meltevo.kgsp.bc.operator.DefaultSignatureAlgorithmIdentifierFinder;
import com.meltevo.kgsp.core.crypto.KcEncryptor;

public class KcSvsEncryptorWrapper {
    private KcEncryptor encryptor;
    private ASN1ObjectIdentifier encId;
    private String algName;

    public KcSvsEncryptorWrapper(KcEncryptor encryptor, ASN1ObjectIdentifier encId) {
        this.encryptor = encryptor;
        this.encId = encId;
        DefaultAlgorithmNameFinder finder = new DefaultAlgorithmNameFinder();
        this.algName = finder.getAlgorithmName(encId);
    }

    public KcSvsEncryptorWrapper(KcEncryptor encryptor, String algName) {
        this.encryptor = encryptor;
        this.algName = algName;
        // The OID comes from the signature-algorithm finder, so algName must be a name that finder
        // knows. When find returns null, encId stays null.
        DefaultSignatureAlgorithmIdentifierFinder finder = new DefaultSignatureAlgorithmIdentifierFinder();
        AlgorithmIdentifier algId = finder.find(this.algName);
        if (algId != null)
            this.encId = algId.getAlgorithm();
    }

    public KcEncryptor getEncryptor() {
        return encryptor;
    }

    public void setEncryptor(KcEncryptor encryptor) {
        this.encryptor = encryptor;
    }

    public ASN1ObjectIdentifier getEncId() {
        return encId;
    }

    /**
     * Changes only encId; algName is not recomputed, so keeping the two consistent is up to the
     * caller.
     */
    public void setEncId(ASN1ObjectIdentifier encId) {
        this.encId = encId;
    }

    public String getAlgName() {
        return algName;
    }

    public void setAlgName(String algName) {
        this.algName = algName;
    }
}
