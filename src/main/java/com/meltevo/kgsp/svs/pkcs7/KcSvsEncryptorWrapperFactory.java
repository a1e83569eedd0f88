/*
 * Builds the encryptor wrapper for a recipient, identified by issuer and serial number, using the
 * given encryption OID.
 */
package com.meltevo.kgsp.svs.pkcs7;

import com.meltevo.kgsp.bc.asn1.ASN1ObjectIdentifier;
import com.meltevo.kgsp.bc.asn1.cms.IssuerAndSerialNumber;
import com.meltevo.kgsp.core.exception.KcException;

public interface KcSvsEncryptorWrapperFactory {
    KcSvsEncryptorWrapper create(IssuerAndSerialNumber recipientId, ASN1ObjectIdentifier encId) throws KcException;
}
