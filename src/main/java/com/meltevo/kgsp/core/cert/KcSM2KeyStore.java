/*
 * Holds an SM2 certificate with its EC public and private keys. Both constructors take the public
 * key from the certificate; the PrivateKeyInfo constructor first checks for an SM2 algorithm
 * identifier and rebuilds the key as ECPrivateKeyParameters on the sm2p256v1 curve. Neither
 * constructor nor the setter checks that the private key pairs with the certificate.
 */
package com.meltevo.kgsp.core.cert;

import com.meltevo.kgsp.bc.asn1.gm.GMNamedCurves;
import com.meltevo.kgsp.bc.asn1.gm.GMObjectIdentifiers;
import com.meltevo.kgsp.bc.asn1.pkcs.PrivateKeyInfo;
import com.meltevo.kgsp.bc.asn1.sec.ECPrivateKey;
import com.meltevo.kgsp.bc.asn1.x509.AlgorithmIdentifier;
import com.meltevo.kgsp.bc.asn1.x9.X9ECParameters;
import com.meltevo.kgsp.bc.cert.X509CertificateHolder;
import com.meltevo.kgsp.bc.crypto.params.AsymmetricKeyParameter;
import com.meltevo.kgsp.bc.crypto.params.ECDomainParameters;
import com.meltevo.kgsp.bc.crypto.params.ECPrivateKeyParameters;
import com.meltevo.kgsp.core.exception.KcException;

import java.math.BigInteger;
import java.security.PrivateKey;

public class KcSM2KeyStore extends KcSM2CertStore implements KcKeyStore {


    /**
     * 无参数构造。后面由user设置cert publicKey privateKey三者
     */
    public KcSM2KeyStore() {
    }

    /**
     * 传入证书和私钥
     *
     * @param cert        证书
     * @param privKeyInfo 私钥信息
     * @throws KcException 错误码:100116(不是sm2证书), 100121(不是sm2私钥), 100122(私钥解析失败)
     */
    public KcSM2KeyStore(X509CertificateHolder cert, PrivateKeyInfo privKeyInfo)
            throws KcException {
        this.cert = cert;
        // parseEcPublicKey comes from the superclass and fails for a certificate that is not SM2.
        this.publicKey = parseEcPublicKey(cert);
        // The private key is decoded but never compared with the certificate's public key.
        this.privateKey = parseEcPrivateKey(privKeyInfo);
    }

    /**
     * 传入证书和密钥
     *
     * @param cert    证书
     * @param privKey EC 私钥
     * @throws KcException 错误码:100116(不是sm2证书)
     */
    public KcSM2KeyStore(X509CertificateHolder cert, AsymmetricKeyParameter privKey) throws KcException {
        this.cert = cert;
        this.publicKey = parseEcPublicKey(cert);
        // Stored as given, with no type or match check.
        this.privateKey = privKey;
    }

    /**
     * 判断一个private key是否 ec key
     *
     * @param privKeyInfo 私钥信息
     * @return 是否是ec key
     */
    public static boolean isSM2Key(PrivateKeyInfo privKeyInfo) {
        AlgorithmIdentifier aid = privKeyInfo.getPrivateKeyAlgorithm();

        // The whole algorithm identifier is judged by the superclass's isSM2Aid, not the OID
        // alone.
        return isSM2Aid(aid);
    }

    /**
     * 从PrivateKeyInfo中解析出ecc 私钥
     *
     * @param privKeyInfo ecc privateKeyInfo
     * @return ECPrivateKeyParameters ECC 私钥
     * @throws KcException 错误码:100121(不是sm2私钥), 100122(私钥解析失败)
     */
    public static ECPrivateKeyParameters parseEcPrivateKey(PrivateKeyInfo privKeyInfo) throws KcException {
        if (false == isSM2Key(privKeyInfo)) {
            throw new KcException(100121);
        }

        try {
            // Decodes the SEC1 ECPrivateKey; only the scalar d is taken from it.
            ECPrivateKey ec = ECPrivateKey.getInstance(privKeyInfo.parsePrivateKey());

            // 私钥d
            BigInteger d = ec.getKey();

            // sm2曲线域参数
            X9ECParameters gmParams = GMNamedCurves.getByOID(GMObjectIdentifiers.sm2p256v1);
            // Curve, base point G, order N, cofactor H and seed are copied into the domain
            // parameters the private key is bound to.
            ECDomainParameters gmDomainParams = new ECDomainParameters(
                    gmParams.getCurve(),
                    gmParams.getG(),
                    gmParams.getN(),
                    gmParams.getH(),
                    gmParams.getSeed());

            return new ECPrivateKeyParameters(d, gmDomainParams);
        } catch (Exception e) {
            // Any decoding failure becomes 100122, keeping the cause.
            throw new KcException(100122, e);
        }
    }


    @Override
    public void setPrivateKey(AsymmetricKeyParameter privKey) {
        // 不做匹配校验
        this.privateKey = privKey;
    }

    @Override
    public AsymmetricKeyParameter getPrivateKey() {
        return this.privateKey;
    }

    @Override
    public PrivateKey getJcaPrivateKey() throws KcException {
        return null;
    }

    /**
     * 检查证书和密钥是否匹配, 始终返回false
     *
     * @return 是否匹配
     */
    @Override
    public boolean isKeyMatched() throws KcException {
        return false;
    }

    /**
     * 不做任何处理
     *
     * @param keyData  密钥数据
     * @param password 保护口令
     */
    @Override
    public void loadKeyData(byte[] keyData, char[] password) throws KcException {
    }

}
