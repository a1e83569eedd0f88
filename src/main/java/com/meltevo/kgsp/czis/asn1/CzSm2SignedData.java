/*
 * Represents an SM2 signed-data structure as an ASN.1 object and produces the bytes that get
 * signed. getInstance reads a DER sequence by position into the fields. toASN1Primitive writes the
 * fields back in the same order, using explicit context tags [0] for the certificate, [1] for the
 * timestamp, [2] for the extension and [3] for the content info, and toDer encodes that sequence.
 * getSignSrcData builds the data to sign: an SM3 hash of the caller's plain data followed by an
 * SM3 hash of the server info, with the tagged timestamp appended when one is set. Fields are
 * mutable through setters and are not validated.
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
import com.meltevo.kgsp.bc.asn1.DERSequence;
import com.meltevo.kgsp.bc.asn1.DERTaggedObject;
import com.meltevo.kgsp.bc.asn1.cms.ContentInfo;
import com.meltevo.kgsp.bc.asn1.x509.AlgorithmIdentifier;
import com.meltevo.kgsp.bc.asn1.x509.Certificate;
import com.meltevo.kgsp.bc.crypto.Digest;
import com.meltevo.kgsp.bc.util.Arrays;
import com.meltevo.kgsp.core.crypto.KcDigestUtil;
import com.meltevo.kgsp.core.exception.KcException;
import com.meltevo.kgsp.core.util.StringUtil;
import com.meltevo.kgsp.czis.util.DigestUtli;

import java.io.IOException;

/**
 * CZIS SM2 SignedData
 */
public class CzSm2SignedData extends ASN1Object {

    /**
     * CMS Version, defaults to 0
     */
    private ASN1Integer version = new ASN1Integer( 0L );
    /**
     * Certificate of signer
     */
    private Certificate certificate;
    /**
     * digest algorithm
     */
    private AlgorithmIdentifier digestAlgorithm;
    /**
     * digest encryption algorithm
     */
    private AlgorithmIdentifier digestEncryptionAlgorithm;
    /**
     * server info
     */
    private CzSm2ServerInfo serverInfo;
    /**
     * time stamp info, optional
     */
    private CzSm2TimeStampInfo timeStampInfo;
    /**
     * Encrypted digest of signer
     */
    private ASN1Sequence encryptedDigest;
    /**
     * the field extension
     */
    private ASN1OctetString extendData;
    /**
     * CMS内容信息
     */
    private ContentInfo contentInfo;

    /**
     * new {@link CzSm2SignedData}
     *
     * @param seq
     * @return
     */
    public static CzSm2SignedData getInstance(ASN1Sequence seq) {
        // idx is the read position, and it advances as each element is consumed, so the optional
        // timestamp shifts the position of every later element. Elements of an unexpected type
        // fail with ClassCastException at the casts.
        int idx = 0;
        CzSm2SignedData czsd = new CzSm2SignedData();
        czsd.version = (ASN1Integer) seq.getObjectAt( idx++ );

        // The certificate is wrapped in a tagged object, but its tag number is not checked here.
        ASN1TaggedObject tagObj = (ASN1TaggedObject) seq.getObjectAt( idx++ );
        czsd.certificate = Certificate.getInstance( tagObj.getObject() );
        czsd.digestAlgorithm = AlgorithmIdentifier.getInstance( seq.getObjectAt( idx++ ) );
        czsd.digestEncryptionAlgorithm = AlgorithmIdentifier.getInstance( seq.getObjectAt( idx++ ) );
        // The element is converted with toASN1Primitive before the cast because getObjectAt
        // returns an ASN1Encodable, which need not be an ASN1Sequence instance.
        czsd.serverInfo = CzSm2ServerInfo.getInstance( (ASN1Sequence) seq.getObjectAt( idx++ ).toASN1Primitive() );

        // The sixth element is either a tagged timestamp or the encrypted digest itself. Any
        // tagged object is taken as the timestamp, whatever its tag number.
        ASN1Encodable asn1Encodeable = seq.getObjectAt( idx++ );
        if (asn1Encodeable instanceof ASN1TaggedObject) {
            tagObj = (ASN1TaggedObject) asn1Encodeable;
            czsd.timeStampInfo = CzSm2TimeStampInfo.getInstance( (ASN1Sequence) tagObj.getObject() );
        } else {
            czsd.encryptedDigest = (ASN1Sequence) asn1Encodeable;
        }
        // On the timestamp path encryptedDigest is still unset, so the digest is taken from the
        // following element.
        if (StringUtil.isNull( czsd.encryptedDigest )) {
            czsd.encryptedDigest = (ASN1Sequence) seq.getObjectAt( idx++ );
        }
        // The first trailing element is the extension when tagged [2] or the content info when
        // tagged [3]. Any other tag number is consumed and ignored.
        if (seq.size() > idx) {
            tagObj = (ASN1TaggedObject) seq.getObjectAt( idx++ );
            if (tagObj.getTagNo() == 2) {
                czsd.extendData = (ASN1OctetString) tagObj.getObject();
            }
            if (tagObj.getTagNo() == 3) {
                czsd.contentInfo = ContentInfo.getInstance( tagObj.getObject() );
            }
        }
        // A second trailing element is read as content info whatever its tag. For example, a
        // sequence ending with [2] and then [3] fills extendData and then contentInfo. A sequence
        // ending with only [3] fills contentInfo at the earlier step, and this step is skipped.
        if ((seq.size() > idx) && (czsd.contentInfo==null)) {
            tagObj = (ASN1TaggedObject) seq.getObjectAt( idx );
            czsd.contentInfo = ContentInfo.getInstance( tagObj.getObject() );
        }
        return czsd;
    }

