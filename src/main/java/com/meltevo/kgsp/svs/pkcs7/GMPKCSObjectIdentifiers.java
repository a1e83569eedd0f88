/*
 * Adds to the inherited SM2 PKCS identifiers one more interned constant, signedAndEnvelopedData,
 * built from its dotted OID string.
 */
package com.meltevo.kgsp.svs.pkcs7;

import com.meltevo.kgsp.bc.asn1.ASN1ObjectIdentifier;
import com.meltevo.kgsp.core.util.SM2PKCSObjectIdentifiers;

public interface GMPKCSObjectIdentifiers
        extends SM2PKCSObjectIdentifiers
{
    public static final ASN1ObjectIdentifier signedAndEnvelopedData = new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2.4").intern();
}
