/*
 * Computes an SM3 hash in which a 32-byte value Z is hashed ahead of the message bytes. Z comes
 * from a user ID, the curve parameters, the base point and a public point. Each constructor fixes
 * the curve parameters and public point, then calls calcZ once. The update methods feed Z into the
 * SM3 engine before the first data, and doFinal appends it if no data came, then rearms the flag
 * so the next message is prefixed with Z again.
 */
package com.meltevo.kgsp.svs.digest;

import com.meltevo.kgsp.bc.asn1.gm.GMObjectIdentifiers;
import com.meltevo.kgsp.bc.asn1.x9.X9ECParameters;
import com.meltevo.kgsp.bc.crypto.Digest;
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
import com.meltevo.kgsp.svs.exception.KcSvsException;

/**
 * sm3withsm2
 *
 */
public class Sm3WithSm2 implements Digest {
	
	private String userId = "31323334353637383132333435363738"; // ascii码为“1234567812345678”的十六进制字符串
	private SM3Digest sm3Digest = new SM3Digest();
	private byte[] z = null;
	/**
	 * True while Z has not yet been fed for the current message; the update methods set it false,
	 * and doFinal and reset set it true again.
	 */
	private boolean zNotAppended = true;
	
	private ECPoint pubPoint = null;
	private ECDomainParameters ecParams = null;
	
	public Sm3WithSm2(ECPublicKeyParameters pubKey) {
		this(pubKey, null);
	}
	
	public Sm3WithSm2(ECPrivateKeyParameters ecKey) {
		this(ecKey, null);
	}
	
	public Sm3WithSm2(ECPoint pubPoint) throws KcSvsException {
		this(pubPoint, null, null);
	}
	
	/**
	 * Falls back to the named sm2p256v1 curve when ecParams is null, throwing KcSvsException
	 * 150201 if the lookup fails; both fields must be set before calcZ, which reads ecParams and
	 * pubPoint.
	 */
	public Sm3WithSm2(ECPoint pubPoint, ECDomainParameters ecParams, String userId) throws KcSvsException {
		if (userId != null) {
			this.userId = userId;
		}
		this.ecParams = ecParams;
		this.pubPoint = pubPoint;
		
		if (null == this.ecParams) {
			X9ECParameters x9 = CustomNamedCurves.getByOID(GMObjectIdentifiers.sm2p256v1);
			if (null == x9) {
				throw new KcSvsException(150201, "can't find sm2 Curves by "+GMObjectIdentifiers.sm2p256v1);
			}
			
			this.ecParams = new ECNamedDomainParameters(
					GMObjectIdentifiers.sm2p256v1,
					x9.getCurve(),
					x9.getG(),
					x9.getN(),
					x9.getH(),
					x9.getSeed());
		}
		
		z = calcZ(this.userId);
	}
	
	public Sm3WithSm2(ECPrivateKeyParameters ecKey, String userId) {
		if (userId != null) {
			this.userId = userId;
		}
		this.ecParams = ecKey.getParameters();
		// Derives the public point as d·G and normalizes it so that calcZ can read its affine
		// coordinates.
		ECMultiplier multiplier = (new FixedPointCombMultiplier());
		pubPoint = multiplier.multiply(ecParams.getG(), ecKey.getD())
				.normalize();
		z = calcZ(this.userId);
	}
	
	public Sm3WithSm2(ECPublicKeyParameters pubKey, String userId) {
		if (userId != null) {
			this.userId = userId;
		}
		this.ecParams = pubKey.getParameters();
		this.pubPoint = pubKey.getQ();
		z = calcZ(this.userId);
	}
	
	@Override
	public String getAlgorithmName() {
		return "Sm3WithSm2";
	}

	@Override
	public int getDigestSize() {
		return 32; // SM3 Digest Size
	}

	@Override
	public void update(byte in) {
		// append z to beginning of message data.
		if (zNotAppended) {
			sm3Digest.update(z, 0, z.length);
			zNotAppended = false;
		}
		sm3Digest.update(in);
	}

	@Override
	public void update(byte[] in, int inOff, int len) {
		// append z to beginning of message data.
		if (zNotAppended) {
			sm3Digest.update(z, 0, z.length);
			zNotAppended = false;
		}
		sm3Digest.update(in, inOff, len);
	}
	
	@Override
	public int doFinal(byte[] out, int outOff) {
		// An empty message still gets Z, so the result is then SM3 of Z alone.
		if (zNotAppended) {
			sm3Digest.update(z, 0, z.length);
		}
		zNotAppended = true;
		return sm3Digest.doFinal(out, outOff);
	}
	
	@Override
	public void reset() {
		zNotAppended = true;
		sm3Digest.reset();
	}
	
	private void addUserID(
            Digest  digest,
            byte[]  userID)
        {
            // The ID length is written in bits as two big-endian bytes: a 16-byte ID gives 128,
            // written as 0x00, 0x80; only the low 16 bits are kept.
            int     len = userID.length * 8;
            digest.update((byte)((len >> 8) & 0xFF));
            digest.update((byte)(len & 0xFF));
            digest.update(userID, 0, userID.length);
        }
	
	private void addFieldElement(
			Digest    digest,
	        ECFieldElement v)
	    {
	        // Each element is written in its fixed-length encoding, so the field size sets the
	        // byte count.
	        byte[]  p = v.getEncoded();
	        digest.update(p, 0, p.length);
	    }
	
	private byte[] calcZ(
            byte[]  userId)
        {
            // Resetting first keeps any earlier input out of Z.
            sm3Digest.reset();

            addUserID(sm3Digest, userId);

            addFieldElement(sm3Digest, ecParams.getCurve().getA());
            addFieldElement(sm3Digest, ecParams.getCurve().getB());
            addFieldElement(sm3Digest, ecParams.getG().getAffineXCoord());
            addFieldElement(sm3Digest, ecParams.getG().getAffineYCoord());
            addFieldElement(sm3Digest, pubPoint.getAffineXCoord());
            addFieldElement(sm3Digest, pubPoint.getAffineYCoord());

            byte[]  data = new byte[getDigestSize()];
            sm3Digest.doFinal(data, 0);

            return data;
        }
	
	private byte[] calcZ(
            String   userId)
	{
		// The ID string must be hexadecimal; it is decoded to raw bytes before hashing.
		return calcZ(Hex.decode(userId));
	}
}
