/*
 * Static pass-throughs to the bundled Hex codec with no checks of their own, so odd-length or
 * non-hex input is handled however Hex.decode handles it.
 */
package com.meltevo.svs.client.util;

import com.meltevo.kgsp.bc.util.encoders.Hex;

/**
 * 十六进制字符串与字节数组的转换
 */
public class HexUtils {

    /**
     * 十六进制字符串（大小写均可）转字节数组
     */
    public static byte[] hexToByteArray(String hex) {
        return Hex.decode(hex);
    }

    /**
     * 字节数组转十六进制字符串（小写）
     */
    public static String bytesToHex(byte[] bytes) {
        return Hex.toHexString(bytes);
    }
}
