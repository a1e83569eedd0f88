package com.meltevo.kgsp.czis.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.meltevo.kgsp.bc.asn1.gm.GMObjectIdentifiers;
import com.meltevo.kgsp.bc.operator.DefaultAlgorithmNameFinder;
import com.meltevo.kgsp.bc.util.encoders.Hex;
import com.meltevo.kgsp.core.exception.KcException;

import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;

/**
 * DigestUtli: 按名称或 OID 对数据与流求摘要(czis 签名/验签用)
 */
public class DigestUtliTest {

    private static final String SM3_ABC = "66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0";

    @Test
    public void hashByFinderName() throws Exception {
        // czis 代码中的名称来自 DefaultAlgorithmNameFinder, 对 SM3 给出的是 OID 字符串（名称与 OID 的查找见 KcDigestUtilTest）
        String finderName = new DefaultAlgorithmNameFinder().getAlgorithmName(GMObjectIdentifiers.sm3);
        assertEquals(SM3_ABC, Hex.toHexString(DigestUtli.hash("abc".getBytes("UTF-8"), finderName)));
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
