/*
 * Performs RSA encryption and decryption in either key direction, using key parameters held in the
 * instance. Keys come from a certificate store (public key only), a key store (both keys), or
 * generateKeyPair, which replaces both. Each of the four encrypt/decrypt methods first checks that
 * the key it needs is present. It then builds a new cipher through createEngine for the current
 * padding mode and processes the whole input as one block. Because the padding mode is instance
 * state, it must be set before the operation it should affect.
 */
package com.meltevo.kgsp.core.crypto;

import com.meltevo.kgsp.bc.crypto.AsymmetricBlockCipher;
import com.meltevo.kgsp.bc.crypto.AsymmetricCipherKeyPair;
import com.meltevo.kgsp.bc.crypto.encodings.PKCS1Encoding;
import com.meltevo.kgsp.bc.crypto.engines.RSAEngine;
import com.meltevo.kgsp.bc.crypto.generators.RSAKeyPairGenerator;
import com.meltevo.kgsp.bc.crypto.params.AsymmetricKeyParameter;
import com.meltevo.kgsp.bc.crypto.params.RSAKeyGenerationParameters;
import com.meltevo.kgsp.bc.crypto.params.RSAKeyParameters;
import com.meltevo.kgsp.bc.crypto.params.RSAPrivateCrtKeyParameters;
import com.meltevo.kgsp.bc.jcajce.provider.asymmetric.util.PrimeCertaintyCalculator;
import com.meltevo.kgsp.bc.util.encoders.Hex;
import com.meltevo.kgsp.core.cert.KcRSACertStore;
import com.meltevo.kgsp.core.cert.KcRSAKeyStore;
import com.meltevo.kgsp.core.exception.KcException;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * RSA非对称算法，用于加密和解密。
 */
public class KcRSA implements KcAsymmetricKeyPair
{
	public static final int RSA_PADDING_PKCS1 = 0;

	public static final int RSA_PADDING_NONE = 1;
	
	public static final int DEFAULT_KEY_SIZE = 2048;

	/**
	 * Public exponent 65537, used for every key pair this class generates.
	 */
	private static final BigInteger defaultPublicExponent = BigInteger.valueOf(0x10001);

	private RSAKeyParameters publicKey;

	private RSAPrivateCrtKeyParameters privateKey;

	private AsymmetricCipherKeyPair keyPair;

	/**
	 * Read by createEngine on every operation; PKCS1 until setPaddingMode changes it.
	 */
	private int paddingMode = RSA_PADDING_PKCS1;

	public KcRSA()
	{

	}

	public KcRSA(KcRSACertStore store)
	{
		// The store's key must be an RSAKeyParameters, or this cast throws ClassCastException.
		// privateKey stays null, so the private-key methods throw KcException and isKeyEmpty
		// returns true.
		this.publicKey = (RSAKeyParameters) store.getPublicKey();
	}

	public KcRSA(KcRSAKeyStore store)
	{
		this.publicKey = (RSAKeyParameters) store.getPublicKey();
		this.privateKey = (RSAPrivateCrtKeyParameters) store.getPrivateKey();
	}

	public KcAsymmetricKeyPair generateKeyPair(int keySize)
	{
		RSAKeyPairGenerator gentor = new RSAKeyPairGenerator();
		// The prime certainty is derived from keySize. Each call uses a new SecureRandom, so every
		// call yields a different pair.
		RSAKeyGenerationParameters param = new RSAKeyGenerationParameters(defaultPublicExponent, new SecureRandom(),
		        keySize, PrimeCertaintyCalculator.getDefaultCertainty(keySize));
		gentor.init(param);
		this.keyPair = gentor.generateKeyPair();
		this.publicKey = (RSAKeyParameters) this.keyPair.getPublic();
		this.privateKey = (RSAPrivateCrtKeyParameters) this.keyPair.getPrivate();

		return this;
	}
	
	public KcAsymmetricKeyPair generateKeyPair() 
	{
		return this.generateKeyPair(DEFAULT_KEY_SIZE);
	}
	
	public String getKeyAlg() 
	{
		return "RSA";
	}
	
	public boolean isKeyEmpty() 
	{
		// An instance counts as empty when either key is missing. An instance built from a
		// certificate store is therefore empty, even though encryptByPubKey works on it.
		if (null == this.publicKey || null == this.privateKey) 
		{
			return true;
		}
		
		return false;
	}
	
	@Override
	public AsymmetricKeyParameter getPublicKey()
	{
		return this.publicKey;
	}

	@Override
	public AsymmetricKeyParameter getPrivateKey()
	{
		return this.privateKey;
	}

