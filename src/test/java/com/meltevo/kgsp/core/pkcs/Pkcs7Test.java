/*
 * Signs and opens PKCS#7 structures with one RSA and one SM2 key pair, each with a self-signed
 * certificate created once before all tests and shared by them. Signing covers attached, detached
 * and signed-attribute forms, parsing of the result, and verification from a certificate-only
 * store. It also verifies a two-signer message generated by the library. Envelopes are built with
 * the caller supplying the symmetric key and its public-key-encrypted copy. They are opened by
 * decrypting that copy with the private key, then the content with the recovered key. Error cases
 * cover signing without a private key and verifying attached data against other bytes.
 */
package com.meltevo.kgsp.core.pkcs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.meltevo.kgsp.bc.asn1.x509.AlgorithmIdentifier;
import com.meltevo.kgsp.bc.cert.X509CertificateHolder;
import com.meltevo.kgsp.bc.cms.CMSProcessableByteArray;
import com.meltevo.kgsp.bc.cms.CMSSignedDataGenerator;
import com.meltevo.kgsp.bc.cms.SignerInfoGeneratorBuilder;
import com.meltevo.kgsp.bc.operator.DefaultDigestAlgorithmIdentifierFinder;
import com.meltevo.kgsp.bc.operator.DefaultSignatureAlgorithmIdentifierFinder;
import com.meltevo.kgsp.bc.operator.bc.BcDigestCalculatorProvider;
import com.meltevo.kgsp.bc.operator.bc.BcRSAContentSignerBuilder;
import com.meltevo.kgsp.core.cert.KcCertStore;
import com.meltevo.kgsp.core.cert.KcCertStoreFactory;
import com.meltevo.kgsp.core.cert.KcKeyStore;
import com.meltevo.kgsp.core.cert.KcRSAKeyStore;
import com.meltevo.kgsp.core.cert.KcSM2KeyStore;
import com.meltevo.kgsp.core.cms.CertIssue;
import com.meltevo.kgsp.core.cms.RSACertIssue;
import com.meltevo.kgsp.core.cms.SM2CertIssue;
import com.meltevo.kgsp.core.crypto.KcAsymmetricKeyPair;
import com.meltevo.kgsp.core.crypto.KcRSA;
import com.meltevo.kgsp.core.crypto.KcSM2;
import com.meltevo.kgsp.core.crypto.KcSM4;
import com.meltevo.kgsp.core.crypto.KcTripleDES;
import com.meltevo.kgsp.core.exception.KcException;
import com.meltevo.kgsp.core.util.SM2CMSObjectIdentifiers;
import com.meltevo.util.pkcs7.PKCS7EnvelopUtil;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * PKCS#7 签名后解析验签（RSA 与国密），数字信封生成后解开（RSA+3DES 与 SM2+SM4）
 */
public class Pkcs7Test {

    /**
     * Shared by every test and set once in issueCerts, so no test should replace them.
     */
    private static KcRSA rsa;
    private static X509CertificateHolder rsaCert;
    private static KcSM2 sm2;
    private static X509CertificateHolder sm2Cert;

    private final byte[] data = "Hello,world!".getBytes();

    @BeforeClass
    public static void issueCerts() throws Exception {
        rsa = new KcRSA();
        rsa.generateKeyPair(1024);
        rsaCert = selfSigned(new RSACertIssue(), rsa);
        sm2 = new KcSM2();
        sm2Cert = selfSigned(new SM2CertIssue(), sm2);
    }

    /**
     * Issues a certificate with a fixed DN, signed by keyPair itself.
     */
    private static X509CertificateHolder selfSigned(CertIssue issue, KcAsymmetricKeyPair keyPair) throws KcException {
        issue.setCertDn("CN=p7, C=CN");
        issue.setIssuerKeyPair(keyPair);
        return issue.issueSelfSignedCert();
    }

