/*
 * Declares what a stored certificate offers: its holder and public key, an imprint, conversions to
 * JCA objects, an issuer check and key-usage and key-size queries.
 */
package com.meltevo.kgsp.core.cert;

import com.meltevo.kgsp.bc.cert.X509CertificateHolder;
import com.meltevo.kgsp.bc.crypto.params.AsymmetricKeyParameter;
import com.meltevo.kgsp.core.exception.KcException;

import java.security.PublicKey;
import java.security.cert.X509Certificate;

/**
 * 证书（公钥）存储接口
 */
public interface KcCertStore {

    void setCert(X509CertificateHolder cert) throws KcException;

    X509CertificateHolder getCert();

    /**
     * @return 证书摘要（Base64(SHA1(证书DER))）
     */
    String getCertImprint() throws KcException;

    AsymmetricKeyParameter getPublicKey();

    X509Certificate getJcaCert() throws KcException;

    /**
     * providerName selects the JCA provider used for the conversion; KcCertStoreImpl treats null
     * as the platform default.
     */
    X509Certificate getJcaCert(String providerName) throws KcException;

    PublicKey getJcaPublicKey() throws KcException;

    /**
     * 判断当前证书是否是输入证书的签发者
     */
    boolean isIssuerOf(X509CertificateHolder child);

    /**
     * In KcCertStoreImpl both usage queries read the key-usage extension, and a certificate
     * without that extension answers true to both.
     */
    boolean isSignCert();

    boolean isEncryptCert();

    String getKeyAlgName();

    int getKeyBitLength() throws KcException;
}
