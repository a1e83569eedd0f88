package com.meltevo.kgsp.core.util;

import com.meltevo.kgsp.bc.asn1.ASN1ObjectIdentifier;

public interface SM2PKCSObjectIdentifiers
{

    /**
     * PKCS7 data object id
     */
    static final ASN1ObjectIdentifier sm2Data = new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2.1").intern();
    
    /**
     * signed data object id
     */
    static final ASN1ObjectIdentifier sm2SignedData = new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2.2").intern();
    
    /**
     * enveloped data object id
     */
    static final ASN1ObjectIdentifier sm2EncryptData = new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2.3").intern();
    
    /**
     * SM2withsm3 object id
     */
    static final ASN1ObjectIdentifier sm2Withsm3 = new ASN1ObjectIdentifier("1.2.156.10197.1.501").intern();

    /**
     * SM2 digital signature algorithm element
     */
    static final ASN1ObjectIdentifier sm2DigitalSigantureAlgorithm = new ASN1ObjectIdentifier("1.2.156.10197.1.301.1").intern();
    
    /**
     * SM3 Digest
     */
    static final ASN1ObjectIdentifier id_sm3 = new ASN1ObjectIdentifier("1.2.156.10197.1.401").intern();
    
    /**
     * SM2 Encryption
     */
    static final ASN1ObjectIdentifier sm2Encryption = new ASN1ObjectIdentifier("1.2.156.10197.1.301.3").intern();
}
