/*
 * Holds an encryption certificate and key pair for asymmetric encrypt and decrypt subclasses. The
 * constructors fill the protected fields from a key pair, raw keys or a certificate store, and
 * subclasses read those fields to implement encrypt and decrypt.
 */
package com.meltevo.kgsp.core.crypto;

import com.meltevo.kgsp.bc.cert.X509CertificateHolder;
import com.meltevo.kgsp.bc.crypto.params.AsymmetricKeyParameter;
import com.meltevo.kgsp.core.cert.KcCertStore;
import com.meltevo.kgsp.core.cert.KcKeyStore;
import com.meltevo.kgsp.core.exception.KcException;

/**
 * <p>
 * <b>非对称加密基类</b>
 * </p>
 */
public abstract class KcEncryptor {

    /**
     * 加密证书
     */
    protected X509CertificateHolder encCert;

    /**
     * 加密公钥
     */
    protected AsymmetricKeyParameter encPublicKey;

    /**
     * 解密私钥
     */
    protected AsymmetricKeyParameter encPrivateKey;

    public KcEncryptor() {
        super();
    }

    /**
     * Copies both keys but sets no certificate, so getEncCert returns null.
     */
    public KcEncryptor(final KcAsymmetricKeyPair keyPair) {
        super();
        this.encPublicKey = keyPair.getPublicKey();
        this.encPrivateKey = keyPair.getPrivateKey();
    }

    public KcEncryptor(final AsymmetricKeyParameter publicKey, final AsymmetricKeyParameter privateKey) {
        super();
        this.encPublicKey = publicKey;
        this.encPrivateKey = privateKey;
    }

    /**
     * setEncCertStore clears the private key, so it must run before the store's private key is
     * assigned.
     */
    public KcEncryptor(final KcKeyStore store) {
        super();
        this.setEncCertStore(store);
        this.encPrivateKey = store.getPrivateKey();
    }

    /**
     * A certificate-only store leaves encPrivateKey null.
     */
    public KcEncryptor(final KcCertStore store) {
        super();
        this.setEncCertStore(store);
    }

    public void setEncCertStore(final KcCertStore store) {
        this.encCert = store.getCert();
        this.encPublicKey = store.getPublicKey();
        // Changing stores drops any previous private key, so an old key never stays paired with a
        // new certificate.
        this.encPrivateKey = null;
    }

    /**
     * @return the encCert
     */
    public X509CertificateHolder getEncCert() {
        return this.encCert;
    }

    /**
     * 使用公钥加密
     *
     * @param data 明文
     * @return 密文
     */
    public abstract byte[] encrypt(byte[] data) throws KcException;

    /**
     * 使用私钥解密
     *
     * @param data 密文
     * @return 明文
     */
    public abstract byte[] decrypt(byte[] data) throws KcException;
}
