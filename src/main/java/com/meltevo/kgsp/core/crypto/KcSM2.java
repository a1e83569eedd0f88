/*
 * Holds an SM2 key pair on the sm2p256v1 curve and uses it for public-key encryption and
 * private-key decryption. Keys come from a certificate store (public key only), a key store (both
 * keys), or generateKeyPair, which overwrites both fields. encrypt and decrypt each build a new
 * SM2Engine in C1C3C2 layout, so ciphertext from here decrypts only under that same layout. Engine
 * failures are rethrown as KcException with separate codes for encryption and decryption.
 */
package com.meltevo.kgsp.core.crypto;

import com.meltevo.kgsp.bc.asn1.gm.GMNamedCurves;
import com.meltevo.kgsp.bc.asn1.x9.X9ECParameters;
import com.meltevo.kgsp.bc.crypto.AsymmetricCipherKeyPair;
import com.meltevo.kgsp.bc.crypto.engines.SM2Engine;
import com.meltevo.kgsp.bc.crypto.generators.ECKeyPairGenerator;
import com.meltevo.kgsp.bc.crypto.params.AsymmetricKeyParameter;
import com.meltevo.kgsp.bc.crypto.params.ECDomainParameters;
import com.meltevo.kgsp.bc.crypto.params.ECKeyGenerationParameters;
import com.meltevo.kgsp.bc.crypto.params.ECPrivateKeyParameters;
import com.meltevo.kgsp.bc.crypto.params.ECPublicKeyParameters;
import com.meltevo.kgsp.bc.crypto.params.ParametersWithRandom;
import com.meltevo.kgsp.bc.math.ec.ECCurve;
import com.meltevo.kgsp.bc.util.encoders.Hex;
import com.meltevo.kgsp.core.cert.KcSM2CertStore;
import com.meltevo.kgsp.core.cert.KcSM2KeyStore;
import com.meltevo.kgsp.core.exception.KcException;

import java.security.SecureRandom;

/**
 * SM2非对称算法，
 * 
 * 用于加密和解密。 
 */
public class KcSM2 implements KcAsymmetricKeyPair
{
	private AsymmetricCipherKeyPair keyPair;
	private ECPublicKeyParameters publicKey;
	private ECPrivateKeyParameters privateKey;

	public KcSM2()
	{

	}

	public KcSM2(KcSM2CertStore store)
	{
		// The store's key must be an ECPublicKeyParameters, or this cast throws. decrypt stays
		// unusable because privateKey is null.
		this.publicKey = (ECPublicKeyParameters) store.getPublicKey();
	}

	public KcSM2(KcSM2KeyStore store)
	{
		this.publicKey = (ECPublicKeyParameters) store.getPublicKey();
		this.privateKey = (ECPrivateKeyParameters) store.getPrivateKey();
	}
	
	public String getKeyAlg() 
	{
		return "SM2";
	}
	
	public boolean isKeyEmpty() 
	{
		if (null == this.publicKey || null == this.privateKey) 
		{
			return true;
		}
		
		return false;
	}

	/**
	 * keySize is ignored, because the curve fixes the key length at 256 bits.
	 */
	public KcAsymmetricKeyPair generateKeyPair(int keySize)
	{
		return this.generateKeyPair();
	}
	
	/**
	 * 生成ECC密钥对（默认密钥长度256）
	 * 
	 */
	public KcAsymmetricKeyPair generateKeyPair()
	{
		// 1、设置曲线参数
		X9ECParameters ecParams = GMNamedCurves.getByName("sm2p256v1");
		ECCurve curve = ecParams.getCurve();
		ECDomainParameters domainParams;
		// The domain is built from the named curve's base point G and order N, and key generation
		// draws the private scalar within that order.
		domainParams = new ECDomainParameters(curve, ecParams.getG(), ecParams.getN());

		// 2、设置ECC 密钥对生成器
		ECKeyGenerationParameters aKeyGenParams = new ECKeyGenerationParameters(domainParams, new SecureRandom());
		ECKeyPairGenerator mSM2KeyPairGen = new ECKeyPairGenerator();
		mSM2KeyPairGen.init(aKeyGenParams);
		// 3、生成ECCKey Pair，包括公钥对和私钥对
		this.keyPair = mSM2KeyPairGen.generateKeyPair();
		this.publicKey = (ECPublicKeyParameters) keyPair.getPublic();
		this.privateKey = (ECPrivateKeyParameters) keyPair.getPrivate();

		return this;
	}

	public AsymmetricKeyParameter getPublicKey()
	{
		return this.publicKey;
	}

	public AsymmetricKeyParameter getPrivateKey()
	{
		return this.privateKey;
	}
	
	public byte[] encrypt(byte[] data) throws KcException 
	{
		if (null == this.publicKey) 
		{
			throw new KcException(100125, "sm2 encrypt: public key empty");
		}
		
	    SM2Engine sm2Engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
	    // Randomness supplies a fresh ephemeral point, so encrypting the same data twice gives
	    // different ciphertexts.
	    sm2Engine.init(true, new ParametersWithRandom(this.publicKey, new SecureRandom()));
	    
	    try 
	    {
	    	// The output is C1 (a 65-byte point), then C3 (a 32-byte SM3 hash), then C2 (as long
	    	// as the input). The 12-byte "Hello,world!" therefore encrypts to 65 + 32 + 12 = 109
	    	// bytes.
	    	return sm2Engine.processBlock(data, 0, data.length);	    	
	    } 
	    catch (Exception e)
	    {
	    	throw new KcException(100145, "sm2 encrypt failed", e);
	    }
	}
	
	public byte[] decrypt(byte[] data) throws KcException 
	{
		if (null == this.privateKey) 
		{
			throw new KcException(100120, "sm2 decrypt: private key empty");
		}
		
		SM2Engine sm2Engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
	    // Decryption needs no randomness, so the bare private key is passed.
	    sm2Engine.init(false, this.privateKey);
	    
	    try 
	    {
	    	// The engine checks the embedded C3 hash. A mismatched or malformed ciphertext throws,
	    	// and the exception is wrapped as KcException 100146.
	    	return sm2Engine.processBlock(data, 0, data.length);	    	
	    } 
	    catch (Exception e)
	    {
	    	throw new KcException(100146, "sm2 decrypt failed", e);
	    }
	}
	
	/**
	 * Demo: generates a pair, encrypts a short string and decrypts it back, printing lengths and
	 * hex.
	 */
	public static void main(String[] args) throws Exception
	{		
		String s = "Hello,world!";
		
		byte[] oriData = s.getBytes();
		System.out.println(Hex.toHexString(oriData));
		
		KcSM2 sm2 = new KcSM2();
		sm2.generateKeyPair();
		
		// 公钥加密
		byte[] secData = sm2.encrypt(oriData);
		System.out.println("SM2 public key encrypt:" + secData.length);
		System.out.println(Hex.toHexString(secData));
		
		// 私钥解密
		oriData = sm2.decrypt(secData);
		System.out.println("SM2 private key decrypt:" + oriData.length);
		System.out.println(Hex.toHexString(oriData));
	}
}
