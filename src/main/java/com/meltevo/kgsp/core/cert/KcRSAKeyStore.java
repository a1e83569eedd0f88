/*
 * Holds an RSA certificate together with its public and private keys, and checks whether a private
 * key belongs to a certificate by comparing the modulus and public exponent. The constructors run
 * that check first and only then fill the inherited cert, publicKey and privateKey fields; the
 * setter and the two load methods replace the private key without any check. Static helpers parse
 * PKCS#8 PrivateKeyInfo into RSAPrivateCrtKeyParameters, and loadKeyData reads a PEM key pair,
 * filling the public key only when none is set yet.
 */
package com.meltevo.kgsp.core.cert;

import com.meltevo.kgsp.bc.asn1.ASN1ObjectIdentifier;
import com.meltevo.kgsp.bc.asn1.pkcs.PrivateKeyInfo;
import com.meltevo.kgsp.bc.asn1.pkcs.RSAPrivateKey;
import com.meltevo.kgsp.bc.asn1.pkcs.RSAPublicKey;
import com.meltevo.kgsp.bc.cert.X509CertificateHolder;
import com.meltevo.kgsp.bc.crypto.params.AsymmetricKeyParameter;
import com.meltevo.kgsp.bc.crypto.params.RSAPrivateCrtKeyParameters;
import com.meltevo.kgsp.bc.jcajce.provider.asymmetric.rsa.RSAUtil;
import com.meltevo.kgsp.bc.openssl.PEMKeyPair;
import com.meltevo.kgsp.core.exception.KcException;
import com.meltevo.kgsp.core.pkcs.Pkcs8Decryptor;
import com.meltevo.kgsp.core.util.PemKeyPairUtil;

import java.security.PrivateKey;

public class KcRSAKeyStore extends KcRSACertStore implements KcKeyStore {

    /**
     * 无参数构造。后面由user设置cert publicKey privateKey三者
     */
    public KcRSAKeyStore() {
    }

    /**
     * 传入证书和私钥
     *
     * @param cert        证书
     * @param privKeyInfo 私钥信息
     * @throws KcException 错误码:100143证书和私钥不匹配
     */
    public KcRSAKeyStore(X509CertificateHolder cert, PrivateKeyInfo privKeyInfo) throws KcException {
        // 检查密钥是否匹配
        if (false == isKeyMatched(cert, privKeyInfo)) {
            // The match check runs before any field is assigned; besides returning false it can
            // throw 100116, 100121 or 100127 for a non-RSA certificate, a non-RSA key or an
            // unparsable public key.
            throw new KcException(100143, "rsa cert and private key unmatched");
        }

        this.cert = cert;
        // The public key always comes from the certificate, never from the private key.
        this.publicKey = KcRSACertStore.parseRsaPublicKey(cert);
        // Conversion to CRT parameters can still throw 100122 if the private key body fails to
        // decode.
        this.privateKey = parseRsaPrivateKey(privKeyInfo);
    }

    /**
     * 传入证书和私钥
     *
     * @param cert    证书
     * @param privKey RSA 私钥
     * @throws KcException 错误码:100143证书和私钥不匹配
     */
    public KcRSAKeyStore(X509CertificateHolder cert, AsymmetricKeyParameter privKey) throws KcException {
        // 检查密钥是否匹配
        if (false == isKeyMatched(cert, privKey)) {
            throw new KcException(100143, "rsa cert and private key unmatched");
        }

        this.cert = cert;
        this.publicKey = KcRSACertStore.parseRsaPublicKey(cert);
        // Stored as given; the match check above has already required it to be
        // RSAPrivateCrtKeyParameters.
        this.privateKey = privKey;
    }

    @Override
    public void setPrivateKey(AsymmetricKeyParameter privKey) {
        // No match check here; call isKeyMatched() afterwards to confirm the new key fits the
        // certificate.
        this.privateKey = privKey;
    }

