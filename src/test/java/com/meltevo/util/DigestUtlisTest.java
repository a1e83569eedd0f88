/*
 * Checks that DigestUtlis digests byte arrays, files and streams, selecting the algorithm by name.
 * It compares SM3 of "abc" against the expected hex, and SHA-256 of a file and SHA-1 of a stream
 * against the JDK's MessageDigest on the same bytes. DigestUtlis takes names without a hyphen
 * ("SHA256"), while the JDK takes "SHA-256". A path that does not exist gives null.
 */
package com.meltevo.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.meltevo.kgsp.bc.util.encoders.Hex;
import com.meltevo.kgsp.core.crypto.KcDigestUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * DigestUtlis 对数据、文件和流按算法名求摘要
 */
public class DigestUtlisTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void digestsBytesFilesAndStreams() throws Exception {
        byte[] data = "abc".getBytes("UTF-8");
        assertEquals("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0",
                Hex.toHexString(DigestUtlis.digest(data, "SM3")));

        // 100000 zero bytes go through the file-path overload of digest.
        byte[] big = new byte[100000];
        File f = tmp.newFile("data.bin");
        Files.write(f.toPath(), big);
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(big), DigestUtlis.digest(f.getPath(), "SHA256"));

        // verify 只是对流再求一次摘要
        assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(data),
                DigestUtlis.verify(new ByteArrayInputStream(data), KcDigestUtil.findDigest("SHA1")));

        // 文件不存在返回 null
        assertNull(DigestUtlis.digest(new File(tmp.getRoot(), "missing").getPath(), "SHA256"));
    }
}
