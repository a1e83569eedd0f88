/*
 * Holds the signer identity shared by the signature algorithms: an optional certificate, a public
 * key, a private key and a digest algorithm identifier. Subclasses implement sign, verify and the
 * algorithm names, and the base turns those names into identifiers through the library finders.
 * Keys come from a key store (certificate and both keys), from a certificate store (certificate
 * and public key only, so only verification can work) or from a raw pair. A later setter
 * overwrites the fields it assigns.
 */
package com.meltevo.kgsp.core.crypto;

import com.meltevo.kgsp.bc.asn1.x509.AlgorithmIdentifier;
import com.meltevo.kgsp.bc.cert.X509CertificateHolder;
import com.meltevo.kgsp.bc.crypto.params.AsymmetricKeyParameter;
import com.meltevo.kgsp.bc.operator.DefaultAlgorithmNameFinder;
import com.meltevo.kgsp.bc.operator.DefaultDigestAlgorithmIdentifierFinder;
import com.meltevo.kgsp.bc.operator.DefaultSignatureAlgorithmIdentifierFinder;
import com.meltevo.kgsp.core.cert.KcCertStore;
import com.meltevo.kgsp.core.cert.KcKeyStore;
import com.meltevo.kgsp.core.exception.KcException;

/**
 * <p>
 * <b>签名基类</b>
 * </p>
 */
public abstract class KcSigner {

    /**
     * 签名者的证书
     */
    protected X509CertificateHolder signerCert;

    /**
     * 签名者的公钥
     */
    protected AsymmetricKeyParameter signerPublicKey;

    /**
     * 签名者的私钥
     */
    protected AsymmetricKeyParameter signerPrivateKey;

    /**
     * 摘要算法标识
     */
    protected AlgorithmIdentifier digestAlgId;

    /**
     * Leaves every field null, so keys must be supplied through a setter before sign or verify.
     */
    public KcSigner() {
        super();
    }

    public KcSigner(final KcAsymmetricKeyPair keyPair) {
        super();
        this.setSignerKeyPair(keyPair);
    }

    public KcSigner(final AsymmetricKeyParameter publicKey, final AsymmetricKeyParameter privateKey) {
        super();
        this.setSignerKeyPair(publicKey, privateKey);
    }

    public KcSigner(final KcKeyStore store) {
        super();
        this.setSignerKeyStore(store);
    }

    public KcSigner(final KcCertStore store) {
        super();
        this.setSignerCertStore(store);
    }

    public void setSignerKeyStore(final KcKeyStore store) {
        // The certificate and both keys are all replaced; store must not be null.
        this.signerCert = store.getCert();
        this.signerPublicKey = store.getPublicKey();
        this.signerPrivateKey = store.getPrivateKey();
    }

    public void setSignerCertStore(final KcCertStore store) {
        this.signerCert = store.getCert();
        this.signerPublicKey = store.getPublicKey();
        // Cleared on purpose, so a private key from an earlier key store does not survive;
        // KcSM2Signer.sign then fails with its missing-key error.
        this.signerPrivateKey = null;
    }

    /**
     * Either argument may be null, as KcSignerFactory does for the public key; the certificate is
     * left as it was.
     */
    public void setSignerKeyPair(final AsymmetricKeyParameter signerPublicKey, final AsymmetricKeyParameter signerPrivateKey) {
        this.signerPublicKey = signerPublicKey;
        this.signerPrivateKey = signerPrivateKey;
    }

    public void setSignerKeyPair(final KcAsymmetricKeyPair keyPair) {
        // A null pair is ignored and the previous keys stay, unlike in the two-argument form.
        if (null == keyPair) {
            return;
        }

        this.signerPublicKey = keyPair.getPublicKey();
        this.signerPrivateKey = keyPair.getPrivateKey();
    }

    /**
     * @return the signerCert
     */
    public X509CertificateHolder getSignerCert() {
        return this.signerCert;
    }

    /**
     * @return the signerPublicKey
     */
    public AsymmetricKeyParameter getSignerPublicKey() {
        return this.signerPublicKey;
    }

    /**
     * @return the signerPrivateKey
     */
    public AsymmetricKeyParameter getSignerPrivateKey() {
        return this.signerPrivateKey;
    }

    /**
     * 根据算法名称设置摘要算法
     * 
     * @param alg 摘要算法名称
     */
    public void setDigestAlg(final String alg) {
        final DefaultDigestAlgorithmIdentifierFinder finder = new DefaultDigestAlgorithmIdentifierFinder();

        // The finder maps a name such as "SHA256" to its identifier; KcSM2Signer overrides this
        // method, and its constructors call it.
        this.digestAlgId = finder.find(alg);
    }

    /**
     * @return 摘要算法名称
     */
    public String getDigestAlg() {
        if (null == this.digestAlgId) {
            return "";
        }

        final DefaultAlgorithmNameFinder finder = new DefaultAlgorithmNameFinder();

        // Reverses setDigestAlg through the library name finder; an unset identifier gives ""
        // instead.
        return finder.getAlgorithmName(this.digestAlgId);
    }

    /**
     * 设置摘要算法标识
     * 
     * @param digestAlgId 摘要算法标识
     */
    public void setDigestAlgId(final AlgorithmIdentifier digestAlgId) {
        // Sets the identifier directly, without any lookup by name.
        this.digestAlgId = digestAlgId;
    }

    /**
     * 获取摘要算法标识
     * 
     * @return 摘要算法标识
     */
    public AlgorithmIdentifier getDigestAlgId() {
        return this.digestAlgId;
    }

    /**
     * @return 签名算法标识
     */
    public AlgorithmIdentifier getSignAlgId() {
        final DefaultSignatureAlgorithmIdentifierFinder finder = new DefaultSignatureAlgorithmIdentifierFinder();

        // Looks up the identifier from the subclass's combined name, e.g. "SM3WITHSM2" from
        // KcSM2Signer, so the result depends on the finder knowing that name.
        return finder.find(this.getSignAlg());
    }

    /**
     * @return 签名算法名称
     */
    public abstract String getSignAlg();

    /**
     * @return 加密算法标识
     */
    public abstract AlgorithmIdentifier getEncryptAlgId();

    /**
     * @return 加密算法名称
     */
    public abstract String getEncryptAlg();

    /**
     * 使用签名者的私钥对数据进行签名
     * 
     * @param oriData 待签名数据
     * @return 签名后的数据
     */
    public abstract byte[] sign(byte[] oriData) throws KcException;

    /**
     * 使用签名者的公钥对数据进行验签
     * 
     * @param oriData 待签名数据
     * @param signData 签名后的数据
     * 
     * @return true/false
     */
    public abstract boolean verify(byte[] oriData, byte[] signData) throws KcException;

}
