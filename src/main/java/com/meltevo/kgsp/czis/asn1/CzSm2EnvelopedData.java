/*
 * Maps a DER SEQUENCE of seven required elements, plus an optional explicitly tagged [0] octet
 * string, to typed fields and back. The static getInstance methods read the elements strictly by
 * position and hand element 2 to CzSm2ServerInfo. toASN1Primitive writes the same fields in the
 * same order, so a parsed instance re-encodes to the same layout, and toDer turns that sequence
 * into DER bytes. toString renders the fields as JSON and decodes each recipient entry as a
 * CzSm2RecipientInfo.
 */
package com.meltevo.kgsp.czis.asn1;

import com.meltevo.kgsp.bc.asn1.ASN1Encodable;
import com.meltevo.kgsp.bc.asn1.ASN1EncodableVector;
import com.meltevo.kgsp.bc.asn1.ASN1Integer;
import com.meltevo.kgsp.bc.asn1.ASN1Object;
import com.meltevo.kgsp.bc.asn1.ASN1OctetString;
import com.meltevo.kgsp.bc.asn1.ASN1Primitive;
import com.meltevo.kgsp.bc.asn1.ASN1Sequence;
import com.meltevo.kgsp.bc.asn1.ASN1Set;
import com.meltevo.kgsp.bc.asn1.ASN1TaggedObject;
import com.meltevo.kgsp.bc.asn1.DERSequence;
import com.meltevo.kgsp.bc.asn1.DERTaggedObject;
import com.meltevo.kgsp.bc.asn1.cms.RecipientInfo;
import com.meltevo.kgsp.bc.asn1.x509.AlgorithmIdentifier;
import com.meltevo.kgsp.bc.operator.DefaultAlgorithmNameFinder;
import com.meltevo.kgsp.bc.util.encoders.Base64;
import com.meltevo.kgsp.core.exception.KcException;
import com.meltevo.kgsp.core.util.StringUtil;
import com.meltevo.kgsp.czis.util.JsonStringBuilder;

import java.io.IOException;
import java.util.Iterator;

public class CzSm2EnvelopedData extends ASN1Object {
    /**
     * Defaults to INTEGER 0, so an instance built only through setters still encodes a version
     * when setVersion is never called.
     */
    private ASN1Integer            version = new ASN1Integer(0L);
    private ASN1Set                recipientInfos;
    private CzSm2ServerInfo        srvInfo;
    private ASN1OctetString        digestData;
    private AlgorithmIdentifier    digestAlgorithm;
    private AlgorithmIdentifier    contentEncryptionAlgorithm;
    private ASN1OctetString        encryptedContent;
    private ASN1OctetString        extendData;


    /**
     * Decodes the bytes as one SEQUENCE and passes it to the sequence overload, so bytes that are
     * not a SEQUENCE fail before any field is read.
     */
    public static CzSm2EnvelopedData getInstance(byte[] derBytes) {
        ASN1Sequence seq = ASN1Sequence.getInstance(derBytes);
        return getInstance(seq);
    }


    /**
     * Reads elements 0 to 6 by fixed position with direct casts. A sequence shorter than seven
     * elements, or an element of another ASN.1 type, throws instead of returning a partly filled
     * object.
     */
    public static CzSm2EnvelopedData getInstance(ASN1Sequence seq) {
        CzSm2EnvelopedData evp = new CzSm2EnvelopedData();
        evp.version = (ASN1Integer) seq.getObjectAt(0);
        evp.recipientInfos = (ASN1Set) seq.getObjectAt(1);
        // The element is converted to its primitive form first because the cast needs a SEQUENCE;
        // CzSm2ServerInfo then parses it field by field.
        evp.srvInfo = CzSm2ServerInfo.getInstance((ASN1Sequence) seq.getObjectAt(2).toASN1Primitive());
        evp.digestData = (ASN1OctetString) seq.getObjectAt(3);
        evp.digestAlgorithm = AlgorithmIdentifier.getInstance(seq.getObjectAt(4));
        evp.contentEncryptionAlgorithm = AlgorithmIdentifier.getInstance(seq.getObjectAt(5));
        evp.encryptedContent = (ASN1OctetString) seq.getObjectAt(6);

        // An eighth element is taken as the explicit [0] wrapper that toASN1Primitive writes. Its
        // tag number is not checked, and any elements after the eighth are ignored; with exactly
        // seven elements, extendData stays null.
        if (seq.size() > 7) {
            ASN1TaggedObject tagObj = (ASN1TaggedObject) seq.getObjectAt(7);
            evp.extendData = (ASN1OctetString) tagObj.getObject();
        }
        return evp;
    }


