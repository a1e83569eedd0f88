/*
 * Turns certificate bytes or an already parsed holder into the matching store subclass, choosing
 * by the certificate's public-key algorithm.
 */
package com.meltevo.kgsp.core.cert;

import com.meltevo.kgsp.bc.cert.X509CertificateHolder;
import com.meltevo.kgsp.core.exception.KcException;
import com.meltevo.kgsp.core.util.X509CertUtil;

/**
 * 证书存储工厂，按证书公钥算法创建RSA或SM2证书存储
 */
public class KcCertStoreFactory {

    /**
     * @param certData 证书数据，DER/BASE64/PEM格式
     * @throws KcException 错误码:100111(证书解析失败), 100116(不支持的证书密钥算法)
     */
    public static KcCertStoreImpl createCertStore(final byte[] certData) throws KcException {
        return createCertStore(X509CertUtil.parseCertData(certData));
    }

    public static KcCertStoreImpl createCertStore(final X509CertificateHolder cert) throws KcException {
        // RSA is tested before SM2, so a certificate that both checks accept becomes an RSA store.
        if (KcRSACertStore.isRsaCert(cert)) {
            return new KcRSACertStore(cert);
        } else if (KcSM2CertStore.isSM2Cert(cert)) {
            return new KcSM2CertStore(cert);
        } else {
            // Any other key algorithm fails with 100116; the message carries the subject DN so the
            // rejected certificate can be identified.
            throw new KcException(100116, "create cert store: unknown cert key alg - " + cert.getSubject().toString());
        }
    }
}
