package com.meltevo.kgsp.czis.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.meltevo.kgsp.bc.asn1.gm.GMObjectIdentifiers;
import com.meltevo.kgsp.bc.operator.DefaultAlgorithmNameFinder;
import com.meltevo.kgsp.bc.util.encoders.Hex;
import com.meltevo.kgsp.core.exception.KcException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;

/**
 * DigestUtli: 按名称或 OID 求摘要(czis 签名/验签用)
 */
public class DigestUtliTest {

    private static final String SM3_ABC = "66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0";

    @Test
    public void hashByNameOrOid() throws Exception {
        byte[] abc = "abc".getBytes("UTF-8");
        // czis 代码中的名称来自 DefaultAlgorithmNameFinder, 对 SM3 给出的是 OID 字符串
        String finderName = new DefaultAlgorithmNameFinder().getAlgorithmName(GMObjectIdentifiers.sm3);
        for (String name : new String[] {"SM3", "sm3", finderName}) {
            assertEquals(name, SM3_ABC, Hex.toHexString(DigestUtli.hash(abc, name)));
            assertEquals(name, SM3_ABC, Hex.toHexString(DigestUtli.hash(new ByteArrayInputStream(abc), name)));
        }
        assertArrayEquals(java.security.MessageDigest.getInstance("SHA-256").digest(abc), DigestUtli.hash(abc, "SHA256"));
    }

    @Test
    public void readFailureIsKcException() throws Exception {
        InputStream broken = new InputStream() {
            public int read() throws IOException {
                throw new IOException("broken");
            }
        };
        try {
            DigestUtli.hash(broken, "SM3");
            fail("read error swallowed");
        } catch (KcException e) {
            assertEquals(100003, e.getErrorNo());
        }
    }
}
