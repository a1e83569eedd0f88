/*
 * Supplies SM2 signed-data and SM2 data object identifiers through the two content-type hooks
 * inherited from Pkcs7SignBuilder.
 */
package com.meltevo.kgsp.core.pkcs;

import com.meltevo.kgsp.bc.asn1.ASN1ObjectIdentifier;
import com.meltevo.kgsp.core.util.SM2CMSObjectIdentifiers;

/**
 * 国密 pkcs7 签名构建类
 */
public class GMPkcs7SignBuilder extends Pkcs7SignBuilder {

	@Override
	protected ASN1ObjectIdentifier getContentType() {
		return SM2CMSObjectIdentifiers.sm2SignedData;
	}

	@Override
	protected ASN1ObjectIdentifier getDataContentType() {
		return SM2CMSObjectIdentifiers.sm2Data;
	}
}
