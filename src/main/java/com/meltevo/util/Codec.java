/*
 * Decodes hexadecimal text into raw bytes through one shared HexEncoder, turning any decoding
 * failure into an IllegalArgumentException.
 */
package com.meltevo.util;

import com.meltevo.kgsp.bc.util.encoders.HexEncoder;

import java.io.ByteArrayOutputStream;

/**
 * 对二进制数据编码的辅助类.
 */
public class Codec
{

    private static final HexEncoder hexEncoder;
    
    static
    {
        hexEncoder = new HexEncoder(); // 解码十六进制专用编码器
    }

    /**
     * 将十六进制编码还原成为二进制.
     */
    public static byte[] decodeHex(String data)
    {
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        try
        {
            hexEncoder.decode(data, bOut);
        }
        catch (Exception e)
        {
            // Any exception from the encoder, checked or not, is rethrown unchecked with the
            // original as its cause, so callers need no checked handling.
            throw new IllegalArgumentException("exception decoding Hex string: " + e.getMessage(), e);
        }
        return bOut.toByteArray();
    }
}
