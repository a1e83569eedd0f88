package com.meltevo.kgsp.core.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.meltevo.kgsp.bc.util.encoders.Hex;

import org.junit.Test;

/**
 * HMac计算（默认SHA256，默认密钥为16字节0）
 */
public class KcHMacUtilTest {

    private final byte[] msg = "what do ya want for nothing?".getBytes();

    @Test
    public void hmacKnownAnswersAndDefaults() {
        // RFC 4231 / RFC 2202 测试向量
        byte[] key = "Jefe".getBytes();
        assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843",
                Hex.toHexString(KcHMacUtil.encrypt(msg, key)));
        assertEquals("effcdf6ae5eb2fa2d27416d5f184df9c259a7c79", Hex.toHexString(KcHMacUtil.encrypt(msg, key, "sha1")));
        assertEquals("750c783e6ab0b503eaa86e310a5db738", Hex.toHexString(KcHMacUtil.encrypt(msg, key, "MD5")));
        assertEquals(32, KcHMacUtil.encrypt(msg, key, "SM3").length);
        assertEquals(64, KcHMacUtil.encrypt(msg, key, "SHA512").length);

        // 默认密钥与默认算法；未知算法按SHA256
        byte[] defaultMac = KcHMacUtil.encrypt(msg, new byte[16], "SHA256");
        assertArrayEquals(defaultMac, KcHMacUtil.encrypt(msg));
        assertArrayEquals(defaultMac, KcHMacUtil.encrypt(msg, "NOSUCH"));
    }
}
