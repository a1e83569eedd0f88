/*
 * Encrypts and decrypts strings with SM4 in CBC mode, turning a password string into a 16-byte key
 * by hashing it, with the ciphertext carried as Base64 text.
 */
package com.meltevo.svs.client.util;

import com.meltevo.kgsp.core.crypto.KcSM4;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CipherUtils {

	/**
	 * The Base64 form of a SHA-256 digest is 44 characters, so a length above 44 throws; with 16,
	 * the key is the bytes of the first 16 characters.
	 */
	public static byte[] getLenBytes(byte[] seed, int length) {
		MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
		messageDigest.update(seed, 0, seed.length);
		byte[] digest = messageDigest.digest();
		return new String(com.meltevo.kgsp.bc.util.encoders.Base64.encode(digest)).substring(0, length)
				.getBytes();
	}

	public static String encryptSM4CBC(String oriData, String key) {
		KcSM4 cipher = new KcSM4("CBC");
		try {
			// The plaintext is encoded with the platform default charset, and any failure here
			// returns null.
			byte[] enc = cipher.encrypt(oriData.getBytes(),
					getLenBytes(key.getBytes("UTF-8"), 16), new byte[16]);
			return new String(com.meltevo.kgsp.bc.util.encoders.Base64.encode(enc));
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * SM4解密（CBC）
	 */
	public static String decryptSM4CBC(String b64EncData, String key) {
		KcSM4 cipher = new KcSM4("CBC");
		try {
			byte[] ori = cipher.decrypt(
					com.meltevo.kgsp.bc.util.encoders.Base64.decode(b64EncData),
					getLenBytes(key.getBytes("UTF-8"), 16), new byte[16]);
			// The result is decoded with the default charset, matching how encryption encoded it.
			return new String(ori);
		} catch (Exception e) {
		}
		return null;
	}
}
