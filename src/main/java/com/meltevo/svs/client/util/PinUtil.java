/*
 * Builds and reads PIN blocks and account-number blocks. pinStrToPinBlock writes the digit count
 * followed by the digits as hex nibbles, then fills with 0xFF. PanStrToPanBlock right-aligns
 * twelve account digits in a zero-filled block. pinXorPan combines the two blocks byte by byte,
 * and pinBlockToPinStr recovers the digits. isPin and isAccount screen the inputs, and rejected
 * input yields null.
 */
package com.meltevo.svs.client.util;

import com.meltevo.kgsp.bc.util.encoders.Hex;

/**
 * PIN口令制作工具类
 */
public class PinUtil
{
    /**
     * 将PIN 口令转换为PIN Block字节数组
     *
     * @param strPin PIN 口令
     * @return PIN Block 字节数组
     */
    public static byte[] pinStrToPinBlock(String strPin , int blockLength)
    {
        // A null PIN throws NullPointerException here rather than returning null.
        if (!isPin(strPin)) {
            return null;
        }

        byte[] result = new byte[blockLength];
        int length = strPin.length();
        // The first byte holds the digit count; "1234" gives 0x04.
        result[0] = (byte) length;
        byte[] pinByte = null;
        // An odd count gets an F nibble so the hex string has an even length; "12345" becomes
        // "12345F".
        if(length%2 == 0){
            pinByte = HexUtils.hexToByteArray(strPin);
        }else{
            pinByte = HexUtils.hexToByteArray(strPin + "F");
        }
        // blockLength must leave room for the digits after the count byte, or arraycopy throws
        // IndexOutOfBoundsException.
        System.arraycopy(pinByte , 0 , result , 1 , pinByte.length);

        for(int i=pinByte.length+1 ; i<blockLength ; i++){
            result[i] = (byte)0xFF;
        }

        return result;
    }

    public static String pinBlockToPinStr(byte[] block)
    {
        String strPin = new String(Hex.encode(block));
        // The count is a signed byte, so values of 0x80 or more are negative and fail the len<4
        // test. The count must also fit the hex digits after the first byte; an 8-byte block holds
        // 14, so the limit of 12 decides. An empty array throws ArrayIndexOutOfBoundsException.
        int len = block[0];
        if((len>block.length*2-2) || len>12 || len<4){
            return null;
        }
        // Skips the two hex characters of the count byte, and len leaves out the F padding.
        return strPin.substring(2, 2 + len);
    }

    /**
     * 将主账号字符转换为Pan格式，并转换为字节数组
     *
     * @param pan  主账号
     * @return 主账号字节数组
     */
    public static byte[] PanStrToPanBlock(String pan, int blockLength)
    {
        // Any non-digit character rejects the account; null throws NullPointerException.
        if (!isAccount(pan)) {
            return null;
        }
        // Drops the last digit and keeps the rightmost 12 of the rest, zero-padding on the left.
        // "6222021234567890123" gives "123456789012", and "12345" gives "000000001234".
        pan = pan.substring(0, pan.length() - 1);
        while (pan.length() < 12) {
            pan = "0" + pan;
        }
        pan = pan.substring(pan.length() - 12);

        byte[] panByte = HexUtils.hexToByteArray(pan);
        byte[] result = new byte[blockLength];
        // Right-aligns the account bytes, so the leading bytes stay zero; blockLength must be at
        // least the account's byte length.
        System.arraycopy(panByte, 0, result, blockLength - panByte.length, panByte.length);

        return result;
    }


    /**
     * pin数据与pan数据异或
     *
     * @param pin pin block
     * @param pan pan block
     */
    public static byte[] pinXorPan(byte[] pin, byte[] pan) {
        // Uses the shorter length, so extra bytes in the longer block are dropped.
        int len = (pin.length > pan.length) ? pan.length : pin.length;
        byte[] block = new byte[len];
        for (int i = 0; i < len; i++) {
            block[i] = (byte) (pin[i] ^ pan[i]);
        }
        return block;
    }

    /**
     * 账号有效性校验
     */
    public static boolean isAccount(final String account){
        // At least one digit is required, so the empty string fails.
        return account.matches("[0-9]+");
    }


    /**
     * pin有效性校验
     */
    public static boolean isPin(final String pin){
        // Only strings of 4 to 12 ASCII digits pass.
        return pin.matches("[0-9]{4,12}");
    }

}
