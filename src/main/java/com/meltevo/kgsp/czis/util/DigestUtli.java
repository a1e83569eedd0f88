/*
 * Hashes a byte array or a whole input stream with a digest chosen by name or OID through
 * KcDigestUtil, feeding the input in fixed-size chunks.
 */
package com.meltevo.kgsp.czis.util;

import com.meltevo.kgsp.bc.crypto.Digest;
import com.meltevo.kgsp.core.crypto.KcDigestUtil;
import com.meltevo.kgsp.core.exception.KcException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 摘要工具: 按算法名称(如 "SM3"、"sm3"、"SHA256")或OID字符串(如 "1.2.156.10197.1.401")计算摘要
 */
public class DigestUtli {

    /**
     * 计算数据的摘要
     */
    public static byte[] hash(byte[] data, String digName) throws KcException {
        // The array form reuses the stream path; a null array throws NullPointerException when the
        // stream is built.
        return hash(new ByteArrayInputStream(data), digName);
    }

    /**
     * 读完输入流并计算摘要(不关闭流); 不支持的算法由 KcDigestUtil 抛出 IllegalArgumentException
     */
    public static byte[] hash(InputStream is, String digName) throws KcException {
        // The lookup comes first, so an unknown name fails before any input is consumed.
        Digest digest = KcDigestUtil.findDigest(digName);

        byte[] buf = new byte[8192];
        int n;
        try {
            // Reads until -1; a read that returns 0 bytes just loops again.
            while ((n = is.read(buf)) != -1) {
                digest.update(buf, 0, n);
            }
        } catch (IOException e) {
            // Read failures become 100003, and the stream is left open for the caller to close.
            throw new KcException(100003, "read data to digest", e);
        }

        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out, 0);
        return out;
    }
}
