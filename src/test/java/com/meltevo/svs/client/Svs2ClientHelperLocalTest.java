/*
 * Exercises the helper's local operations without a server: hashing of byte arrays and files,
 * Base64, SM3withSM2 digests bound to a certificate's public key, certificate field and extension
 * parsing, PKCS#7 SignedData parsing, and the Cipher encode/decode round trip. One SM2 and one RSA
 * key pair with self-signed certificates are made once in issueCerts and shared by every test,
 * both as holders and as Base64 strings. Expected values are computed independently with JCA
 * MessageDigest or SM3Digest. Failure cases go through assertCode, which demands a
 * Svs2ClientException with a given error number.
 */
package com.meltevo.svs.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.meltevo.kgsp.bc.asn1.x509.Extension;
import com.meltevo.kgsp.bc.cert.X509CertificateHolder;
import com.meltevo.kgsp.bc.crypto.digests.SM3Digest;
import com.meltevo.kgsp.bc.crypto.params.ECDomainParameters;
import com.meltevo.kgsp.bc.crypto.params.ECPublicKeyParameters;
import com.meltevo.kgsp.bc.util.encoders.Base64;
import com.meltevo.kgsp.core.cms.CertIssue;
import com.meltevo.kgsp.core.cms.RSACertIssue;
import com.meltevo.kgsp.core.cms.SM2CertIssue;
import com.meltevo.kgsp.core.crypto.KcAsymmetricKeyPair;
import com.meltevo.kgsp.core.crypto.KcRSA;
import com.meltevo.kgsp.core.crypto.KcSM2;
import com.meltevo.kgsp.core.pkcs.Pkcs7Sign;
import com.meltevo.kgsp.core.cert.KcRSAKeyStore;
import com.meltevo.kgsp.core.cert.KcSM2KeyStore;
import com.meltevo.svs.client.Svs2ClientHelper.Cipher;
import com.meltevo.svs.client.Svs2ClientHelper.SvsResultData;
import com.meltevo.svs.exception.Svs2ClientException;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 本地工具（杂凑、文件杂凑、base64、证书与扩展解析、PKCS#7解析、SM2证书判断）与 Cipher.encode/decode
 */