    @Test
    public void signThenParseAndVerify() throws Exception {
        // Index-aligned with digestAlgs: RSA uses SHA256 and SM2 uses SM3 for the signed-attribute
        // form.
        KcKeyStore[] keyStores = {new KcRSAKeyStore(rsaCert, rsa.getPrivateKey()), new KcSM2KeyStore(sm2Cert, sm2.getPrivateKey())};
        String[] digestAlgs = {"SHA256", "SM3"};

        for (int i = 0; i < keyStores.length; i++) {
            Pkcs7Sign signer = new Pkcs7Sign(keyStores[i]);
            // This store holds only the signer's certificate, so every verify below works from
            // public data alone.
            KcCertStore certStore = KcCertStoreFactory.createCertStore(keyStores[i].getCert());

            byte[] p7 = signer.sign(data);
            Pkcs7SignParser parser = new Pkcs7SignParser();
            parser.parse(p7);
            // An attached signature carries the content, so the parser returns the original bytes
            // along with the first SignerInfo's certificate.
            assertArrayEquals(data, parser.getOriData());
            assertEquals(keyStores[i].getCert(), parser.getSignInfos().get(0).getSignCert());
            assertTrue(new Pkcs7Sign(certStore).verify(p7));

            byte[] detached = new Pkcs7Sign(keyStores[i]).detachSign(data);
            // In the detached form the content is passed back in at verify time; other bytes give
            // false.
            assertTrue(new Pkcs7Sign(certStore).verify(data, detached));
            assertFalse(new Pkcs7Sign(certStore).verify("Hello,world?".getBytes(), detached));

            // 带签名属性（messageDigest）
            byte[] withAttrs = new Pkcs7Sign(keyStores[i]).signAttrs(data, true, digestAlgs[i]);
            assertTrue(new Pkcs7Sign(certStore).verify(data, withAttrs));
            assertFalse(new Pkcs7Sign(certStore).verify("Hello,world?".getBytes(), withAttrs));
        }

        Pkcs7SignParser parser = new Pkcs7SignParser();
        parser.parse(new Pkcs7Sign(keyStores[1]).sign(data));
        // The SM2 attached signature carries the SM2 signed-data content type.
        assertEquals(SM2CMSObjectIdentifiers.sm2SignedData, parser.getContentType());

        // BouncyCastle 生成的两个签名者：每个 SignerInfo 按自己的证书验证
        KcRSA rsa2 = new KcRSA();
        rsa2.generateKeyPair(1024);
        X509CertificateHolder cert2 = selfSigned(new RSACertIssue(), rsa2);
        AlgorithmIdentifier sigAlg = new DefaultSignatureAlgorithmIdentifierFinder().find("SHA256withRSA");
        AlgorithmIdentifier digAlg = new DefaultDigestAlgorithmIdentifierFinder().find(sigAlg);
        CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
        KcRSA[] keys = {rsa, rsa2};
        X509CertificateHolder[] certs = {rsaCert, cert2};
        // Each round adds one RSA SHA256 signer and its certificate, so the message holds two
        // SignerInfos with both certificates embedded.
        for (int i = 0; i < 2; i++) {
            gen.addSignerInfoGenerator(new SignerInfoGeneratorBuilder(new BcDigestCalculatorProvider())
                    .build(new BcRSAContentSignerBuilder(sigAlg, digAlg).build(keys[i].getPrivateKey()), certs[i]));
            gen.addCertificate(certs[i]);
        }
        // Pkcs7Sign is built without a store here, so the certificates must come from the message
        // itself.
        assertTrue(new Pkcs7Sign().verify(gen.generate(new CMSProcessableByteArray(data), true).getEncoded()));
    }