    /**
     * New {@link CzSm2SignedData}
     */
    public CzSm2SignedData() {

    }

    /**
     * New {@link CzSm2SignedData}
     *
     * @param certificate
     * @param digestAlgorithm
     * @param digestEncryptionAlgorithm
     * @param serverInfo
     * @param timeStampInfo
     * @param encryptedDigest
     * @param extendData
     * @param contentInfo
     */
    public CzSm2SignedData(Certificate certificate, AlgorithmIdentifier digestAlgorithm, AlgorithmIdentifier digestEncryptionAlgorithm, CzSm2ServerInfo serverInfo, CzSm2TimeStampInfo timeStampInfo, ASN1Sequence encryptedDigest, ASN1OctetString extendData, ContentInfo contentInfo) {
        // version is not a parameter, so it keeps its default of 0.
        this.certificate = certificate;
        this.digestAlgorithm = digestAlgorithm;
        this.digestEncryptionAlgorithm = digestEncryptionAlgorithm;
        this.serverInfo = serverInfo;
        this.timeStampInfo = timeStampInfo;
        this.encryptedDigest = encryptedDigest;
        this.extendData = extendData;
        this.contentInfo = contentInfo;
    }

    /**
     * return CMS version.
     *
     * @return CMS version
     */
    public ASN1Integer getVersion() {
        // A parsed instance returns the INTEGER read from the first element, not the default.
        return version;
    }

    /**
     * Set version.
     *
     * @param version version
     */
    public void setVersion(ASN1Integer version) {
        this.version = version;
    }

    /**
     * return server info
     *
     * @return
     */
    public CzSm2ServerInfo getServerInfo() {
        return serverInfo;
    }

    /**
     * set server info
     *
     * @param serverInfo
     */
    public void setServerInfo(CzSm2ServerInfo serverInfo) {
        this.serverInfo = serverInfo;
    }

    /**
     * return timestamp info.
     *
     * @return time stamp info.
     */
    public CzSm2TimeStampInfo getTimeStampInfo() {
        return timeStampInfo;
    }

    /**
     * Set time stamp info.
     *
     * @param timeStampInfo time stamp info.
     */
    public void setTimeStampInfo(CzSm2TimeStampInfo timeStampInfo) {
        this.timeStampInfo = timeStampInfo;
    }

    /**
     * return encrypted digest.
     *
     * @return encrypted digest.
     */
    public ASN1Sequence getEncryptedDigest() {
        return encryptedDigest;
    }

    /**
     * Set encrypted digest.
     *
     * @param encryptedDigest encrypted digest.
     */
    public void setEncryptedDigest(ASN1Sequence encryptedDigest) {
        this.encryptedDigest = encryptedDigest;
    }

    /**
     * @return The der encoding of the CMS SignedData data struct.
     */
    public byte[] toDer() throws KcException {
        // The cast holds because toASN1Primitive always returns a DERSequence.
        DERSequence seq = (DERSequence) toASN1Primitive();
        byte[] derBytes = null;
        try {
            // An IOException is wrapped in a KcException with code 120001.
            derBytes = seq.getEncoded( "DER" );
        } catch (IOException e) {
            throw new KcException( 120001, "CZIS TimeStampInfo der encoding", e );
        }
        return derBytes;
    }

    /**
     * SignedData结构
     *
     * @return
     */
    @Override
    public ASN1Primitive toASN1Primitive() {
        // The element order matches what getInstance reads, and every tag is explicit (first
        // argument true), so the tagged object wraps the inner element's complete encoding.
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add( version );
        v.add( new DERTaggedObject( true, 0, certificate ) );
        v.add( digestAlgorithm );
        v.add( digestEncryptionAlgorithm );
        v.add( serverInfo );
        // When timestampInfo is null no [1] element is written, so the parser finds the encrypted
        // digest at the sixth position.
        if (timeStampInfo != null)
            v.add( new DERTaggedObject( true, 1, timeStampInfo ) );
        v.add( encryptedDigest );
        // [2] is written before [3], matching the parser's two trailing reads.
        if (extendData != null) {
            v.add( new DERTaggedObject( true, 2, extendData ) );
        }
        if (contentInfo != null) {
            v.add( new DERTaggedObject( true, 3, contentInfo ) );
        }
        return new DERSequence( v );
    }

