/*
 * Picks a signer implementation from the key or certificate type. RSA CRT private keys and RSA
 * certificates give KcRSASigner, EC private keys and SM2 certificates give KcSM2Signer, and
 * anything else raises KcException 100130.
 */
package com.meltevo.kgsp.core.crypto;

import com.meltevo.kgsp.bc.cert.X509CertificateHolder;
import com.meltevo.kgsp.bc.crypto.params.AsymmetricKeyParameter;
import com.meltevo.kgsp.bc.crypto.params.ECPrivateKeyParameters;
import com.meltevo.kgsp.bc.crypto.params.RSAPrivateCrtKeyParameters;
import com.meltevo.kgsp.core.cert.KcRSACertStore;
import com.meltevo.kgsp.core.cert.KcSM2CertStore;
import com.meltevo.kgsp.core.exception.KcException;

/**
 * <p>
 * <b>签名对象工厂方法</b>
 * </p>
 * 
 * <b>功能：</b><br>
 * 创建签名对象
 * 
 */
public class KcSignerFactory {

    public static KcSigner createSignerByPrivateKey(final AsymmetricKeyParameter privateKey) throws KcException {
        if (privateKey instanceof RSAPrivateCrtKeyParameters) {
            // The public key is passed as null, so the returned signer holds only the private key.
            return new KcRSASigner(null, privateKey);
        } else if (privateKey instanceof ECPrivateKeyParameters) {
            return new KcSM2Signer(null, privateKey);
        } else {
            throw new KcException(100130, "create signer: unknown key alg - " + privateKey.toString());
        }
    }

    public static KcSigner createSignerByCert(final X509CertificateHolder cert) throws KcException {
        // A certificate store carries only the certificate's public key; for KcSM2Signer this
        // leaves no private key, so it can verify but not sign.
        if (KcRSACertStore.isRsaCert(cert)) {
            return new KcRSASigner(new KcRSACertStore(cert));
        } else if (KcSM2CertStore.isSM2Cert(cert)) {
            return new KcSM2Signer(new KcSM2CertStore(cert));
        } else {
            // The subject name goes into the message to identify the rejected certificate.
            throw new KcException(100130, "create signer: unknown cert alg - " + cert.getSubject().toString());
        }
    }
}
