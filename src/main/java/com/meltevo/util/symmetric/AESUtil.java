/*
 * Encrypts and decrypts byte arrays and files with AES by running the engine over each 16-byte
 * block separately with the same key, so no block depends on another. The padded methods add PKCS5
 * padding before encrypting and strip it after decrypting. The NOPadding variants do neither and
 * need input that is already a multiple of 16 bytes. The file methods stream 8192-byte chunks
 * through the NOPadding variants and add or remove padding only on the final chunk, so the file
 * encryptor pairs with the file decryptor under the same key.
 */
package com.meltevo.util.symmetric;

import com.meltevo.crypto.engines.AESEngine;
import com.meltevo.crypto.paddings.PKCS5Padding;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;

/**
 * AES 工具类
 */
public class AESUtil {

    /**
     * 生成密钥-256位
     * @return
     * @throws Exception
     */
    public static byte[] generateKey() throws Exception {

        // 安全随机数
        SecureRandom random = new SecureRandom();

        // 32 random bytes give a 256-bit key, and the same array must be passed to both encryption
        // and decryption.
        byte[] key = new byte[32];

        // 产生随机字节数组,该方法替换了byte数组内容
        random.nextBytes(key);

        return key;
    }

    /**
     * 加密
     *
     * @param data : 要加密的数据
     * @param key : 密钥
     * @return : 加密后的数据
     * @throws Exception
     */
    public static byte[] encrypt(byte[] data, byte[] key) throws Exception {

        // 首先对原数据补位-PKCS5Padding填充方式
        byte[] paddingdata = PKCS5Padding.addPadding(data);

        // The output has the same length as the padded input, because each 16-byte block maps to
        // one 16-byte block.
        byte[] redata = new byte[paddingdata.length];

        // AES算法引擎
        AESEngine aesengine = new AESEngine();

        // 指定为加密模式 , 以及密钥值
        aesengine.init(true, key);

        // Both scratch buffers are reused for every block, and out_encrypt is copied out before
        // the next pass overwrites it.
        byte[] in_encrypt = new byte[16];
        byte[] out_encrypt = new byte[16];

        for(int i=0; i<paddingdata.length; i+=16){ // 每16个字节做一次加密

            // A full 16 bytes are copied from offset i, so the padded length must be a multiple of
            // 16 or arraycopy throws on the last block.
            System.arraycopy(paddingdata, i, in_encrypt, 0, in_encrypt.length);

            aesengine.processBlock(in_encrypt,0,out_encrypt, 0);

            System.arraycopy(out_encrypt, 0, redata, i, out_encrypt.length);
        }

        return redata;
    }

    /**
     * 加密不补位
     * @param data
     * @param key
     * @return
     * @throws Exception
     */
    public static byte[] encryptNOPadding(byte[] data, byte[] key) throws Exception {

        // No padding is added, so data.length must be a multiple of 16 or the last arraycopy
        // throws; an empty array skips the loop and returns an empty result.
        byte[] redata = new byte[data.length];

        // AES算法引擎
        AESEngine aesengine = new AESEngine();

        // 指定为加密模式 , 以及密钥值
        aesengine.init(true, key);

        byte[] in_encrypt = new byte[16];
        byte[] out_encrypt = new byte[16];

        for(int i=0; i<data.length; i+=16){ // 每16个字节做一次加密

            System.arraycopy(data, i, in_encrypt, 0, in_encrypt.length);

            aesengine.processBlock(in_encrypt,0,out_encrypt, 0);

            System.arraycopy(out_encrypt, 0, redata, i, out_encrypt.length);
        }

        return redata;
    }

    /**
     * 解密
     *
     * @param data : 要解密的数据
     * @param key : 密钥
     * @return : 解密后的数据
     * @throws Exception
     */
    public static byte[] decrypt(byte[] data, byte[] key) throws Exception {

        // Ciphertext is decrypted block by block into an array of the same length, and its length
        // must be a multiple of 16 for the 16-byte copies to stay in range.
        byte[] redata = new byte[data.length];

        // AES算法引擎
        AESEngine aesengine = new AESEngine();

        // 指定为解密模式 , 以及密钥值
        aesengine.init(false, key);

        byte[] inBlock = new byte[16];
        byte[] outBlock = new byte[16];

        for(int i=0; i<data.length; i+=16){ // 每16个字节做一次解密

            System.arraycopy(data, i, inBlock, 0, inBlock.length);

            aesengine.processBlock(inBlock,0,outBlock, 0);

            System.arraycopy(outBlock, 0, redata, i, outBlock.length);
        }

        // 去除PKCS5Padding补位
        return PKCS5Padding.removePadding(redata);
    }

