/*
 * Computes the SM3 hash of Z followed by the message, where Z is itself an SM3 hash of a user ID,
 * the curve coefficients a and b, the base point and a public key. Each constructor fixes the
 * curve parameters and the public point, then calcZ derives Z once for the instance. The update
 * methods feed Z into the shared SM3 state just before the first message bytes, tracked by
 * zNotAppended. engineDigest and engineReset set that flag again, so the next message also starts
 * with Z.
 */
package com.meltevo.util.digest;

import com.meltevo.kgsp.bc.asn1.gm.GMObjectIdentifiers;
import com.meltevo.kgsp.bc.asn1.x9.X9ECParameters;
import com.meltevo.kgsp.bc.crypto.digests.SM3Digest;
import com.meltevo.kgsp.bc.crypto.ec.CustomNamedCurves;
import com.meltevo.kgsp.bc.crypto.params.ECDomainParameters;
import com.meltevo.kgsp.bc.crypto.params.ECNamedDomainParameters;
import com.meltevo.kgsp.bc.crypto.params.ECPrivateKeyParameters;
import com.meltevo.kgsp.bc.crypto.params.ECPublicKeyParameters;
import com.meltevo.kgsp.bc.math.ec.ECFieldElement;
import com.meltevo.kgsp.bc.math.ec.ECMultiplier;
import com.meltevo.kgsp.bc.math.ec.ECPoint;
import com.meltevo.kgsp.bc.math.ec.FixedPointCombMultiplier;
import com.meltevo.kgsp.bc.util.encoders.Hex;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 国密SM3WithSM2签名所用的扩展消息摘要算法
 *
 * <p/>
 * SM3WithSM2(msg) = SM3(Z || msg)
 *
 * <p/>
 * Z的计算:
 * <p/>
 * <li/>用户ID的比特长度，以2个字节表示
 * <li/>生成Z固定格式
 * <br/>ENTL (2 bytes) || userId || curve.a || curve.b || G.x || G.y || Pkey.x || Pkey.y
 * <li/>然后使用SM3产生Z
 */
public class Sm3WithSm2 extends MessageDigest {
    public final static String DEFUSERID = "31323334353637383132333435363738"; // 即 "1234567812345678" 的十六进制
    private SM3Digest sm3Digest = null;
    private byte[] z = null;
    /**
     * True until Z has been fed into sm3Digest for the current message.
     */
    private boolean zNotAppended = true;

    // 参与Z计算的公钥点与曲线参数
    private ECPoint pubPoint = null;
    private ECDomainParameters ecParams = null;

    public Sm3WithSm2(ECPublicKeyParameters pubKey) throws NoSuchAlgorithmException {
        this(DEFUSERID, pubKey);
    }

    public Sm3WithSm2(ECPrivateKeyParameters ecKey) throws NoSuchAlgorithmException {
        this(DEFUSERID, ecKey);
    }

    public Sm3WithSm2(ECPoint pubPoint) throws NoSuchAlgorithmException {
        // Uses the default user ID; the null domain makes the main constructor fall back to the
        // named sm2p256v1 curve.
        this(DEFUSERID, pubPoint, null);
    }

    public Sm3WithSm2(String userId, ECPoint pubPoint, ECDomainParameters ecParams) throws NoSuchAlgorithmException {
        super("Sm3WithSm2");

        sm3Digest = new SM3Digest();
        this.ecParams = ecParams;
        this.pubPoint = pubPoint;
        if (null == this.ecParams) {
            // Without caller-supplied parameters, the curve is looked up by OID, and a missing
            // curve is reported as NoSuchAlgorithmException here rather than failing later inside
            // calcZ.
            X9ECParameters x9 = CustomNamedCurves.getByOID(GMObjectIdentifiers.sm2p256v1);
            if (null == x9) {
                throw new NoSuchAlgorithmException("can't find sm2 Curves by "
                        + GMObjectIdentifiers.sm2p256v1);
            }

            this.ecParams = new ECNamedDomainParameters(GMObjectIdentifiers.sm2p256v1,
                    x9.getCurve(), x9.getG(), x9.getN(), x9.getH(), x9.getSeed());
        }

        // calcZ reads ecParams and pubPoint, so it must run after both are assigned.
        z = calcZ(userId);
    }

