/*
 * Holds an SM2 certificate together with its public key, re-parsed on the sm2p256v1 curve. setCert
 * stores the holder and derives the key through parseEcPublicKey, which first checks the key
 * algorithm with isSM2Cert and isSM2Aid. The key getters return the cached key, and both JCA
 * conversions throw. isIssuerOf verifies a child certificate's signature with KcSM2Signer, using
 * this certificate's key.
 */
package com.meltevo.kgsp.core.cert;

import com.meltevo.kgsp.bc.asn1.ASN1ObjectIdentifier;
import com.meltevo.kgsp.bc.asn1.gm.GMNamedCurves;
import com.meltevo.kgsp.bc.asn1.gm.GMObjectIdentifiers;
import com.meltevo.kgsp.bc.asn1.x509.AlgorithmIdentifier;
import com.meltevo.kgsp.bc.asn1.x509.SubjectPublicKeyInfo;
import com.meltevo.kgsp.bc.asn1.x509.TBSCertificate;
import com.meltevo.kgsp.bc.asn1.x9.X9ECParameters;
import com.meltevo.kgsp.bc.asn1.x9.X9ECPoint;
import com.meltevo.kgsp.bc.asn1.x9.X9ObjectIdentifiers;
import com.meltevo.kgsp.bc.cert.X509CertificateHolder;
import com.meltevo.kgsp.bc.crypto.params.AsymmetricKeyParameter;
import com.meltevo.kgsp.bc.crypto.params.ECDomainParameters;
import com.meltevo.kgsp.bc.crypto.params.ECPublicKeyParameters;
import com.meltevo.kgsp.bc.math.ec.ECPoint;
import com.meltevo.kgsp.core.crypto.KcSM2Signer;
import com.meltevo.kgsp.core.exception.KcException;

import java.security.PublicKey;
import java.security.cert.X509Certificate;

public class KcSM2CertStore extends KcCertStoreImpl {
    protected static final String keyAlgName = "SM2";

    /**
     * 无参数构造。后面由user设置cert publicKey两者
     */
    public KcSM2CertStore() {
    }

    /**
     * 传入证书
     *
     * @param cert 证书
     * @throws KcException 错误码:100116(不是sm2证书)
     */
    public KcSM2CertStore(X509CertificateHolder cert) throws KcException {
        // Delegates to setCert so the SM2 check and the key parsing happen in one place.
        setCert(cert);
    }

    @Override
    public void setCert(X509CertificateHolder cert) throws KcException {
        // The key is derived again on every call, so publicKey always comes from the certificate
        // most recently set.
        this.cert = cert;
        // sm2 需要指定domain params, 所以要重新解析
        publicKey = parseEcPublicKey(cert);
    }

    /**
     * Both JCA conversions always throw, with codes 100144 and 100149, so callers must use the
     * holder and AsymmetricKeyParameter forms.
     */
    @Override
    public X509Certificate getJcaCert() throws KcException {
        // sm2证书不支持转换为jca cert
        throw new KcException(100144, "sm2 cert to jca cert failed: unsupported");
    }

    @Override
    public PublicKey getJcaPublicKey() throws KcException {
        // sm2公钥不支持转换为jca公钥
        throw new KcException(100149, "sm2 public key to jca failed: unsupported");
    }

    /**
     * 返回解析后的sm2公钥参数
     */
    @Override
    public AsymmetricKeyParameter getPublicKey() {
        return this.publicKey;
    }

    @Override
    public String getKeyAlgName() {
        return keyAlgName;
    }

    /**
     * sm2密钥长度固定为256位
     *
     * @return 256
     */
    @Override
    public int getKeyBitLength() throws KcException {
        // The key is always parsed on sm2p256v1, so the size is a constant rather than read from
        // the certificate.
        return 256;
    }

    @Override
    public boolean isIssuerOf(X509CertificateHolder child) {
        try {
            TBSCertificate tbsCert = child.toASN1Structure().getTBSCertificate();
            // A new store built from this certificate hands the signer the parsed SM2 key.
            KcSM2CertStore kcSm2CertStore = new KcSM2CertStore(this.getCert());
            KcSM2Signer kcSm2Signer = new KcSM2Signer(kcSm2CertStore);

            // The signature is checked over the DER encoding of the child's TBSCertificate, which
            // is the part an issuer signs.
            return kcSm2Signer.verify(tbsCert.getEncoded(), child.getSignature());
        } catch (Exception e) {
            // Any failure, such as a non-SM2 issuer (100116) or an encoding or verification error,
            // counts as not being the issuer instead of being thrown.
            return false;
        }
    }

    /**
     * 根据AlgorithmIdentifier判断是否sm2证书
     *
     * @param cert X509证书
     * @return 是否sm2证书
     */
    public static boolean isSM2Cert(X509CertificateHolder cert) {
        // Only the subject public key algorithm is inspected; the certificate's signature
        // algorithm plays no part.
        AlgorithmIdentifier algId = cert.getSubjectPublicKeyInfo().getAlgorithm();
        return isSM2Aid(algId);
    }

    /**
     * 根据AlgorithmIdentifier判断是否sm2
     *
     * @param algId 公钥算法标识
     * @return 是否sm2
     */
    public static boolean isSM2Aid(AlgorithmIdentifier algId) {

        // 国密证书的公钥算法还是ec 1.2.840.10045.2.1
        if (false == algId.getAlgorithm().equals(X9ObjectIdentifiers.id_ecPublicKey)) {
            // A non-EC algorithm is rejected here. After this check, a named-curve OID must equal
            // sm2p256v1, while parameters that are not an OID, whether explicit or absent, are
            // accepted.
            return false;
        }
        // 命名曲线须为 sm2p256v1
        return !(algId.getParameters() instanceof ASN1ObjectIdentifier)
                || GMObjectIdentifiers.sm2p256v1.equals(algId.getParameters());
    }

    /**
     * 从Holder中解析ECC 公钥
     *
     * @param cert X509证书
     * @return ECPublicKeyParameters ECC 公钥
     * @throws KcException 错误码:100116(不是sm2证书)
     */
    public static ECPublicKeyParameters parseEcPublicKey(X509CertificateHolder cert) throws KcException {
        // 核验参数
        if (false == isSM2Cert(cert)) {
            // The 100116 error is raised before any key bytes are decoded.
            throw new KcException(100116);
        }

        // 解析公钥
        SubjectPublicKeyInfo keyInfo = cert.getSubjectPublicKeyInfo();

        // 公钥数据是编码后的曲线点
        byte[] pubKeyData = keyInfo.getPublicKeyData().getBytes();

        // sm2曲线域参数
        X9ECParameters gmParams = GMNamedCurves.getByOID(GMObjectIdentifiers.sm2p256v1);
        // The domain parameters always come from sm2p256v1, whatever parameters the certificate
        // itself carries.
        ECDomainParameters gmDomainParams = new ECDomainParameters(
                gmParams.getCurve(),
                gmParams.getG(),
                gmParams.getN(),
                gmParams.getH(),
                gmParams.getSeed());

        // 公钥点
        X9ECPoint x9Point = new X9ECPoint(gmParams.getCurve(), pubKeyData);
        // The key bytes are decoded as a point on the SM2 curve, so bytes that do not encode a
        // valid point fail here.
        ECPoint pubKeyPoint = x9Point.getPoint();

        // 公钥构造
        return new ECPublicKeyParameters(
                pubKeyPoint,
                gmDomainParams);
    }


}
