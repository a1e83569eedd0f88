package com.meltevo.kgsp.core.cert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.meltevo.kgsp.bc.asn1.pkcs.PrivateKeyInfo;
import com.meltevo.kgsp.bc.cert.X509CertificateHolder;
import com.meltevo.kgsp.bc.crypto.params.ECPrivateKeyParameters;
import com.meltevo.kgsp.bc.crypto.params.ECPublicKeyParameters;
import com.meltevo.kgsp.bc.crypto.params.RSAKeyParameters;
import com.meltevo.kgsp.bc.crypto.params.RSAPrivateCrtKeyParameters;
import com.meltevo.kgsp.bc.crypto.util.PrivateKeyInfoFactory;
import com.meltevo.kgsp.bc.jce.provider.BouncyCastleProvider;
import com.meltevo.kgsp.bc.openssl.MiscPEMGenerator;
import com.meltevo.kgsp.bc.openssl.PKCS8Generator;
import com.meltevo.kgsp.bc.openssl.jcajce.JceOpenSSLPKCS8EncryptorBuilder;
import com.meltevo.kgsp.bc.openssl.jcajce.JcePEMEncryptorBuilder;
import com.meltevo.kgsp.bc.util.io.pem.PemWriter;
import com.meltevo.kgsp.core.cms.RSACertIssue;
import com.meltevo.kgsp.core.cms.SM2CertIssue;
import com.meltevo.kgsp.core.crypto.KcRSA;
import com.meltevo.kgsp.core.crypto.KcSM2;
import com.meltevo.kgsp.core.exception.KcException;
import com.meltevo.kgsp.core.pkcs.Pkcs12PfxBuilder;
import com.meltevo.kgsp.core.pkcs.Pkcs8Builder;
import com.meltevo.kgsp.core.pkcs.Pkcs8Decryptor;
import com.meltevo.kgsp.core.util.ImprintUtil;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.security.cert.X509Certificate;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 证书/密钥存储，PKCS#12保存后载入，PKCS#8生成后解密，PEM密钥对
 */
public class KcCertStoreTest {

    private static KcRSA rsa;
    private static X509CertificateHolder rsaCert;
    private static KcSM2 sm2;
    private static X509CertificateHolder sm2Cert;
    private static Provider globalBc;

    /** 测试JVM里的SVS服务替身全局注册了 BouncyCastle；项目本身不注册，这里先去掉，测试后放回 */
    @AfterClass
    public static void restoreGlobalBc() {
        if (globalBc != null) {
            Security.addProvider(globalBc);
        }
    }

    @BeforeClass
    public static void issueCerts() throws Exception {
        globalBc = Security.getProvider(BouncyCastleProvider.PROVIDER_NAME);
        Security.removeProvider(BouncyCastleProvider.PROVIDER_NAME);
        rsa = new KcRSA();
        rsa.generateKeyPair(1024);
        RSACertIssue rsaIssue = new RSACertIssue();
        rsaIssue.setCertDn("CN=rsa, C=CN");
        rsaIssue.setIssuerKeyPair(rsa);
        rsaCert = rsaIssue.issueSelfSignedCert();

        sm2 = new KcSM2();
        SM2CertIssue sm2Issue = new SM2CertIssue();
        sm2Issue.setCertDn("CN=sm2, C=CN");
        sm2Issue.setIssuerKeyPair(sm2);
        sm2Issue.issueSelfSignedCert();
        sm2Issue.resetForIssueCert();
        sm2Issue.setCertDn("CN=sm2 user, C=CN");
        sm2Issue.setCertPublicKey(sm2.getPublicKey());
        sm2Cert = sm2Issue.issueEncryptCert();
    }

    @Test
    public void storeFromCertDataByAlg() throws Exception {
        // 证书数据的 DER/Base64/PEM 三种格式由 X509CertUtil.parseCertData 区分（见 X509CertParserTest）
        byte[] der = rsaCert.getEncoded();
        KcCertStore rsaStore = KcCertStoreFactory.createCertStore(der);
        assertTrue(rsaStore instanceof KcRSACertStore);
        assertEquals(1024, rsaStore.getKeyBitLength());
        assertEquals(ImprintUtil.genPublicKeyImprint(rsa.getPublicKey()), ImprintUtil.genPublicKeyImprint(der));
        assertEquals(rsaCert.getSerialNumber(), rsaStore.getJcaCert().getSerialNumber());
        assertEquals("RSA", rsaStore.getJcaPublicKey().getAlgorithm());
        // 根证书密钥用法0xfe：既可签名也可加密
        assertTrue(rsaStore.isSignCert() && rsaStore.isEncryptCert());

        KcCertStore sm2Store = KcCertStoreFactory.createCertStore(sm2Cert);
        assertTrue(sm2Store instanceof KcSM2CertStore);
        assertEquals(((ECPublicKeyParameters) sm2.getPublicKey()).getQ(), ((ECPublicKeyParameters) sm2Store.getPublicKey()).getQ());
        // 加密证书密钥用法0x30
        assertTrue(sm2Store.isEncryptCert());
        assertFalse(sm2Store.isSignCert());
        try {
            sm2Store.getJcaCert();
            fail("sm2 cert converted to jca");
        } catch (KcException e) {
            assertEquals(100144, e.getErrorNo());
        }
    }

