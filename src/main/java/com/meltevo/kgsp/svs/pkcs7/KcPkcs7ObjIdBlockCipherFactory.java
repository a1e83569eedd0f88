/*
 * Turns a dotted OID string into a new KcBlockCipher: SM4, triple DES or 256-bit AES, each in ECB
 * or CBC mode, with the mode passed to the cipher's constructor. Callers receive an Object and
 * cast it, as KcSvsCipherWrapper does.
 */
package com.meltevo.kgsp.svs.pkcs7;

import com.meltevo.kgsp.bc.asn1.gm.GMObjectIdentifiers;
import com.meltevo.kgsp.bc.asn1.nist.NISTObjectIdentifiers;
import com.meltevo.kgsp.bc.asn1.oiw.OIWObjectIdentifiers;
import com.meltevo.kgsp.bc.asn1.pkcs.PKCSObjectIdentifiers;
import com.meltevo.kgsp.core.crypto.KcAES;
import com.meltevo.kgsp.core.crypto.KcBlockCipher;
import com.meltevo.kgsp.core.crypto.KcCipherFactory;
import com.meltevo.kgsp.core.crypto.KcSM4;
import com.meltevo.kgsp.core.crypto.KcTripleDES;
import com.meltevo.kgsp.core.exception.KcException;

public class KcPkcs7ObjIdBlockCipherFactory implements KcCipherFactory {

    private static final String ECB = "ECB";
    private static final String CBC = "CBC";

    @Override
    public Object getCipher(String strOid) throws KcException {
        KcBlockCipher result = null;

        // Matching is exact string equality against each known OID's getId(), so the input must
        // use the same dotted form. A null strOid throws NullPointerException here.
        if (strOid.equals(GMObjectIdentifiers.sms4_ecb.getId()))
            result = new KcSM4(ECB);
        else if (strOid.equals(GMObjectIdentifiers.sms4_cbc.getId()))
            result = new KcSM4(CBC);
        else if (strOid.equals(PKCSObjectIdentifiers.des_EDE3_CBC.getId()))
            result = new KcTripleDES(CBC);
        else if (strOid.equals(OIWObjectIdentifiers.desEDE.getId()))
            result = new KcTripleDES(ECB);
        else if (strOid.equals(NISTObjectIdentifiers.id_aes256_CBC.getId()))
            result = new KcAES(256, CBC);
        else if (strOid.equals(NISTObjectIdentifiers.id_aes256_ECB.getId()))
            result = new KcAES(256, ECB);
        else
            throw new KcException(150100, "create cipher: unknown algName - " + strOid);

        // Never null here: each matching branch assigns result, and any other OID has already
        // thrown KcException with code 150100.
        return result;
    }
}
