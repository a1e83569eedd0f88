/*
 * Assembles a DER-encoded PKCS#7/CMS SignedData message around a signature value computed
 * elsewhere, either embedding the original data (attached) or leaving it out (detached).
 * buildAttach and buildDetach only choose the isDetach flag for the five-argument build. A second
 * build overload takes a ready SignerInfo instead of raw signature bytes. Both build paths check
 * their inputs, wrap the signer's digest algorithm and certificate into sets, and wrap the data in
 * an inner ContentInfo. They then encode an outer ContentInfo whose two type identifiers come from
 * the overridable protected methods at the end.
 */
package com.meltevo.kgsp.core.pkcs;

import com.meltevo.kgsp.bc.asn1.ASN1EncodableVector;
import com.meltevo.kgsp.bc.asn1.ASN1InputStream;
import com.meltevo.kgsp.bc.asn1.ASN1ObjectIdentifier;
import com.meltevo.kgsp.bc.asn1.ASN1Set;
import com.meltevo.kgsp.bc.asn1.DEROctetString;
import com.meltevo.kgsp.bc.asn1.DERSet;
import com.meltevo.kgsp.bc.asn1.cms.CMSObjectIdentifiers;
import com.meltevo.kgsp.bc.asn1.cms.ContentInfo;
import com.meltevo.kgsp.bc.asn1.cms.IssuerAndSerialNumber;
import com.meltevo.kgsp.bc.asn1.cms.SignedData;
import com.meltevo.kgsp.bc.asn1.cms.SignerIdentifier;
import com.meltevo.kgsp.bc.asn1.cms.SignerInfo;
import com.meltevo.kgsp.bc.cert.X509CertificateHolder;
import com.meltevo.kgsp.core.crypto.KcSigner;
import com.meltevo.kgsp.core.exception.KcException;
import com.meltevo.kgsp.core.util.StringUtil;

import java.io.IOException;

public class Pkcs7SignBuilder {

    public byte[] buildAttach(byte[] oriData, byte[] signData, X509CertificateHolder cert, KcSigner signer) throws KcException {
        return this.build(oriData, signData, cert, signer, false);
    }

    public byte[] buildDetach(byte[] oriData, byte[] signData, X509CertificateHolder cert, KcSigner signer) throws KcException {
        return this.build(oriData, signData, cert, signer, true);
    }

    public byte[] build(byte[] oriData, byte[] signData, X509CertificateHolder cert, KcSigner signer, boolean isDetach) throws KcException {
        ContentInfo p7 = null;

        // Original data is required only when it will be embedded; a detached build accepts null
        // or empty oriData because it never reads it.
        if (!isDetach && StringUtil.isEmpty(oriData)) { 
            throw new KcException(100153, "p7 sign builder: no origin data"); 
        }
        if (StringUtil.isEmpty(signData)) { 
            throw new KcException(100154, "p7 sign builder: no sign data"); 
        }
        if (null == cert) { 
            throw new KcException(100155, "p7 sign builder: no sign cert"); 
        }
        if (null == signer) { 
            throw new KcException(100156, "p7 sign builder: no signer info"); 
        }

        // The digestAlgorithms set holds a single entry, the same identifier later placed in the
        // SignerInfo, so the two always agree.
        ASN1EncodableVector digestAlgorithms = new ASN1EncodableVector();
        digestAlgorithms.add(signer.getDigestAlgId());

        ASN1EncodableVector certs = new ASN1EncodableVector();
        try {
            // The certificate is re-read from its encoding into an ASN.1 object so it can go into
            // the certificates set; any failure here, of any exception type, is reported as code
            // 100157.
            certs.add(new ASN1InputStream(cert.getEncoded()).readObject());
        } catch (Exception e) {
            throw new KcException(100157, "p7 sign builder: add sign cert failed", e);
        }

        ContentInfo cinfo = null;
        // In the detached case the inner ContentInfo carries only the data type identifier and no
        // content; in the attached case oriData is wrapped in an OCTET STRING.
        if (isDetach) {
            cinfo = new ContentInfo(this.getDataContentType(), null);
        } else {
            cinfo = new ContentInfo(this.getDataContentType(), new DEROctetString(oriData));
        }

        // The signer is identified by the certificate's issuer and serial number, which is what
        // Pkcs7SignParser.findSignCert later compares to match the certificate back.
        IssuerAndSerialNumber isn = new IssuerAndSerialNumber(cert.getIssuer(), cert.getSerialNumber());
        // No unauthenticated attributes are set, and signData goes in unchanged as the encrypted
        // digest, so the caller must have produced it with the signer's digest and encryption
        // algorithms.
        SignerInfo sinfo = new SignerInfo(
            new SignerIdentifier(isn),
            signer.getDigestAlgId(),
            ASN1Set.getInstance(null),
            signer.getEncryptAlgId(),
            new DEROctetString(signData),
            null);

        ASN1EncodableVector sinfos = new ASN1EncodableVector();
        sinfos.add(sinfo);

        // CRLs are omitted (null), and each of the three sets holds exactly one element.
        SignedData sdata = new SignedData(
            new DERSet(digestAlgorithms),
            cinfo,
            new DERSet(certs),
            null,
            new DERSet(sinfos));

        p7 = new ContentInfo(this.getContentType(), sdata);

        // An encoding failure is reported as code 100158 with the IOException as cause.
        try {
            return p7.getEncoded("DER");
        } catch (IOException e) {
            throw new KcException(100158, "p7 sign build failed", e);
        }
    }

