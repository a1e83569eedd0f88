/*
 * Performs RSA encryption and decryption using the library's RSA engine, with keys taken from a
 * store at construction. A cert store supplies only the public key, while a key store supplies
 * both keys. encrypt works with the public key and decrypt with the private key. Each call builds
 * a new engine through createEngine, so the padding chosen with setPaddingMode applies to the next
 * call. A missing key raises KcException 100125.
 */
package com.meltevo.kgsp.svs.crypto;

import com.meltevo.kgsp.bc.crypto.AsymmetricBlockCipher;
import com.meltevo.kgsp.bc.crypto.AsymmetricCipherKeyPair;
import com.meltevo.kgsp.bc.crypto.encodings.PKCS1Encoding;
import com.meltevo.kgsp.bc.crypto.engines.RSAEngine;
import com.meltevo.kgsp.bc.crypto.params.AsymmetricKeyParameter;
import com.meltevo.kgsp.bc.crypto.params.RSAKeyParameters;
import com.meltevo.kgsp.bc.crypto.params.RSAPrivateCrtKeyParameters;
import com.meltevo.kgsp.core.cert.KcRSACertStore;
import com.meltevo.kgsp.core.cert.KcRSAKeyStore;
import com.meltevo.kgsp.core.crypto.KcEncryptor;
import com.meltevo.kgsp.core.exception.KcException;

import java.math.BigInteger;

/**
 * 基于rsa的加解密工具包
 *
 */
public class KcRsaEncrpytor extends KcEncryptor{
	  
	public static final int RSA_PADDING_PKCS1 = 0;      
	  
	public static final int RSA_PADDING_NONE = 1;  
  
	public static final int DEFAULT_KEY_SIZE = 2048;

	private static final BigInteger defaultPublicExponent = BigInteger.valueOf(0x10001);

	private RSAKeyParameters publicKey;

	private RSAPrivateCrtKeyParameters privateKey;

	@SuppressWarnings("unused")
	private AsymmetricCipherKeyPair keyPair;

	// default
	private int paddingMode = RSA_PADDING_PKCS1;

	public KcRsaEncrpytor(KcRSACertStore certStore) {
		super(certStore);
		// privateKey stays null here, so decrypt on an instance built from a cert store always
		// throws 100125.
		publicKey = (RSAKeyParameters) certStore.getPublicKey();
	}

	public KcRsaEncrpytor(KcRSAKeyStore keyStore){
		super(keyStore);
		publicKey = (RSAKeyParameters) keyStore.getPublicKey();
		privateKey = (RSAPrivateCrtKeyParameters) keyStore.getPrivateKey();
	}

	public AsymmetricKeyParameter getPublicKey() {
		return publicKey;
	}

	public AsymmetricKeyParameter getPrivateKey() {
		return privateKey;
	}

	/**
	 * set padding mode, only support RSA_PADDING_PKCS1 and RSA_PADDING_NONE
	 * @param mode
	 */
	public void setPaddingMode(int mode) {
		// Any other value is ignored and the previous mode is kept.
		if (mode == RSA_PADDING_PKCS1 || mode == RSA_PADDING_NONE) {
			paddingMode = mode;
		}
	}

	/**
	 * get current padding mode, only support RSA_PADDING_PKCS1 and RSA_PADDING_NONE
	 * @return
	 */
	public int getPaddingMode() {
		return paddingMode;
	}

	// create encrypt engine in correct padding mode
	protected AsymmetricBlockCipher createEngine() {
		// NONE gives raw RSA without padding; PKCS1 and any other value wrap the engine in PKCS#1
		// encoding.
		switch (paddingMode) {
			case RSA_PADDING_NONE:
				return new RSAEngine();
			case RSA_PADDING_PKCS1:
				return new PKCS1Encoding(new RSAEngine());
			default:
				return new PKCS1Encoding(new RSAEngine());
		}
	}

	/**
	 * public key encrypt
	 * @throws KcException
	 */
	@Override
	public byte[] encrypt(byte[] inBytes) throws KcException {
		if (null == publicKey) {
			throw new KcException(100125, "rsa encrypt by public key: key empty");
		}

		AsymmetricBlockCipher rsaEngine = createEngine();
		// Passing true to init selects encryption with the public key.
		rsaEngine.init(true, publicKey);

		try {
			// The whole input is processed as a single block. A 2048-bit key with PKCS#1 padding
			// accepts at most 256 − 11 = 245 bytes, and longer input throws, which is wrapped as
			// 100140.
			return rsaEngine.processBlock(inBytes, 0, inBytes.length);
		} catch (Exception e) {
				throw new KcException(100140, e);
		}
	}

	/**
	 * private key decrypt
	 * @throws KcException
	 */
	@Override
	public byte[] decrypt(byte[] inBytes) throws KcException {
		if (null == privateKey) {
			throw new KcException(100125, "rsa decrypt by private key: key empty");
		}

		AsymmetricBlockCipher rsaEngine = createEngine();
		// Passing false to init selects decryption with the private CRT key. Wrong-length input or
		// bad padding is wrapped as 100141.
		rsaEngine.init(false, privateKey);

		try {
			return rsaEngine.processBlock(inBytes, 0, inBytes.length);
		} catch (Exception e) {
				throw new KcException(100141, "rsa decrypt by private key faied", e);
		}
	}
}
