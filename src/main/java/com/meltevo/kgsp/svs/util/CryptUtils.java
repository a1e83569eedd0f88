/*
 * Converts between Base64 text and SM2 key objects on the sm2p256v1 curve, and runs SM2 encryption
 * and decryption with those keys. Public keys travel as Base64 of the encoded curve point:
 * genB64PubKey produces it and parseEcPublicKey reads it back. Private keys travel as Base64 of a
 * password-encrypted PKCS#8 structure: genB64EncryptedPkcs8 produces it and parseEcPrivateKey
 * opens it through parseP8, both using the shared mark constant as the password. Failures reach
 * callers as KcException with numeric codes.
 */
package com.meltevo.kgsp.svs.util;

import com.meltevo.kgsp.bc.asn1.DERBitString;
import com.meltevo.kgsp.bc.asn1.gm.GMNamedCurves;
import com.meltevo.kgsp.bc.asn1.gm.GMObjectIdentifiers;
import com.meltevo.kgsp.bc.asn1.pkcs.PrivateKeyInfo;
import com.meltevo.kgsp.bc.asn1.sec.ECPrivateKey;
import com.meltevo.kgsp.bc.asn1.x509.SubjectPublicKeyInfo;
import com.meltevo.kgsp.bc.asn1.x9.X9ECParameters;
import com.meltevo.kgsp.bc.asn1.x9.X9ECPoint;
import com.meltevo.kgsp.bc.crypto.engines.SM2Engine;
import com.meltevo.kgsp.bc.crypto.params.AsymmetricKeyParameter;
import com.meltevo.kgsp.bc.crypto.params.ECDomainParameters;
import com.meltevo.kgsp.bc.crypto.params.ECPrivateKeyParameters;
import com.meltevo.kgsp.bc.crypto.params.ECPublicKeyParameters;
import com.meltevo.kgsp.bc.crypto.params.ParametersWithRandom;
import com.meltevo.kgsp.bc.crypto.util.SubjectPublicKeyInfoFactory;
import com.meltevo.kgsp.bc.math.ec.ECPoint;
import com.meltevo.kgsp.bc.util.encoders.Base64;
import com.meltevo.kgsp.core.cert.KcSM2KeyStore;
import com.meltevo.kgsp.core.crypto.KcAsymmetricKeyPair;
import com.meltevo.kgsp.core.exception.KcException;
import com.meltevo.kgsp.core.pkcs.Pkcs8Builder;
import com.meltevo.kgsp.core.pkcs.Pkcs8Decryptor;

import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;

public class CryptUtils {

    /**
     * Password used both to encrypt PKCS#8 in genB64EncryptedPkcs8 and to decrypt it in parseP8,
     * so changing it makes previously produced private-key strings unreadable.
     */
    public static final String mark = "NEIzMDYxMzEyMTMyMzM";

    public static AsymmetricKeyParameter parseEcPublicKey(String b64PubKey) {
        // Input must be Base64 of a bare encoded point, such as the output of genB64PubKey, not a
        // full SubjectPublicKeyInfo structure.
        byte[] pubKeyData = Base64.decode(b64PubKey);

        X9ECParameters gmParams = GMNamedCurves.getByOID(GMObjectIdentifiers.sm2p256v1);
        // Domain parameters are rebuilt from the named curve on every call, and the private-key
        // parsers build the same set, so keys from both sides share one curve.
        ECDomainParameters gmDomainParams = new ECDomainParameters(gmParams.getCurve(), gmParams.getG(), gmParams.getN(), gmParams.getH(), gmParams.getSeed());

        X9ECPoint x9Point = new X9ECPoint(gmParams.getCurve(), pubKeyData);
        ECPoint pubKeyPoint = x9Point.getPoint();

        return new ECPublicKeyParameters(pubKeyPoint, gmDomainParams);
    }

    /**
     * parseP8 runs before the try block, so its errors reach the caller as they are rather than
     * being wrapped as code 100122.
     */
    public static AsymmetricKeyParameter parseEcPrivateKey(String b64EncryptedPkcs8) throws KcException {
        PrivateKeyInfo privateKeyInfo = parseP8(b64EncryptedPkcs8);
        // Keys that KcSM2KeyStore does not classify as SM2 are rejected with code 100121 before
        // the inner key is parsed.
        if (!KcSM2KeyStore.isSM2Key(privateKeyInfo)) {
            throw new KcException( 100121);
        }

        try {
            // The inner key is the SEC1 ECPrivateKey structure; only its scalar d is kept, and the
            // fixed sm2p256v1 parameters are attached instead of anything stored inside it.
            ECPrivateKey ec = ECPrivateKey.getInstance(privateKeyInfo.parsePrivateKey());
            BigInteger d = ec.getKey();

            X9ECParameters gmParams = GMNamedCurves.getByOID(GMObjectIdentifiers.sm2p256v1);
            ECDomainParameters gmDomainParams = new ECDomainParameters(gmParams.getCurve(), gmParams.getG(), gmParams.getN(), gmParams.getH(), gmParams.getSeed());

            return new ECPrivateKeyParameters(d, gmDomainParams);
        } catch (Exception e) {
            // Any failure while reading the inner structure becomes code 100122, with the cause
            // attached.
            throw new KcException(100122, e);
        }
    }

