/*
 * Turns the held key pair's private key into PKCS#8 bytes, either plain or password-encrypted.
 * Each build method first converts the private key to a PrivateKeyInfo through getPrivateKeyInfo.
 * It then hands that to a PKCS8Generator, with no encryptor for the plain form or a password-based
 * SHA-1/RC4-128 encryptor for the encrypted forms, and returns the generated object's content
 * bytes. Failures reach the caller as KcException with a numeric code.
 */
package com.meltevo.kgsp.core.pkcs;

import com.meltevo.kgsp.bc.asn1.pkcs.PrivateKeyInfo;
import com.meltevo.kgsp.bc.crypto.util.PrivateKeyInfoFactory;
import com.meltevo.kgsp.bc.openssl.PKCS8Generator;
import com.meltevo.kgsp.bc.openssl.jcajce.JceOpenSSLPKCS8EncryptorBuilder;
import com.meltevo.kgsp.bc.operator.OutputEncryptor;
import com.meltevo.kgsp.bc.util.encoders.Base64;
import com.meltevo.kgsp.core.crypto.KcAsymmetricKeyPair;
import com.meltevo.kgsp.core.crypto.KcSM2;
import com.meltevo.kgsp.core.exception.KcException;

import java.io.IOException;

public class Pkcs8Builder {
    /**
     * Its private key is read afresh by every build call. Only the constructor assigns it, so one
     * builder always encodes the same key.
     */
    private KcAsymmetricKeyPair keyPair;

    public Pkcs8Builder(KcAsymmetricKeyPair keyPair) {
        super();
        this.keyPair = keyPair;
    }

    /**
     * Encoding failures become code 100122. The build methods catch every Exception, so this code
     * reaches their callers only as the cause of 100190 or 100191.
     */
    private PrivateKeyInfo getPrivateKeyInfo(KcAsymmetricKeyPair keyPair) throws KcException {
        try {
            return PrivateKeyInfoFactory.createPrivateKeyInfo(keyPair.getPrivateKey());
        } catch (IOException e) {
            throw new KcException(100122, e);
        }
    }

    public byte[] build() throws KcException {
        try {
            PrivateKeyInfo key = getPrivateKeyInfo(keyPair);
            // A null encryptor makes the generator emit the PrivateKeyInfo as is, without
            // encryption.
            PKCS8Generator pkcs8Generator = new PKCS8Generator(key, null);
            return pkcs8Generator.generate().getContent();
        } catch (Exception e) {
            throw new KcException(100190, "build unencrypted pkcs8 failed", e);
        }
    }

    public byte[] buildEncrypted(char[] password) throws KcException {
        try {
            PrivateKeyInfo key = getPrivateKeyInfo(keyPair);
            // The PBE scheme, SHA-1 with a 128-bit RC4 key, is fixed here and in the overload
            // below.
            JceOpenSSLPKCS8EncryptorBuilder encryptorBuilder = new JceOpenSSLPKCS8EncryptorBuilder(PKCS8Generator.PBE_SHA1_RC4_128);
            encryptorBuilder.setPasssword(password);
            // The iteration count is fixed at 2048, so buildEncrypted(p) behaves as
            // buildEncrypted(p, 2048).
            encryptorBuilder.setIterationCount(2048);
            OutputEncryptor encryptor = encryptorBuilder.build();
            PKCS8Generator pkcs8Generator = new PKCS8Generator(key, encryptor);
            return pkcs8Generator.generate().getContent();
        } catch (Exception e) {
            throw new KcException(100191, "build pbe encrypted pkcs8 failed", e);
        }
    }

    /**
     * Differs from the one-argument form only in taking the iteration count from the caller; the
     * value is passed on unchecked.
     */
    public byte[] buildEncrypted(char[] password, int iterationCount) throws KcException {
        try {
            PrivateKeyInfo key = getPrivateKeyInfo(keyPair);
            JceOpenSSLPKCS8EncryptorBuilder encryptorBuilder = new JceOpenSSLPKCS8EncryptorBuilder(PKCS8Generator.PBE_SHA1_RC4_128);
            encryptorBuilder.setPasssword(password);
            encryptorBuilder.setIterationCount(iterationCount);
            OutputEncryptor encryptor = encryptorBuilder.build();
            PKCS8Generator pkcs8Generator = new PKCS8Generator(key, encryptor);
            return pkcs8Generator.generate().getContent();
        } catch (Exception e) {
            throw new KcException(100191, "build pbe encrypted pkcs8 failed", e);
        }
    }

    /**
     * Demo: generates an SM2 key pair, prints the plain and encrypted forms as Base64, and prints
     * only the error number on failure.
     */
    public static void main(String[] args) {
        String password = "123456";

        try {
            KcSM2 sm2 = new KcSM2();
            KcAsymmetricKeyPair keypair = sm2.generateKeyPair();
            Pkcs8Builder p8b = new Pkcs8Builder(keypair);

            System.out.println("pkcs8: " + new String(Base64.encode(p8b.build())));
            System.out.println("encrypted pkcs8: " + new String(Base64.encode(p8b.buildEncrypted(password.toCharArray()))));
        } catch (KcException e) {
            System.out.println(e.getErrorNo());
        }
    }

}