    /**
     * Emits the fields in the order getInstance reads them, so every field except extendData must
     * be set before encoding. extendData goes under an explicit [0] tag so a decoder can tell it
     * apart from the seven fixed elements.
     */
    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();

        v.add(version);
        v.add(recipientInfos);
        v.add(srvInfo);
        v.add(digestData);
        v.add(digestAlgorithm);
        v.add(contentEncryptionAlgorithm);
        v.add(encryptedContent);
        if (extendData != null) {
            ASN1TaggedObject tagObj = new DERTaggedObject(true, 0, extendData);
            v.add(tagObj);
        }
        return new DERSequence(v);
    }


    /**
     * The cast holds because toASN1Primitive always builds a DERSequence; an IOException from
     * encoding is rethrown as KcException code 120001 with the cause attached.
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
     * Builds one JSON string per element of the recipient set, in iteration order, by decoding
     * each element as a CzSm2RecipientInfo. When recipientInfos fails StringUtil.isNotNull, the
     * result is null rather than an empty array.
     */
    private String[] recipientInfosToString() {
        String[] strRis = null;

        if (StringUtil.isNotNull(recipientInfos)) {
            strRis = new String[recipientInfos.size()];

            Iterator<ASN1Encodable> it = recipientInfos.iterator();
            int i = 0;

            while (it.hasNext()) {
                CzSm2RecipientInfo ri = CzSm2RecipientInfo.getInstance(ASN1Sequence.getInstance(it.next()));
                strRis[i++] = ri.toString();
            }
        }
        return strRis;
    }


    /**
     * Dereferences digestData, both algorithm identifiers and encryptedContent, so all of them
     * must be set. Each algorithm is shown as its resolved name followed by its OID in
     * parentheses.
     */
    @Override
    public String toString() {
        String digAlg = new DefaultAlgorithmNameFinder().getAlgorithmName(digestAlgorithm);
        String encAlg = new DefaultAlgorithmNameFinder().getAlgorithmName(contentEncryptionAlgorithm);
        
        JsonStringBuilder builder = new JsonStringBuilder();
        
        builder
            .appendStartTag()
            .append("version", version)
            .append("recipientInfos", recipientInfosToString())
            .append("serverInfo", srvInfo)
            .append("digestData", Base64.toBase64String(digestData.getOctets()))
            .append("digestAlgorithm", digAlg + "(" + digestAlgorithm.getAlgorithm() + ")")
            .append("contentEncryptionAlgorithm", encAlg + "(" + contentEncryptionAlgorithm.getAlgorithm() + ")");
        
        // prepareAppendLast goes right before the field that ends the object: extendData when it
        // is present, encryptedContent otherwise. In both cases the JSON field order matches the
        // encoding order.
        if(extendData != null)
            builder.append("encryptedContent", Base64.toBase64String(encryptedContent.getOctets()))
                .prepareAppendLast().append("extendData", Base64.toBase64String(extendData.getOctets()));
        else
            builder.prepareAppendLast().append("encryptedContent", Base64.toBase64String(encryptedContent.getOctets()));
        builder
            .prepareAppendLast();
        
        return builder.toString();
    }


    public ASN1Integer getVersion() {
        return version;
    }


    public void setVersion(ASN1Integer version) {
        this.version = version;
    }


    public ASN1Set getRecipientInfos() {
        return recipientInfos;
    }


    public void setRecipientInfos(ASN1Set recipientInfos) {
        this.recipientInfos = recipientInfos;
    }


    public CzSm2ServerInfo getSrvInfo() {
        return srvInfo;
    }


    public void setSrvInfo(CzSm2ServerInfo srvInfo) {
        this.srvInfo = srvInfo;
    }


    public ASN1OctetString getDigestData() {
        return digestData;
    }


    public void setDigestData(ASN1OctetString digestData) {
        this.digestData = digestData;
    }


    public AlgorithmIdentifier getDigestAlgorithm() {
        return digestAlgorithm;
    }


    public void setDigestAlgorithm(AlgorithmIdentifier digestAlgorithm) {
        this.digestAlgorithm = digestAlgorithm;
    }


    public AlgorithmIdentifier getContentEncryptionAlgorithm() {
        return contentEncryptionAlgorithm;
    }


    public void setContentEncryptionAlgorithm(AlgorithmIdentifier contentEncryptionAlgorithm) {
        this.contentEncryptionAlgorithm = contentEncryptionAlgorithm;
    }


    public ASN1OctetString getEncryptedContent() {
        return encryptedContent;
    }


    public void setEncryptedContent(ASN1OctetString encryptedContent) {
        this.encryptedContent = encryptedContent;
    }


    public ASN1OctetString getExtendData() {
        return extendData;
    }


    public void setExtendData(ASN1OctetString extendData) {
        this.extendData = extendData;
    }
}
