/*
 * Yields a KcSigner for an algorithm name, or throws KcException.
 */
package com.meltevo.kgsp.svs.pkcs7;

import com.meltevo.kgsp.core.crypto.KcSigner;
import com.meltevo.kgsp.core.exception.KcException;

public interface KcSvsSignerFactory {
    KcSigner create(String algName) throws KcException;
}
