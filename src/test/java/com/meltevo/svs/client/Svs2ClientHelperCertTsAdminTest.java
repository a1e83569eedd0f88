/*
 * Covers certificate checks, the server's trusted certificate list, time-stamp issue and verify,
 * and a raw admin request, all through the shared stub helper. The trust-list test builds a
 * throwaway self-signed RSA certificate locally, with a DN and alias that are unique per run. Time
 * stamps are issued over data, over a precomputed SHA-256 hash and over a file, and every response
 * is verified against the original data. The admin test swaps the shared client's template and
 * puts a BssTemplate back in finally.
 */
package com.meltevo.svs.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.meltevo.kgsp.bc.asn1.x500.X500Name;
import com.meltevo.kgsp.bc.cert.X509v3CertificateBuilder;
import com.meltevo.kgsp.bc.crypto.util.SubjectPublicKeyInfoFactory;
import com.meltevo.kgsp.bc.operator.DefaultDigestAlgorithmIdentifierFinder;
import com.meltevo.kgsp.bc.operator.DefaultSignatureAlgorithmIdentifierFinder;
import com.meltevo.kgsp.bc.asn1.x509.AlgorithmIdentifier;
import com.meltevo.kgsp.bc.operator.bc.BcRSAContentSignerBuilder;
import com.meltevo.kgsp.bc.util.encoders.Base64;
import com.meltevo.kgsp.core.crypto.KcRSA;
import com.meltevo.svs.bss.model.BaseRespModel;
import com.meltevo.svs.bss.model.GetSystemStateReqModel;
import com.meltevo.svs.client.Svs2ClientHelper.SvsResultData;
import com.meltevo.svs.client.template.AdminTemplate;
import com.meltevo.svs.client.template.BssTemplate;
import com.meltevo.util.DigestUtlis;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.util.Date;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 证书状态与验证，可信列表增删，时间戳签发与验证，系统状态（AdminTemplate）
 */
public class Svs2ClientHelperCertTsAdminTest {

    /**
     * Milliseconds in a day, held as a long so that 365 * DAY (31,536,000,000) does not overflow
     * an int, whose maximum is 2,147,483,647.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Svs2ClientHelper helper;
    private final byte[] data = "timestamped data 时间戳".getBytes();

    @Before
    public void setUp() throws Exception {
        helper = StubServer.helper();
    }

    /** 本地自签名RSA证书，有效期 [昨天, 一年后] */
    private static String selfSigned(String dn) throws Exception {
        KcRSA rsa = new KcRSA();
        rsa.generateKeyPair(1024);
        long now = System.currentTimeMillis();
        X500Name name = new X500Name(dn);
        // The current time serves as the serial number, and issuer equals subject. Validity starts
        // one day before now, so the certificate is already valid when the stub checks it, even if
        // the clocks differ slightly.
        X509v3CertificateBuilder builder = new X509v3CertificateBuilder(name, BigInteger.valueOf(now), new Date(now - DAY),
                new Date(now + 365 * DAY), name, SubjectPublicKeyInfoFactory.createSubjectPublicKeyInfo(rsa.getPublicKey()));
        AlgorithmIdentifier sigAlg = new DefaultSignatureAlgorithmIdentifierFinder().find("SHA256withRSA");
        // The digest algorithm is derived from the signature algorithm, so it resolves to SHA-256
        // here.
        AlgorithmIdentifier digAlg = new DefaultDigestAlgorithmIdentifierFinder().find(sigAlg);
        return Base64.toBase64String(builder.build(new BcRSAContentSignerBuilder(sigAlg, digAlg).build(rsa.getPrivateKey())).getEncoded());
    }

    @Test
    public void certStatusAndValidation() throws Exception {
        String own = helper.cdbGetSignCert("testuser_sm2").m_b64Cert;
        assertEquals(0, helper.verifyCert(own));
        assertEquals(0, helper.validateCert(own, null).m_errno);
        // Both calls reject an empty or null certificate with the same code, 1101.
        assertEquals(1101, helper.verifyCert(""));
        assertEquals(1101, helper.validateCert(null, null).m_errno);
    }

    @Test
    public void allowListAddAndDelete() throws Exception {
        // nanoTime makes the DN and alias unique, because the stub's certificate list is shared by
        // every test in the JVM.
        String dn = "CN=bank " + System.nanoTime() + ", O=meltevo, C=CN";
        String alias = "bank_" + System.nanoTime();
        String cert = selfSigned(dn);
        assertEquals(0, helper.uploadCertByBase64(cert, alias).m_errno);
        assertTrue(helper.cdbGetCertAliasList().m_certs.contains(alias));
        assertEquals(cert, helper.cdbGetVerifyCert(alias).m_b64Cert);

        // Deletion goes by DN, while upload used the alias. The alias-based delete that follows
        // must then fail because the entry no longer exists.
        assertEquals(0, helper.cdbDeleteCert(dn).m_errno);
        assertFalse(helper.cdbGetCertAliasList().m_certs.contains(alias));
        assertNotEquals(0, helper.deleteCertByCertId(alias).m_errno);
        assertEquals(1101, helper.uploadCertByBase64("", alias).m_errno);
    }

    @Test
    public void timestampSignAndVerify() throws Exception {
        SvsResultData ts = helper.tsSign(data, "testuser_sm2");
        assertEquals(0, ts.m_errno);
        assertNotNull(ts.sid);
        assertNotNull(ts.m_b64Cert);
        assertEquals(0, helper.tsVerifySign(ts.b64TsResp, data, null).m_errno);
        assertNotEquals(0, helper.tsVerifySign(ts.b64TsResp, "other data".getBytes(), null).m_errno);
        // The hash is passed instead of the data, yet the resulting response still verifies
        // against the raw data given to tsVerifySign.
        SvsResultData byHash = helper.tsSignByHash(DigestUtlis.digest(data, "SHA-256"), "testuser_rsa");
        assertEquals(0, byHash.m_errno);
        assertEquals(0, helper.tsVerifySign(byHash.b64TsResp, data, null).m_errno);

        File f = tmp.newFile();
        Files.write(f.toPath(), data);
        SvsResultData byFile = helper.tsSignByFile(f.getPath(), "testuser_rsa");
        assertEquals(0, byFile.m_errno);
        assertEquals(0, helper.tsVerifySign(byFile.b64TsResp, data, null).m_errno);

        // Each error case has its own code: the five-argument form with no input gives 1208, a
        // path that does not exist gives 1216, and an empty response gives 1209.
        assertEquals(1208, helper.tsSign(null, null, -1, "testuser_rsa", null).m_errno);
        assertEquals(1216, helper.tsSignByFile(new File(tmp.getRoot(), "missing").getPath(), "testuser_rsa").m_errno);
        assertEquals(1209, helper.tsVerifySign("", data, null).m_errno);
    }

    @Test
    public void systemStateThroughAdminTemplate() throws Exception {
        // Switching the template lets sendAndRecv carry the admin request. The finally block
        // restores a BssTemplate because every later test uses this same static client.
        Svs2ClientHelper.client.setTemplate(AdminTemplate.getInstance());
        try {
            BaseRespModel state = Svs2ClientHelper.client.sendAndRecv(new GetSystemStateReqModel());
            assertEquals(Integer.valueOf(0), state.getErrorCode());
            assertNotNull(state.getServiceVersion());
        } finally {
            Svs2ClientHelper.client.setTemplate(new BssTemplate());
        }
    }
}