    /**
     * Same assembly as the other build, but the caller supplies the finished SignerInfo. No
     * signature bytes are checked here, and that SignerInfo's identifier and algorithms are used
     * as given; signer only supplies the digest algorithm for the outer set.
     */
    public byte[] build(byte[] oriData, X509CertificateHolder cert, KcSigner signer, SignerInfo sinfo, boolean isDetach) throws KcException {
        ContentInfo p7 = null;

        if (!isDetach && StringUtil.isEmpty(oriData)) { 
            throw new KcException(100153, "p7 sign builder: no origin data"); 
        }
        if (null == cert) { 
            throw new KcException(100155, "p7 sign builder: no sign cert"); 
        }
        if (null == signer) { 
            throw new KcException(100156, "p7 sign builder: no signer info"); 
        }

        ASN1EncodableVector digestAlgorithms = new ASN1EncodableVector();
        digestAlgorithms.add(signer.getDigestAlgId());

        ASN1EncodableVector certs = new ASN1EncodableVector();
        try {
            certs.add(new ASN1InputStream(cert.getEncoded()).readObject());
        } catch (Exception e) {
            throw new KcException(100157, "p7 sign builder: add sign cert failed", e);
        }

        ContentInfo cinfo = null;
        if (isDetach) {
            cinfo = new ContentInfo(this.getDataContentType(), null);
        } else {
            cinfo = new ContentInfo(this.getDataContentType(), new DEROctetString(oriData));
        }

        ASN1EncodableVector sinfos = new ASN1EncodableVector();
        sinfos.add(sinfo);

        SignedData sdata = new SignedData(
            new DERSet(digestAlgorithms),
            cinfo,
            new DERSet(certs),
            null,
            new DERSet(sinfos));

        p7 = new ContentInfo(this.getContentType(), sdata);

        try {
            return p7.getEncoded("DER");
        } catch (IOException e) {
            throw new KcException(100158, "p7 sign build failed", e);
        }
    }

    /**
     * Outer content type; protected so that a subclass, such as the builder
     * Pkcs7SignBuilderFactory returns for EC keys, can substitute another identifier.
     */
    protected ASN1ObjectIdentifier getContentType() {
        return CMSObjectIdentifiers.signedData;
    }

    /**
     * Type of the inner data ContentInfo, used in both attached and detached builds.
     */
    protected ASN1ObjectIdentifier getDataContentType() {
        return CMSObjectIdentifiers.data;
    }

}