public class Svs2ClientHelperLocalTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Static, so key generation and certificate issuing happen once per class rather than once per
     * test.
     */
    private static KcSM2 sm2;
    private static X509CertificateHolder sm2Cert;
    private static String b64Sm2Cert;
    private static KcRSA rsa;
    private static X509CertificateHolder rsaCert;
    private static String b64RsaCert;

    private final Svs2ClientHelper helper = Svs2ClientHelper.getInstance();
    private final byte[] data = "Hello,world!".getBytes();

    @BeforeClass
    public static void issueCerts() throws Exception {
        sm2 = new KcSM2();
        sm2Cert = selfSigned(new SM2CertIssue(), sm2);
        b64Sm2Cert = Base64.toBase64String(sm2Cert.getEncoded());
        rsa = new KcRSA();
        rsa.generateKeyPair(1024);
        rsaCert = selfSigned(new RSACertIssue(), rsa);
        b64RsaCert = Base64.toBase64String(rsaCert.getEncoded());
    }

    /**
     * Issues a certificate whose issuer and subject key pair are the same. The DN set here is what
     * parseCertAndExtension expects back, with the spaces after the commas removed.
     */
    private static X509CertificateHolder selfSigned(CertIssue issue, KcAsymmetricKeyPair keyPair) throws Exception {
        issue.setCertDn("CN=svs client, O=meltevo, C=CN");
        issue.setIssuerKeyPair(keyPair);
        return issue.issueSelfSignedCert();
    }

    @Test
    public void digestFileDigestAndBase64() throws Exception {
        // digest without an algorithm must match SHA-1, which makes SHA-1 its default.
        assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(data), Svs2ClientHelper.digest(data));
        SM3Digest sm3 = new SM3Digest();
        sm3.update(data, 0, data.length);
        // SM3 always produces 32 bytes.
        byte[] sm3Out = new byte[32];
        sm3.doFinal(sm3Out, 0);
        assertArrayEquals(sm3Out, Svs2ClientHelper.digest(data, Svs2ClientHelper.DIGEST_ALGO_SM3));

        // 大于一个40K分块，最后一块不满
        byte[] content = new byte[100000];
        // The (byte) cast wraps, so the content repeats 0..127, -128..-1 and every block differs
        // from a run of zeros.
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) i;
        }
        File f = tmp.newFile("data.bin");
        Files.write(f.toPath(), content);
        // Compared with a one-shot SHA-256 over the whole array, so hashing the file block by
        // block must give the same value as hashing it in one piece.
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(content),
                Svs2ClientHelper.fileDigest(f.getPath(), Svs2ClientHelper.DIGEST_ALGO_SHA256));

        byte[] b64 = Svs2ClientHelper.base64Encode(data);
        // "Hello,world!" is 12 bytes, a multiple of 3. Its Base64 is therefore 16 characters with
        // no '=' padding.
        assertEquals("SGVsbG8sd29ybGQh", new String(b64));
        // 解码前去掉空白
        assertArrayEquals(data, Svs2ClientHelper.base64Decode("SGVsbG8s\r\nd29y bGQh".getBytes()));
    }

    @Test
    public void sm3WithSm2DigestUsesCertPublicKey() throws Exception {
        // createDigest with SM3WITHSM2 takes the Base64 certificate and returns a MessageDigest
        // whose output already includes the Z value for that certificate's key. The test below
        // rebuilds that value by hand.
        MessageDigest md = Svs2ClientHelper.createDigest(Svs2ClientHelper.DIGEST_ALGO_SM3WITHSM2, b64Sm2Cert);
        md.update(data);

        // e = SM3(Z || M), Z = SM3(ENTL || "1234567812345678" || a || b || Gx || Gy || Px || Py)
        ECPublicKeyParameters pub = (ECPublicKeyParameters) sm2.getPublicKey();
        ECDomainParameters p = pub.getParameters();
        SM3Digest sm3 = new SM3Digest();
        byte[] id = "1234567812345678".getBytes();
        // ENTL is the user ID's bit length: 16 bytes × 8 = 128 = 0x0080, written as two big-endian
        // bytes.
        sm3.update((byte) 0x00);
        sm3.update((byte) 0x80);
        sm3.update(id, 0, id.length);
        // a, b, Gx, Gy, Px and Py go in this exact order, each as the field element's fixed-length
        // encoding. A different order or length would change Z.
        byte[][] parts = {p.getCurve().getA().getEncoded(), p.getCurve().getB().getEncoded(),
                p.getG().getAffineXCoord().getEncoded(), p.getG().getAffineYCoord().getEncoded(),
                pub.getQ().getAffineXCoord().getEncoded(), pub.getQ().getAffineYCoord().getEncoded()};
        for (byte[] part : parts) {
            sm3.update(part, 0, part.length);
        }
        byte[] z = new byte[32];
        sm3.doFinal(z, 0);
        // doFinal resets the SM3Digest, so the same object can now hash Z followed by the message.
        sm3.update(z, 0, z.length);
        sm3.update(data, 0, data.length);
        byte[] e = new byte[32];
        sm3.doFinal(e, 0);

        assertArrayEquals(e, md.digest());
    }

    @Test
    public void digestRulesRefused() throws Exception {
        // 1101 covers missing required input: a null array here, and SM3withSM2 called with no
        // certificate on the next line.
        assertCode(1101, () -> Svs2ClientHelper.digest(null));
        // SM3withSM2 需要证书，且须为SM2证书
        assertCode(1101, () -> Svs2ClientHelper.digest(data, Svs2ClientHelper.DIGEST_ALGO_SM3WITHSM2));
        // Each refusal has its own code: 1113 for an RSA certificate with SM3withSM2, 1107 for a
        // Base64 value that is not a certificate, 1105 for an unknown algorithm name, and 1103 for
        // a file that does not exist.
        assertCode(1113, () -> Svs2ClientHelper.createDigest(Svs2ClientHelper.DIGEST_NAME_SM3WITHSM2, b64RsaCert));
        assertCode(1107, () -> Svs2ClientHelper.createDigest(Svs2ClientHelper.DIGEST_NAME_SM3WITHSM2, "bm90IGEgY2VydA=="));
        assertCode(1105, () -> Svs2ClientHelper.createDigest("SHA-999"));
        assertCode(1103, () -> Svs2ClientHelper.fileDigest(new File(tmp.getRoot(), "missing.bin").getPath(),
                Svs2ClientHelper.DIGEST_ALGO_SM3));
    }

    @Test
    public void parseCertAndExtension() throws Exception {
        Svs2ClientHelper.CertInfo info = helper.parseX509Cert(sm2Cert.getEncoded());
        assertEquals("CN=svs client,O=meltevo,C=CN", info.dn);
        assertEquals("svs client", info.cn);
        assertEquals(sm2Cert.getSerialNumber().toString(), info.sn);
        assertEquals("SM2", info.keyAlg);

        // Tag lookup ignores case, since "dn", "SN" and "KEYALG" all resolve. An unknown tag
        // returns null rather than throwing.
        assertEquals(info.dn, helper.parseX509Cert(b64Sm2Cert, "dn"));
        assertEquals(info.sn, helper.parseX509Cert(b64Sm2Cert, "SN"));
        assertEquals("RSA", helper.parseX509Cert(b64RsaCert, "KEYALG"));
        assertNull(helper.parseX509Cert(b64Sm2Cert, "NO_SUCH_TAG"));

        // The expected bytes are the extension's extnValue octets, meaning the DER inside the
        // OCTET STRING. Both lookup methods must return exactly these. The self-issued certificate
        // has no CRL distribution points, so that lookup gives null.
        byte[] basicConstraints = sm2Cert.getExtension(Extension.basicConstraints).getExtnValue().getOctets();
        String oid = Extension.basicConstraints.getId();
        assertArrayEquals(basicConstraints, helper.parseX509CertExtensionByOid(b64Sm2Cert, oid));
        assertArrayEquals(basicConstraints, helper.parseX509CertExt(b64Sm2Cert, oid));
        assertNull(helper.parseX509CertExtensionByOid(b64Sm2Cert, Extension.cRLDistributionPoints.getId()));

        assertTrue(helper.isSm2Cert(b64Sm2Cert));
        assertFalse(helper.isSm2Cert(b64RsaCert));
    }

    @Test
    public void badCertReported() throws Exception {
        final String notCert = "bm90IGEgY2VydA==";
        // The methods report a non-certificate in different ways: parseX509Cert and
        // parseX509CertExtensionByOid return null, while parseX509CertExt and isSm2Cert throw with
        // code 1107.
        assertNull(helper.parseX509Cert(Base64.decode(notCert)));
        assertNull(helper.parseX509Cert(notCert, "DN"));
        assertNull(helper.parseX509CertExtensionByOid(notCert, Extension.basicConstraints.getId()));
        assertCode(1107, () -> helper.parseX509CertExt(notCert, Extension.basicConstraints.getId()));
        assertCode(1107, () -> helper.isSm2Cert(notCert));
    }

    @Test
    public void parsePkcs7Sign() throws Exception {
        // Builds RSA SignedData with a SHA256 digest. The parsed result must give the embedded
        // content, the signer certificate in exactly the Base64 form computed in issueCerts, and
        // the algorithm names "SHA256" and "RSA".
        byte[] p7 = new Pkcs7Sign(new KcRSAKeyStore(rsaCert, rsa.getPrivateKey())).sign(data, "SHA256");
        SvsResultData result = helper.parsePkcs7Sign(Base64.toBase64String(p7));
        assertEquals(0, result.m_errno);
        assertArrayEquals(data, result.m_originData);
        assertEquals(b64RsaCert, result.m_b64Cert);
        assertEquals("SHA256", result.m_digestAlg);
        assertEquals("RSA", result.m_signAlg);

        // 国密 SignedData
        p7 = new Pkcs7Sign(new KcSM2KeyStore(sm2Cert, sm2.getPrivateKey())).sign(data);
        // sign(data) is called without an algorithm for the SM2 key store, and the parsed digest
        // algorithm comes back as SM3.
        result = helper.parsePkcs7Sign(Base64.toBase64String(p7));
        assertEquals(0, result.m_errno);
        assertArrayEquals(data, result.m_originData);
        assertEquals(b64Sm2Cert, result.m_b64Cert);
        assertEquals("SM3", result.m_digestAlg);
        assertEquals("SM2", result.m_signAlg);

        // parsePkcs7Sign reports errors in m_errno instead of throwing: 1101 for null, and 1106
        // for a valid certificate that is not PKCS#7.
        assertEquals(1101, helper.parsePkcs7Sign(null).m_errno);
        assertEquals(1106, helper.parsePkcs7Sign(b64RsaCert).m_errno);
    }

    @Test
    public void cipherEncodeDecodeRoundTrip() throws Exception {
        // The round trip needs the cipher position at the client, which the test expects on entry.
        assertFalse(helper.isCipherPositionAtServer());
        // The first cipher is built from a name and padding only. The second gets an explicit
        // 32-byte key and a 16-byte IV.
        Cipher[] ciphers = {helper.newCipher(Svs2ClientHelper.SM4_CBC, Svs2ClientHelper.PADDING_PKCS7),
                helper.newCipher(new byte[32], Svs2ClientHelper.AES256_CBC, Svs2ClientHelper.PADDING_PKCS7, "0123456789abcdef".getBytes())};
        for (Cipher cipher : ciphers) {
            // decode must restore name, key, IV, padding and block length from the bytes that
            // encode produced. The decoded copy then decrypts what the original encrypted, so the
            // encoding carries everything decryption needs.
            Cipher decoded = helper.new Cipher().decode(cipher.encode());
            assertEquals(cipher.name, decoded.name);
            assertArrayEquals(cipher.key, decoded.key);
            assertArrayEquals(cipher.iv, decoded.iv);
            assertEquals(cipher.paddingType, decoded.paddingType);
            assertEquals(cipher.blockLen, decoded.blockLen);

            String b64Enc = helper.cipherEncrypt(cipher, data).m_b64EncData;
            SvsResultData plain = helper.cipherDecrypt(decoded, b64Enc);
            assertEquals(0, plain.m_errno);
            assertArrayEquals(data, plain.m_originData);
        }
        // Empty input to decode, and an empty name to newCipher, both give null rather than an
        // exception.
        assertNull(helper.new Cipher().decode(new byte[0]));
        assertNull(helper.newCipher(""));
    }

    private interface Call {
        void run() throws Exception;
    }

    /**
     * Passes only if call throws Svs2ClientException with exactly this error number. Returning
     * normally reaches fail. Any other exception, including fail's AssertionError, is not caught
     * and fails the test.
     */
    private static void assertCode(int code, Call call) throws Exception {
        try {
            call.run();
            fail("no error " + code);
        } catch (Svs2ClientException e) {
            assertEquals(code, e.getErrorNo());
        }
    }
}
