/*
 * Checks SM2 public-key encryption with generated key pairs, where KcSM2 and KcSM2Encryptor share
 * one raw ciphertext layout. gmToOpl and oplToGm convert that layout to and from an ASN.1 SEQUENCE
 * of the C1 coordinates, hash and ciphertext. The conversion is proven by taking the SEQUENCE
 * apart, rebuilding C1C3C2 and decrypting it with the library's standard SM2 engine. Decryption
 * with another key pair, or with no private key, must fail with fixed error numbers.
 */
package com.meltevo.kgsp.core.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.meltevo.kgsp.bc.asn1.ASN1Integer;
import com.meltevo.kgsp.bc.asn1.ASN1OctetString;
import com.meltevo.kgsp.bc.asn1.ASN1Sequence;
import com.meltevo.kgsp.bc.crypto.engines.SM2Engine;
import com.meltevo.kgsp.bc.crypto.params.ECPrivateKeyParameters;
import com.meltevo.kgsp.bc.crypto.params.ECPublicKeyParameters;
import com.meltevo.kgsp.bc.math.ec.ECPoint;
import com.meltevo.kgsp.bc.util.Arrays;
import com.meltevo.kgsp.bc.util.BigIntegers;
import com.meltevo.kgsp.core.exception.KcException;

import org.junit.Test;

/**
 * SM2密钥、公钥加密私钥解密、国密与OPL(GM/T 0009 ASN.1)密文格式互转
 */
public class KcSM2Test {

    private final byte[] plain = "Hello,world!".getBytes();

    @Test
    public void encryptThenDecrypt() throws Exception {
        KcSM2 sm2 = new KcSM2();
        sm2.generateKeyPair();

        byte[] sec = sm2.encrypt(plain);
        // The raw layout is a 1-byte point prefix, 64 bytes of X and Y, a 32-byte hash, then
        // ciphertext as long as the plain text. For the 12-byte "Hello,world!" that gives 1 + 64 +
        // 32 + 12 = 109 bytes.
        assertEquals(1 + 64 + 32 + plain.length, sec.length);
        assertArrayEquals(plain, sm2.decrypt(sec));

        // KcSM2Encryptor 与 KcSM2 使用同一种密文格式
        KcSM2Encryptor encryptor = new KcSM2Encryptor(sm2);
        assertArrayEquals(plain, encryptor.decrypt(sec));
        assertArrayEquals(plain, sm2.decrypt(encryptor.encrypt(plain)));
    }

    @Test
    public void oplFormIsGmT0009Sequence() throws Exception {
        KcSM2 sm2 = new KcSM2();
        sm2.generateKeyPair();
        KcSM2Encryptor encryptor = new KcSM2Encryptor(sm2.getPublicKey(), sm2.getPrivateKey());
        ECPublicKeyParameters pub = (ECPublicKeyParameters) sm2.getPublicKey();

        byte[] gm = encryptor.encrypt(plain);
        byte[] opl = KcSM2Encryptor.gmToOpl(gm);
        ASN1Sequence seq = ASN1Sequence.getInstance(opl);

        // SEQUENCE { x INTEGER, y INTEGER, hash OCTET STRING(32), cipher OCTET STRING }
        ECPoint c1 = pub.getParameters().getCurve().decodePoint(Arrays.copyOfRange(gm, 0, 65));
        assertEquals(c1.getAffineXCoord().toBigInteger(), ASN1Integer.getInstance(seq.getObjectAt(0)).getValue());
        assertEquals(c1.getAffineYCoord().toBigInteger(), ASN1Integer.getInstance(seq.getObjectAt(1)).getValue());
        byte[] hash = ASN1OctetString.getInstance(seq.getObjectAt(2)).getOctets();
        byte[] cipher = ASN1OctetString.getInstance(seq.getObjectAt(3)).getOctets();
        assertEquals(plain.length, cipher.length);

        // 按标准C1C3C2顺序拼接后可由标准解密器解开，说明hash与cipher字段各就各位
        SM2Engine std = new SM2Engine(SM2Engine.Mode.C1C3C2);
        std.init(false, (ECPrivateKeyParameters) sm2.getPrivateKey());
        // An ASN.1 INTEGER drops leading zero bytes, so each coordinate is left-padded back to 32
        // bytes. Without that padding, a coordinate starting with a zero byte would shift the hash
        // and cipher fields.
        byte[] c1c3c2 = Arrays.concatenate(new byte[] {4}, BigIntegers.asUnsignedByteArray(32, c1.getAffineXCoord().toBigInteger()),
                BigIntegers.asUnsignedByteArray(32, c1.getAffineYCoord().toBigInteger()), Arrays.concatenate(hash, cipher));
        assertArrayEquals(plain, std.processBlock(c1c3c2, 0, c1c3c2.length));
        // 国密原始密文即标准顺序 C1C3C2
        assertArrayEquals(c1c3c2, gm);

        // 转回国密格式后可解密
        assertArrayEquals(gm, KcSM2Encryptor.oplToGm(opl));
        assertArrayEquals(plain, encryptor.decrypt(KcSM2Encryptor.oplToGm(opl)));
    }

    @Test
    public void wrongOrMissingKeyRefused() throws Exception {
        KcSM2 a = new KcSM2();
        a.generateKeyPair();
        KcSM2 b = new KcSM2();
        b.generateKeyPair();
        byte[] sec = a.encrypt(plain);

        try {
            b.decrypt(sec);
            fail("decrypted with another key");
        } catch (KcException e) {
            // Decrypting with a different key pair must raise 100146, not return wrong bytes.
            assertEquals(100146, e.getErrorNo());
        }
        try {
            new KcSM2Encryptor(a.getPublicKey(), null).decrypt(sec);
            fail("decrypted without private key");
        } catch (KcException e) {
            // A KcSM2Encryptor given a null private key can still be built, but decrypt must raise
            // 100120.
            assertEquals(100120, e.getErrorNo());
        }
    }
}
