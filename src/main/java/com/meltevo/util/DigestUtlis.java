/*
 * Computes message digests of byte arrays, files and input streams, using a digest looked up by
 * algorithm name. The file overload opens a stream and passes it to the stream overload. That
 * overload reads the stream in chunks, feeds each chunk to the digest, closes the stream and
 * writes the final hash into a buffer sized to the digest's output. The verify method hashes a
 * stream the same way, with a smaller read buffer.
 */
package com.meltevo.util;

import com.meltevo.kgsp.bc.crypto.Digest;
import com.meltevo.kgsp.bc.crypto.signers.RSADigestSigner;
import com.meltevo.kgsp.core.crypto.KcDigestUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class DigestUtlis
{

    /**
     * 对数据进行hash
     * 
     * @param oriData 待处理的字节数组
     * @param hashAlg hash算法
     * @return 经过hash算法处理后的结果
     */
    public static byte[] digest(byte[] oriData, String hashAlg)
    {
        Digest digest = KcDigestUtil.findDigest(hashAlg); // 摘要生成器
        return KcDigestUtil.digest(digest, oriData);
    }

    /**
     * 对文件进行hash
     * 
     * @param fileName 文件名路径
     * @param hashAlg hash算法
     * @return 结果
     */
    public static byte[] digest(String fileName, String hashAlg)
    {
        Digest digest = KcDigestUtil.findDigest(hashAlg); // 摘要生成器
        try
        {
            // The stream overload closes this stream, so it is not closed here.
            InputStream in = new FileInputStream(fileName);
            return digest(in, digest);
        }
        catch (FileNotFoundException e)
        {
            // A file that is missing or cannot be opened gives null instead of an exception, so
            // callers must check for null.
            return null;
        }
    }

    /**
     * 流的hash
     * 
     * @param in 流
     */
    public static byte[] digest(InputStream in, Digest digest)
    {
        // The buffer is sized from the digest so doFinal can write the whole hash at offset 0; for
        // example, a 32-byte digest gives a 32-byte result.
        byte[] hashedMsg = new byte[digest.getDigestSize()];
        byte[] temp = new byte[40960];// 用于遍历文本内容
        try
        {
            int byteread = 0; // 读取的字节数
            // read returns -1 at end of stream. Only the first byteread bytes are fed, because a
            // short read leaves stale bytes in the rest of temp.
            while ((byteread = in.read(temp)) != -1)
            {
                digest.update(temp, 0, byteread);
            }
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
            // Any failure while reading or updating gives null.
            return null;
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                    // The hash is finished only after close succeeds inside the finally block.
                    digest.doFinal(hashedMsg, 0);
                }
                catch (IOException e1)
                {
                }
            }
        }
        return hashedMsg;
    }

    public static byte[] verify(InputStream in, Digest digest)
    {
        new RSADigestSigner(digest);
        byte[] hashedMsg = new byte[digest.getDigestSize()];
        // Reading in 256-byte chunks gives the same hash as the 40960-byte buffer above; it only
        // takes more read calls.
        byte[] temp = new byte[256];// 用于遍历文本内容
        try
        {
            int byteread = 0; // 读取的字节数
            while ((byteread = in.read(temp)) != -1)
            {
                digest.update(temp, 0, byteread);
            }
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
            return null;
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                    digest.doFinal(hashedMsg, 0);
                }
                catch (IOException e1)
                {
                }
            }
        }
        return hashedMsg;
    }
}
