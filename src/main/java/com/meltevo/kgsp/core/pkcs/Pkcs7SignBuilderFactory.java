/*
 * Picks the SignedData builder from the private key's class: an RSA CRT private key gets the plain
 * Pkcs7SignBuilder, an EC private key gets GMPkcs7SignBuilder, and any other key type raises
 * KcException 100130 naming the key.
 */
package com.meltevo.kgsp.core.pkcs;

import com.meltevo.kgsp.bc.crypto.params.AsymmetricKeyParameter;
import com.meltevo.kgsp.bc.crypto.params.ECPrivateKeyParameters;
import com.meltevo.kgsp.bc.crypto.params.RSAPrivateCrtKeyParameters;
import com.meltevo.kgsp.core.exception.KcException;

public class Pkcs7SignBuilderFactory {

    public static Pkcs7SignBuilder createBuilderByPrivateKey(AsymmetricKeyParameter privateKey) throws KcException {
        if (privateKey instanceof RSAPrivateCrtKeyParameters) {
            return new Pkcs7SignBuilder();
        } else if (privateKey instanceof ECPrivateKeyParameters) {
            return new GMPkcs7SignBuilder();
        }

        throw new KcException(100130, "create pkcs7 builder: unknown key alg - " + privateKey.toString());
    }

}
