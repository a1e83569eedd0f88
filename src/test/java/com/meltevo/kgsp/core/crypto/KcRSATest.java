/*
 * Exercises RSA with a freshly generated 1024-bit key pair. Raw KcRSA encryption is checked in
 * both key directions, with and without padding. KcRsaEncrpytor is then checked over a self-signed
 * certificate: a certificate-only store can encrypt, but only the store that also holds the
 * private key can decrypt.
 */
package com.meltevo.kgsp.core.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.meltevo.kgsp.bc.cert.X509CertificateHolder;
import com.meltevo.kgsp.core.cert.KcRSACertStore;
import com.meltevo.kgsp.core.cert.KcRSAKeyStore;
import com.meltevo.kgsp.core.cms.RSACertIssue;
import com.meltevo.kgsp.core.exception.KcException;
import com.meltevo.kgsp.svs.crypto.KcRsaEncrpytor;

import org.junit.Test;

/**
 * RSA密钥、公私钥双向加解密；KcRsaEncrpytor公钥加密私钥解密
 */
public class KcRSATest {

    /**
     * A 20-byte SHA-1 digest, small enough to fit one 1024-bit RSA block in either padding mode.
     */
    private final byte[] plain = KcDigestUtil.sha1("Hello,world!".getBytes());

    @Test
    public void rawRsaBothWays() throws Exception {
        KcRSA rsa = new KcRSA();
        rsa.generateKeyPair(1024);

        assertArrayEquals(plain, rsa.decryptByPrivKey(rsa.encryptByPubKey(plain)));
        assertArrayEquals(plain, rsa.decryptByPubKey(rsa.encryptByPrivKey(plain)));

        // 无填充：密文长度为模长
        rsa.setPaddingMode(KcRSA.RSA_PADDING_NONE);
        byte[] sec = rsa.encryptByPubKey(plain);
        // 1024 bits / 8 = 128 bytes of ciphertext, yet decryptByPrivKey still returns the input at
        // its own 20-byte length.
        assertEquals(128, sec.length);
        assertArrayEquals(plain, rsa.decryptByPrivKey(sec));
    }

    @Test
    public void encryptorWithCertAndKeyStore() throws Exception {
        KcRSA rsa = new KcRSA();
        rsa.generateKeyPair(1024);
        RSACertIssue issue = new RSACertIssue();
        issue.setCertDn("CN=enc, C=CN");
        issue.setIssuerKeyPair(rsa);
        X509CertificateHolder cert = issue.issueSelfSignedCert();

        // Both encryptors wrap the same certificate; only the key store also carries the private
        // key, so only withKey can decrypt.
        KcRsaEncrpytor pubOnly = new KcRsaEncrpytor(new KcRSACertStore(cert));
        KcRsaEncrpytor withKey = new KcRsaEncrpytor(new KcRSAKeyStore(cert, rsa.getPrivateKey()));
        byte[] sec = pubOnly.encrypt(plain);
        assertArrayEquals(plain, withKey.decrypt(sec));

        // Decrypting with the certificate-only store must raise 100125 instead of returning data.
        try {
            pubOnly.decrypt(sec);
            fail("decrypted without private key");
        } catch (KcException e) {
            assertEquals(100125, e.getErrorNo());
        }
        // 被篡改的密文无法通过PKCS#1解码
        sec[sec.length - 1] ^= 1;
        try {
            withKey.decrypt(sec);
            fail("decrypted tampered data");
        } catch (KcException e) {
            assertEquals(100141, e.getErrorNo());
        }
    }
}
