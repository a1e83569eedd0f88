/*
 * Encodes and decodes a SEQUENCE of an INTEGER version, an optional server octet string under an
 * explicit [0] tag, and an optional UTCTime. Both trailing elements are optional, so getInstance
 * tells them apart by type at position 1. toASN1Primitive leaves out any field that is null, so
 * decoding its output restores the same set and unset fields. CzSm2EnvelopedData parses and embeds
 * instances of this class as one of its elements.
 */
package com.meltevo.kgsp.czis.asn1;

import com.meltevo.kgsp.bc.asn1.ASN1Encodable;
import com.meltevo.kgsp.bc.asn1.ASN1EncodableVector;
import com.meltevo.kgsp.bc.asn1.ASN1Integer;
import com.meltevo.kgsp.bc.asn1.ASN1Object;
import com.meltevo.kgsp.bc.asn1.ASN1OctetString;
import com.meltevo.kgsp.bc.asn1.ASN1Primitive;
import com.meltevo.kgsp.bc.asn1.ASN1Sequence;
import com.meltevo.kgsp.bc.asn1.ASN1TaggedObject;
import com.meltevo.kgsp.bc.asn1.ASN1UTCTime;
import com.meltevo.kgsp.bc.asn1.DERSequence;
import com.meltevo.kgsp.bc.asn1.DERTaggedObject;
import com.meltevo.kgsp.bc.util.encoders.Base64;
import com.meltevo.kgsp.core.exception.KcException;
import com.meltevo.kgsp.czis.util.JsonStringBuilder;

import java.io.IOException;

/**
 * 《自主创新算法应用技术密码行业标准》中pv、pm数据中使用的server字段包括version, server，time等，
 * 这里封装命名为ServerInfo.
 * 
 */
public class CzSm2ServerInfo extends ASN1Object {

    /**
     * Defaults to INTEGER 0 for the no-argument constructor; the other constructors and setVersion
     * replace it.
     */
    private ASN1Integer version = new ASN1Integer(0L);
    private ASN1OctetString server;
    private ASN1UTCTime time;


    /**
     * Position 1 is read as the server when it is a tagged object and as the time otherwise. For
     * example, {0, UTCTime} gives a null server and a set time, while {0, [0] OCTET STRING,
     * UTCTime} sets both and takes the time from position 2. Tag numbers are not checked, and an
     * untagged element that is not a UTCTime throws ClassCastException.
     */
    public static CzSm2ServerInfo getInstance(ASN1Sequence seq) {
        CzSm2ServerInfo srvInfo = new CzSm2ServerInfo();
        srvInfo.setVersion((ASN1Integer) seq.getObjectAt(0));
        if(seq.size() > 1)
        {
        	ASN1Encodable ae = seq.getObjectAt(1);
            if(ae instanceof ASN1TaggedObject)
            {
                ASN1TaggedObject tagObj = (ASN1TaggedObject) seq.getObjectAt(1);
            	srvInfo.setServer(ASN1OctetString.getInstance(tagObj.getObject()));
            }
            else
            	srvInfo.setTime((ASN1UTCTime) seq.getObjectAt(1));
        }

        // When a third element exists it becomes the time, replacing any time already read from
        // position 1.
        if (seq.size() > 2) {
            srvInfo.setTime((ASN1UTCTime) seq.getObjectAt(2));
        }
        return srvInfo;
    }


    public static CzSm2ServerInfo getInstance(byte[] derSrvInfo) {
        ASN1Sequence seq = ASN1Sequence.getInstance(derSrvInfo);
        return getInstance(seq);
    }


    public CzSm2ServerInfo() {
    }


    public CzSm2ServerInfo(ASN1Integer version) {
        this.version = version;
    }


    public CzSm2ServerInfo(ASN1Integer version, ASN1OctetString server) {
        this.version = version;
        this.server = server;
    }


    public CzSm2ServerInfo(ASN1Integer version, ASN1OctetString server, ASN1UTCTime time) {
        this.version = version;
        this.server = server;
        this.time = time;
    }


    public ASN1Integer getVersion() {
        return version;
    }


    public void setVersion(ASN1Integer version) {
        this.version = version;
    }


    public ASN1OctetString getServer() {
        return server;
    }


    public void setServer(ASN1OctetString server) {
        this.server = server;
    }


    public ASN1UTCTime getTime() {
        return time;
    }


    public void setTime(ASN1UTCTime time) {
        this.time = time;
    }

    /**
     * The cast holds because toASN1Primitive always returns a DERSequence; encoding IOExceptions
     * become KcException code 120001.
     */
    public byte[] toDer() throws KcException {
    	ASN1Sequence seq = (ASN1Sequence) this.toASN1Primitive();
        byte[] der = null;
        // Server Info DER
        try {
            der = seq.getEncoded("DER");
        } catch (IOException e) {
            throw new KcException(120001, "CZIS ServerInfo der encoding", e);
        }

        return der;
    }

    /**
     * A missing server or time prints the text null, and the server bytes are shown as Base64.
     * prepareAppendLast comes before time, the final field, and appendEndTag then closes the
     * object.
     */
    @Override
    public String toString() {
        return new JsonStringBuilder()
                .appendStartTag()
                .append("version", version)
                .append("server", (server == null) ? "null" : Base64.toBase64String(server.getOctets()))
                .prepareAppendLast()
                .append("time", (time == null) ? "null" : time.toString())
                .appendEndTag()
                .toString();
    }


    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector vector = new ASN1EncodableVector();
        vector.add(version);
        // Explicit tagging keeps the server distinguishable from the untagged UTCTime, which
        // getInstance relies on when the sequence is parsed again.
        if (server != null) {
            DERTaggedObject tag = new DERTaggedObject(true, 0, server);
            vector.add(tag);
        }
        if (time != null) {
            vector.add(time);
        }
        return new DERSequence(vector);
    }

}
