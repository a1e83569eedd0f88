/*
 * Checks Sm3MessageDigest against the expected digest of "abc", and that it resets after digest().
 * It then shows that Sm3WithSm2 computes the e value SM2Signer actually signs. A fresh SM2 key
 * signs a message, and verifyWithE checks the signature using only a given e, with no hashing of
 * its own. Equality therefore proves that Sm3WithSm2 matches the signer's SM3(Z||M). It also
 * checks the kgsp.svs digest with repeated and empty input, and that a different user id breaks
 * verification.
 */
package com.meltevo.util.digest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.meltevo.kgsp.bc.asn1.ASN1Integer;
import com.meltevo.kgsp.bc.asn1.ASN1Sequence;
import com.meltevo.kgsp.bc.asn1.gm.GMNamedCurves;
import com.meltevo.kgsp.bc.asn1.gm.GMObjectIdentifiers;
import com.meltevo.kgsp.bc.asn1.x9.X9ECParameters;
import com.meltevo.kgsp.bc.crypto.AsymmetricCipherKeyPair;
import com.meltevo.kgsp.bc.crypto.generators.ECKeyPairGenerator;
import com.meltevo.kgsp.bc.crypto.params.ECDomainParameters;
import com.meltevo.kgsp.bc.crypto.params.ECKeyGenerationParameters;
import com.meltevo.kgsp.bc.crypto.params.ECNamedDomainParameters;
import com.meltevo.kgsp.bc.crypto.params.ECPrivateKeyParameters;
import com.meltevo.kgsp.bc.crypto.params.ECPublicKeyParameters;
import com.meltevo.kgsp.bc.crypto.params.ParametersWithRandom;
import com.meltevo.kgsp.bc.crypto.signers.SM2Signer;
import com.meltevo.kgsp.bc.math.ec.ECPoint;
import com.meltevo.kgsp.bc.util.encoders.Hex;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.junit.Test;

/**
 * Sm3MessageDigest, 以及 SM3withSM2 的 SM3(Z||M)
 */
public class Sm3DigestTest {

    /**
     * Takes a ready-made e instead of the message and parses r and s from the DER SEQUENCE of the
     * signature.
     */
    private static boolean verifyWithE(byte[] e, byte[] derSig, ECPublicKeyParameters pub) throws Exception {
        // GM/T 0003.2 验签: t=(r+s) mod n, (x1,y1)=sG+tP, R=(e+x1) mod n, R==r
        ASN1Sequence seq = ASN1Sequence.getInstance(derSig);
        BigInteger r = ASN1Integer.getInstance(seq.getObjectAt(0)).getValue();
        BigInteger s = ASN1Integer.getInstance(seq.getObjectAt(1)).getValue();
        ECDomainParameters ec = pub.getParameters();
        BigInteger t = r.add(s).mod(ec.getN());
        // normalize() brings the point to affine form before its affine x coordinate is read.
        ECPoint x1y1 = ec.getG().multiply(s).add(pub.getQ().multiply(t)).normalize();
        // new BigInteger(1, e) reads the digest as an unsigned number.
        return new BigInteger(1, e).add(x1y1.getAffineXCoord().toBigInteger()).mod(ec.getN()).equals(r);
    }

    @Test
    public void sm3MatchesStandardVector() {
        Sm3MessageDigest md = new Sm3MessageDigest();
        md.update("abc".getBytes());
        assertEquals("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0", Hex.toHexString(md.digest()));
        // digest() 之后已复位
        assertEquals("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0",
                Hex.toHexString(md.digest("abc".getBytes())));
    }

    @Test
    public void sm3WithSm2IsTheDigestSm2SignerSigns() throws Exception {
        X9ECParameters x9 = GMNamedCurves.getByName("sm2p256v1");
        ECKeyPairGenerator gen = new ECKeyPairGenerator();
        gen.init(new ECKeyGenerationParameters(new ECNamedDomainParameters(GMObjectIdentifiers.sm2p256v1,
                x9.getCurve(), x9.getG(), x9.getN(), x9.getH(), x9.getSeed()), new SecureRandom()));
        AsymmetricCipherKeyPair kp = gen.generateKeyPair();
        ECPublicKeyParameters pub = (ECPublicKeyParameters) kp.getPublic();
        ECPrivateKeyParameters priv = (ECPrivateKeyParameters) kp.getPrivate();

        byte[] msg = "Hello,world!".getBytes();
        // BouncyCastle SM2Signer 默认 userId 1234567812345678
        SM2Signer signer = new SM2Signer();
        // ParametersWithRandom gives the signer its source of random numbers for each signature.
        signer.init(true, new ParametersWithRandom(priv, new SecureRandom()));
        signer.update(msg, 0, msg.length);
        byte[] sig = signer.generateSignature();

        // e is computed from the public key alone.
        byte[] e = new Sm3WithSm2(pub).digest(msg);
        assertTrue(verifyWithE(e, sig, pub));
        // 由私钥推出公钥的构造方式得到相同的值, 且可重复计算
        Sm3WithSm2 byPriv = new Sm3WithSm2(priv);
        assertArrayEquals(e, byPriv.digest(msg));
        assertArrayEquals(e, byPriv.digest(msg));
        // kgsp.svs.digest.Sm3WithSm2: 每次 doFinal 都是 SM3(Z||M)，空消息也带Z
        com.meltevo.kgsp.svs.digest.Sm3WithSm2 svsDigest = new com.meltevo.kgsp.svs.digest.Sm3WithSm2(pub);
        // 32 bytes is the SM3 output length.
        byte[] out = new byte[32];
        for (int i = 0; i < 2; i++) {
            svsDigest.update(msg, 0, msg.length);
            svsDigest.doFinal(out, 0);
            assertArrayEquals(e, out);
        }
        // This doFinal comes right after the previous one with no update in between.
        svsDigest.doFinal(out, 0);
        assertArrayEquals(new Sm3WithSm2(pub).digest(new byte[0]), out);

        // 其它 userId 得到不同的 Z
        byte[] other = new Sm3WithSm2(Hex.toHexString("ALICE123@YAHOO.COM".getBytes()), pub).digest(msg);
        assertFalse(verifyWithE(other, sig, pub));
    }
}