    /**
     * 检查证书和密钥是否匹配
     *
     * @return 是否匹配
     * @throws KcException 错误码:100116(不是rsa证书), 100121(不是rsa私钥), 100127(公钥解析失败)
     */
    @Override
    public boolean isKeyMatched() throws KcException {
        // Compares against the certificate, not the publicKey field; a null or non-CRT private key
        // gives 100121 rather than false.
        return KcRSAKeyStore.isKeyMatched(this.cert, this.privateKey);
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
     * 判断一个private key是否 rsa key
     *
     * @param privKeyInfo 私钥信息
     * @return 是否是rsa key
     */
    public static boolean isRsaKey(PrivateKeyInfo privKeyInfo) {
        // Only the algorithm OID is inspected; the key body is not decoded here.
        ASN1ObjectIdentifier aid = privKeyInfo.getPrivateKeyAlgorithm().getAlgorithm();

        return RSAUtil.isRsaOid(aid);
    }

    /**
     * 判断rsa公钥和私钥是否匹配（mod）
     *
     * @param pubKey  rsa公钥结构
     * @param privKey rsa私钥结构
     * @return 是否匹配
     * @throws KcException 错误码:无
     */
    public static boolean isKeyMatched(RSAPublicKey pubKey, RSAPrivateKey privKey) throws KcException {
        // A pair matches only when both n and e are equal; for example equal moduli with e 65537
        // versus 3 return false. The private exponent is not checked.
        if (false == pubKey.getModulus().equals(privKey.getModulus())) {
            return false;
        }

        if (false == pubKey.getPublicExponent().equals(privKey.getPublicExponent())) {
            return false;
        }

        return true;
    }

    /**
     * 判断rsa证书公钥和私钥是否匹配（mod）
     *
     * @param cert    X509证书
     * @param privKey rsa私钥
     * @return 是否匹配
     * @throws KcException 错误码:100116(不是rsa证书), 100121(不是rsa私钥), 100127(公钥解析失败)
     */
    public static boolean isKeyMatched(X509CertificateHolder cert, AsymmetricKeyParameter privKey)
            throws KcException {
        // 核验参数
        if (!KcRSACertStore.isRsaCert(cert)) {
            throw new KcException(100116, "rsa cert key alg error");
        }
        // instanceof also rejects null, so a missing private key surfaces as 100121.
        if (!(privKey instanceof RSAPrivateCrtKeyParameters)) {
            throw new KcException(100121, "rsa private key alg error");
        }
        RSAPublicKey pubKey = null;
        try {
            // 解析密钥
            pubKey = RSAPublicKey.getInstance(cert.getSubjectPublicKeyInfo().parsePublicKey());
        } catch (Exception e) {
            throw new KcException(100127, "rsa public key parse failed", e);
        }

        // 比较
        RSAPrivateCrtKeyParameters rsaPrivKeyParams = (RSAPrivateCrtKeyParameters) privKey;
        // Same n and e comparison as the structure overload, taken from the CRT parameters.
        if (false == pubKey.getModulus().equals(rsaPrivKeyParams.getModulus())) {
            return false;
        }

        if (false == pubKey.getPublicExponent().equals(rsaPrivKeyParams.getPublicExponent())) {
            return false;
        }

        return true;
    }

    /**
     * 判断rsa证书公钥和私钥是否匹配（mod）
     *
     * @param cert        X509证书
     * @param privKeyInfo rsa私钥结构
     * @return 是否匹配
     * @throws KcException 错误码:100116(不是rsa证书), 100121(不是rsa私钥), 100127(密钥解析失败)
     */
    public static boolean isKeyMatched(X509CertificateHolder cert, PrivateKeyInfo privKeyInfo)
            throws KcException {
        // 核验参数
        if (false == KcRSACertStore.isRsaCert(cert)) {
            throw new KcException(100116, "rsa cert key alg error");
        }
        // The OID check runs before decoding, so a non-RSA key fails with 100121 instead of a
        // parse error.
        if (false == isRsaKey(privKeyInfo)) {
            throw new KcException(100121, "rsa private key alg error");
        }

        RSAPublicKey pubKey = null;
        RSAPrivateKey privKey = null;

        try {
            // 解析公钥
            pubKey = RSAPublicKey.getInstance(cert.getSubjectPublicKeyInfo().parsePublicKey());
        } catch (Exception e) {
            throw new KcException(100127, "rsa public key parse failed", e);
        }

        try {
            // 解析私钥
            privKey = RSAPrivateKey.getInstance(privKeyInfo.parsePrivateKey());
        } catch (Exception e) {
            // A private key that fails to decode is also reported as 100127, the same code as the
            // public-key step.
            throw new KcException(100127, "rsa public key parse failed", e);
        }

        // 比较
        return isKeyMatched(pubKey, privKey);
    }

    /**
     * 从PrivateKeyInfo中解析出RSA 私钥
     *
     * @param privKeyInfo rsa privateKeyInfo
     * @return RSAPrivateCrtKeyParameters rsa private key
     * @throws KcException 错误码:100121(不是rsa私钥), 100122(私钥解析失败)
     */
    public static RSAPrivateCrtKeyParameters parseRsaPrivateKey(PrivateKeyInfo privKeyInfo) throws KcException {
        // Rejecting a non-RSA OID first keeps 100121 apart from 100122, which means an RSA key
        // that failed to decode.
        if (false == isRsaKey(privKeyInfo)) {
            throw new KcException(100121, "parse rsa private key failed");
        }

        try {
            RSAPrivateKey privKey = RSAPrivateKey.getInstance(privKeyInfo.parsePrivateKey());

            // All eight PKCS#1 fields are copied, so the result carries the primes and CRT
            // exponents as well as n, e and d.
            return new RSAPrivateCrtKeyParameters(
                    privKey.getModulus(),
                    privKey.getPublicExponent(),
                    privKey.getPrivateExponent(),
                    privKey.getPrime1(),
                    privKey.getPrime2(),
                    privKey.getExponent1(),
                    privKey.getExponent2(),
                    privKey.getCoefficient());
        } catch (Exception e) {
            // Any decoding failure becomes 100122 without the original cause attached.
            throw new KcException(100122);
        }
    }

    /**
     * 解析pem格式的密钥对, 填充私钥; 公钥尚未设置时一并填充
     *
     * @param keyData  pem格式的密钥数据
     * @param password 保护口令
     * @throws KcException 解析失败时抛出
     */
    @Override
    public void loadKeyData(byte[] keyData, char[] password) throws KcException {

        // keyData and password go to PemKeyPairUtil, whose result supplies both the private and
        // the public key info.
        PEMKeyPair keyPair = PemKeyPairUtil.parsePemKeyPair(keyData, password);

        // 填充私钥
        this.privateKey = parseRsaPrivateKey(keyPair.getPrivateKeyInfo());

        // keyPair包含公钥，填充(未由用户填充时适用)
        if (null == this.publicKey) {
            // A public key already set from a certificate or by the user takes precedence; the
            // certificate is left unchanged and no match check is made.
            this.publicKey = KcRSACertStore.parseRsaPublicKey(keyPair.getPublicKeyInfo());
        }
    }

    /**
     * 从口令加密的pkcs#8私钥中解析出RSA 私钥
     *
     * @param keyData  加密的pkcs#8私钥数据
     * @param password 保护口令
     * @throws KcException 解密或解析失败时抛出
     */
    public void loadPbeKeyData(byte[] keyData, char[] password) throws KcException {

        // 载入私钥
        PrivateKeyInfo privKey = Pkcs8Decryptor.pbeDecrypt(keyData, password);

        // 解析私钥并赋值
        this.privateKey = parseRsaPrivateKey(privKey);
    }
}
