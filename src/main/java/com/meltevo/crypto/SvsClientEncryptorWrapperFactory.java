/*
 * Supplies SVS-backed encryptors to the library's wrapper mechanism. For each recipient, given by
 * issuer and serial number, create builds an SvsClientEncryptor from the stored certificate
 * details and wraps it with the given algorithm identifier. The no-argument constructor leaves all
 * three details null, so create then relies on the recipient's serial.
 */
package com.meltevo.crypto;

import com.meltevo.kgsp.bc.asn1.ASN1ObjectIdentifier;
import com.meltevo.kgsp.bc.asn1.cms.IssuerAndSerialNumber;
import com.meltevo.kgsp.core.exception.KcException;
import com.meltevo.kgsp.core.util.StringUtil;
import com.meltevo.kgsp.svs.pkcs7.KcSvsEncryptorWrapper;
import com.meltevo.kgsp.svs.pkcs7.KcSvsEncryptorWrapperFactory;

import java.util.Locale;

/**
 * SVS加密Wrapper工厂类
 */
public class SvsClientEncryptorWrapperFactory implements KcSvsEncryptorWrapperFactory {
    private String certId;
    private String certBase64;
    private String b64EvpData;

    public SvsClientEncryptorWrapperFactory() {
    }

    public SvsClientEncryptorWrapperFactory(String certId, String certBase64,
            String b64EvpData) {
        this.certId = certId;
        this.b64EvpData = b64EvpData;
        this.certBase64 = certBase64;
    }

    @Override
    public KcSvsEncryptorWrapper create(IssuerAndSerialNumber isn, ASN1ObjectIdentifier oid)
            throws KcException {
        String hexSn=null;
        // A set certId is used directly as the serial. Otherwise the recipient's serial is read as
        // a positive number in hex, so 3054 gives "bee".
        if(!StringUtil.isEmpty(certId)){
            hexSn = certId;
        }else{
            hexSn = isn.getSerialNumber().getPositiveValue().toString(16);
        }
        // Uppercasing with Locale.ROOT does not depend on the default locale, so "bee" becomes
        // "BEE".
        hexSn = hexSn.toUpperCase(Locale.ROOT);
        // certId is also passed on, so decrypt on the resulting encryptor takes the certId path
        // whenever one is set.
        SvsClientEncryptor encryptor = new SvsClientEncryptor(this.certId,
                this.certBase64, this.b64EvpData,hexSn);
        return new KcSvsEncryptorWrapper(encryptor, oid);
    }
}
