/*
 * Constant ASN.1 object identifiers for content types, signing, hashing, time stamps, SM4 and SM2,
 * shared as static final interface fields with no methods or state.
 */
package com.meltevo.kgsp.czis.asn1;

import com.meltevo.kgsp.bc.asn1.ASN1ObjectIdentifier;
import com.meltevo.kgsp.bc.asn1.gm.GMObjectIdentifiers;

/**
 * "自主创新算法应用技术密码行业标准"中定义的加密算法的 OID
 */
public interface CzObjectIndentifiers {
    // ContentType
    ASN1ObjectIdentifier encContentType = new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2.1");
    ASN1ObjectIdentifier signContentType = new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2.2");
    ASN1ObjectIdentifier envContentType = new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2.3");


    // 签名及杂凑算法
    ASN1ObjectIdentifier signAlg = GMObjectIdentifiers.sm2sign_with_sm3;
    ASN1ObjectIdentifier sm3 = GMObjectIdentifiers.sm3;
    ASN1ObjectIdentifier signingTime = new ASN1ObjectIdentifier("1.2.840.113549.1.9.5");

    // 时间戳
    ASN1ObjectIdentifier timeStampToken = new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.2.14");
    ASN1ObjectIdentifier timeStampPolicy = new ASN1ObjectIdentifier("1.3.6.1.4.1.6449.2.1.1");


    // 对称算法
    ASN1ObjectIdentifier sm4 = new ASN1ObjectIdentifier("1.2.156.10197.1.104");

    // 公钥算法
    ASN1ObjectIdentifier sm2sign = GMObjectIdentifiers.sm2sign;


    /**
     * Same dotted value as timeStampToken (and tsPolicyOid as timeStampPolicy), but a separate
     * object, so compare with equals, not ==.
     */
    ASN1ObjectIdentifier id_aa_timeStampToken = new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.2.14");
    ASN1ObjectIdentifier tsPolicyOid = new ASN1ObjectIdentifier("1.3.6.1.4.1.6449.2.1.1");
}
