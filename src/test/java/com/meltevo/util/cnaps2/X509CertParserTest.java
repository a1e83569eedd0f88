/*
 * Builds three certificates in memory once per class: a self-signed RSA-1024 CA, a user
 * certificate for the same RSA key, and a certificate for a fresh SM2 key, all signed by the CA
 * key. The tests write them as PEM, Base64 or DER, to temporary files or as raw bytes. They check
 * that X509CertParser and X509CertUtil return the same DER, that X509Cert reports the key type and
 * size, and how the DN helpers treat attribute order, case and bad input.
 */
package com.meltevo.util.cnaps2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.meltevo.kgsp.bc.asn1.gm.GMNamedCurves;
import com.meltevo.kgsp.bc.asn1.gm.GMObjectIdentifiers;
import com.meltevo.kgsp.bc.asn1.x500.X500Name;
import com.meltevo.kgsp.bc.asn1.x509.SubjectPublicKeyInfo;
import com.meltevo.kgsp.bc.asn1.x9.X9ECParameters;
import com.meltevo.kgsp.bc.cert.X509CertificateHolder;
import com.meltevo.kgsp.bc.cert.X509v3CertificateBuilder;
import com.meltevo.kgsp.bc.crypto.generators.ECKeyPairGenerator;
import com.meltevo.kgsp.bc.crypto.params.ECKeyGenerationParameters;
import com.meltevo.kgsp.bc.crypto.params.ECNamedDomainParameters;
import com.meltevo.kgsp.bc.crypto.util.SubjectPublicKeyInfoFactory;
import com.meltevo.kgsp.bc.operator.jcajce.JcaContentSignerBuilder;
import com.meltevo.kgsp.bc.util.encoders.Base64;
import com.meltevo.kgsp.core.util.X500NameUtil;
import com.meltevo.kgsp.core.util.X509CertUtil;
import com.meltevo.util.X509Cert;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 解析PEM、Base64、DER格式的证书; 证书类型、公钥长度与DN名称
 */
public class X509CertParserTest {

    /**
     * DER encodings shared by all tests; the parsers' output is compared against them byte for
     * byte.
     */
    private static byte[] rsaDer;
    private static byte[] userDer;
    private static byte[] sm2Der;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // 测试证书: RSA-1024 自签名, 由它签发的RSA用户证书和SM2公钥证书(JDK不识别SM2曲线, 后者只给X509Cert用)
    @BeforeClass
    public static void makeCerts() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        // A 1024-bit modulus is 128 bytes, the value getPubKeyByteSize must report.
        kpg.initialize(1024);
        KeyPair rsa = kpg.generateKeyPair();
        X500Name issuer = new X500Name("CN=Test CA, O=Meltevo, C=CN");
        // Serial 1 and a subject equal to the issuer make this the self-signed CA.
        rsaDer = issue(issuer, 1, new X500Name("CN=Test CA, O=Meltevo, C=CN"),
                SubjectPublicKeyInfo.getInstance(rsa.getPublic().getEncoded()), rsa);

        // Serial 2; it reuses the CA's RSA public key, so it differs from the CA certificate only
        // in serial number and subject.
        userDer = issue(issuer, 2, new X500Name("CN=user01, C=CN"),
                SubjectPublicKeyInfo.getInstance(rsa.getPublic().getEncoded()), rsa);

