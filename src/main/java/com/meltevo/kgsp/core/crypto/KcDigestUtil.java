/*
 * Maps a digest name or OID string to a new BouncyCastle digest, and hashes a byte array in one
 * shot. findDigest normalises the text once and compares it against a fixed list of seven
 * algorithms. digest drives any Digest through update and doFinal.
 */
package com.meltevo.kgsp.core.crypto;

import com.meltevo.kgsp.bc.asn1.gm.GMObjectIdentifiers;
import com.meltevo.kgsp.bc.asn1.nist.NISTObjectIdentifiers;
import com.meltevo.kgsp.bc.asn1.oiw.OIWObjectIdentifiers;
import com.meltevo.kgsp.bc.asn1.pkcs.PKCSObjectIdentifiers;
import com.meltevo.kgsp.bc.crypto.Digest;
import com.meltevo.kgsp.bc.crypto.digests.MD5Digest;
import com.meltevo.kgsp.bc.crypto.digests.SHA1Digest;
import com.meltevo.kgsp.bc.crypto.digests.SHA224Digest;
import com.meltevo.kgsp.bc.crypto.digests.SHA256Digest;
import com.meltevo.kgsp.bc.crypto.digests.SHA384Digest;
import com.meltevo.kgsp.bc.crypto.digests.SHA512Digest;
import com.meltevo.kgsp.bc.crypto.digests.SM3Digest;

/**
 * <p>
 * <b>摘要算法工具类</b>
 * </p>
 * 摘要算法可按名称（如SHA1、SHA-256、sm3，不区分大小写）或OID字符串（如1.2.156.10197.1.401）查找
 */
public class KcDigestUtil {

    /**
     * 查找摘要算法
     *
     * @param alg 摘要算法名称或OID字符串
     * @return 摘要算法对象
     * @throws IllegalArgumentException 不支持的摘要算法
     */
    public static Digest findDigest(final String alg) {
        // Trims, drops every hyphen and upper-cases, so " sha-256 " becomes "SHA256". OID strings
        // hold only digits and dots and pass through unchanged. A null alg throws
        // NullPointerException here.
        final String name = alg.trim().replace("-", "").toUpperCase();

        // Each branch returns a new instance, so callers never share digest state.
        if (name.equals("SM3") || name.equals(GMObjectIdentifiers.sm3.getId())) {
            return new SM3Digest();
        } else if (name.equals("SHA1") || name.equals(OIWObjectIdentifiers.idSHA1.getId())) {
            return new SHA1Digest();
        } else if (name.equals("SHA224") || name.equals(NISTObjectIdentifiers.id_sha224.getId())) {
            return new SHA224Digest();
        } else if (name.equals("SHA256") || name.equals(NISTObjectIdentifiers.id_sha256.getId())) {
            return new SHA256Digest();
        } else if (name.equals("SHA384") || name.equals(NISTObjectIdentifiers.id_sha384.getId())) {
            return new SHA384Digest();
        } else if (name.equals("SHA512") || name.equals(NISTObjectIdentifiers.id_sha512.getId())) {
            return new SHA512Digest();
        } else if (name.equals("MD5") || name.equals(PKCSObjectIdentifiers.md5.getId())) {
            return new MD5Digest();
        }

        // The message quotes the caller's original text, not the normalised form.
        throw new IllegalArgumentException("unknown digest alg: " + alg);
    }

    /**
     * 计算摘要
     *
     * @param digest 摘要算法对象
     * @param data   原文
     * @return 摘要值
     */
    public static byte[] digest(final Digest digest, final byte[] data) {
        // Sized from the digest itself: 32 bytes for SHA256 or SM3, 20 for SHA1.
        final byte[] hash = new byte[digest.getDigestSize()];

        digest.update(data, 0, data.length);
        // doFinal writes the hash and resets the digest, so a caller's instance can be used again.
        digest.doFinal(hash, 0);

        return hash;
    }

    public static byte[] sha1(final byte[] data) {
        return digest(new SHA1Digest(), data);
    }
}