    /**
     * return certificate
     *
     * @return
     */
    public Certificate getCertificate() {
        return certificate;
    }

    /**
     * set certificate
     *
     * @param certificate
     */
    public void setCertificate(Certificate certificate) {
        this.certificate = certificate;
    }

    /**
     * return digest algorithm
     *
     * @return
     */
    public AlgorithmIdentifier getDigestAlgorithm() {
        return digestAlgorithm;
    }

    /**
     * set digest algorithm
     *
     * @param digestAlgorithm
     */
    public void setDigestAlgorithm(AlgorithmIdentifier digestAlgorithm) {
        this.digestAlgorithm = digestAlgorithm;
    }

    /**
     * return digest encryption algorithm
     *
     * @return
     */
    public AlgorithmIdentifier getDigestEncryptionAlgorithm() {
        return digestEncryptionAlgorithm;
    }

    public void setDigestEncryptionAlgorithm(AlgorithmIdentifier digestEncryptionAlgorithm) {
        this.digestEncryptionAlgorithm = digestEncryptionAlgorithm;
    }

    /**
     * Returns null when the extension is absent. In that case toASN1Primitive writes no [2]
     * element.
     */
    public ASN1OctetString getExtendData() {
        return extendData;
    }

    public void setExtendData(ASN1OctetString extendData) {
        this.extendData = extendData;
    }

    /**
     * Returns null when no content info was parsed or set. In that case no [3] element is encoded.
     */
    public ContentInfo getContentInfo() {
        return contentInfo;
    }

    /**
     * Setting a non-null value adds a trailing [3] element on the next encoding.
     */
    public void setContentInfo(ContentInfo contentInfo) {
        this.contentInfo = contentInfo;
    }

    /**
     * 获取待签名字符串
     *
     * @param plain
     * @return
     * @throws KcException
     */
    public byte[] getSignSrcData(byte[] plain) throws KcException {
        // SM3 is fixed here, independent of the digestAlgorithm field.
        String digName = "sm3";
        Digest digest = KcDigestUtil.findDigest( digName );

        // SM3 produces 32 bytes, so this is the first 32 bytes of the result.
        byte[] oriDigest = DigestUtli.hash( plain, digName );//包含呼叫方的数原文

        // serverInfo must be set before this call, because its DER encoding is always hashed.
        byte[] derSrvInfo = getServerInfo().toDer();

        byte[] derTs = null;
        if (StringUtil.isNotNull( getTimeStampInfo() )) {
            derTs = getTimeStampInfo().toDer();
            // tag [1] header followed by the length of the time stamp info
            byte[] tagHeader = null;
            if (derTs.length > 255) {
                tagHeader = new byte[4];
                tagHeader[0] = (byte) 0xA1;
                tagHeader[1] = (byte) 0x82;
                // Splits the length into big-endian bytes. For example, 300 gives hi = 1 and lo =
                // 44, so the header is A1 82 01 2C.
                int hi = derTs.length / 256;
                int lo = derTs.length - (hi * 256);
                tagHeader[2] = (byte) hi;
                tagHeader[3] = (byte) lo;
            } else if (derTs.length > 127) {
                // For example, a 200-byte timestamp gives the header A1 81 C8.
                tagHeader = new byte[] {(byte) 0xA1, (byte) 0x81, (byte) derTs.length};
            } else {
                tagHeader = new byte[2];
                tagHeader[0] = (byte) 0xA1;
                tagHeader[1] = (byte) derTs.length;
            }
            // The server info is followed by the tagged timestamp, reproducing the bytes of the
            // [1] element that toASN1Primitive places after the server info.
            derSrvInfo = Arrays.concatenate( derSrvInfo, tagHeader );
            derSrvInfo = Arrays.concatenate( derSrvInfo, derTs );
        }

        // The digest is sized from the SM3 digest, so its output is 32 bytes.
        byte[] siDigest = new byte[digest.getDigestSize()]; //服务端数原文
        digest.update( derSrvInfo, 0, derSrvInfo.length );
        digest.doFinal( siDigest, 0 );
        // Resetting leaves the Digest instance in its initial state for any later use.
        digest.reset();
        // The result is hash(plain) followed by hash(server info plus optional timestamp), 64
        // bytes with SM3.
        oriDigest = Arrays.concatenate( oriDigest, siDigest );
        return oriDigest;
    }

}