	public void setPaddingMode(int mode)
	{
		// Any other value is ignored, and the previous mode stays in effect.
		if (mode == RSA_PADDING_PKCS1 || mode == RSA_PADDING_NONE)
		{
			this.paddingMode = mode;
		}
	}

	public int getPaddingMode()
	{
		return this.paddingMode;
	}

	protected AsymmetricBlockCipher createEngine()
	{
		switch(this.paddingMode)
		{
		case RSA_PADDING_PKCS1:
			// PKCS1 padding is added on encryption and removed on decryption. With a 2048-bit key,
			// at most 256 - 11 = 245 bytes of input fit in one block.
			return new PKCS1Encoding(new RSAEngine());
		case RSA_PADDING_NONE:
			// Raw RSA with no padding. The input is treated as a number below the modulus, and the
			// output is the bare modular result.
			return new RSAEngine();
		}
		
		// Fallback to PKCS1 for any mode value outside the two cases above.
		return new PKCS1Encoding(new RSAEngine());
	}
	
	public byte[] encryptByPubKey(byte[] data) throws KcException
	{
		if (null == this.publicKey)
		{
			throw new KcException(100125, "rsa encrypt by public key: key empty");
		}

		AsymmetricBlockCipher rsaEngine = this.createEngine();
		rsaEngine.init(true, this.publicKey);

		try
		{
			// Only one block is processed, so input larger than the engine's block size throws.
			// That exception, and a NullPointerException from null data, are wrapped in
			// KcException 100140.
			return rsaEngine.processBlock(data, 0, data.length);
		}
		catch (Exception e)
		{
			throw new KcException(100140, e);
		}
	}

	public byte[] encryptByPrivKey(byte[] data) throws KcException
	{
		if (null == this.privateKey)
		{
			throw new KcException(100120, "rsa encrypt by private key: key empty");
		}

		AsymmetricBlockCipher rsaEngine = this.createEngine();
		// Output made with the private key can be reversed only by decryptByPubKey with the
		// matching public key.
		rsaEngine.init(true, this.privateKey);
		try
		{
			return rsaEngine.processBlock(data, 0, data.length);
		}
		catch (Exception e)
		{
			throw new KcException(100140, "rsa encrypt by private key failed", e);
		}
	}

	public byte[] decryptByPubKey(byte[] data) throws KcException
	{
		if (null == this.publicKey)
		{
			throw new KcException(100125, "rsa decrypt by public key: key empty");
		}

		AsymmetricBlockCipher rsaEngine = this.createEngine();
		// forEncryption is false here, so PKCS1 mode strips and checks the padding. Malformed
		// input throws and is wrapped as 100141.
		rsaEngine.init(false, this.publicKey);
		try
		{
			return rsaEngine.processBlock(data, 0, data.length);
		}
		catch (Exception e)
		{
			throw new KcException(100141, "rsa decrypt by public key failed", e);
		}
	}

	public byte[] decryptByPrivKey(byte[] data) throws KcException
	{
		if (null == this.privateKey)
		{
			throw new KcException(100125, "rsa decrypt by private key: key empty");
		}
		
		AsymmetricBlockCipher rsaEngine = this.createEngine();
		rsaEngine.init(false, this.privateKey);
		try
		{
			return rsaEngine.processBlock(data, 0, data.length);
		}
		catch (Exception e)
		{
			throw new KcException(100141, "rsa decrypt by private key faied", e);
		}
	}
	
	/**
	 * Demo: RSA-encrypts a 20-byte SHA1 digest and round-trips it in both key directions, printing
	 * lengths and hex.
	 */
	public static void main(String[] args) throws Exception
	{		
		String s = "Hello,world!";
		
		// SHA1的摘要值，本身就是20字节
		byte[] oriData = KcDigestUtil.sha1(s.getBytes());
		System.out.println(Hex.toHexString(oriData));
		
		KcRSA rsa = new KcRSA();
		rsa.generateKeyPair(2048);
		
		// 公钥加密
		byte[] secData = rsa.encryptByPubKey(oriData);
		System.out.println("RSA public key encrypt:" + secData.length);
		System.out.println(Hex.toHexString(secData));
		
		// 私钥解密
		oriData = rsa.decryptByPrivKey(secData);
		System.out.println("RSA private key decrypt:" + oriData.length);
		System.out.println(Hex.toHexString(oriData));
		
		// 私钥加密
		secData = rsa.encryptByPrivKey(oriData);
		System.out.println("RSA private key encrypt:" + secData.length);
		System.out.println(Hex.toHexString(secData));
		
		// 公钥解密
		oriData = rsa.decryptByPubKey(secData);
		System.out.println("RSA pub key decrypt:" + secData.length);
		System.out.println(Hex.toHexString(oriData));		
	}
}
