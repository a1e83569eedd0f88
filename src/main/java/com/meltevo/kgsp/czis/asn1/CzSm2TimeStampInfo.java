/*
 * Holds the timestamp info structure and converts it to and from DER. Parsing goes from bytes to
 * an ASN1Sequence, then reads each field at a fixed position, handing the server info and signing
 * time to their own getInstance methods. Encoding adds the fields back in the same order and wraps
 * extendData in an explicit [0] tag only when it is set. toDer DER-encodes that result and turns
 * an IOException into a KcException. toString renders the fields as JSON-like text, showing
 * algorithm names next to their OIDs.
 */
package com.meltevo.kgsp.czis.asn1;

import com.meltevo.kgsp.bc.asn1.ASN1EncodableVector;
import com.meltevo.kgsp.bc.asn1.ASN1Integer;
import com.meltevo.kgsp.bc.asn1.ASN1Object;
import com.meltevo.kgsp.bc.asn1.ASN1OctetString;
import com.meltevo.kgsp.bc.asn1.ASN1Primitive;
import com.meltevo.kgsp.bc.asn1.ASN1Sequence;
import com.meltevo.kgsp.bc.asn1.ASN1TaggedObject;
import com.meltevo.kgsp.bc.asn1.DERSequence;
import com.meltevo.kgsp.bc.asn1.DERTaggedObject;
import com.meltevo.kgsp.bc.asn1.pkcs.ContentInfo;
import com.meltevo.kgsp.bc.asn1.x509.AlgorithmIdentifier;
import com.meltevo.kgsp.bc.operator.DefaultAlgorithmNameFinder;
import com.meltevo.kgsp.bc.util.encoders.Base64;
import com.meltevo.kgsp.core.exception.KcException;
import com.meltevo.kgsp.czis.util.JsonStringBuilder;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Time stamp info<br/>
 * <p>
 * The structure:<br>
 * <pre>
 * TimeStampInfo ::= SEQUENCE{
 *      version INTEGER,
 *      digestAlgorithm AlgorithmIdentifier,
 *      encapContentInfo ContentInfo,
 *      issuerAndSerialNumber OCTET STRING,
 *      signatureAlgorithm AlgorithmIdentifier,
 *      serverInfo,
 *      signingTime SigningTime,
 *      encryptedDigest SEQUENCE,
 *      extendData [0] EXPLICIT OCTET STRING OPTIONAL
 * }
 * </pre>
 * <p>
 */
public class CzSm2TimeStampInfo extends ASN1Object {

    /**
     * version, defaults to 0
     */
    private ASN1Integer version = new ASN1Integer( 0L );
    /**
     * hash algorithm
     */
    private AlgorithmIdentifier digestIndentifier;
    /**
     * encapsulated content info
     */
    private ContentInfo encryptedContententInfo;
    /**
     * UTF-8 encoded issuer DN and serial number
     */
    private ASN1OctetString utf8IssuerDnAndSerial;
    /**
     * the signature algorithm
     */
    private AlgorithmIdentifier signatureAlgorithmIdentifier;
    /**
     * server infomation
     */
    private CzSm2ServerInfo srvInfo;
    /**
     * signature timestamp
     */
    private CzSm2SigningTime signTime;
    /**
     * the signature value
     */
    private ASN1Sequence signature;
    /**
     * the filed extension
     */
    private ASN1OctetString extendData;

    /**
     * new {@link CzSm2TimeStampInfo}
     *
     * @param derData
     * @return
     */
    public static CzSm2TimeStampInfo getInstance(byte[] derData) {
        // The bytes are parsed into a sequence first, so input that is not a sequence fails here,
        // before any field is read.
        ASN1Sequence seq = ASN1Sequence.getInstance( derData );
        return CzSm2TimeStampInfo.getInstance( seq );
    }

    /**
     * new {@link CzSm2TimeStampInfo}
     *
     * @param seq
     * @return
     */
    public static CzSm2TimeStampInfo getInstance(ASN1Sequence seq) {
        CzSm2TimeStampInfo tsi = new CzSm2TimeStampInfo();
        // Positions 0 to 7 are mandatory: a sequence with fewer than eight elements, or an element
        // of the wrong type at any of them, makes the read or the cast fail.
        tsi.setVersion( (ASN1Integer) seq.getObjectAt( 0 ) );
        tsi.setDigestIndentifier( AlgorithmIdentifier.getInstance( seq.getObjectAt( 1 ) ) );
        tsi.setEncryptedContententInfo( ContentInfo.getInstance( seq.getObjectAt( 2 ) ) );
        tsi.setUtf8IssuerDnAndSerial( (ASN1OctetString) seq.getObjectAt( 3 ) );
        tsi.setSignatureAlgorithmIdentifier( AlgorithmIdentifier.getInstance( seq.getObjectAt( 4 ) ) );
        // Elements 5 and 6 must already be sequences because they are cast before being passed to
        // their own parsers.
        tsi.setSrvInfo( CzSm2ServerInfo.getInstance( (ASN1Sequence) seq.getObjectAt( 5 ) ) );
        tsi.setSignTime( CzSm2SigningTime.getInstance( (ASN1Sequence) seq.getObjectAt( 6 ) ) );
        tsi.setSignature( (ASN1Sequence) seq.getObjectAt( 7 ) );

        // Only a ninth element is looked at; anything after index 8 is ignored. The tag number is
        // not checked, so [1] would be accepted like [0], but the inner object must be an octet
        // string.
        if (seq.size() > 8) {
            ASN1TaggedObject tagObj = (ASN1TaggedObject) seq.getObjectAt( 8 );
            tsi.setExtendData( (ASN1OctetString) tagObj.getObject() );
        }

        return tsi;
    }