    @Test
    public void pkcs12SavedThenLoaded() throws Exception {
        byte[] pfx = new Pkcs12PfxBuilder(sm2Cert, sm2).build("123456");

        KcPKCS12Store store = new KcPKCS12Store(pfx, "123456".toCharArray());
        assertEquals(sm2Cert, store.getCert());
        assertEquals(((ECPrivateKeyParameters) sm2.getPrivateKey()).getD(),
                ((ECPrivateKeyParameters) store.getPrivateKey()).getD());
        assertEquals("user Key", store.getPrivateKeyAlias());

        byte[] rsaPfx = new Pkcs12PfxBuilder(rsaCert, rsa).build("123456");
        KcPKCS12Store rsaStore = new KcPKCS12Store(rsaPfx, "123456".getBytes());
        assertEquals(rsaCert, rsaStore.getCert());
        assertTrue(rsaStore.isKeyMatched());
        // JDK 按 localKeyId 把证书与私钥配成证书链
        KeyStore jdk = KeyStore.getInstance("PKCS12");
        jdk.load(new ByteArrayInputStream(rsaPfx), "123456".toCharArray());
        assertEquals(rsaCert.getSerialNumber(), ((X509Certificate) jdk.getCertificateChain("user key")[0]).getSerialNumber());

        try {
            new KcPKCS12Store(pfx, "654321".toCharArray());
            fail("pfx loaded with wrong password");
        } catch (KcException e) {
            assertEquals(100172, e.getErrorNo());
        }
    }

    @Test
    public void pkcs8BuiltThenDecrypted() throws Exception {
        Pkcs8Builder builder = new Pkcs8Builder(sm2);
        byte[] plainP8 = builder.build();
        byte[] encP8 = builder.buildEncrypted("123456".toCharArray());

        PrivateKeyInfo info = Pkcs8Decryptor.pbeDecrypt(encP8, "123456".toCharArray());
        assertArrayEquals(plainP8, info.getEncoded());
        assertEquals(((ECPrivateKeyParameters) sm2.getPrivateKey()).getD(),
                ((ECPrivateKeyParameters) new KcSM2KeyStore(sm2Cert, info).getPrivateKey()).getD());

        try {
            Pkcs8Decryptor.pbeDecrypt(encP8, "654321".toCharArray());
            fail("pkcs8 decrypted with wrong password");
        } catch (KcException e) {
            assertEquals(100192, e.getErrorNo());
        }

        // RSA 口令加密的PKCS#8载入密钥存储
        KcRSAKeyStore keyStore = new KcRSAKeyStore();
        keyStore.setCert(rsaCert);
        keyStore.loadPbeKeyData(new Pkcs8Builder(rsa).buildEncrypted("pw".toCharArray(), 16), "pw".toCharArray());
        assertTrue(keyStore.isKeyMatched());
        // OpenSSL 的 PBES2（AES-256-CBC）加密私钥
        keyStore.loadPbeKeyData(new PKCS8Generator(PrivateKeyInfoFactory.createPrivateKeyInfo(rsa.getPrivateKey()),
                new JceOpenSSLPKCS8EncryptorBuilder(PKCS8Generator.AES_256_CBC).setProvider(new BouncyCastleProvider())
                        .setPasssword("pw".toCharArray()).build()).generate().getContent(), "pw".toCharArray());
        assertTrue(keyStore.isKeyMatched());
    }

    @Test
    public void pemKeyPairLoadedIntoKeyStore() throws Exception {
        PrivateKeyInfo info = PrivateKeyInfoFactory.createPrivateKeyInfo(rsa.getPrivateKey());
        StringWriter sw = new StringWriter();
        PemWriter writer = new PemWriter(sw);
        // OpenSSL 传统格式的口令加密私钥（Proc-Type: 4,ENCRYPTED）
        writer.writeObject(new MiscPEMGenerator(info,
                new JcePEMEncryptorBuilder("AES-128-CBC").setProvider(new BouncyCastleProvider()).build("pw".toCharArray())));
        writer.close();

        KcRSAKeyStore store = new KcRSAKeyStore();
        store.loadKeyData(sw.toString().getBytes(), "pw".toCharArray());
        assertEquals(((RSAPrivateCrtKeyParameters) rsa.getPrivateKey()).getExponent(),
                ((RSAPrivateCrtKeyParameters) store.getPrivateKey()).getExponent());
        assertEquals(((RSAPrivateCrtKeyParameters) rsa.getPrivateKey()).getModulus(),
                ((RSAKeyParameters) store.getPublicKey()).getModulus());
        store.setCert(rsaCert);
        assertTrue(store.isKeyMatched());
    }

    @Test
    public void keyAndAlgMismatchRefused() throws Exception {
        KcRSA other = new KcRSA();
        other.generateKeyPair(1024);
        try {
            new KcRSAKeyStore(rsaCert, other.getPrivateKey());
            fail("unmatched key accepted");
        } catch (KcException e) {
            assertEquals(100143, e.getErrorNo());
        }
        try {
            new KcSM2CertStore(rsaCert);
            fail("rsa cert accepted as sm2");
        } catch (KcException e) {
            assertEquals(100116, e.getErrorNo());
        }
        try {
            KcCertStoreFactory.createCertStore("not a cert".getBytes());
            fail("garbage accepted as cert");
        } catch (KcException e) {
            assertEquals(100111, e.getErrorNo());
        }
    }
}
