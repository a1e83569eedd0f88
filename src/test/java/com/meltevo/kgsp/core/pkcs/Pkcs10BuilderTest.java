/*
 * Builds PKCS#10 requests for an RSA and an SM2 key pair via Pkcs10BuilderFactory and parses them
 * back with the library request class. It checks the subject, the algorithm identifiers, and that
 * each signature verifies with the matching public key. A request with an empty subject must be
 * refused.
 */
package com.meltevo.kgsp.core.pkcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.meltevo.kgsp.bc.asn1.ASN1ObjectIdentifier;
import com.meltevo.kgsp.bc.asn1.x500.X500Name;
import com.meltevo.kgsp.bc.operator.DefaultDigestAlgorithmIdentifierFinder;
import com.meltevo.kgsp.bc.operator.bc.BcRSAContentVerifierProviderBuilder;
import com.meltevo.kgsp.bc.pkcs.PKCS10CertificationRequest;
import com.meltevo.kgsp.core.crypto.KcRSA;
import com.meltevo.kgsp.core.crypto.KcSM2;
import com.meltevo.kgsp.core.crypto.KcSM2Signer;
import com.meltevo.kgsp.core.exception.KcException;

import org.junit.Test;

/**
 * PKCS#10 证书请求（RSA 与 SM2）
 */
public class Pkcs10BuilderTest {

    @Test
    public void rsaAndSm2RequestsCarryValidSignatures() throws Exception {
        KcRSA rsa = new KcRSA();
        rsa.generateKeyPair(1024);
        Pkcs10Builder rsaBuilder = Pkcs10BuilderFactory.createPkcs10Builder(rsa);
        PKCS10CertificationRequest rsaReq = new PKCS10CertificationRequest(rsaBuilder.build("CN=rsa user, C=CN"));
        assertEquals(new X500Name("CN=rsa user, C=CN"), rsaReq.getSubject());
        // The RSA signature is checked by the library's RSA verifier, built from the key pair's
        // public key.
        assertTrue(rsaReq.isSignatureValid(new BcRSAContentVerifierProviderBuilder(
                new DefaultDigestAlgorithmIdentifierFinder()).build(rsa.getPublicKey())));

        // 空密钥对时先生成密钥
        KcSM2 sm2 = new KcSM2();
        Pkcs10Builder sm2Builder = Pkcs10BuilderFactory.createPkcs10Builder(sm2);
        // For an SM2 key pair the factory returns the GM builder.
        assertTrue(sm2Builder instanceof GMPkcs10Builder);
        PKCS10CertificationRequest sm2Req = new PKCS10CertificationRequest(sm2Builder.build("CN=sm2 user, C=CN"));
        assertFalse(sm2.isKeyEmpty());
        assertEquals("1.2.156.10197.1.501", sm2Req.getSignatureAlgorithm().getAlgorithm().getId());
        assertEquals(new ASN1ObjectIdentifier("1.2.156.10197.1.301"),
                sm2Req.getSubjectPublicKeyInfo().getAlgorithm().getParameters());
        // The SM2 signature is verified by hand over the DER encoding of the
        // CertificationRequestInfo, the part the request signature covers. The signer used holds
        // only the public key.
        byte[] tbs = sm2Req.toASN1Structure().getCertificationRequestInfo().getEncoded();
        assertTrue(new KcSM2Signer(sm2.getPublicKey(), null).verify(tbs, sm2Req.getSignature()));

        try {
            sm2Builder.build("");
            fail("request without subject");
        } catch (KcException e) {
            // Building again with an empty subject must raise 100185.
            assertEquals(100185, e.getErrorNo());
        }
    }
}
