/*
 * Wraps SM2 public-key encryption and decryption, and converts ciphertexts between the raw C1C3C2
 * byte layout that SM2Engine produces and an ASN.1 DER sequence of X, Y, C3 and C2. encrypt and
 * decrypt each build a fresh engine from a key held by the base class, so no engine state is
 * shared between calls. gmToOpl slices a raw ciphertext into the four fields of the nested
 * SM2OplEncData and DER-encodes them. oplToGm parses that sequence and writes the fields back out,
 * using toFixed32 to restore each coordinate to 32 bytes.
 */
package com.meltevo.kgsp.core.crypto;

import com.meltevo.kgsp.bc.asn1.ASN1EncodableVector;
import com.meltevo.kgsp.bc.asn1.ASN1Integer;
import com.meltevo.kgsp.bc.asn1.ASN1Object;
import com.meltevo.kgsp.bc.asn1.ASN1OctetString;
import com.meltevo.kgsp.bc.asn1.ASN1Primitive;
import com.meltevo.kgsp.bc.asn1.ASN1Sequence;
import com.meltevo.kgsp.bc.asn1.DEROctetString;
import com.meltevo.kgsp.bc.asn1.DERSequence;
import com.meltevo.kgsp.bc.crypto.engines.SM2Engine;
import com.meltevo.kgsp.bc.crypto.params.AsymmetricKeyParameter;
import com.meltevo.kgsp.bc.crypto.params.ParametersWithRandom;
import com.meltevo.kgsp.bc.util.Arrays;
import com.meltevo.kgsp.core.cert.KcCertStore;
import com.meltevo.kgsp.core.cert.KcKeyStore;
import com.meltevo.kgsp.core.exception.KcException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * <p>
 * <b>国密SM2非对称加密包装类</b>
 * </p>
 */
public class KcSM2Encryptor extends KcEncryptor {

    public KcSM2Encryptor() {
        super();
    }

    public KcSM2Encryptor(KcAsymmetricKeyPair keyPair) {
        super(keyPair);
    }

    public KcSM2Encryptor(AsymmetricKeyParameter publicKey, AsymmetricKeyParameter privateKey) {
        super(publicKey, privateKey);
    }

    public KcSM2Encryptor(KcKeyStore store) {
        super(store);
    }

