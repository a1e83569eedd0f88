/*
 * Signs with SM2 and RSA keys through KcSignerFactory: a signer made from each private key and a
 * verifier made from the self-signed certificate of the same pair. Changed data, a flipped
 * signature bit and signing from a certificate alone are each rejected. An RSA signature made with
 * SHA1 also fails against the default digest.
 */
package com.meltevo.kgsp.core.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.meltevo.kgsp.bc.cert.X509CertificateHolder;
import com.meltevo.kgsp.core.cms.CertIssue;
import com.meltevo.kgsp.core.cms.RSACertIssue;
import com.meltevo.kgsp.core.cms.SM2CertIssue;
import com.meltevo.kgsp.core.exception.KcException;

import org.junit.Test;

/**
 * 签名对象工厂，SM2/RSA签名后验签，篡改的签名或原文被拒绝
 */
public class KcSignerTest {

    private final byte[] data = "Hello,world!".getBytes();

    @Test
    public void signThenVerifyBothAlgs() throws Exception {
        KcRSA rsa = new KcRSA();
        rsa.generateKeyPair(1024);
        // The three arrays are index-aligned: entry i of the key pairs, the issuers and the
        // expected algorithm names belong together.
        KcAsymmetricKeyPair[] keyPairs = {new KcSM2().generateKeyPair(), rsa};
        CertIssue[] issues = {new SM2CertIssue(), new RSACertIssue()};
        String[] signAlgs = {"SM3WITHSM2", "SHA256WithRSAEncryption"};

        for (int i = 0; i < keyPairs.length; i++) {
            issues[i].setCertDn("CN=signer, C=CN");
            issues[i].setIssuerKeyPair(keyPairs[i]);
            X509CertificateHolder cert = issues[i].issueSelfSignedCert();

            KcSigner signer = KcSignerFactory.createSignerByPrivateKey(keyPairs[i].getPrivateKey());
            KcSigner verifier = KcSignerFactory.createSignerByCert(cert);
            assertEquals(signAlgs[i], signer.getSignAlg());

            byte[] sign = signer.sign(data);
            assertTrue(verifier.verify(data, sign));
            assertFalse(verifier.verify("Hello,world?".getBytes(), sign));
            // Flips the lowest bit of the last signature byte, so the signature keeps its length
            // but no longer matches.
            sign[sign.length - 1] ^= 1;
            assertFalse(verifier.verify(data, sign));

            // 只有证书时不能签名
            try {
                verifier.sign(data);
                fail("signed without private key");
            } catch (KcException e) {
                assertEquals(100120, e.getErrorNo());
            }
        }
    }

    @Test
    public void rsaDigestAlgMustMatch() throws Exception {
        KcRSA rsa = new KcRSA();
        rsa.generateKeyPair(1024);
        // This signer holds both keys, so the same object signs with SHA1 and then verifies.
        KcSigner signer = new KcRSASigner(rsa);
        signer.setDigestAlg("SHA1");
        byte[] sign = signer.sign(data);

        assertTrue(signer.verify(data, sign));
        // 默认SHA256验签时摘要算法不符
        assertFalse(new KcRSASigner(rsa.getPublicKey(), null).verify(data, sign));
    }
}
