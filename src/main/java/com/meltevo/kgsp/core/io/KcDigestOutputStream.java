/*
 * Passes every written byte on to the wrapped stream and feeds the same bytes into a digest, so
 * the hash of everything written can be finished later through getDigest.
 */
package com.meltevo.kgsp.core.io;

import com.meltevo.kgsp.bc.crypto.Digest;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 写出数据的同时计算摘要，与KcDigestInputStream相对应
 */
public class KcDigestOutputStream extends FilterOutputStream {
    protected Digest digest;

    public KcDigestOutputStream(OutputStream stream, Digest digest) {
        super(stream);
        this.digest = digest;
    }

    @Override
    public void write(int b) throws IOException {
        // The digest is updated before the write, so bytes are hashed even if the underlying write
        // then fails.
        digest.update((byte) b);
        out.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        // Overriding the array form keeps bulk writes bulk; FilterOutputStream's own version would
        // route each byte through write(int).
        digest.update(b, off, len);
        out.write(b, off, len);
    }

    public Digest getDigest() {
        return digest;
    }
}
