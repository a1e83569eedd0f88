/*
 * Pads data to a whole number of 16-byte blocks and strips that padding again, handing the
 * byte-level work to the library's PKCS7Padding; both methods return new arrays and leave the
 * input untouched.
 */
package com.meltevo.crypto.paddings;

import com.meltevo.kgsp.bc.crypto.InvalidCipherTextException;
import com.meltevo.kgsp.bc.crypto.paddings.PKCS7Padding;

import java.util.Arrays;

/**
 * PKCS5 补位(16字节分组): 补 n 个值为 n 的字节, n 取 1~16
 */
public class PKCS5Padding {

    private static final int BLOCK_SIZE = 16;

    /**
     * 补位
     */
    public static byte[] addPadding(byte[] data) {
        // At least one pad byte is always added: 16 input bytes give a 32-byte result with a full
        // block of padding, 5 bytes give 16 bytes with 11 pad bytes.
        byte[] out = new byte[(data.length / BLOCK_SIZE + 1) * BLOCK_SIZE];
        System.arraycopy(data, 0, out, 0, data.length);
        new PKCS7Padding().addPadding(out, data.length);
        return out;
    }

    /**
     * 去除补位
     *
     * @throws InvalidCipherTextException 补位数据错误
     */
    public static byte[] removePadding(byte[] data) throws InvalidCipherTextException {
        // padCount checks the trailing bytes and throws InvalidCipherTextException when they are
        // not valid padding; the copy keeps everything before them.
        int count = new PKCS7Padding().padCount(data);
        return Arrays.copyOf(data, data.length - count);
    }
}