        X9ECParameters x9 = GMNamedCurves.getByName("sm2p256v1");
        ECKeyPairGenerator ecGen = new ECKeyPairGenerator();
        // ECNamedDomainParameters keeps the curve OID, so SubjectPublicKeyInfoFactory can encode
        // the key with a named curve.
        ecGen.init(new ECKeyGenerationParameters(new ECNamedDomainParameters(GMObjectIdentifiers.sm2p256v1,
                x9.getCurve(), x9.getG(), x9.getN(), x9.getH(), x9.getSeed()), new SecureRandom()));
        sm2Der = issue(issuer, 3, new X500Name("CN=user02, C=CN"),
                SubjectPublicKeyInfoFactory.createSubjectPublicKeyInfo(ecGen.generateKeyPair().getPublic()), rsa);
    }

    /**
     * Validity runs from one day before now to one day after (86400000 ms is a day). The
     * certificate is signed with SHA256withRSA using the signer's private key, and its DER
     * encoding is returned.
     */
    private static byte[] issue(X500Name issuer, long sn, X500Name subject, SubjectPublicKeyInfo spki, KeyPair signer)
            throws Exception {
        long now = System.currentTimeMillis();
        X509CertificateHolder holder = new X509v3CertificateBuilder(issuer, BigInteger.valueOf(sn),
                new Date(now - 86400000L), new Date(now + 86400000L), subject, spki)
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(signer.getPrivate()));
        return holder.getEncoded();
    }

    private static String pem(byte[] der) {
        // The regex inserts a newline after every 64 Base64 characters to give the usual PEM line
        // length.
        return "-----BEGIN CERTIFICATE-----\n" + Base64.toBase64String(der).replaceAll("(.{64})", "$1\n")
                + "\n-----END CERTIFICATE-----\n";
    }

    /**
     * Uses a chosen file name rather than newFile, because the file extension is part of what some
     * parsers look at.
     */
    private File write(String name, byte[] data) throws Exception {
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), data);
        return f;
    }

    @Test
    public void parsesPemBase64AndDerFilesAndBytes() throws Exception {
        byte[] b64 = Base64.encode(rsaDer);
        // Two PEM blocks in one file must come back as two certificates, in file order.
        byte[] twoPem = (pem(rsaDer) + pem(userDer)).getBytes("US-ASCII");

        X509Certificate[] certs = X509CertParser.parseCertFile(write("two.pem", twoPem).getPath());
        assertEquals(2, certs.length);
        assertArrayEquals(rsaDer, certs[0].getEncoded());
        assertArrayEquals(userDer, certs[1].getEncoded());

        // One ".cer" name carries Base64 text and another carries raw DER; both must parse to the
        // same certificate.
        assertArrayEquals(rsaDer, X509CertParser.parseCertFile(write("ca.b64.cer", b64).getPath())[0].getEncoded());
        assertArrayEquals(rsaDer, X509CertParser.parseCertFile(write("ca.cer", rsaDer).getPath())[0].getEncoded());
        // 其它后缀按首字节判断格式
        assertArrayEquals(userDer, X509CertParser.parseCertFile(write("user.crt", pem(userDer).getBytes()).getPath())[0].getEncoded());
        // Byte-array input must also accept both Base64 and DER.
        assertArrayEquals(rsaDer, X509CertParser.parseCert(b64)[0].getEncoded());
        assertArrayEquals(rsaDer, X509CertParser.parseCert(rsaDer)[0].getEncoded());

        // core X509CertUtil: 同样按首字节区分 DER/Base64/PEM
        for (byte[] data : new byte[][] {rsaDer, b64, pem(rsaDer).getBytes()}) {
            assertArrayEquals(rsaDer, X509CertUtil.parseCertData(data).getEncoded());
        }
    }

    @Test
    public void badInputIsRejected() throws Exception {
        try {
            // A PEM block with no certificate and plain text bytes must both raise
            // IllegalArgumentException.
            X509CertParser.parsePemCert("-----BEGIN NOTHING-----\n-----END NOTHING-----\n");
            fail("no cert accepted");
        } catch (IllegalArgumentException expected) {
        }
        try {
            X509CertParser.parseCert("not a cert".getBytes());
            fail("garbage accepted");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void certTypeAndKeySize() throws Exception {
        // One X509Cert is built from a Base64 string and the other from DER bytes.
        X509Cert rsa = new X509Cert(Base64.toBase64String(rsaDer));
        assertEquals("RSA", rsa.getCertType());
        assertEquals(128, rsa.getPubKeyByteSize());

        X509Cert sm2 = new X509Cert(sm2Der);
        assertEquals("SM2", sm2.getCertType());
        // An SM2 key on this 256-bit curve reports 32 bytes.
        assertEquals(32, sm2.getPubKeyByteSize());
    }

    @Test
    public void dnOrderDoesNotChangeB64DnOrSortedName() throws Exception {
        // The two DNs differ in attribute order, in the case of attribute names and in a trailing
        // space, yet must give the same Base64 DN.
        String[] dns = {"CN=root, e=www, o=eav, OU=lily, ST=test ", "cn=root, OU=lily, ST=test, o=eav, e=www "};
        assertEquals(X500NameUtil.toB64Dn(dns[0]), X500NameUtil.toB64Dn(dns[1]));
        assertEquals("root", X500NameUtil.getCn(X500NameUtil.toX500Name(dns[1]))[0]);

        com.meltevo.kgsp.svs.util.X500NameUtil svsUtil = new com.meltevo.kgsp.svs.util.X500NameUtil();
        // The sort of the svs X500NameUtil must also give equal results for the two orders.
        assertEquals(svsUtil.sort(X500NameUtil.toX500Name(dns[0])), svsUtil.sort(X500NameUtil.toX500Name(dns[1])));

        try {
            // A DN without '=' must throw KcException with errorNo 100119.
            X500NameUtil.toX500Name("no equals sign");
            fail("bad dn accepted");
        } catch (com.meltevo.kgsp.core.exception.KcException e) {
            assertEquals(100119, e.getErrorNo());
        }
        assertTrue(X500NameUtil.isX500Name("CN=a"));
        // An unknown attribute name makes isX500Name false.
        assertFalse(X500NameUtil.isX500Name("CN=a, nosuchattr=b"));
    }
}
