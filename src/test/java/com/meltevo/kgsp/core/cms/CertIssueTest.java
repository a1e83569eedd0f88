package com.meltevo.kgsp.core.cms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.meltevo.kgsp.bc.asn1.x500.X500Name;
import com.meltevo.kgsp.bc.asn1.x509.BasicConstraints;
import com.meltevo.kgsp.bc.asn1.x509.KeyUsage;
import com.meltevo.kgsp.bc.cert.X509CertificateHolder;
import com.meltevo.kgsp.core.cert.KcCertStore;
import com.meltevo.kgsp.core.cert.KcCertStoreFactory;
import com.meltevo.kgsp.core.crypto.KcAsymmetricKeyPair;
import com.meltevo.kgsp.core.crypto.KcRSA;
import com.meltevo.kgsp.core.crypto.KcSM2;
import com.meltevo.kgsp.core.exception.KcException;

import org.junit.Test;

/**
 * RSA 与 SM2 根证书和用户证书签发，用户证书由根证书验证
 */
public class CertIssueTest {

    @Test
    public void rootThenUserCertVerifiedByRoot() throws Exception {
        KcRSA rsaRoot = new KcRSA();
        rsaRoot.generateKeyPair(1024);
        KcRSA rsaUser = new KcRSA();
        rsaUser.generateKeyPair(1024);
        CertIssue[] issues = {new RSACertIssue(), new SM2CertIssue()};
        KcAsymmetricKeyPair[] roots = {rsaRoot, new KcSM2()};
        KcAsymmetricKeyPair[] users = {rsaUser, new KcSM2().generateKeyPair()};

        for (int i = 0; i < issues.length; i++) {
            CertIssue issue = issues[i];
            issue.setCertDn("CN=Test, C=CN");
            issue.setIssuerKeyPair(roots[i]);
            X509CertificateHolder root = issue.issueSelfSignedCert();

            issue.resetForIssueCert();
            issue.setCertDn("CN=user01, C=CN");
            issue.setCertPublicKey(users[i].getPublicKey());
            X509CertificateHolder user = issue.issueSignCert("127.0.0.1");

            assertEquals(root.getSubject(), user.getIssuer());
            assertEquals(new X500Name("CN=user01, C=CN"), user.getSubject());
            assertTrue(BasicConstraints.fromExtensions(root.getExtensions()).isCA());
            assertFalse(BasicConstraints.fromExtensions(user.getExtensions()).isCA());
            assertTrue(KeyUsage.fromExtensions(user.getExtensions()).hasUsages(
                    KeyUsage.digitalSignature | KeyUsage.nonRepudiation | KeyUsage.keyAgreement));

            KcCertStore rootStore = KcCertStoreFactory.createCertStore(root);
            assertTrue(rootStore.isIssuerOf(user));
            assertTrue(rootStore.isIssuerOf(root));
            // 用户证书不是根证书的签发者
            assertFalse(KcCertStoreFactory.createCertStore(user).isIssuerOf(root));
        }
    }

    @Test
    public void missingIssuerOrKeyRefused() throws Exception {
        SM2CertIssue issue = new SM2CertIssue();
        issue.setCertDn("CN=user01, C=CN");
        issue.setCertPublicKey(new KcSM2().generateKeyPair().getPublicKey());
        try {
            issue.issueSignCert();
            fail("issued without issuer key");
        } catch (KcException e) {
            assertEquals(100115, e.getErrorNo());
        }
        // SM2 签发者不能签发RSA公钥的证书
        issue.setIssuerKeyPair(new KcSM2());
        issue.issueSelfSignedCert();
        issue.resetForIssueCert();
        issue.setCertDn("CN=user02, C=CN");
        KcRSA rsa = new KcRSA();
        rsa.generateKeyPair(1024);
        issue.setCertPublicKey(rsa.getPublicKey());
        try {
            issue.issueSignCert();
            fail("sm2 cert issued for rsa key");
        } catch (KcException e) {
            assertEquals(100126, e.getErrorNo());
        }
    }
}
