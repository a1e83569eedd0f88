/*
 * Holds a parsed certificate with its public key, and optionally a private key, and answers the
 * shared KcCertStore queries from them. Parsing keys and the remaining interface methods are left
 * to subclasses. JCA conversion re-encodes the holder to DER and parses it with a
 * CertificateFactory on every call. The usage checks read the key-usage extension on every call
 * instead of caching it.
 */
package com.meltevo.kgsp.core.cert;

import com.meltevo.kgsp.bc.asn1.x509.KeyUsage;
import com.meltevo.kgsp.bc.cert.X509CertificateHolder;
import com.meltevo.kgsp.bc.crypto.params.AsymmetricKeyParameter;
import com.meltevo.kgsp.core.exception.KcException;
import com.meltevo.kgsp.core.util.ImprintUtil;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * 证书存储基类，子类负责解析各自算法的公钥
 */
public abstract class KcCertStoreImpl implements KcCertStore {

    /**
     * Filled in by subclasses; until then the getters return null and both usage checks report
     * false.
     */
    protected X509CertificateHolder cert;

    protected AsymmetricKeyParameter publicKey;

    /**
     * Private key slot for key-store subclasses; nothing in this class reads it.
     */
    protected AsymmetricKeyParameter privateKey;

    @Override
    public X509CertificateHolder getCert() {
        return this.cert;
    }

    @Override
    public AsymmetricKeyParameter getPublicKey() {
        return this.publicKey;
    }

    @Override
    public String getCertImprint() throws KcException {
        return ImprintUtil.genCertImprint(this.cert);
    }

    @Override
    public X509Certificate getJcaCert() throws KcException {
        return this.getJcaCert(null);
    }

    /**
     * 转换为jca证书
     *
     * @param providerName jca provider名称，为null时使用默认provider
     * @throws KcException 错误码:100111(证书转换失败)
     */
    @Override
    public X509Certificate getJcaCert(final String providerName) throws KcException {
        try {
            final CertificateFactory factory = (null == providerName)
                    ? CertificateFactory.getInstance("X.509")
                    : CertificateFactory.getInstance("X.509", providerName);
            // The DER bytes are parsed afresh on each call. Any failure is wrapped as 100111,
            // including an unknown provider name or a store whose cert was never set.
            return (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(this.cert.getEncoded()));
        } catch (Exception e) {
            throw new KcException(100111, "cert to jca cert failed", e);
        }
    }

    /**
     * 密钥用法含数字签名或不可否认时为签名证书；无密钥用法扩展时不限用途
     */
    @Override
    public boolean isSignCert() {
        return this.hasKeyUsage(KeyUsage.digitalSignature) || this.hasKeyUsage(KeyUsage.nonRepudiation);
    }

    /**
     * 密钥用法含密钥加密或数据加密时为加密证书；无密钥用法扩展时不限用途
     */
    @Override
    public boolean isEncryptCert() {
        return this.hasKeyUsage(KeyUsage.keyEncipherment) || this.hasKeyUsage(KeyUsage.dataEncipherment);
    }

    private boolean hasKeyUsage(final int usage) {
        if (null == this.cert) {
            return false;
        }
        final KeyUsage keyUsage = KeyUsage.fromExtensions(this.cert.getExtensions());
        // A missing extension returns true, so an unrestricted certificate counts as both signing
        // and encryption. Otherwise the bit must be set: keyEncipherment alone makes isEncryptCert
        // true and isSignCert false.
        return null == keyUsage || keyUsage.hasUsages(usage);
    }
}
