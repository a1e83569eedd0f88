/*
 * Supplies the two object identifiers that frame a time-stamp token, the outer content type and
 * the signed content type, as hooks subclasses can override.
 */
package com.meltevo.kgsp.tsa.tsp.token;

import com.meltevo.kgsp.bc.asn1.ASN1ObjectIdentifier;
import com.meltevo.kgsp.bc.asn1.cms.CMSObjectIdentifiers;
import com.meltevo.kgsp.bc.asn1.pkcs.PKCSObjectIdentifiers;

/**
 * 时间戳令牌(TimeStampToken, 即 SignedData)的构造基类, 子类可改写外层及内容的类型
 */
public class TimeStampTokenDerBuilder {

    /**
     * 外层 ContentInfo 的类型: signedData
     */
    protected ASN1ObjectIdentifier getContentType() {
        return CMSObjectIdentifiers.signedData;
    }

    /**
     * 签名内容的类型: id-ct-TSTInfo
     */
    protected ASN1ObjectIdentifier getDataContentType() {
        return PKCSObjectIdentifiers.id_ct_TSTInfo;
    }
}