    public KcSM2Encryptor(KcCertStore store) {
        super(store);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.meltevo.kgsp.core.crypto.KcEncryptor#encrypt(byte[])
     */
    @Override
    public byte[] encrypt(final byte[] data) throws KcException {
        if (null == this.encPublicKey) {
            throw new KcException(100125, "sm2 encrypt: public key empty");
        }

        // A new engine is built on each call. The C1C3C2 order must match the one decrypt uses and
        // the offsets gmToOpl slices by.
        final SM2Engine sm2Engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        // The random source is passed in with the public key, so the same plaintext gives a
        // different ciphertext on each call.
        sm2Engine.init(true, new ParametersWithRandom(this.encPublicKey, new SecureRandom()));

        try {
            // The whole input is processed as one block, and any engine failure is rewrapped with
            // code 100145.
            return sm2Engine.processBlock(data, 0, data.length);
        } catch (final Exception e) {
            throw new KcException(100145, "sm2 encrypt failed", e);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.meltevo.kgsp.core.crypto.KcEncryptor#decrypt(byte[])
     */
    @Override
    public byte[] decrypt(final byte[] data) throws KcException {
        if (null == this.encPrivateKey) {
            throw new KcException(100120, "sm2 decrypt: private key empty");
        }

        final SM2Engine sm2Engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        // Decryption needs no random source, so the private key is passed directly.
        sm2Engine.init(false, this.encPrivateKey);

        try {
            return sm2Engine.processBlock(data, 0, data.length);
        } catch (final Exception e) {
            throw new KcException(100146, "sm2 decrypt failed", e);
        }
    }

    /**
     * 国密加密消息转为OPL定义的格式
     * 
     * @param gmEnc 国密SM2加密消息
     */
    public static byte[] gmToOpl(final byte[] gmEnc) throws KcException {
        final SM2OplEncData sm2OplEncData = new SM2OplEncData();

        // The offsets assume 32-byte coordinates and a 32-byte C3. Byte 0 is the point-format
        // prefix and is dropped, bytes 1 to 32 are X, 33 to 64 are Y, 65 to 96 are C3, and
        // everything from 97 on is C2. For example, a 107-byte ciphertext gives a 10-byte C2.
        final byte[] bx = Arrays.copyOfRange(gmEnc, 1, 33);
        final byte[] by = Arrays.copyOfRange(gmEnc, 33, 65);
        final byte[] bc3 = Arrays.copyOfRange(gmEnc, 65, 97);
        final byte[] bc2 = Arrays.copyOfRange(gmEnc, 97, gmEnc.length);

        // Signum 1 keeps each coordinate non-negative, so a leading byte of 0x80 or more does not
        // become a negative INTEGER.
        sm2OplEncData.setX(new ASN1Integer(new BigInteger(1, bx)));
        sm2OplEncData.setY(new ASN1Integer(new BigInteger(1, by)));
        sm2OplEncData.setC3(new DEROctetString(bc3));
        sm2OplEncData.setC2(new DEROctetString(bc2));

        return sm2OplEncData.toDer();
    }

    /**
     * OPL定义的SM2加密格式转换为国密加密格式.
     * 
     * @param oplEnc OPL定义的SM2加密格式
     */
    public static byte[] oplToGm(final byte[] oplEnc) throws KcException {
        // Fields are read by position 0 to 3 and cast, so the sequence must hold two INTEGERs
        // followed by two OCTET STRINGs.
        final SM2OplEncData oplObj = new SM2OplEncData(DERSequence.getInstance(oplEnc));
        byte[] gmEnc = null;

        try {
            final ByteArrayOutputStream os = new ByteArrayOutputStream();

            // Restores the uncompressed-point prefix byte that gmToOpl dropped.
            os.write(0x4);

            BigInteger bi = oplObj.getX().getValue();
            // A DER INTEGER's length varies with its value, so each coordinate is normalized to 32
            // bytes to keep the later offsets fixed.
            byte[] biarray = toFixed32(bi);
            os.write(biarray);

            bi = oplObj.getY().getValue();
            biarray = toFixed32(bi);
            os.write(biarray);

            // C3 is written before C2 to match the C1C3C2 order the engine expects.
            os.write(oplObj.getC3().getOctets());

            os.write(oplObj.getC2().getOctets());

            gmEnc = os.toByteArray();
        } catch (final IOException e) {
        }
        // This stays null if writing to the stream throws.
        return gmEnc;
    }

    /**
     * 将坐标值转为32字节定长的二进制补码形式，不足时按符号位补齐
     */
    private static byte[] toFixed32(final BigInteger bi) {
        // toByteArray gives the minimal two's complement form. For a positive 256-bit value with
        // its top bit set, that is 33 bytes with a leading 0x00, and keeping the last 32 bytes
        // drops that byte.
        final byte[] raw = bi.toByteArray();
        if (raw.length >= 32) {
            return Arrays.copyOfRange(raw, raw.length - 32, raw.length);
        }
        final byte[] out = new byte[32];
        // A shorter negative value is sign-extended with 0xFF bytes. A non-negative one keeps the
        // zero fill, so a 31-byte X gets one leading 0x00.
        if (bi.signum() < 0) {
            java.util.Arrays.fill(out, (byte) 0xFF);
        }
        System.arraycopy(raw, 0, out, 32 - raw.length, raw.length);
        return out;
    }

    /**
     * <b>OPL中SM2加密用到的对象</b>
     */
    private static class SM2OplEncData extends ASN1Object {

        /**
         * This field order is the encoding order in toASN1Primitive and the read order in the
         * sequence constructor.
         */
        private ASN1Integer x;
        private ASN1Integer y;
        private ASN1OctetString c3;
        private ASN1OctetString c2;

        public SM2OplEncData() {
            super();
        }

        public SM2OplEncData(final ASN1Sequence seq) {
            this.x = (ASN1Integer) seq.getObjectAt(0);
            this.y = (ASN1Integer) seq.getObjectAt(1);
            this.c3 = (ASN1OctetString) seq.getObjectAt(2);
            this.c2 = (ASN1OctetString) seq.getObjectAt(3);
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.meltevo.kgsp.bc.asn1.ASN1Object#toASN1Primitive()
         */
        @Override
        public ASN1Primitive toASN1Primitive() {
            final ASN1EncodableVector v = new ASN1EncodableVector();
            v.add(this.x);
            v.add(this.y);
            v.add(this.c3);
            v.add(this.c2);

            return new DERSequence(v);
        }

        public byte[] toDer() throws KcException {
            final DERSequence seq = (DERSequence) this.toASN1Primitive();
            byte[] derBytes = null;

            try {
                // A checked encoding exception becomes a KcException with code 100008.
                derBytes = seq.getEncoded("DER");
            } catch (final IOException e) {
                throw new KcException(100008, "Sm2OplEncData der encoding", e);
            }

            return derBytes;
        }

        /**
         * @return the x
         */
        public ASN1Integer getX() {
            return this.x;
        }

        /**
         * @param x the x to set
         */
        public void setX(final ASN1Integer x) {
            this.x = x;
        }

        /**
         * @return the y
         */
        public ASN1Integer getY() {
            return this.y;
        }

        /**
         * @param y the y to set
         */
        public void setY(final ASN1Integer y) {
            this.y = y;
        }

        /**
         * @return the c3
         */
        public ASN1OctetString getC3() {
            return this.c3;
        }

        /**
         * @param c3 the c3 to set
         */
        public void setC3(final ASN1OctetString c3) {
            this.c3 = c3;
        }

        /**
         * @return the c2
         */
        public ASN1OctetString getC2() {
            return this.c2;
        }

        /**
         * @param c2 the c2 to set
         */
        public void setC2(final ASN1OctetString c2) {
            this.c2 = c2;
        }

    }

}
