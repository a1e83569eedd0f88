package com.meltevo.kgsp.core.util;

import com.meltevo.kgsp.bc.asn1.ASN1ObjectIdentifier;

public interface SM2CMSObjectIdentifiers
{

    /**
     * PKCS7 data object id
     */
    static final ASN1ObjectIdentifier sm2Data = SM2PKCSObjectIdentifiers.sm2Data;
    
    /**
     * signed data object id
     */
    static final ASN1ObjectIdentifier sm2SignedData = SM2PKCSObjectIdentifiers.sm2SignedData;
    
}