    /**
     * 解密不去补位
     * @param data
     * @param key
     * @return
     * @throws Exception
     */
    public static byte[] decryptNOPadding(byte[] data, byte[] key) throws Exception {

        // The raw decrypted blocks are returned with any padding still in place, which lets the
        // file decryptor strip padding from its last chunk only.
        byte[] redata = new byte[data.length];

        // AES算法引擎
        AESEngine aesengine = new AESEngine();

        // 指定为解密模式 , 以及密钥值
        aesengine.init(false, key);

        byte[] inBlock = new byte[16];
        byte[] outBlock = new byte[16];

        for(int i=0; i<data.length; i+=16){ // 每16个字节做一次解密

            System.arraycopy(data, i, inBlock, 0, inBlock.length);

            aesengine.processBlock(inBlock,0,outBlock, 0);

            System.arraycopy(outBlock, 0, redata, i, outBlock.length);
        }

        return redata;
    }

    /**
     * 加密文件
     *
     * @param inpath
     * @param outpath
     * @param key
     * @throws Exception
     */
    public static void encrypt(String inpath, String outpath, byte[] key) throws Exception {

        InputStream in = null;
        OutputStream out = null;

        try {
            in = new FileInputStream(inpath);
            out = new FileOutputStream(outpath);

            // 8192 bytes is 512 AES blocks, so every full chunk encrypts without padding.
            int blockSize = 8192; // 每次读取的流长度
            int outputSize = 8192; // 每次写入的流长度
            byte[] inBytes = new byte[blockSize];
            byte[] outBytes = new byte[outputSize];

            byte[] lastBytes = null; // 最后一次读入的字节

            int inLength = 0; // 每次读入的实际字节数
            boolean more = true;

            // 读取文件
            while(more){
                inLength = in.read(inBytes);
                // Any read shorter than 8192 bytes is treated as the end of the file, and the loop
                // stops after storing the tail.
                if(inLength==blockSize){ // 每次读入的字节数与预期值一致
                    outBytes = encryptNOPadding(inBytes, key);
                    // 输出到文件
                    out.write(outBytes, 0, outBytes.length);
                }else{ // 已经到达文件结尾
                    if(inLength>0){ // 还有部分字节
                        lastBytes = new byte[inLength];
                        System.arraycopy(inBytes, 0, lastBytes, 0, inLength);
                    }else{ // 已经没有字节了
                        // A read of -1 or 0 leaves an empty tail, which is still padded and
                        // encrypted below.
                        lastBytes = new byte[0];
                    }
                    more = false;
                }
            }

            // Padding is applied only to the tail: for an 8200-byte file, one 8192-byte chunk is
            // encrypted as is and the remaining 8 bytes are padded and encrypted here.
            lastBytes = PKCS5Padding.addPadding(lastBytes);
            outBytes = encryptNOPadding(lastBytes, key);
            out.write(outBytes, 0, outBytes.length);
            out.flush();

        } catch (Exception e){
            // Any failure, including I/O errors, is rethrown wrapped in a plain Exception, and the
            // finally block still closes both streams, output first.
            throw new Exception(e);
        } finally {
            if(out != null){
                out.close();
            }
            if(in != null){
                in.close();
            }
        }
    }

    /**
     * 解密文件
     *
     * @param inpath
     * @param outpath
     * @param key
     * @throws Exception
     */
    public static void decrypt(String inpath, String outpath, byte[] key) throws Exception {

        InputStream in = null;
        OutputStream out = null;

        try {
            in = new FileInputStream(inpath);
            out = new FileOutputStream(outpath);

            int blockSize = 8192; // 每次读取的流长度
            int outputSize = 8192; // 每次写入的流长度
            byte[] inBytes = new byte[blockSize];
            byte[] outBytes = new byte[outputSize];

            int inLength = 0; // 每次读入的实际字节数
            boolean more = true;
            // first marks the opening pass, when outBytes still holds the initial empty buffer
            // rather than a chunk that was read.
            boolean first = true;

            while(more){
                inLength = in.read(inBytes);
                // Decryption lags one read behind: each chunk is held in outBytes and decrypted
                // only once the next read returns data, so the last chunk is still held when the
                // read returns -1 and can have its padding removed.
                if(inLength>0){
                    if(!first){ // 跳过第一次读入
                        outBytes = decryptNOPadding(outBytes, key);
                        out.write(outBytes, 0, outBytes.length);
                    }
                    if(inLength!=outBytes.length){ // 重新分配输出缓冲区
                        // The holding buffer is resized when a read is not 8192 bytes long, so
                        // decryptNOPadding sees only the bytes actually read.
                        outBytes = new byte[inLength];
                    }
                    System.arraycopy(inBytes, 0, outBytes, 0, inLength);
                }else{
                    // At end of input, the held final chunk is decrypted and unpadded, matching
                    // the padded tail written by the file encryptor.
                    outBytes = decryptNOPadding(outBytes, key);
                    outBytes = PKCS5Padding.removePadding(outBytes);
                    out.write(outBytes, 0, outBytes.length);
                    more = false;
                }
                first = false;
            }
            out.flush();

        } catch (Exception e){
            // Errors are wrapped as in the encryptor, and both streams are closed in the finally
            // block.
            throw new Exception(e);
        } finally {
            if(out != null){
                out.close();
            }
            if(in != null){
                in.close();
            }
        }
    }
}
