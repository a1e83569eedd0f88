/*
 * Signs and verifies data with SM2 through the library's SM2Signer engine, using the keys held in
 * the KcSigner base and setting the digest to SM3 by default. Each constructor first lets the base
 * load keys or a certificate, then sets the digest, so the name accessors report SM3 and
 * getSignAlg yields "SM3WITHSM2". sign needs an EC private key and verify needs an EC public key.
 * Each call builds a fresh engine, so no engine state carries over between calls.
 */
package com.meltevo.kgsp.core.crypto;

import com.meltevo.kgsp.bc.asn1.gm.GMObjectIdentifiers;
import com.meltevo.kgsp.bc.asn1.x509.AlgorithmIdentifier;
import com.meltevo.kgsp.bc.crypto.params.AsymmetricKeyParameter;
import com.meltevo.kgsp.bc.crypto.params.ECPrivateKeyParameters;
import com.meltevo.kgsp.bc.crypto.params.ECPublicKeyParameters;
import com.meltevo.kgsp.bc.crypto.signers.SM2Signer;
import com.meltevo.kgsp.bc.operator.DefaultAlgorithmNameFinder;
import com.meltevo.kgsp.bc.operator.DefaultDigestAlgorithmIdentifierFinder;
import com.meltevo.kgsp.core.cert.KcCertStore;
import com.meltevo.kgsp.core.cert.KcKeyStore;
import com.meltevo.kgsp.core.exception.KcException;

/**
 * <p>
 * <b>国密SM2签名类</b>
 * </p>
 * 
 * <b>功能：</b>
 * <ul>
 * <li>支持SM3摘要算法然后在使用私钥进行签名</li>
 * </ul>
 * 
 */
public class KcSM2Signer extends KcSigner {

    /**
     * 默认摘要算法
     */
    private static String DEFAULT_DIGEST_ALG = "SM3";

    public KcSM2Signer() {
        this.setDigestAlg(KcSM2Signer.DEFAULT_DIGEST_ALG);
    }

    public KcSM2Signer(final KcAsymmetricKeyPair keyPair) {
        super(keyPair);
        this.setDigestAlg(KcSM2Signer.DEFAULT_DIGEST_ALG);
    }

    public KcSM2Signer(final AsymmetricKeyParameter publicKey, final AsymmetricKeyParameter privateKey) {
        super(publicKey, privateKey);
        this.setDigestAlg(KcSM2Signer.DEFAULT_DIGEST_ALG);
    }

    public KcSM2Signer(final KcKeyStore store) {
        super(store);
        this.setDigestAlg(KcSM2Signer.DEFAULT_DIGEST_ALG);
    }

    public KcSM2Signer(final KcCertStore store) {
        super(store);
        this.setDigestAlg(KcSM2Signer.DEFAULT_DIGEST_ALG);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.meltevo.kgsp.core.crypto.KcSigner#sign(byte[])
     */
    @Override
    public byte[] sign(final byte[] oriData) throws KcException {
        // A signer built from a certificate store holds no private key, so signing with it fails
        // here with code 100120.
        if (null == this.signerPrivateKey) {
            throw new KcException(100120, "sm2 sign: private key empty");
        }

        // An RSA key, or any other non-EC parameter, is refused with 100121 before the engine sees
        // it.
        if (!(this.signerPrivateKey instanceof ECPrivateKeyParameters)) {
            throw new KcException(100121, "sm2 sign: private key alg error");
        }

        // SM2签名引擎
        final SM2Signer signer = new SM2Signer();

        // true puts the engine in signing mode; digestAlgId is not passed in, so any hashing is
        // whatever the engine does itself.
        signer.init(true, this.signerPrivateKey);

        // The whole array goes in with one call; a null oriData fails here with
        // NullPointerException rather than KcException.
        signer.update(oriData, 0, oriData.length);

        try {
            // Only signature generation is wrapped: its failure becomes KcException 100147, with
            // the cause kept.
            return signer.generateSignature();
        } catch (final Exception e) {
            throw new KcException(100147, "sm2 sign failed", e);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.meltevo.kgsp.core.crypto.KcSigner#verify(byte[], byte[])
     */
    @Override
    public boolean verify(final byte[] oriData, final byte[] signData) throws KcException {
        // Mirrors sign: a missing public key gives 100125 and a non-EC key gives 100126.
        if (null == this.signerPublicKey) {
            throw new KcException(100125, "sm2 verify: public key empty");
        }

        if (!(this.signerPublicKey instanceof ECPublicKeyParameters)) {
            throw new KcException(100126, "sm2 verify: public key alg error");
        }

        // SM2签名引擎
        final SM2Signer signer = new SM2Signer();

        // false selects verify mode; the engine is new, so the data it checks is just oriData.
        signer.init(false, this.signerPublicKey);

        signer.update(oriData, 0, oriData.length);

        // A signature that does not match comes back as false, not as a KcException.
        return signer.verifySignature(signData);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.meltevo.kgsp.core.crypto.KcSigner#setDigestAlg(java.lang.String)
     */
    @Override
    public void setDigestAlg(final String alg) {
        if (alg.equalsIgnoreCase("SM3")) {
            this.digestAlgId = new AlgorithmIdentifier(GMObjectIdentifiers.sm3);
        }

        final DefaultDigestAlgorithmIdentifierFinder finder = new DefaultDigestAlgorithmIdentifierFinder();

        this.digestAlgId = finder.find(alg);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.meltevo.kgsp.core.crypto.KcSigner#getDigestAlg()
     */
    @Override
    public String getDigestAlg() {
        // With no identifier set this returns an empty string, which makes getSignAlg return just
        // "WITHSM2".
        if (null == this.digestAlgId) {
            return "";
        }

        // The SM3 identifier is matched by OID and named directly; any other identifier falls back
        // to the name finder, the same path the base class uses.
        if (GMObjectIdentifiers.sm3.equals(this.digestAlgId.getAlgorithm())) {
            return "SM3";
        }

        final DefaultAlgorithmNameFinder finder = new DefaultAlgorithmNameFinder();

        return finder.getAlgorithmName(this.digestAlgId);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.meltevo.kgsp.core.crypto.KcSigner#getSignAlg()
     */
    @Override
    public String getSignAlg() {
        // Built from the digest name, e.g. SM3 gives "SM3WITHSM2", which KcSigner.getSignAlgId
        // passes to the signature identifier finder.
        return this.getDigestAlg() + "WITHSM2";
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.meltevo.kgsp.core.crypto.KcSigner#getEncryptAlgId()
     */
    @Override
    public AlgorithmIdentifier getEncryptAlgId() {
        // The sm2sign OID, as a new instance on each call.
        return new AlgorithmIdentifier(GMObjectIdentifiers.sm2sign);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.meltevo.kgsp.core.crypto.KcSigner#getEncryptAlg()
     */
    @Override
    public String getEncryptAlg() {
        return "SM2";
    }

    public static void main(final String[] args) {
    }
}