    /**
     * Applies the same checks and gives the same result as the string overload, for a
     * PrivateKeyInfo the caller has already decoded.
     */
    public static AsymmetricKeyParameter parseEcPrivateKey(PrivateKeyInfo privateKeyInfo) throws KcException {
        if (!KcSM2KeyStore.isSM2Key(privateKeyInfo)) {
            throw new KcException(100121);
        }

        try {
            ECPrivateKey ec = ECPrivateKey.getInstance(privateKeyInfo.parsePrivateKey());
            BigInteger d = ec.getKey();

            X9ECParameters gmParams = GMNamedCurves.getByOID(GMObjectIdentifiers.sm2p256v1);
            ECDomainParameters gmDomainParams = new ECDomainParameters(gmParams.getCurve(), gmParams.getG(), gmParams.getN(), gmParams.getH(), gmParams.getSeed());

            return new ECPrivateKeyParameters(d, gmDomainParams);
        } catch (Exception e) {
            throw new KcException(100122, e);
        }
    }

    public static byte[] encrypt(AsymmetricKeyParameter publicKey, byte[] oriData) throws KcException {

        if (null == publicKey) {
            throw new KcException(100125,"sm2 encrypt: public key empty");
        }

        SM2Engine sm2Engine = new SM2Engine();

        // A fresh SecureRandom on each call supplies SM2's per-encryption randomness, so
        // encrypting the same data twice gives different ciphertexts.
        sm2Engine.init(true, new ParametersWithRandom(publicKey, new SecureRandom()));

        try {
            // The length read sits inside the try block, so a null array or an engine error both
            // become code 100145.
            return sm2Engine.processBlock(oriData, 0, oriData.length);
        } catch (Exception e) {
            throw new KcException(100145,"sm2 encrypt failed", e);
        }
    }

    public static byte[] decrypt(AsymmetricKeyParameter privateKey, byte[] encryptData) throws KcException {

        if (null == privateKey) {
            throw new KcException(100120, "sm2 decrypt: private key empty");
        }

        SM2Engine sm2Engine = new SM2Engine();
        // Decryption is initialised with the bare key and no random source, because it needs no
        // fresh randomness.
        sm2Engine.init(false, privateKey);

        try {
            // Expects a ciphertext in the layout encrypt produces; a malformed input or one made
            // for another key surfaces as code 100146.
            return sm2Engine.processBlock(encryptData, 0, encryptData.length);
        } catch (Exception e) {
            throw new KcException(100146, "sm2 decrypt failed", e);
        }
    }


    private static PrivateKeyInfo parseP8(String b64EncryptedPkcs8) throws KcException {
        // The decryptor returns the plaintext PKCS#8 as Base64 text, which is why a second decode
        // comes before parsing the DER structure.
        String p8 = Pkcs8Decryptor.pbeDecrypt(b64EncryptedPkcs8, mark);
        byte[] decodeP8 = Base64.decode(p8);

        return PrivateKeyInfo.getInstance(decodeP8);
    }

    public static String genB64PubKey(KcAsymmetricKeyPair keyPair) throws IOException {
        AsymmetricKeyParameter publicKey = keyPair.getPublicKey();

        SubjectPublicKeyInfo subjectPublicKeyInfo = SubjectPublicKeyInfoFactory.createSubjectPublicKeyInfo(publicKey);

        // Keeps only the BIT STRING payload, the encoded EC point without algorithm identifiers,
        // which is the form parseEcPublicKey decodes.
        DERBitString publicKeyData = subjectPublicKeyInfo.getPublicKeyData();

        byte[] pubKey = publicKeyData.getOctets();
        return new String(Base64.encode(pubKey));
    }

    //生成标准的私钥加密P8
    public static String genB64EncryptedPkcs8(KcAsymmetricKeyPair keyPair) throws KcException {

        Pkcs8Builder pkcs8Builder = new Pkcs8Builder(keyPair);
        // Encrypts the private key under mark, the same password parseP8 later uses to open it.
        byte[] encPriKey = pkcs8Builder.buildEncrypted(mark.toCharArray());
        return new String(Base64.encode(encPriKey));
    }
}
