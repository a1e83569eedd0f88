/*
 * Stand-in for the SVS server (not the real product), written for this project's tests and tries.
 * This class holds the crypto operations: SM2 / RSA signatures and key transport, PKCS#7 signed data,
 * envelopes and signed-and-enveloped data in the forms the client's own parsers read, symmetric ciphers.
 */
package com.meltevo.svs.stub;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;
import org.bouncycastle.asn1.cms.EnvelopedData;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.KeyTransRecipientInfo;
import org.bouncycastle.asn1.cms.RecipientIdentifier;
import org.bouncycastle.asn1.cms.RecipientInfo;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerIdentifier;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.DefaultBufferedBlockCipher;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA224Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SHA384Digest;
import org.bouncycastle.crypto.digests.SHA512Digest;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.encodings.PKCS1Encoding;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.engines.DESEngine;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.engines.RSABlindedEngine;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.macs.CMac;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.util.PublicKeyFactory;
import org.bouncycastle.math.ec.ECAlgorithms;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.math.ec.FixedPointCombMultiplier;
import org.bouncycastle.util.BigIntegers;

final class StubCrypto {

    static final SecureRandom RANDOM = new SecureRandom();

    /** GM PKCS#7 content types (GM/T 0010) and algorithm ids */
    static final ASN1ObjectIdentifier SM2_DATA = new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2.1");
    static final ASN1ObjectIdentifier SM2_SIGNED_DATA = new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2.2");
    static final ASN1ObjectIdentifier SM2_ENVELOPED_DATA = new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2.3");
    static final ASN1ObjectIdentifier SM2_SIGNED_AND_ENVELOPED_DATA = new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2.4");
    static final ASN1ObjectIdentifier SM2_SIGN = new ASN1ObjectIdentifier("1.2.156.10197.1.301.1");
    static final ASN1ObjectIdentifier SM2_ENCRYPT = new ASN1ObjectIdentifier("1.2.156.10197.1.301.3");
    static final ASN1ObjectIdentifier SM4 = new ASN1ObjectIdentifier("1.2.156.10197.1.104");
    static final ASN1ObjectIdentifier SM4_ECB = new ASN1ObjectIdentifier("1.2.156.10197.1.104.1");
    static final ASN1ObjectIdentifier SM4_CBC = new ASN1ObjectIdentifier("1.2.156.10197.1.104.2");
    static final ASN1ObjectIdentifier DES_CBC = new ASN1ObjectIdentifier("1.3.14.3.2.7");
    static final ASN1ObjectIdentifier DES_ECB = new ASN1ObjectIdentifier("1.3.14.3.2.6");

    static final X9ECParameters SM2_CURVE = GMNamedCurves.getByName("sm2p256v1");
    static final ECDomainParameters SM2_DOMAIN = new ECDomainParameters(SM2_CURVE.getCurve(), SM2_CURVE.getG(),
            SM2_CURVE.getN(), SM2_CURVE.getH());
    static final byte[] DEFAULT_SM2_USER_ID = "1234567812345678".getBytes();

    private StubCrypto() {
    }

    /** An error the server answers with a non-zero errorCode */
    static final class StubException extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;

        StubException(int code, String message) {
            super(message);
            this.code = code;
        }

