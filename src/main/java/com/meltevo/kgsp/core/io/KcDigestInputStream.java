package com.meltevo.kgsp.core.io;

import com.meltevo.kgsp.bc.crypto.Digest;
import com.meltevo.kgsp.bc.crypto.io.DigestInputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * a Intermediation InputStream for data which is need to be   for digest <br>
 * First data will be stored in a ByteArrayOutputStream,and the object of Digest will be set <br>
 * Second Stream will be Processed by  DigestInputStream
 */

public class KcDigestInputStream extends DigestInputStream {
    private ByteArrayOutputStream baos;

    public KcDigestInputStream(InputStream stream, Digest digest) {
        super(stream, digest);
    }

    public KcDigestInputStream(InputStream stream) {
        this(stream, null);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int n = 0;
        if (digest == null) { // 无digest ,有 ByteArrayOutputStream 存储对象

            if (baos == null) {
                baos = new ByteArrayOutputStream();
            }
            n = in.read(b, off, len);//读出len
            if (n > 0) {
                baos.write(b, off, n);//存入baos
            }

        } else {
            //如果存储块已存在,把存储块中数据添加到digest中
            if (baos != null) {
                byte[] cachedData = baos.toByteArray();
                digest.update(cachedData, 0, cachedData.length);
                baos.close();
                baos = null;
            }
            //由DigestInputStream读取并更新digest
            n = super.read(b, off, len);//读出len

        }

        return n;
    }

    /**
     * 设置digest
     *
     * @param digest
     */
    public void setDigest(Digest digest) {
        this.digest = digest;
    }


}