    @Test
    public void signRulesRefused() throws Exception {
        try {
            new Pkcs7Sign(KcCertStoreFactory.createCertStore(rsaCert)).sign(data);
            fail("signed with cert only");
        } catch (KcException e) {
            // Signing from a certificate-only store must raise 100151.
            assertEquals(100151, e.getErrorNo());
        }
        byte[] attached = new Pkcs7Sign(new KcRSAKeyStore(rsaCert, rsa.getPrivateKey())).sign(data);
        try {
            // For an attached signature, verifying against other bytes raises 100161 instead of
            // returning false as in the detached case.
            new Pkcs7Sign().verify("other".getBytes(), attached);
            fail("verified against other data");
        } catch (KcException e) {
            assertEquals(100161, e.getErrorNo());
        }
    }

    @Test
    public void envelopeBuiltThenOpened() throws Exception {
        // RSA + 3DES-CBC
        byte[] desKey = new KcTripleDES("CBC").generateKey();
        // The caller supplies both the 3DES key and its RSA-encrypted copy; the builder stores
        // that copy together with the certificate's serial.
        byte[] evp = new Pkcs7EnvelopBuilder().build(data, rsaCert, desKey, rsa.encryptByPubKey(desKey));
        assertTrue(Pkcs7EnvelopParser.isPkcs7Envelop(evp));
        // The two detectors tell envelope kinds apart: the RSA envelope is not reported as GM.
        assertFalse(GMPkcs7EnvelopParser.isGMPkcs7Envelop(evp));
        Pkcs7EnvelopParser parser = new Pkcs7EnvelopParser();
        assertEquals(rsaCert.getSerialNumber(), parser.parseEncryptCertSn(evp));
        // Opening takes three steps: read the recipient certificate serial, decrypt the stored key
        // copy with the RSA private key, then decrypt the content with the recovered key.
        byte[] key = rsa.decryptByPrivKey(parser.parseEnvelopEncryptKey(evp));
        assertArrayEquals(data, parser.parseEnvelop(evp, key));
        // PKCS7EnvelopUtil: 按证书公钥封装，以私钥库解开
        byte[] utilEvp = PKCS7EnvelopUtil.createEnvelop(rsaCert, data);
        // createEnvelop needs only the certificate; the instance built from the key store opens it
        // without being given a key.
        assertArrayEquals(data, new PKCS7EnvelopUtil(new KcRSAKeyStore(rsaCert, rsa.getPrivateKey())).parseEnvelop(utilEvp));
        // 给定密钥的封装用随机IV，解开时取信封中的IV
        byte[] ivEvp = PKCS7EnvelopUtil.createEnvelop(rsaCert, data, rsa.encryptByPubKey(desKey), desKey);
        assertArrayEquals(data, new PKCS7EnvelopUtil(new KcRSAKeyStore(rsaCert, rsa.getPrivateKey())).parseEnvelop(ivEvp));

        // SM2 + SM4-CBC
        byte[] sm4Key = new KcSM4("CBC").generateKey();
        byte[] gmEvp = new GMPkcs7EnvelopBuilder().build(data, sm2Cert, sm4Key, sm2.encrypt(sm4Key));
        assertTrue(GMPkcs7EnvelopParser.isGMPkcs7Envelop(gmEvp));
        GMPkcs7EnvelopParser gmParser = new GMPkcs7EnvelopParser();
        assertEquals(sm2Cert.getSerialNumber(), gmParser.parseEncryptCertSn(gmEvp));
        // The same three steps, with SM2 for the key copy and SM4 for the content.
        key = sm2.decrypt(gmParser.parseEnvelopEncryptKey(gmEvp));
        assertArrayEquals(data, gmParser.parseEnvelop(gmEvp, key));

        // 错误的对称密钥解不出原文（通常在去除填充时即报错）
        byte[] opened;
        try {
            // A random SM4 key either makes parseEnvelop throw or yields other bytes. Both cases
            // leave opened unequal to data, since Arrays.equals with null is false.
            opened = gmParser.parseEnvelop(gmEvp, new KcSM4("CBC").generateKey());
        } catch (Exception e) {
            opened = null;
        }
        assertFalse(Arrays.equals(data, opened));
    }
}