        StubException(int code, String message, Throwable cause) {
            super(message + ": " + cause, cause);
            this.code = code;
        }
    }

    static final int ERR_PARAM = 10001;
    static final int ERR_TOKEN = 10002;
    static final int ERR_PATH = 10003;
    static final int ERR_CERT_NOT_FOUND = 10011;
    static final int ERR_CERT_UNTRUSTED = 10012;
    static final int ERR_CERT_EXPIRED = 10013;
    static final int ERR_CERT_NOT_YET_VALID = 10014;
    static final int ERR_CERT_EXISTS = 10015;
    static final int ERR_ALG = 10021;
    static final int ERR_SIGN = 10031;
    static final int ERR_VERIFY = 10032;
    static final int ERR_ENCRYPT = 10041;
    static final int ERR_DECRYPT = 10042;
    static final int ERR_KEY_ID = 10051;
    static final int ERR_TSA = 10061;
    static final int ERR_INTERNAL = 10099;

    static byte[] random(int len) {
        byte[] b = new byte[len];
        RANDOM.nextBytes(b);
        return b;
    }

    static boolean isSm2(X509CertificateHolder cert) {
        return cert.getSubjectPublicKeyInfo().getAlgorithm().getAlgorithm().getId().equals("1.2.840.10045.2.1");
    }

    static AsymmetricKeyParameter publicKey(X509CertificateHolder cert) throws StubException {
        try {
            return PublicKeyFactory.createKey(cert.getSubjectPublicKeyInfo());
        } catch (Exception e) {
            throw new StubException(ERR_PARAM, "bad public key in certificate", e);
        }
    }

    // ------------------------------------------------------------------ digests

    /**
     * Normalises the client's hashType spellings ("SHA1", "SHA-256", "SM3WITHSM2", "", "RAW", ...) to
     * SM3 / SHA1 / SHA224 / SHA256 / SHA384 / SHA512 / MD5 / RAW; "" gives SM3 for SM2 keys, SHA256 for RSA.
     */
    static String hashName(String hashType, boolean sm2) throws StubException {
        String h = hashType == null ? "" : hashType.trim().toUpperCase().replace("-", "").replace("_", "");
        if (h.isEmpty() || h.equals("DEFAULT")) {
            return sm2 ? "SM3" : "SHA256";
        }
        if (h.equals("SM3WITHSM2") || h.equals("SM3")) {
            return "SM3";
        }
        if (h.equals("NONE")) {
            return "RAW";
        }
        if (h.equals("RAW") || h.equals("SHA1") || h.equals("SHA224") || h.equals("SHA256") || h.equals("SHA384")
                || h.equals("SHA512") || h.equals("MD5")) {
            return h;
        }
        throw new StubException(ERR_ALG, "unsupported hashType: " + hashType);
    }

    static Digest digest(String name) throws StubException {
        if ("SM3".equals(name)) {
            return new SM3Digest();
        } else if ("SHA1".equals(name)) {
            return new SHA1Digest();
        } else if ("SHA224".equals(name)) {
            return new SHA224Digest();
        } else if ("SHA256".equals(name)) {
            return new SHA256Digest();
        } else if ("SHA384".equals(name)) {
            return new SHA384Digest();
        } else if ("SHA512".equals(name)) {
            return new SHA512Digest();
        } else if ("MD5".equals(name)) {
            return new MD5Digest();
        }
        throw new StubException(ERR_ALG, "unsupported digest: " + name);
    }

    static ASN1ObjectIdentifier digestOid(String name) throws StubException {
        if ("SM3".equals(name)) {
            return GMObjectIdentifiers.sm3;
        } else if ("SHA1".equals(name)) {
            return OIWObjectIdentifiers.idSHA1;
        } else if ("SHA224".equals(name)) {
            return NISTObjectIdentifiers.id_sha224;
        } else if ("SHA256".equals(name)) {
            return NISTObjectIdentifiers.id_sha256;
        } else if ("SHA384".equals(name)) {
            return NISTObjectIdentifiers.id_sha384;
        } else if ("SHA512".equals(name)) {
            return NISTObjectIdentifiers.id_sha512;
        } else if ("MD5".equals(name)) {
            return PKCSObjectIdentifiers.md5;
        }
        throw new StubException(ERR_ALG, "no digest OID for " + name);
    }

    static String digestName(ASN1ObjectIdentifier oid) throws StubException {
        String[] names = {"SM3", "SHA1", "SHA224", "SHA256", "SHA384", "SHA512", "MD5"};
        for (String n : names) {
            if (digestOid(n).equals(oid)) {
                return n;
            }
        }
        if (oid.getId().startsWith("1.2.156.10197.1.401")) {
            return "SM3";
        }
        throw new StubException(ERR_ALG, "unsupported digest OID " + oid.getId());
    }

    /** the digest whose output has this length (for a bare digest without a named algorithm) */
    static String digestNameByLength(int len, boolean sm2) throws StubException {
        switch (len) {
            case 16:
                return "MD5";
            case 20:
                return "SHA1";
            case 28:
                return "SHA224";
            case 32:
                return sm2 ? "SM3" : "SHA256";
            case 48:
                return "SHA384";
            case 64:
                return "SHA512";
            default:
                throw new StubException(ERR_PARAM, "digest length " + len + " matches no digest algorithm");
        }
    }

    static byte[] hash(String name, byte[] data) throws StubException {
        Digest d = digest(name);
        d.update(data, 0, data.length);
        byte[] out = new byte[d.getDigestSize()];
        d.doFinal(out, 0);
        return out;
    }

    // ------------------------------------------------------------------ SM2

    static ECPoint sm2PublicPoint(AsymmetricKeyParameter key) {
        if (key instanceof ECPublicKeyParameters) {
            return ((ECPublicKeyParameters) key).getQ();
        }
        ECPrivateKeyParameters priv = (ECPrivateKeyParameters) key;
        return new FixedPointCombMultiplier().multiply(SM2_DOMAIN.getG(), priv.getD()).normalize();
    }

    /** Z = H(ENTL || ID || a || b || xG || yG || xA || yA), GM/T 0003.2 */
    static byte[] sm2Z(Digest d, byte[] userId, ECPoint pub) {
        int bits = userId.length * 8;
        d.update((byte) (bits >> 8 & 0xFF));
        d.update((byte) (bits & 0xFF));
        d.update(userId, 0, userId.length);
        addField(d, SM2_DOMAIN.getCurve().getA().toBigInteger());
        addField(d, SM2_DOMAIN.getCurve().getB().toBigInteger());
        ECPoint g = SM2_DOMAIN.getG().normalize();
        addField(d, g.getAffineXCoord().toBigInteger());
        addField(d, g.getAffineYCoord().toBigInteger());
        ECPoint p = pub.normalize();
        addField(d, p.getAffineXCoord().toBigInteger());
        addField(d, p.getAffineYCoord().toBigInteger());
        byte[] z = new byte[d.getDigestSize()];
        d.doFinal(z, 0);
        return z;
    }

    private static void addField(Digest d, BigInteger v) {
        byte[] b = BigIntegers.asUnsignedByteArray(32, v);
        d.update(b, 0, b.length);
    }

    /** e = H(Z || M) with H the named digest (SM3 normally) */
    static byte[] sm2E(String hashName, byte[] userId, ECPoint pub, byte[] msg) throws StubException {
        Digest d = digest(hashName);
        byte[] z = sm2Z(d, userId == null || userId.length == 0 ? DEFAULT_SM2_USER_ID : userId, pub);
        d.reset();
        d.update(z, 0, z.length);
        d.update(msg, 0, msg.length);
        byte[] e = new byte[d.getDigestSize()];
        d.doFinal(e, 0);
        return e;
    }

    /** SM2 signature of the value e, DER SEQUENCE { r, s } */
    static byte[] sm2SignE(ECPrivateKeyParameters priv, byte[] e) throws StubException {
        BigInteger n = SM2_DOMAIN.getN();
        BigInteger d = priv.getD();
        BigInteger ev = new BigInteger(1, e);
        BigInteger dPlus1Inv = d.add(BigInteger.ONE).modInverse(n);
        FixedPointCombMultiplier mult = new FixedPointCombMultiplier();
        while (true) {
            BigInteger k = BigIntegers.createRandomInRange(BigInteger.ONE, n.subtract(BigInteger.ONE), RANDOM);
            ECPoint p = mult.multiply(SM2_DOMAIN.getG(), k).normalize();
            BigInteger r = ev.add(p.getAffineXCoord().toBigInteger()).mod(n);
            if (r.signum() == 0 || r.add(k).equals(n)) {
                continue;
            }
            BigInteger s = dPlus1Inv.multiply(k.subtract(r.multiply(d))).mod(n);
            if (s.signum() == 0) {
                continue;
            }
            try {
                return new DERSequence(new ASN1Encodable[] {new ASN1Integer(r), new ASN1Integer(s)})
                        .getEncoded(ASN1Encoding.DER);
            } catch (Exception ex) {
                throw new StubException(ERR_SIGN, "sm2 signature encoding", ex);
            }
        }
    }

    /** verifies an SM2 signature (DER { r, s }, or the 64-byte r||s form) over the value e */
    static boolean sm2VerifyE(ECPoint pub, byte[] e, byte[] sig) {
        BigInteger r;
        BigInteger s;
        try {
            if (sig.length == 64 && sig[0] != 0x30) {
                r = new BigInteger(1, Arrays.copyOfRange(sig, 0, 32));
                s = new BigInteger(1, Arrays.copyOfRange(sig, 32, 64));
            } else {
                ASN1Sequence seq = ASN1Sequence.getInstance(sig);
                r = ASN1Integer.getInstance(seq.getObjectAt(0)).getValue();
                s = ASN1Integer.getInstance(seq.getObjectAt(1)).getValue();
            }
        } catch (Exception ex) {
            return false;
        }
        BigInteger n = SM2_DOMAIN.getN();
        if (r.signum() <= 0 || r.compareTo(n) >= 0 || s.signum() <= 0 || s.compareTo(n) >= 0) {
            return false;
        }
        BigInteger t = r.add(s).mod(n);
        if (t.signum() == 0) {
            return false;
        }
        ECPoint p = ECAlgorithms.sumOfTwoMultiplies(SM2_DOMAIN.getG(), s, pub, t).normalize();
        if (p.isInfinity()) {
            return false;
        }
        BigInteger rr = new BigInteger(1, e).add(p.getAffineXCoord().toBigInteger()).mod(n);
        return rr.equals(r);
    }

    /** SM2 encryption; the answer is the GM ASN.1 form SEQUENCE { x, y, hash(C3), cipher(C2) } */
    static byte[] sm2Encrypt(ECPublicKeyParameters pub, byte[] data) throws StubException {
        try {
            SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
            engine.init(true, new ParametersWithRandom(pub, RANDOM));
            byte[] c = engine.processBlock(data, 0, data.length);
            BigInteger x = new BigInteger(1, Arrays.copyOfRange(c, 1, 33));
            BigInteger y = new BigInteger(1, Arrays.copyOfRange(c, 33, 65));
            ASN1EncodableVector v = new ASN1EncodableVector();
            v.add(new ASN1Integer(x));
            v.add(new ASN1Integer(y));
            v.add(new DEROctetString(Arrays.copyOfRange(c, 65, 97)));
            v.add(new DEROctetString(Arrays.copyOfRange(c, 97, c.length)));
            return new DERSequence(v).getEncoded(ASN1Encoding.DER);
        } catch (Exception e) {
            throw new StubException(ERR_ENCRYPT, "sm2 encrypt failed", e);
        }
    }

    /** SM2 decryption of the GM ASN.1 form, or of the raw C1||C3||C2 form (GM/T 0003 order) */
    static byte[] sm2Decrypt(ECPrivateKeyParameters priv, byte[] in) throws StubException {
        if (in == null || in.length < 97) {
            throw new StubException(ERR_DECRYPT, "sm2 cipher text too short");
        }
        try {
            if (in[0] == 0x30) {
                ASN1Sequence seq = ASN1Sequence.getInstance(in);
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                os.write(4);
                os.write(BigIntegers.asUnsignedByteArray(32, ASN1Integer.getInstance(seq.getObjectAt(0)).getPositiveValue()));
                os.write(BigIntegers.asUnsignedByteArray(32, ASN1Integer.getInstance(seq.getObjectAt(1)).getPositiveValue()));
                os.write(ASN1OctetString.getInstance(seq.getObjectAt(2)).getOctets());
                os.write(ASN1OctetString.getInstance(seq.getObjectAt(3)).getOctets());
                return sm2Raw(priv, os.toByteArray(), SM2Engine.Mode.C1C3C2);
            }
        } catch (StubException e) {
            throw e;
        } catch (Exception e) {
            throw new StubException(ERR_DECRYPT, "sm2 cipher text is not GM ASN.1", e);
        }
        return sm2Raw(priv, in, SM2Engine.Mode.C1C3C2);
    }

    private static byte[] sm2Raw(ECPrivateKeyParameters priv, byte[] c, SM2Engine.Mode mode) throws StubException {
        try {
            SM2Engine engine = new SM2Engine(mode);
            engine.init(false, priv);
            return engine.processBlock(c, 0, c.length);
        } catch (Exception e) {
            throw new StubException(ERR_DECRYPT, "sm2 decrypt failed", e);
        }
    }

    // ------------------------------------------------------------------ RSA (PKCS#1 v1.5)

    static byte[] rsaEncrypt(RSAKeyParameters pub, byte[] data) throws StubException {
        try {
            PKCS1Encoding enc = new PKCS1Encoding(new RSABlindedEngine());
            enc.init(true, new ParametersWithRandom(pub, RANDOM));
            return enc.processBlock(data, 0, data.length);
        } catch (Exception e) {
            throw new StubException(ERR_ENCRYPT, "rsa encrypt failed", e);
        }
    }

    static byte[] rsaDecrypt(RSAKeyParameters priv, byte[] data) throws StubException {
        try {
            PKCS1Encoding enc = new PKCS1Encoding(new RSABlindedEngine());
            enc.init(false, priv);
            return enc.processBlock(data, 0, data.length);
        } catch (Exception e) {
            throw new StubException(ERR_DECRYPT, "rsa decrypt failed", e);
        }
    }

    private static byte[] digestInfo(String hashName, byte[] digest) throws StubException {
        try {
            return new DigestInfo(new AlgorithmIdentifier(digestOid(hashName), DERNull.INSTANCE), digest)
                    .getEncoded(ASN1Encoding.DER);
        } catch (StubException e) {
            throw e;
        } catch (Exception e) {
            throw new StubException(ERR_SIGN, "digest info encoding", e);
        }
    }

    private static byte[] rsaSignBlock(RSAKeyParameters priv, byte[] block) throws StubException {
        try {
            PKCS1Encoding enc = new PKCS1Encoding(new RSABlindedEngine());
            enc.init(true, priv);
            return enc.processBlock(block, 0, block.length);
        } catch (Exception e) {
            throw new StubException(ERR_SIGN, "rsa sign failed", e);
        }
    }

    private static boolean rsaVerifyBlock(RSAKeyParameters pub, String hashName, byte[] digestOrRaw, byte[] sig) {
        byte[] block;
        try {
            PKCS1Encoding enc = new PKCS1Encoding(new RSABlindedEngine());
            enc.init(false, pub);
            block = enc.processBlock(sig, 0, sig.length);
        } catch (Exception e) {
            return false;
        }
        if ("RAW".equals(hashName)) {
            return Arrays.equals(block, digestOrRaw);
        }
        try {
            DigestInfo di = DigestInfo.getInstance(block);
            return di.getAlgorithmId().getAlgorithm().equals(digestOid(hashName))
                    && Arrays.equals(di.getDigest(), digestOrRaw);
        } catch (Exception e) {
            return false;
        }
    }

    // ------------------------------------------------------------------ signatures (raw)

    /** signs data: SM2 over e = H(Z||M), RSA PKCS#1 over DigestInfo(H(M)); RAW signs the data as the digest */
    static byte[] sign(StubKeyStore.Entry key, String hashName, byte[] userId, byte[] data) throws StubException {
        if (key.sm2) {
            ECPrivateKeyParameters priv = (ECPrivateKeyParameters) key.priv;
            byte[] e = "RAW".equals(hashName) ? data : sm2E(hashName, userId, sm2PublicPoint(priv), data);
            return sm2SignE(priv, e);
        }
        RSAKeyParameters priv = (RSAKeyParameters) key.priv;
        if ("RAW".equals(hashName)) {
            return rsaSignBlock(priv, data);
        }
        return rsaSignBlock(priv, digestInfo(hashName, hash(hashName, data)));
    }

    static boolean verify(X509CertificateHolder cert, String hashName, byte[] userId, byte[] data, byte[] sig)
            throws StubException {
        AsymmetricKeyParameter pub = publicKey(cert);
        if (isSm2(cert)) {
            ECPoint q = ((ECPublicKeyParameters) pub).getQ();
            byte[] e = "RAW".equals(hashName) ? data : sm2E(hashName, userId, q, data);
            return sm2VerifyE(q, e, sig);
        }
        byte[] v = "RAW".equals(hashName) ? data : hash(hashName, data);
        return rsaVerifyBlock((RSAKeyParameters) pub, hashName, v, sig);
    }

    /** signs a digest the caller made: SM2 takes it as e, RSA wraps it in a DigestInfo */
    static byte[] signDigest(StubKeyStore.Entry key, String hashName, byte[] digest) throws StubException {
        if (key.sm2) {
            return sm2SignE((ECPrivateKeyParameters) key.priv, digest);
        }
        if ("RAW".equals(hashName)) {
            return rsaSignBlock((RSAKeyParameters) key.priv, digest);
        }
        return rsaSignBlock((RSAKeyParameters) key.priv, digestInfo(hashName, digest));
    }

    static boolean verifyDigest(X509CertificateHolder cert, String hashName, byte[] digest, byte[] sig)
            throws StubException {
        AsymmetricKeyParameter pub = publicKey(cert);
        if (isSm2(cert)) {
            return sm2VerifyE(((ECPublicKeyParameters) pub).getQ(), digest, sig);
        }
        return rsaVerifyBlock((RSAKeyParameters) pub, hashName, digest, sig);
    }

    // ------------------------------------------------------------------ public-key transport

    static byte[] pkEncrypt(X509CertificateHolder cert, byte[] data) throws StubException {
        AsymmetricKeyParameter pub = publicKey(cert);
        if (isSm2(cert)) {
            return sm2Encrypt((ECPublicKeyParameters) pub, data);
        }
        return rsaEncrypt((RSAKeyParameters) pub, data);
    }

    static byte[] pkDecrypt(StubKeyStore.Entry key, byte[] data) throws StubException {
        if (key.sm2) {
            return sm2Decrypt((ECPrivateKeyParameters) key.priv, data);
        }
        return rsaDecrypt((RSAKeyParameters) key.priv, data);
    }

    // ------------------------------------------------------------------ PKCS#7 signed data

    static AlgorithmIdentifier encAlgId(boolean sm2) {
        return sm2 ? new AlgorithmIdentifier(SM2_SIGN) : new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption,
                DERNull.INSTANCE);
    }

    /**
     * PKCS#7 SignedData (GM OIDs 1.2.156.10197.6.1.4.2.2 / .2.1 for SM2 signers), signer cert included,
     * signed attributes contentType / signingTime / messageDigest (none for an RSA signer given the data; the
     * server-made SM2 samples in the client's svs/client/test carry none either). The message digest is H(data), or the
     * given digest when the caller signs a digest.
     */
    static byte[] p7Sign(StubKeyStore.Entry key, String hashName, byte[] userId, byte[] data, byte[] givenDigest,
            boolean detached) throws StubException {
        if ("RAW".equals(hashName)) {
            hashName = key.sm2 ? "SM3" : "SHA256";
        }
        ASN1ObjectIdentifier dataType = key.sm2 ? SM2_DATA : CMSObjectIdentifiers.data;
        ASN1ObjectIdentifier signedType = key.sm2 ? SM2_SIGNED_DATA : CMSObjectIdentifiers.signedData;
        AlgorithmIdentifier digAlg = new AlgorithmIdentifier(digestOid(hashName));
        byte[] md = givenDigest != null ? givenDigest : hash(hashName, data);
        try {
            ASN1EncodableVector attrs = new ASN1EncodableVector();
            attrs.add(new Attribute(CMSAttributes.contentType, new DERSet(dataType)));
            attrs.add(new Attribute(CMSAttributes.signingTime, new DERSet(new Time(new Date()))));
            attrs.add(new Attribute(CMSAttributes.messageDigest, new DERSet(new DEROctetString(md))));
            // RSA with the data: no signed attributes, the signature is over the data itself (the client's CZB
            // RSA detached verify checks the encrypted digest as a plain signature of the data)
            DERSet attrSet = !key.sm2 && data != null ? null : new DERSet(attrs);
            byte[] sig = attrSet == null ? sign(key, hashName, userId, data)
                    : sign(key, hashName, userId, attrSet.getEncoded(ASN1Encoding.DER));

            Certificate cert = key.cert.toASN1Structure();
            SignerInfo si = new SignerInfo(new SignerIdentifier(new IssuerAndSerialNumber(cert)), digAlg, attrSet,
                    encAlgId(key.sm2), new DEROctetString(sig), null);
            ContentInfo encap = new ContentInfo(dataType, detached || data == null ? null : new DEROctetString(data));
            ASN1EncodableVector sd = new ASN1EncodableVector();
            sd.add(new ASN1Integer(1));
            sd.add(new DERSet(digAlg));
            sd.add(encap);
            sd.add(new DERTaggedObject(false, 0, new DERSet(cert)));
            sd.add(new DERSet(si));
            return new ContentInfo(signedType, new DERSequence(sd)).getEncoded(ASN1Encoding.DER);
        } catch (StubException e) {
            throw e;
        } catch (Exception e) {
            throw new StubException(ERR_SIGN, "pkcs7 sign failed", e);
        }
    }

    /** what a PKCS#7 verification found */
    static final class P7Result {
        X509CertificateHolder signerCert;
        byte[] content;
    }

    /**
     * Verifies every SignerInfo of a PKCS#7 SignedData (standard or GM content type). The content is the
     * attached one, else {@code detachedData}; with {@code detachedDigest} the caller gives only the digest.
     */
    static P7Result p7Verify(byte[] p7, byte[] detachedData, byte[] detachedDigest, StubKeyStore keys)
            throws StubException {
        ContentInfo ci;
        SignedData sd;
        try {
            ci = ContentInfo.getInstance(ASN1Primitive.fromByteArray(p7));
            if (!ci.getContentType().equals(CMSObjectIdentifiers.signedData)
                    && !ci.getContentType().equals(SM2_SIGNED_DATA)) {
                throw new StubException(ERR_PARAM, "not a PKCS#7 signed data: " + ci.getContentType());
            }
            sd = SignedData.getInstance(ci.getContent());
        } catch (StubException e) {
            throw e;
        } catch (Exception e) {
            throw new StubException(ERR_PARAM, "cannot parse PKCS#7 signed data", e);
        }
        P7Result res = new P7Result();
        ASN1Encodable content = sd.getEncapContentInfo().getContent();
        if (content != null) {
            res.content = ASN1OctetString.getInstance(content).getOctets();
            if (detachedData != null && detachedData.length > 0 && !Arrays.equals(detachedData, res.content)) {
                throw new StubException(ERR_VERIFY, "origin data does not match the signed content");
            }
        } else {
            res.content = detachedData;
        }
        if (res.content == null && detachedDigest == null) {
            throw new StubException(ERR_PARAM, "detached signature: no origin data given");
        }
        ASN1Set infos = sd.getSignerInfos();
        if (infos == null || infos.size() == 0) {
            throw new StubException(ERR_PARAM, "no signer info");
        }
        for (int i = 0; i < infos.size(); i++) {
            SignerInfo si = SignerInfo.getInstance(infos.getObjectAt(i));
            X509CertificateHolder cert = findSignerCert(si, sd.getCertificates(), keys);
            String hashName = digestName(si.getDigestAlgorithm().getAlgorithm());
            byte[] sig = si.getEncryptedDigest().getOctets();
            ASN1Set attrs = si.getAuthenticatedAttributes();
            boolean ok;
            if (attrs != null) {
                byte[] md = null;
                for (int k = 0; k < attrs.size(); k++) {
                    Attribute a = Attribute.getInstance(attrs.getObjectAt(k));
                    if (a.getAttrType().equals(CMSAttributes.messageDigest)) {
                        md = ASN1OctetString.getInstance(a.getAttrValues().getObjectAt(0)).getOctets();
                    }
                }
                if (md == null) {
                    throw new StubException(ERR_VERIFY, "signed attributes without message digest");
                }
                boolean mdOk;
                if (res.content != null) {
                    mdOk = Arrays.equals(md, hash(hashName, res.content));
                    if (!mdOk && isSm2(cert) && "SM3".equals(hashName)) {
                        ECPoint q = ((ECPublicKeyParameters) publicKey(cert)).getQ();
                        mdOk = Arrays.equals(md, sm2E("SM3", DEFAULT_SM2_USER_ID, q, res.content));
                    }
                } else {
                    mdOk = Arrays.equals(md, detachedDigest);
                }
                if (!mdOk) {
                    throw new StubException(ERR_VERIFY, "message digest does not match the data");
                }
                try {
                    ok = verify(cert, hashName, null, attrs.getEncoded(ASN1Encoding.DER), sig);
                } catch (java.io.IOException e) {
                    throw new StubException(ERR_VERIFY, "signed attributes encoding", e);
                }
            } else if (res.content != null) {
                ok = verify(cert, hashName, null, res.content, sig);
            } else {
                ok = verifyDigest(cert, hashName, detachedDigest, sig);
            }
            if (!ok) {
                throw new StubException(ERR_VERIFY, "PKCS#7 signature is invalid");
            }
            if (res.signerCert == null) {
                res.signerCert = cert;
            }
        }
        return res;
    }

    private static X509CertificateHolder findSignerCert(SignerInfo si, ASN1Set certs, StubKeyStore keys)
            throws StubException {
        IssuerAndSerialNumber isn;
        try {
            isn = IssuerAndSerialNumber.getInstance(si.getSID().getId());
        } catch (Exception e) {
            throw new StubException(ERR_PARAM, "signer identifier is not issuer and serial number");
        }
        if (certs != null) {
            for (int i = 0; i < certs.size(); i++) {
                ASN1Encodable c = certs.getObjectAt(i);
                if (c.toASN1Primitive() instanceof ASN1Sequence) {
                    X509CertificateHolder h = new X509CertificateHolder(Certificate.getInstance(c));
                    if (h.getSerialNumber().equals(isn.getSerialNumber().getValue())
                            && h.getIssuer().equals(isn.getName())) {
                        return h;
                    }
                }
            }
        }
        StubKeyStore.Entry e = keys.findTrustedByIssuerSerial(isn.getName(), isn.getSerialNumber().getValue());
        if (e == null) {
            throw new StubException(ERR_CERT_NOT_FOUND, "signer certificate not found");
        }
        return e.cert;
    }

    // ------------------------------------------------------------------ symmetric ciphers

    /** A symmetric algorithm: family SM4 / DESEDE / AES / DES, mode CBC or ECB */
    static final class Sym {
        final String name;
        final String family;
        final boolean cbc;
        final int keyLen;
        final int blockLen;

        Sym(String name, String family, boolean cbc, int keyLen, int blockLen) {
            this.name = name;
            this.family = family;
            this.cbc = cbc;
            this.keyLen = keyLen;
            this.blockLen = blockLen;
        }

        BlockCipher engine() {
            if ("SM4".equals(family)) {
                return new SM4Engine();
            } else if ("DESEDE".equals(family)) {
                return new DESedeEngine();
            } else if ("AES".equals(family)) {
                return AESEngine.newInstance();
            }
            return new DESEngine();
        }

        /** OID for a PKCS#7 envelope (the forms util.pkcs7.PKCS7EnvelopUtil maps; mode by IV presence) */
        ASN1ObjectIdentifier envelopeOid() {
            if ("SM4".equals(family)) {
                return cbc ? SM4_CBC : SM4_ECB;
            } else if ("DESEDE".equals(family)) {
                return PKCSObjectIdentifiers.des_EDE3_CBC;
            } else if ("AES".equals(family)) {
                return cbc ? NISTObjectIdentifiers.id_aes256_CBC : NISTObjectIdentifiers.id_aes256_ECB;
            }
            return cbc ? DES_CBC : DES_ECB;
        }

        /** OID for signed-and-enveloped data (the forms kgsp.svs.pkcs7.KcSvsCipherWrapper maps) */
        ASN1ObjectIdentifier sedOid() {
            if ("DESEDE".equals(family) && !cbc) {
                return OIWObjectIdentifiers.desEDE;
            }
            return envelopeOid();
        }
    }

    /**
     * The client's symmetric names: SM4_CBC, SM4_ECB, 3DES_CBC / DES_EDE3_CBC, 3DES_ECB / DES_EDE3_ECB,
     * AES256_CBC, AES256_ECB, DES_CBC, DES_ECB. SM1 has no software implementation here.
     */
    static Sym sym(String name) throws StubException {
        String n = name == null ? "" : name.trim().toUpperCase().replace("-", "_");
        if (n.startsWith("SM4") || n.startsWith("SMS4")) {
            return new Sym(n.endsWith("ECB") ? "SM4_ECB" : "SM4_CBC", "SM4", !n.endsWith("ECB"), 16, 16);
        }
        if (n.startsWith("3DES") || n.startsWith("DES_EDE3") || n.startsWith("DESEDE")) {
            return new Sym(n.endsWith("ECB") ? "3DES_ECB" : "3DES_CBC", "DESEDE", !n.endsWith("ECB"), 24, 8);
        }
        if (n.startsWith("AES")) {
            return new Sym(n.endsWith("ECB") ? "AES256_ECB" : "AES256_CBC", "AES", !n.endsWith("ECB"), 32, 16);
        }
        if (n.startsWith("DES")) {
            return new Sym(n.endsWith("ECB") ? "DES_ECB" : "DES_CBC", "DES", !n.endsWith("ECB"), 8, 8);
        }
        throw new StubException(ERR_ALG, "unsupported symmetric algorithm: " + name);
    }

    /** the algorithm an envelope's content-encryption OID names; CBC when it carries an IV */
    static Sym symByOid(ASN1ObjectIdentifier oid, boolean hasIv) throws StubException {
        String id = oid.getId();
        String mode = hasIv ? "_CBC" : "_ECB";
        if (id.startsWith("1.2.156.10197.1.104")) {
            return sym("SM4" + mode);
        } else if (oid.equals(PKCSObjectIdentifiers.des_EDE3_CBC) || oid.equals(OIWObjectIdentifiers.desEDE)) {
            return sym("3DES" + mode);
        } else if (oid.equals(NISTObjectIdentifiers.id_aes256_CBC) || oid.equals(NISTObjectIdentifiers.id_aes256_ECB)) {
            return sym("AES256" + mode);
        } else if (oid.equals(DES_CBC) || oid.equals(DES_ECB)) {
            return sym("DES" + mode);
        }
        throw new StubException(ERR_ALG, "unsupported content encryption algorithm " + id);
    }

    static BufferedBlockCipher newCipher(Sym s, boolean encrypt, byte[] key, byte[] iv, boolean zeroPadding)
            throws StubException {
        if (key == null || key.length != s.keyLen && !(s.family.equals("DESEDE") && key.length == 16)) {
            throw new StubException(ERR_PARAM, s.name + " needs a " + s.keyLen + "-byte key");
        }
        BlockCipher mode = s.cbc ? CBCBlockCipher.newInstance(s.engine()) : s.engine();
        BufferedBlockCipher c = zeroPadding ? new DefaultBufferedBlockCipher(mode)
                : new PaddedBufferedBlockCipher(mode, new PKCS7Padding());
        if (s.cbc) {
            byte[] v = iv == null || iv.length == 0 ? new byte[s.blockLen] : iv;
            if (v.length != s.blockLen) {
                throw new StubException(ERR_PARAM, s.name + " needs a " + s.blockLen + "-byte IV");
            }
            c.init(encrypt, new ParametersWithIV(new KeyParameter(key), v));
        } else {
            c.init(encrypt, new KeyParameter(key));
        }
        return c;
    }

    /**
     * One-shot symmetric operation. Padding PKCS7, or zeros ("ZEROS"): encryption pads with zero bytes to the
     * block size, decryption strips trailing zero bytes.
     */
    static byte[] symm(Sym s, boolean encrypt, byte[] key, byte[] iv, boolean zeroPadding, byte[] data)
            throws StubException {
        byte[] in = data;
        if (zeroPadding && encrypt) {
            int pad = in.length % s.blockLen == 0 && in.length > 0 ? 0 : s.blockLen - in.length % s.blockLen;
            in = Arrays.copyOf(in, in.length + pad);
        }
        try {
            BufferedBlockCipher c = newCipher(s, encrypt, key, iv, zeroPadding);
            byte[] out = new byte[c.getOutputSize(in.length)];
            int n = c.processBytes(in, 0, in.length, out, 0);
            n += c.doFinal(out, n);
            out = Arrays.copyOf(out, n);
            return zeroPadding && !encrypt ? stripZeros(out) : out;
        } catch (StubException e) {
            throw e;
        } catch (Exception e) {
            throw new StubException(encrypt ? ERR_ENCRYPT : ERR_DECRYPT, s.name + (encrypt ? " encrypt" : " decrypt")
                    + " failed", e);
        }
    }

    /** decrypts with PKCS7 padding, falling back to zero padding as the client does */
    static byte[] symmDecryptAnyPadding(Sym s, byte[] key, byte[] iv, boolean zeroFirst, byte[] data)
            throws StubException {
        try {
            return symm(s, false, key, iv, zeroFirst, data);
        } catch (StubException e) {
            if (zeroFirst) {
                throw e;
            }
            return symm(s, false, key, iv, true, data);
        }
    }

    static byte[] stripZeros(byte[] b) {
        int n = b.length;
        while (n > 0 && b[n - 1] == 0) {
            n--;
        }
        return Arrays.copyOf(b, n);
    }

    static byte[] cmac(byte[] key, byte[] data) {
        CMac mac = new CMac(new SM4Engine());
        mac.init(new KeyParameter(key));
        mac.update(data, 0, data.length);
        byte[] out = new byte[mac.getMacSize()];
        mac.doFinal(out, 0);
        return out;
    }

    // ------------------------------------------------------------------ envelopes

    private static RecipientInfo recipient(X509CertificateHolder cert, byte[] key) throws StubException {
        boolean sm2 = isSm2(cert);
        AlgorithmIdentifier alg = sm2 ? new AlgorithmIdentifier(SM2_ENCRYPT)
                : new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE);
        return new RecipientInfo(new KeyTransRecipientInfo(
                new RecipientIdentifier(new IssuerAndSerialNumber(cert.toASN1Structure())), alg,
                new DEROctetString(pkEncrypt(cert, key))));
    }

    private static AlgorithmIdentifier contentAlg(ASN1ObjectIdentifier oid, byte[] iv) {
        return iv == null ? new AlgorithmIdentifier(oid) : new AlgorithmIdentifier(oid, new DEROctetString(iv));
    }

    /**
     * PKCS#7 EnvelopedData (version 0, one KeyTransRecipientInfo by issuer and serial number). SM2 recipients
     * get the GM OIDs (1.2.156.10197.6.1.4.2.3 / .2.1, key encryption 1.2.156.10197.1.301.3, the key in GM
     * ASN.1 form), RSA recipients envelopedData / data / rsaEncryption (PKCS#1). ECB carries no parameters,
     * CBC the IV as an OCTET STRING; content padding PKCS#7. A given IV is used for CBC.
     */
    static byte[] envelope(X509CertificateHolder cert, Sym s, byte[] key, byte[] iv, byte[] data)
            throws StubException {
        boolean sm2 = isSm2(cert);
        byte[] k = key != null ? key : random(s.keyLen);
        byte[] v = s.cbc ? (iv != null ? iv : random(s.blockLen)) : null;
        byte[] enc = symm(s, true, k, v, false, data);
        EncryptedContentInfo eci = new EncryptedContentInfo(sm2 ? SM2_DATA : CMSObjectIdentifiers.data,
                contentAlg(s.envelopeOid(), v), new DEROctetString(enc));
        ASN1EncodableVector ev = new ASN1EncodableVector();
        ev.add(new ASN1Integer(0));
        ev.add(new DERSet(recipient(cert, k)));
        ev.add(eci);
        try {
            return new ContentInfo(sm2 ? SM2_ENVELOPED_DATA : CMSObjectIdentifiers.envelopedData,
                    new DERSequence(ev)).getEncoded(ASN1Encoding.DER);
        } catch (Exception e) {
            throw new StubException(ERR_ENCRYPT, "envelope encoding", e);
        }
    }

    /** what opening an envelope found */
    static final class Opened {
        byte[] data;
        Sym sym;
        byte[] iv;
        StubKeyStore.Entry recipient;
    }

    /**
     * Opens a PKCS#7 envelope (standard or GM OIDs) or a CZ SM2 envelope (7 or 8 elements, SM4-ECB content
     * checked against its SM3 digest). The recipient key is found by issuer and serial number, else by the
     * hex serial {@code certSn}, else by trying every own key.
     */
    static Opened openEnvelope(byte[] der, StubKeyStore keys, String certSn, boolean zeroPadding)
            throws StubException {
        ASN1Sequence seq;
        try {
            ContentInfo ci = ContentInfo.getInstance(ASN1Primitive.fromByteArray(der));
            seq = ASN1Sequence.getInstance(ci.getContent());
        } catch (Exception e) {
            throw new StubException(ERR_PARAM, "cannot parse envelope", e);
        }
        Opened res = new Opened();
        if (seq.size() >= 7) {
            // CZ SM2 envelope: version, recipientInfos, serverInfo, digest, digestAlg, contentEncAlg, cipher
            ASN1Set ris = ASN1Set.getInstance(seq.getObjectAt(1));
            ASN1Sequence ri = ASN1Sequence.getInstance(ris.getObjectAt(0));
            byte[] encKey = ASN1OctetString.getInstance(ri.getObjectAt(2)).getOctets();
            byte[] key = decryptKey(keys, null, certSn, encKey, res);
            res.sym = sym("SM4_ECB");
            res.data = symmDecryptAnyPadding(res.sym, key, null, zeroPadding,
                    ASN1OctetString.getInstance(seq.getObjectAt(6)).getOctets());
            byte[] digest = ASN1OctetString.getInstance(seq.getObjectAt(3)).getOctets();
            if (!Arrays.equals(digest, hash("SM3", res.data))) {
                throw new StubException(ERR_DECRYPT, "CZ envelope digest does not match");
            }
            return res;
        }
        EnvelopedData ed;
        try {
            ed = EnvelopedData.getInstance(seq);
        } catch (Exception e) {
            throw new StubException(ERR_PARAM, "not an enveloped data", e);
        }
        byte[] key = null;
        StubException last = null;
        for (int i = 0; i < ed.getRecipientInfos().size() && key == null; i++) {
            RecipientInfo ri = RecipientInfo.getInstance(ed.getRecipientInfos().getObjectAt(i));
            if (!(ri.getInfo() instanceof KeyTransRecipientInfo)) {
                continue;
            }
            KeyTransRecipientInfo kt = (KeyTransRecipientInfo) ri.getInfo();
            IssuerAndSerialNumber isn = kt.getRecipientIdentifier().isTagged() ? null
                    : IssuerAndSerialNumber.getInstance(kt.getRecipientIdentifier().getId());
            try {
                key = decryptKey(keys, isn, certSn, kt.getEncryptedKey().getOctets(), res);
            } catch (StubException e) {
                last = e;
            }
        }
        if (key == null) {
            throw last != null ? last : new StubException(ERR_PARAM, "no key transport recipient");
        }
        EncryptedContentInfo eci = ed.getEncryptedContentInfo();
        ASN1Encodable params = eci.getContentEncryptionAlgorithm().getParameters();
        res.iv = params instanceof ASN1OctetString ? ((ASN1OctetString) params).getOctets() : null;
        res.sym = symByOid(eci.getContentEncryptionAlgorithm().getAlgorithm(), res.iv != null);
        if (eci.getEncryptedContent() == null) {
            throw new StubException(ERR_PARAM, "envelope without encrypted content");
        }
        res.data = symmDecryptAnyPadding(res.sym, key, res.iv, zeroPadding, eci.getEncryptedContent().getOctets());
        return res;
    }

    /** decrypts a transported key with the recipient named by issuer+serial / certSn, else with each own key */
    static byte[] decryptKey(StubKeyStore keys, IssuerAndSerialNumber isn, String certSn, byte[] encKey, Opened res)
            throws StubException {
        StubKeyStore.Entry e = null;
        if (isn != null) {
            e = keys.findOwnByIssuerSerial(isn.getName(), isn.getSerialNumber().getValue());
        }
        if (e == null && certSn != null && !certSn.isEmpty()) {
            e = keys.findOwn(null, null, certSn);
        }
        if (e != null) {
            res.recipient = e;
            return pkDecrypt(e, encKey);
        }
        for (StubKeyStore.Entry k : keys.ownEntries()) {
            try {
                byte[] key = pkDecrypt(k, encKey);
                res.recipient = k;
                return key;
            } catch (StubException ignored) {
                // not this key
            }
        }
        throw new StubException(ERR_CERT_NOT_FOUND, "no own key opens the envelope");
    }

    // ------------------------------------------------------------------ signed and enveloped data

    /**
     * PKCS#7 SignedAndEnvelopedData as kgsp.svs.pkcs7 builds it: content encrypted with a session key, the
     * key transported to the recipient, the raw signature of the plain data encrypted with the same cipher;
     * GM OIDs (1.2.156.10197.6.1.4.2.4 / .2.1) for an SM2 signer.
     */
    static byte[] signAndEnvelope(StubKeyStore.Entry signer, String hashName, X509CertificateHolder recipient,
            Sym s, byte[] data) throws StubException {
        byte[] key = random(s.keyLen);
        byte[] iv = s.cbc ? random(s.blockLen) : null;
        byte[] enc = symm(s, true, key, iv, false, data);
        byte[] sig = symm(s, true, key, iv, false, sign(signer, hashName, null, data));
        AlgorithmIdentifier digAlg = new AlgorithmIdentifier(digestOid(hashName));
        Certificate cert = signer.cert.toASN1Structure();
        SignerInfo si = new SignerInfo(new SignerIdentifier(new IssuerAndSerialNumber(cert)), digAlg, (ASN1Set) null,
                encAlgId(signer.sm2), new DEROctetString(sig), null);
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(new ASN1Integer(1));
        v.add(new DERSet(recipient(recipient, key)));
        v.add(new DERSet(digAlg));
        v.add(new EncryptedContentInfo(signer.sm2 ? SM2_DATA : CMSObjectIdentifiers.data, contentAlg(s.sedOid(), iv),
                new DEROctetString(enc)));
        v.add(new DERTaggedObject(false, 0, new DERSet(cert)));
        v.add(new DERSet(si));
        try {
            return new ContentInfo(signer.sm2 ? SM2_SIGNED_AND_ENVELOPED_DATA
                    : PKCSObjectIdentifiers.signedAndEnvelopedData, new DERSequence(v)).getEncoded(ASN1Encoding.DER);
        } catch (Exception e) {
            throw new StubException(ERR_ENCRYPT, "signed and enveloped encoding", e);
        }
    }

    /** opens SignedAndEnvelopedData and, when asked, verifies its signer (cert from the message, the caller or the allow list) */
    static P7Result openSignedAndEnveloped(byte[] der, StubKeyStore keys, X509CertificateHolder verifyCert,
            boolean verify) throws StubException {
        ASN1Sequence seq;
        try {
            ContentInfo ci = ContentInfo.getInstance(ASN1Primitive.fromByteArray(der));
            seq = ASN1Sequence.getInstance(ci.getContent());
        } catch (Exception e) {
            throw new StubException(ERR_PARAM, "cannot parse signed and enveloped data", e);
        }
        if (seq.size() < 5) {
            throw new StubException(ERR_PARAM, "signed and enveloped data too short");
        }
        ASN1Set ris = ASN1Set.getInstance(seq.getObjectAt(1));
        EncryptedContentInfo eci = EncryptedContentInfo.getInstance(seq.getObjectAt(3));
        ASN1Set certs = null;
        for (int i = 4; i < seq.size() - 1; i++) {
            ASN1Encodable o = seq.getObjectAt(i);
            if (o instanceof ASN1TaggedObject && ((ASN1TaggedObject) o).getTagNo() == 0) {
                certs = ASN1Set.getInstance((ASN1TaggedObject) o, false);
            }
        }
        ASN1Set sis = ASN1Set.getInstance(seq.getObjectAt(seq.size() - 1));

        Opened tmp = new Opened();
        byte[] key = null;
        StubException last = null;
        for (int i = 0; i < ris.size() && key == null; i++) {
            KeyTransRecipientInfo kt = KeyTransRecipientInfo.getInstance(
                    RecipientInfo.getInstance(ris.getObjectAt(i)).getInfo());
            IssuerAndSerialNumber isn = kt.getRecipientIdentifier().isTagged() ? null
                    : IssuerAndSerialNumber.getInstance(kt.getRecipientIdentifier().getId());
            try {
                key = decryptKey(keys, isn, null, kt.getEncryptedKey().getOctets(), tmp);
            } catch (StubException e) {
                last = e;
            }
        }
        if (key == null) {
            throw last != null ? last : new StubException(ERR_PARAM, "no recipient");
        }
        ASN1Encodable params = eci.getContentEncryptionAlgorithm().getParameters();
        byte[] iv = params instanceof ASN1OctetString ? ((ASN1OctetString) params).getOctets() : null;
        Sym s = symByOid(eci.getContentEncryptionAlgorithm().getAlgorithm(), iv != null);
        P7Result res = new P7Result();
        res.content = symmDecryptAnyPadding(s, key, iv, false, eci.getEncryptedContent().getOctets());
        for (int i = 0; i < sis.size(); i++) {
            SignerInfo si = SignerInfo.getInstance(sis.getObjectAt(i));
            X509CertificateHolder cert = verifyCert;
            if (cert == null) {
                cert = findSignerCert(si, certs, keys);
            }
            res.signerCert = cert;
            if (!verify) {
                break;
            }
            byte[] sig = symmDecryptAnyPadding(s, key, iv, false, si.getEncryptedDigest().getOctets());
            String hashName = digestName(si.getDigestAlgorithm().getAlgorithm());
            if (!verify(cert, hashName, null, res.content, sig)) {
                throw new StubException(ERR_VERIFY, "signature in signed and enveloped data is invalid");
            }
        }
        return res;
    }
}
