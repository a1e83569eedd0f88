/*
 * Models the signing-time attribute as an ASN.1 object made of an OID followed by a one-element
 * SET holding a UTCTime. getInstance reads an already decoded sequence by position into a new
 * instance, and toASN1Primitive rebuilds the same SEQUENCE from the two fields. The OID starts as
 * CzObjectIndentifiers.signingTime, and only setOid or getInstance replace it.
 */
package com.meltevo.kgsp.czis.asn1;

import com.meltevo.kgsp.bc.asn1.ASN1EncodableVector;
import com.meltevo.kgsp.bc.asn1.ASN1Object;
import com.meltevo.kgsp.bc.asn1.ASN1ObjectIdentifier;
import com.meltevo.kgsp.bc.asn1.ASN1Primitive;
import com.meltevo.kgsp.bc.asn1.ASN1Sequence;
import com.meltevo.kgsp.bc.asn1.ASN1Set;
import com.meltevo.kgsp.bc.asn1.ASN1UTCTime;
import com.meltevo.kgsp.bc.asn1.DERSequence;
import com.meltevo.kgsp.bc.asn1.DERSet;
import com.meltevo.kgsp.czis.util.JsonStringBuilder;

/**
 * 签名时间属性
 * 格式如下:<br>
 * <pre>
 * SigningTime ::= SEQUENCE{
 *    OID,
 *    SET{UTCTime}
 * }
 * </pre>
 * <p>
 */
public class CzSm2SigningTime extends ASN1Object {

    /**
     * OID
     */
    private ASN1ObjectIdentifier oid = CzObjectIndentifiers.signingTime;
    /**
     * UTC格式签名时间
     */
    private ASN1UTCTime signTime;

    /**
     * @param seq
     * @return
     */
    public static CzSm2SigningTime getInstance(ASN1Sequence seq) {
        CzSm2SigningTime signingTime = new CzSm2SigningTime();
        // Element 0 is cast directly, so a non-OID first element fails with ClassCastException,
        // and whatever OID was decoded replaces the default without being checked.
        signingTime.setOid( (ASN1ObjectIdentifier) seq.getObjectAt( 0 ) );
        ASN1Set set = ASN1Set.getInstance( seq.getObjectAt( 1 ) );
        // Only the first member of the set is read, so extra members are dropped on a later
        // re-encode, and an empty set fails here.
        signingTime.setSignTime( (ASN1UTCTime) set.getObjectAt( 0 ) );
        return signingTime;
    }

    public CzSm2SigningTime() {
    }

    /**
     * @param signTime
     */
    public CzSm2SigningTime(ASN1UTCTime signTime) {
        this.signTime = signTime;
    }

    public ASN1ObjectIdentifier getOid() {
        return oid;
    }

    public void setOid(ASN1ObjectIdentifier oid) {
        this.oid = oid;
    }

    public ASN1UTCTime getSignTime() {
        return signTime;
    }

    public void setSignTime(ASN1UTCTime signTime) {
        this.signTime = signTime;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector vseq = new ASN1EncodableVector();
        vseq.add( oid );
        ASN1EncodableVector vset = new ASN1EncodableVector();
        vset.add( signTime );
        // The set gets exactly one member, so DER ordering of set members cannot reorder anything.
        DERSet set = new DERSet( vset );
        vseq.add( set );
        return new DERSequence( vseq );
    }

    /**
     * @see Object#toString()
     */
    @Override
    public String toString() {
        // prepareAppendLast is called just before the final field, "time", the same pattern the
        // timestamp info toString uses for its last field.
        return new JsonStringBuilder().appendStartTag().append( "oid", oid ).prepareAppendLast().append( "time", signTime ).appendEndTag().toString();
    }

}
