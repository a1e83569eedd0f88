/*
 * Produces and checks RSA digest signatures using keys held by the KcSigner base class. Every
 * constructor sets the digest name to SHA256, and setDigestAlg can change it afterwards. sign and
 * verify both resolve that name through KcDigestUtil.findDigest, so both sides must use the same
 * name for a signature to verify. Key-type checks throw KcException before any hashing is done.
 */
package com.meltevo.kgsp.core.crypto;

import com.meltevo.kgsp.bc.asn1.pkcs.PKCSObjectIdentifiers;
import com.meltevo.kgsp.bc.asn1.x509.AlgorithmIdentifier;
import com.meltevo.kgsp.bc.crypto.Digest;
import com.meltevo.kgsp.bc.crypto.params.AsymmetricKeyParameter;
import com.meltevo.kgsp.bc.crypto.params.RSAKeyParameters;
import com.meltevo.kgsp.bc.crypto.params.RSAPrivateCrtKeyParameters;
import com.meltevo.kgsp.bc.crypto.signers.RSADigestSigner;
import com.meltevo.kgsp.core.cert.KcCertStore;
import com.meltevo.kgsp.core.cert.KcKeyStore;
import com.meltevo.kgsp.core.exception.KcException;

/**
 * RSA签名，支持指定摘要算法。
 * 这里的摘要算法，本质上还是通过KcDigestUtil中定义的摘要算法，
 * 也就是说如果以后有新增摘要算法，应该在KcDigestUtil中新增。
 */
public class KcRSASigner extends KcSigner
{
	private static String DEFAULT_DIGEST_ALG = "SHA256";
	
	public KcRSASigner()
	{
		this.setDigestAlg(DEFAULT_DIGEST_ALG);
	}
	
	public KcRSASigner(KcAsymmetricKeyPair keyPair)
	{
		super(keyPair);
		this.setDigestAlg(DEFAULT_DIGEST_ALG);
	}

	public KcRSASigner(AsymmetricKeyParameter publicKey, 
			AsymmetricKeyParameter privateKey)
	{
		super(publicKey, privateKey);
		this.setDigestAlg(DEFAULT_DIGEST_ALG);
	}
	
	public KcRSASigner(KcKeyStore store)
	{
		super(store);
		this.setDigestAlg(DEFAULT_DIGEST_ALG);
	}

	public KcRSASigner(KcCertStore store)
	{
		super(store);
		this.setDigestAlg(DEFAULT_DIGEST_ALG);
	}
	
	public byte[] sign(byte[] oriData) throws KcException
	{
		if (null == this.signerPrivateKey)
		{
			throw new KcException(100120, "rsa sign: private key empty");
		}

		if (!(this.signerPrivateKey instanceof RSAPrivateCrtKeyParameters))
		{
			throw new KcException(100121, "rsa sign: private key alg error");
		}

		// A new digest and signer are built on every call. The signer is initialised, then fed the
		// whole data in one update.
		Digest digest = KcDigestUtil.findDigest(this.getDigestAlg());
		RSADigestSigner signer = new RSADigestSigner(digest);
		signer.init(true, this.signerPrivateKey);
		signer.update(oriData, 0, oriData.length);
		try
		{
			// Failures while producing the signature are wrapped as KcException 100142.
			return signer.generateSignature();
		}
		catch (Exception e)
		{
			throw new KcException(100142, "rsa sign failed", e);
		}
	}
	
	public boolean verify(byte[] oriData, byte[] signData) throws KcException
	{
		if (null == this.signerPublicKey)
		{
			throw new KcException(100125, "rsa verify: public key empty");
		}

		if (!(this.signerPublicKey instanceof RSAKeyParameters))
		{
			throw new KcException(100126, "rsa verify: public key alg error");
		}

		Digest digest = KcDigestUtil.findDigest(this.getDigestAlg());
		RSADigestSigner signer = new RSADigestSigner(digest);
		signer.init(false, this.signerPublicKey);
		signer.update(oriData, 0, oriData.length);
		// A signature that does not match returns false rather than throwing.
		return signer.verifySignature(signData);
	}
	
	public String getSignAlg()
	{
		// For example "SHA256WithRSAEncryption". The name tracks the current digest name, so it
		// changes after setDigestAlg.
		return this.getDigestAlg() + "WithRSAEncryption";
	}

	public AlgorithmIdentifier getEncryptAlgId()
	{
		// Plain rsaEncryption identifier, which does not depend on the digest in use.
		return new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption);
	}

	public String getEncryptAlg()
	{
		return "RSA";
	}
}
