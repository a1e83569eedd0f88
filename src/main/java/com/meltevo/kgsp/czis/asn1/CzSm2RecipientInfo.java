/*
 * Holds one recipient entry of the enveloped data: a three-element SEQUENCE of an identifier octet
 * string, a key encryption algorithm and the encrypted key. getInstance reads the elements by
 * position, toASN1Primitive writes them back in the same order for toDer, and toString renders
 * them as JSON.
 */
package com.meltevo.kgsp.czis.asn1;

import com.meltevo.kgsp.bc.asn1.ASN1EncodableVector;
import com.meltevo.kgsp.bc.asn1.ASN1Object;
import com.meltevo.kgsp.bc.asn1.ASN1OctetString;
import com.meltevo.kgsp.bc.asn1.ASN1Primitive;
import com.meltevo.kgsp.bc.asn1.ASN1Sequence;
import com.meltevo.kgsp.bc.asn1.DERSequence;
import com.meltevo.kgsp.bc.asn1.x509.AlgorithmIdentifier;
import com.meltevo.kgsp.bc.operator.DefaultAlgorithmNameFinder;
import com.meltevo.kgsp.bc.util.encoders.Base64;
import com.meltevo.kgsp.core.exception.KcException;
import com.meltevo.kgsp.czis.util.JsonStringBuilder;

import java.io.IOException;

public class CzSm2RecipientInfo extends ASN1Object {
    private ASN1OctetString     issuerAndSerialNumber;
    private AlgorithmIdentifier keyEncryptionAlgorithm;
    private ASN1OctetString     encryptedKey;


    /**
     * Uses fixed positions and direct casts. Fewer than three elements, or anything other than an
     * octet string at position 0 or 2, throws; extra elements are ignored.
     */
    public static CzSm2RecipientInfo getInstance(ASN1Sequence seq) {
        CzSm2RecipientInfo ri = new CzSm2RecipientInfo();
        ri.issuerAndSerialNumber = (ASN1OctetString) seq.getObjectAt(0);
        ri.keyEncryptionAlgorithm = AlgorithmIdentifier.getInstance(seq.getObjectAt(1));
        ri.encryptedKey = (ASN1OctetString) seq.getObjectAt(2);
        return ri;
    }


    public ASN1OctetString getIssuerAndSerialNumber() {
        return issuerAndSerialNumber;
    }


    public void setIssuerAndSerialNumber(ASN1OctetString issuerAndSerialNumber) {
        this.issuerAndSerialNumber = issuerAndSerialNumber;
    }


    public AlgorithmIdentifier getKeyEncryptionAlgorithm() {
        return keyEncryptionAlgorithm;
    }


    public void setKeyEncryptionAlgorithm(AlgorithmIdentifier keyEncryptionAlgorithm) {
        this.keyEncryptionAlgorithm = keyEncryptionAlgorithm;
    }


    public ASN1OctetString getEncryptedKey() {
        return encryptedKey;
    }


    public void setEncryptedKey(ASN1OctetString encryptedKey) {
        this.encryptedKey = encryptedKey;
    }


    /**
     * All three fields must be set before encoding, because each is added to the vector without a
     * null check.
     */
    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(issuerAndSerialNumber);
        v.add(keyEncryptionAlgorithm);
        v.add(encryptedKey);
        return new DERSequence(v);
    }


    /**
     * Encoding failures surface as KcException code 120001 carrying the original IOException.
     */
    public byte[] toDer() throws KcException {
        DERSequence seq = (DERSequence) toASN1Primitive();

        byte[] derBytes = null;
        try {
            derBytes = seq.getEncoded("DER");
        } catch (IOException e) {
            throw new KcException(120001, "CZIS TimeStampInfo der encoding", e);
        }

        return derBytes;
    }


    /**
     * The identifier octets are turned into text with the platform default charset, since new
     * String gets no charset argument. The encrypted key is binary and is shown as Base64, and
     * prepareAppendLast comes before encryptedKey because it is the last field.
     */
    @Override
    public String toString() {
        String encAlg = new DefaultAlgorithmNameFinder().getAlgorithmName(keyEncryptionAlgorithm);
        JsonStringBuilder builder = new JsonStringBuilder();
        builder
            .appendStartTag()
            .append("issuerAndSerialNumber", new String(issuerAndSerialNumber.getOctets()))
            .append("keyEncryptionAlgorithm", encAlg + "(" + keyEncryptionAlgorithm.getAlgorithm() + ")")
            .prepareAppendLast()
            .append("encryptedKey", Base64.toBase64String(encryptedKey.getOctets()))
            .prepareAppendLast();
        return builder.toString();
    }
}
