/*
 * Adapts an SM3Digest to the standard MessageDigest API under the name "SM3", passing every
 * update, reset and finish straight to one SM3 state held by the instance.
 */
package com.meltevo.util.digest;

import com.meltevo.kgsp.bc.crypto.digests.SM3Digest;

import java.security.MessageDigest;

/**
 * sm3消息摘要
 */
public class Sm3MessageDigest extends MessageDigest {
    private SM3Digest sm3Digest = null;

    public Sm3MessageDigest() {
        super("SM3");

        sm3Digest = new SM3Digest();
    }

    @Override
    protected void engineUpdate(byte input) {
        sm3Digest.update(input);
    }

    @Override
    protected void engineUpdate(byte[] input, int offset, int len) {
        sm3Digest.update(input, offset, len);
    }

    @Override
    protected byte[] engineDigest() {
        // The output buffer is sized by the digest itself, and doFinal writes the finished hash
        // into it from offset zero.
        byte[] bout = new byte[sm3Digest.getDigestSize()];
        sm3Digest.doFinal(bout, 0);
        return bout;
    }

    @Override
    protected void engineReset() {
        sm3Digest.reset();
    }
}