    public Sm3WithSm2(String userId, ECPrivateKeyParameters ecKey) throws NoSuchAlgorithmException {
        super("Sm3WithSm2");
        sm3Digest = new SM3Digest();
        ecParams = ecKey.getParameters();
        ECMultiplier multiplier = new FixedPointCombMultiplier();
        // Derives the public point as G multiplied by the private scalar d; normalize gives affine
        // coordinates, which calcZ reads.
        this.pubPoint = multiplier.multiply(ecParams.getG(), ecKey.getD()).normalize();
        z = calcZ(userId);
    }

    public Sm3WithSm2(String userId, ECPublicKeyParameters pubKey) throws NoSuchAlgorithmException {
        super("Sm3WithSm2");
        sm3Digest = new SM3Digest();
        ecParams = pubKey.getParameters();
        this.pubPoint = pubKey.getQ();
        z = calcZ(userId);
    }

    private void addUserID(SM3Digest digest, byte[] userID) {
        // The ID's length in bits is written as two big-endian bytes, so a 16-byte ID gives 128,
        // sent as 0x00 then 0x80. Only the low 16 bits are kept, so IDs of 8192 bytes or more
        // wrap.
        int len = userID.length * 8;
        digest.update((byte) ((len >> 8) & 0xFF));
        digest.update((byte) (len & 0xFF));
        digest.update(userID, 0, userID.length);
    }

    private void addFieldElement(SM3Digest digest, ECFieldElement v) {
        byte[] p = v.getEncoded();
        digest.update(p, 0, p.length);
    }

    private byte[] calcZ(byte[] userId) {
        // Z is built with the instance's own SM3 state, so it starts from a clean state; doFinal
        // at the end leaves that state ready for message data.
        sm3Digest.reset();

        addUserID(sm3Digest, userId);

        addFieldElement(sm3Digest, ecParams.getCurve().getA());
        addFieldElement(sm3Digest, ecParams.getCurve().getB());
        addFieldElement(sm3Digest, ecParams.getG().getAffineXCoord());
        addFieldElement(sm3Digest, ecParams.getG().getAffineYCoord());
        addFieldElement(sm3Digest, pubPoint.getAffineXCoord());
        addFieldElement(sm3Digest, pubPoint.getAffineYCoord());

        byte[] bout = new byte[sm3Digest.getDigestSize()];
        sm3Digest.doFinal(bout, 0);
        return bout;
    }

    private byte[] calcZ(String userId) {
        // The user ID is taken as a hex string and decoded to raw bytes before hashing.
        return calcZ(Hex.decode(userId));
    }

    @Override
    protected void engineUpdate(byte input) {
        // Z goes in only once, ahead of the first message byte.
        if (zNotAppended) {
            sm3Digest.update(z, 0, z.length);
            zNotAppended = false;
        }

        sm3Digest.update(input);
    }

    @Override
    protected void engineUpdate(byte[] input, int offset, int len) {
        // Same one-time prefix as the single-byte update, so mixing both update forms still hashes
        // Z exactly once.
        if (zNotAppended) {
            sm3Digest.update(z, 0, z.length);
            zNotAppended = false;
        }

        sm3Digest.update(input, offset, len);
    }

    @Override
    protected byte[] engineDigest() {
        // 空消息时也要以Z开头
        if (zNotAppended) {
            sm3Digest.update(z, 0, z.length);
        }
        byte[] bout = new byte[sm3Digest.getDigestSize()];
        sm3Digest.doFinal(bout, 0);
        // Sets the flag again for the next message, since doFinal has cleared the SM3 state that
        // held Z.
        zNotAppended = true;
        return bout;
    }

    @Override
    protected void engineReset() {
        // The flag must be set again because reset discards any Z already hashed.
        zNotAppended = true;
        sm3Digest.reset();
    }
}
