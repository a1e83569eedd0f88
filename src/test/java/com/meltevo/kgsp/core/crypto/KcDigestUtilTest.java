package com.meltevo.kgsp.core.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.meltevo.kgsp.bc.crypto.Digest;
import com.meltevo.kgsp.bc.util.encoders.Base64;
import com.meltevo.kgsp.bc.util.encoders.Hex;
import com.meltevo.kgsp.core.io.KcDigestInputStream;
import com.meltevo.kgsp.core.io.KcDigestOutputStream;
import com.meltevo.kgsp.core.util.ImprintUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.Test;

/**
 * 摘要算法按名称/OID查找，摘要流与一次性摘要一致，摘要指纹
 */
public class KcDigestUtilTest {

    private final byte[] abc = "abc".getBytes();

    @Test
    public void findByNameOrOid() {
        String sm3Abc = "66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0";
        for (String alg : new String[] {"sm3", "1.2.156.10197.1.401"}) {
            assertEquals(sm3Abc, Hex.toHexString(KcDigestUtil.digest(KcDigestUtil.findDigest(alg), abc)));
        }
        String sha256Abc = "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad";
        for (String alg : new String[] {"SHA-256", "2.16.840.1.101.3.4.2.1"}) {
            assertEquals(sha256Abc, Hex.toHexString(KcDigestUtil.digest(KcDigestUtil.findDigest(alg), abc)));
        }
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Hex.toHexString(KcDigestUtil.sha1(abc)));
        assertEquals(Hex.toHexString(KcDigestUtil.sha1(abc)),
                Hex.toHexString(KcDigestUtil.digest(KcDigestUtil.findDigest("1.3.14.3.2.26"), abc)));
    }

    @Test
    public void digestStreamsEqualOneShot() throws Exception {
        byte[] data = new byte[20000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        byte[] expected = KcDigestUtil.digest(KcDigestUtil.findDigest("SM3"), data);

        KcDigestOutputStream dos = new KcDigestOutputStream(new ByteArrayOutputStream(), KcDigestUtil.findDigest("SM3"));
        dos.write(data, 0, 100);
        dos.write(data[100]);
        dos.write(data, 101, data.length - 101);
        assertArrayEquals(expected, doFinal(dos.getDigest()));

        // 未设置摘要前读出的数据先缓存，设置摘要后一并计入
        KcDigestInputStream dis = new KcDigestInputStream(new ByteArrayInputStream(data));
        byte[] buf = new byte[4096];
        readFully(dis, buf, 1000);
        dis.setDigest(KcDigestUtil.findDigest("SM3"));
        while (dis.read(buf, 0, buf.length) > 0) {
        }
        assertArrayEquals(expected, doFinal(dis.getDigest()));
    }

    @Test
    public void imprintsAreBase64Sha1() {
        assertEquals(new String(Base64.encode(KcDigestUtil.sha1(abc))), ImprintUtil.genImprint(abc));
        assertEquals(new String(Base64.encode(KcDigestUtil.digest(KcDigestUtil.findDigest("SM3"), abc))),
                ImprintUtil.genImprint(abc, ImprintUtil.IMPRINT_ALG_SM3));
    }

    private static void readFully(InputStream in, byte[] buf, int len) throws Exception {
        int off = 0;
        while (off < len) {
            off += in.read(buf, off, len - off);
        }
    }

    private static byte[] doFinal(Digest digest) {
        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out, 0);
        return out;
    }
}
