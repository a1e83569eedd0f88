/*
 * SM4 in ECB mode over byte arrays and over files. The array methods run the engine on consecutive
 * 16-byte blocks without any padding. The file methods stream the input and process complete
 * blocks as they arrive, but always hold back the last block. That held block is where PKCS5
 * padding is added on encryption or stripped on decryption.
 */
package com.meltevo.util.symmetric;

import com.meltevo.crypto.paddings.PKCS5Padding;
import com.meltevo.kgsp.bc.crypto.engines.SM4Engine;
import com.meltevo.kgsp.bc.crypto.params.KeyParameter;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * SM4 工具类(ECB)
 */
public class SM4Util {

    private static final int BLOCK_SIZE = 16;

    /**
     * 生成密钥-128位
     * @return
     */
    public byte[] generateKey() {
        // 16 random bytes make a 128-bit SM4 key; a new SecureRandom is created on each call.
        byte[] key = new byte[16];
        new SecureRandom().nextBytes(key);
        return key;
    }

    /**
     * ECB加密, 不补位, 数据长度须为16的整数倍
     */
    public byte[] SM4EncryptECB(byte[] data, byte[] key) {
        return process(true, data, key);
    }

    /**
     * ECB解密, 不去补位
     */
    public byte[] SM4DecryptECB(byte[] data, byte[] key) {
        return process(false, data, key);
    }

    private byte[] process(boolean forEncryption, byte[] data, byte[] key) {
        SM4Engine engine = new SM4Engine();
        // A fresh engine per call, so no cipher state carries over between calls.
        engine.init(forEncryption, new KeyParameter(key));

        byte[] redata = new byte[data.length];
        for (int i = 0; i < data.length; i += BLOCK_SIZE) { // 每16个字节处理一次
            engine.processBlock(data, i, redata, i);
        }
        return redata;
    }

    /**
     * 加密文件, 最后一块按PKCS5Padding补位
     *
     * @param inpath
     * @param outpath
     * @param key
     * @throws Exception
     */
    public void encrypt(String inpath, String outpath, byte[] key) throws Exception {
        processFile(true, inpath, outpath, key);
    }

    /**
     * 解密文件, 并去除最后一块的补位
     *
     * @param inpath
     * @param outpath
     * @param key
     * @throws Exception
     */
    public void decrypt(String inpath, String outpath, byte[] key) throws Exception {
        processFile(false, inpath, outpath, key);
    }

    private void processFile(boolean forEncryption, String inpath, String outpath, byte[] key) throws Exception {
        InputStream in = null;
        OutputStream out = null;

        try {
            in = new FileInputStream(inpath);
            out = new FileOutputStream(outpath);

            byte[] inBytes = new byte[8192];
            ByteArrayOutputStream pending = new ByteArrayOutputStream(); // 未处理的字节
            int inLength = 0;

            while ((inLength = in.read(inBytes)) != -1) {
                pending.write(inBytes, 0, inLength);
                byte[] buf = pending.toByteArray();
                // 保留最后一块(可能不完整或含补位), 其余整块先处理
                int n = ((buf.length - 1) / BLOCK_SIZE) * BLOCK_SIZE;
                if (n > 0) {
                    // Only the first n bytes are processed. The remaining 1 to 16 bytes are moved
                    // back into pending.
                    out.write(process(forEncryption, Arrays.copyOf(buf, n), key));
                    pending.reset();
                    pending.write(buf, n, buf.length - n);
                }
            }

            // pending now holds 1 to 16 bytes, or 0 for an empty input file. PKCS5 padding on
            // encryption brings it to a multiple of 16, adding a whole extra block when it was
            // already 16 or 0.
            byte[] lastBytes = pending.toByteArray();
            if (forEncryption) {
                out.write(SM4EncryptECB(PKCS5Padding.addPadding(lastBytes), key));
            } else {
                out.write(PKCS5Padding.removePadding(SM4DecryptECB(lastBytes, key)));
            }
            out.flush();

        } catch (Exception e) {
            // Any failure is rethrown wrapped in a plain Exception. The finally block still closes
            // the output stream and then the input stream.
            throw new Exception(e);
        } finally {
            if (out != null) {
                out.close();
            }
            if (in != null) {
                in.close();
            }
        }
    }
}
