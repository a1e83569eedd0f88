/*
 * Holds one X.509 certificate together with its parsed RSA public key, and adds RSA-specific
 * answers: JCA public key conversion, issuer check by signature verification, key algorithm name
 * and modulus bit length. setCert keeps the certificate and its key in step, and the static
 * helpers decide RSA-ness from the public-key algorithm identifier and extract the modulus and
 * exponent.
 */
package com.meltevo.kgsp.core.cert;

import com.meltevo.kgsp.bc.asn1.ASN1ObjectIdentifier;
import com.meltevo.kgsp.bc.asn1.pkcs.RSAPublicKey;
import com.meltevo.kgsp.bc.asn1.x509.AlgorithmIdentifier;
import com.meltevo.kgsp.bc.asn1.x509.SubjectPublicKeyInfo;
import com.meltevo.kgsp.bc.cert.X509CertificateHolder;
import com.meltevo.kgsp.bc.crypto.params.RSAKeyParameters;
import com.meltevo.kgsp.bc.jcajce.provider.asymmetric.rsa.KeyFactorySpi;
import com.meltevo.kgsp.bc.jcajce.provider.asymmetric.rsa.RSAUtil;
import com.meltevo.kgsp.bc.operator.ContentVerifierProvider;
import com.meltevo.kgsp.bc.operator.DefaultDigestAlgorithmIdentifierFinder;
import com.meltevo.kgsp.bc.operator.DigestAlgorithmIdentifierFinder;
import com.meltevo.kgsp.bc.operator.bc.BcRSAContentVerifierProviderBuilder;
import com.meltevo.kgsp.core.exception.KcException;

import java.security.PublicKey;

// RSA 证书（公钥）处理
public class KcRSACertStore extends KcCertStoreImpl {
    public static final String keyAlgName = "RSA";

    /**
     * The no-argument form leaves the inherited cert and publicKey unset until setCert runs.
     */
    public KcRSACertStore(){}
    public KcRSACertStore(X509CertificateHolder cert) throws KcException {
        this.setCert(cert);
    }

    @Override
    public void setCert(X509CertificateHolder cert) throws KcException {
        // The certificate is stored before parsing, so if parsing throws, cert holds the new
        // certificate while publicKey keeps its earlier value.
        this.cert = cert;
        this.publicKey = KcRSACertStore.parseRsaPublicKey(cert);
    }

    // 获取公钥实现
    @Override
    public PublicKey getJcaPublicKey() throws KcException {
        try {
            SubjectPublicKeyInfo keyInfo = cert.getSubjectPublicKeyInfo();
            // 不再判断公钥类型，直接初始化RSA的Spi
            KeyFactorySpi rsaKeyFactory = new KeyFactorySpi();
            // Non-RSA key info fails inside the factory and is wrapped as 100127.
            return rsaKeyFactory.generatePublic(keyInfo);
        } catch (Exception e) {
            throw new KcException(100127, e);
        }
    }

    // 判断当前证书是否是输入证书的签发者
    @Override
    public boolean isIssuerOf(X509CertificateHolder child) {
        try {
            DigestAlgorithmIdentifierFinder digestAlgFinder = new DefaultDigestAlgorithmIdentifierFinder();
            // The verifier is built from this certificate's public key; any failure, including a
            // child signed with a non-RSA algorithm, returns false rather than throwing.
            ContentVerifierProvider contentVerifierProvider = new BcRSAContentVerifierProviderBuilder(
                    digestAlgFinder).build(this.getCert());
            // 通过验证签名判断，而不是比较名称
            return child.isSignatureValid(contentVerifierProvider);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public String getKeyAlgName() {
        return keyAlgName;
    }

    @Override
    public int getKeyBitLength() throws KcException {
        // publicKey stays null until setCert succeeds.
        if (null == this.publicKey) {
            throw new KcException(100125);
        }
        RSAKeyParameters keyParams = (RSAKeyParameters) this.publicKey;
        // The result is the modulus length, e.g. 2048 for a 2048-bit RSA key.
        return keyParams.getModulus().bitLength();
    }

    /************************************************
     **************** 静态类方法 *************************
     ************************************************/

    public static boolean isRsaCert(X509CertificateHolder cert) {
        return isRsaKey(cert.getSubjectPublicKeyInfo());
    }

    public static boolean isRsaKey(SubjectPublicKeyInfo pubKeyInfo) {
        AlgorithmIdentifier algId = pubKeyInfo.getAlgorithm();
        ASN1ObjectIdentifier aid = algId.getAlgorithm();
        // Decided by the algorithm identifier alone; its parameters are not examined.
        return RSAUtil.isRsaOid(aid);
    }

    /**
     * API接口，取公钥文件中的密钥。
     *
     * @param cert
     *            需要解析的证书文件。
     * @return 获取此证书文件中的公钥值。
     * @throws KcException
     **/
    public static RSAKeyParameters parseRsaPublicKey(X509CertificateHolder cert) throws KcException {
        // Checked here first so a non-RSA certificate throws 100116 rather than the 100121 of the
        // key-info overload.
        if (!isRsaCert(cert)) {
            throw new KcException(100116);
        }
        return parseRsaPublicKey(cert.getSubjectPublicKeyInfo());
    }

    /**
     * API接口，取公钥文件中的密钥。
     *
     * @param pubKeyInfo
     *            需要解析的公钥信息。
     * @return 获取此公钥信息中的公钥值。
     * @throws KcException
     **/
    public static RSAKeyParameters parseRsaPublicKey(SubjectPublicKeyInfo pubKeyInfo) throws KcException {
        if (!isRsaKey(pubKeyInfo)) {
            throw new KcException(100121, "parse rsa private key failed");
        }
        try {
            // The subject key bit string is decoded as an RSAPublicKey; false in the parameters
            // marks the key as public.
            RSAPublicKey pubKey = RSAPublicKey.getInstance(pubKeyInfo.parsePublicKey());
            return new RSAKeyParameters(false, pubKey.getModulus(), pubKey.getPublicExponent());
        } catch (Exception e) {
            throw new KcException(100127, e);
        }
    }
}