    /**
     * New {@link CzSm2TimeStampInfo}
     */
    public CzSm2TimeStampInfo() {

    }

    /**
     * return version
     *
     * @return
     */
    public ASN1Integer getVersion() {
        return version;
    }

    /**
     * set version
     *
     * @param version
     */
    public void setVersion(ASN1Integer version) {
        this.version = version;
    }

    /**
     * return utf8IssuerDnAndSerial
     *
     * @return
     */
    public ASN1OctetString getUtf8IssuerDnAndSerial() {
        return utf8IssuerDnAndSerial;
    }

    public void setUtf8IssuerDnAndSerial(ASN1OctetString utf8IssuerDnAndSerial) {
        this.utf8IssuerDnAndSerial = utf8IssuerDnAndSerial;
    }

    public ASN1Sequence getSignature() {
        return signature;
    }

    public void setSignature(ASN1Sequence signature) {
        this.signature = signature;
    }

    public AlgorithmIdentifier getDigestIndentifier() {
        return digestIndentifier;
    }

    public void setDigestIndentifier(AlgorithmIdentifier digestIndentifier) {
        this.digestIndentifier = digestIndentifier;
    }

    public ContentInfo getEncryptedContententInfo() {
        return encryptedContententInfo;
    }

    public void setEncryptedContententInfo(ContentInfo encryptedContententInfo) {
        this.encryptedContententInfo = encryptedContententInfo;
    }

    public AlgorithmIdentifier getSignatureAlgorithmIdentifier() {
        return signatureAlgorithmIdentifier;
    }

    public void setSignatureAlgorithmIdentifier(AlgorithmIdentifier signatureAlgorithmIdentifier) {
        this.signatureAlgorithmIdentifier = signatureAlgorithmIdentifier;
    }

    public CzSm2ServerInfo getSrvInfo() {
        return srvInfo;
    }

    public void setSrvInfo(CzSm2ServerInfo srvInfo) {
        this.srvInfo = srvInfo;
    }

    public CzSm2SigningTime getSignTime() {
        return signTime;
    }

    public void setSignTime(CzSm2SigningTime signTime) {
        this.signTime = signTime;
    }

    public ASN1OctetString getExtendData() {
        return extendData;
    }

    public void setExtendData(ASN1OctetString extendData) {
        this.extendData = extendData;
    }

    /**
     * return der encoding
     *
     * @return
     * @throws KcException
     */
    public byte[] toDer() throws KcException {
        // The cast holds because toASN1Primitive always returns a DERSequence.
        DERSequence seq = (DERSequence) toASN1Primitive();
        byte[] derBytes = null;
        try {
            derBytes = seq.getEncoded( "DER" );
        } catch (IOException e) {
            // A failed encoding is reported as KcException code 120001, with the IOException kept
            // as the cause.
            throw new KcException( 120001, "CZIS TimeStampInfo der encoding", e );
        }
        return derBytes;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector vector = new ASN1EncodableVector();
        // The order added here must match the positions read in getInstance; swapping two adds
        // would make a round trip cast the wrong elements.
        vector.add( version );
        vector.add( digestIndentifier );
        vector.add( encryptedContententInfo );
        vector.add( utf8IssuerDnAndSerial );
        vector.add( signatureAlgorithmIdentifier );
        vector.add( srvInfo );
        vector.add( signTime );
        vector.add( signature );
        // With no extension the sequence has eight elements, and getInstance maps that back to a
        // null extendData, so a round trip keeps the field absent. With one set, it has nine.
        if (null != extendData) {
            // Explicit tagging keeps the octet string's own tag inside [0], which is why
            // getInstance can cast the object it unwraps directly to ASN1OctetString.
            ASN1TaggedObject tagObj = new DERTaggedObject( true, 0, extendData );
            vector.add( tagObj );
        }
        return new DERSequence( vector );
    }

    /**
     * @see Object#toString()
     */
    @Override
    public String toString() {
        // The names are looked up from the identifiers and printed together with the raw OID, for
        // example a name followed by its dotted OID in parentheses.
        String digAlg = new DefaultAlgorithmNameFinder().getAlgorithmName( this.digestIndentifier );
        String signAlg = new DefaultAlgorithmNameFinder().getAlgorithmName( this.signatureAlgorithmIdentifier );
        JsonStringBuilder builder = new JsonStringBuilder();
        try {
            // The issuer DN and serial octets are decoded as UTF-8 text, matching how the field is
            // described. UTF-8 is a charset every Java platform must support, so the catch below
            // is not reached for this name.
            builder.appendStartTag().append( "version", version ).append( "digestAlgorithm", digAlg + "(" + digestIndentifier.getAlgorithm() + ")" ).append( "encapContentInfo", encryptedContententInfo ).append( "issuerAndSerialNumber", new String( utf8IssuerDnAndSerial.getOctets(), "utf-8" ) ).append( "signatureAlgorithm", signAlg + "(" + signatureAlgorithmIdentifier.getAlgorithm() + ")" ).append( "serverInfo", srvInfo ).append( "signingTime", signTime );
            // prepareAppendLast goes before whichever field ends the output: encryptedDigest when
            // there is no extension, otherwise extendData, which is printed as Base64.
            if (extendData == null) {
                builder.prepareAppendLast().append( "encryptedDigest", signature );
            } else {
                builder.append( "encryptedDigest", signature ).prepareAppendLast().append( "extendData", Base64.encode( getExtendData().getOctets() ) );
            }
            builder.appendEndTag().toString();
        } catch (UnsupportedEncodingException e) {
        }

        return builder.toString();
    }

}
