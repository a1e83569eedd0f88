/*
 * Computes an HMAC tag over a byte array. The shorter overloads fill in the default key, the
 * default digest, or both, and pass everything to the four-argument encrypt. That method picks a
 * digest by name, wraps it in an HMac, keys it and returns the tag. Every call builds its own
 * digest and HMac, so calls share no state.
 */
package com.meltevo.kgsp.core.crypto;

import com.meltevo.kgsp.bc.crypto.Digest;
import com.meltevo.kgsp.bc.crypto.digests.MD5Digest;
import com.meltevo.kgsp.bc.crypto.digests.SHA1Digest;
import com.meltevo.kgsp.bc.crypto.digests.SHA256Digest;
import com.meltevo.kgsp.bc.crypto.digests.SHA384Digest;
import com.meltevo.kgsp.bc.crypto.digests.SHA512Digest;
import com.meltevo.kgsp.bc.crypto.digests.SM3Digest;
import com.meltevo.kgsp.bc.crypto.macs.HMac;
import com.meltevo.kgsp.bc.crypto.params.KeyParameter;

/**
 * HMac计算
 * 不提供摘要功能，摘要直接使用KcDigestUtil类。
 */
public class KcHMacUtil
{
	private static String MD5_DIGEST_ALG = "MD5";

	private static String SHA1_DIGEST_ALG = "SHA1";

	private static String SHA256_DIGEST_ALG = "SHA256";

	private static String SHA384_DIGEST_ALG = "SHA384";

	private static String SHA512_DIGEST_ALG = "SHA512";

	private static String SM3_DIGEST_ALG = "SM3";

	// 默认摘要算法
	private static String DEFAULT_DIGEST_ALG = SHA256_DIGEST_ALG;

	/**
	 * Key used by the overloads that take no key argument.
	 */
	private static final byte[] DEFAULT_KEY = new byte[] { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
	        0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

	public static byte[] encrypt(byte[] messages)
	{
		return encrypt(messages, DEFAULT_KEY, DEFAULT_DIGEST_ALG);
	}

	public static byte[] encrypt(byte[] messages, String alg)
	{
		return encrypt(messages, DEFAULT_KEY, alg);
	}

	public static byte[] encrypt(byte[] messages, byte[] key)
	{
		return encrypt(messages, key, DEFAULT_DIGEST_ALG);
	}

	/**
	 * Matching ignores case, so "sha256" and "SHA256" both pick SHA256Digest. alg must not be
	 * null, because equalsIgnoreCase is called on it.
	 */
	public static byte[] encrypt(byte[] messages, byte[] key, String alg)
	{
		Digest digest;
		if (alg.equalsIgnoreCase(MD5_DIGEST_ALG))
		{
			digest = new MD5Digest();
		}
		else if (alg.equalsIgnoreCase(SHA1_DIGEST_ALG))
		{
			digest = new SHA1Digest();
		}
		else if (alg.equalsIgnoreCase(SHA256_DIGEST_ALG))
		{
			digest = new SHA256Digest();
		}
		else if (alg.equalsIgnoreCase(SHA384_DIGEST_ALG))
		{
			digest = new SHA384Digest();
		}
		else if (alg.equalsIgnoreCase(SHA512_DIGEST_ALG))
		{
			digest = new SHA512Digest();
		}
		else if (alg.equalsIgnoreCase(SM3_DIGEST_ALG))
		{
			digest = new SM3Digest();
		}
		else
		// 不存在的算法，按默认返回
		{
			// An unknown name, such as "SHA224", falls back to SHA-256 instead of raising an
			// error. The caller cannot tell from the result which digest was used.
			digest = new SHA256Digest();
		}

		HMac hmac = new HMac(digest);
		// The tag length follows the chosen digest: 16 bytes for MD5, 20 for SHA1, 32 for SHA256
		// and SM3, and 64 for SHA512.
		byte[] resBuf = new byte[hmac.getMacSize()];

		// init must come before update. The whole message goes in through one update, and a null
		// message fails on messages.length.
		hmac.init(new KeyParameter(key));
		hmac.update(messages, 0, messages.length);
		hmac.doFinal(resBuf, 0);

		return resBuf;
	}
}
