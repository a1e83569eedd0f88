/*
 * Decodes a PKCS#7/CMS SignedData message, given as DER bytes or Base64 text, into the outer and
 * inner content types, the embedded original data, and one Pkcs7SignInfo per SignerInfo. parse
 * resets all state through clear, decodes the ContentInfo, and extracts the encapsulated data
 * through parseOriData. For each signer it builds a Pkcs7SignInfo and attaches the certificate
 * that findSignCert matches by issuer and serial number. An instance keeps only the results of its
 * most recent parse, and toString needs a completed parse.
 */
package com.meltevo.kgsp.core.pkcs;

import com.meltevo.kgsp.bc.asn1.ASN1InputStream;
import com.meltevo.kgsp.bc.asn1.ASN1ObjectIdentifier;
import com.meltevo.kgsp.bc.asn1.ASN1OctetString;
import com.meltevo.kgsp.bc.asn1.ASN1Set;
import com.meltevo.kgsp.bc.asn1.cms.Attribute;
import com.meltevo.kgsp.bc.asn1.cms.ContentInfo;
import com.meltevo.kgsp.bc.asn1.cms.SignedData;
import com.meltevo.kgsp.bc.asn1.cms.SignerInfo;
import com.meltevo.kgsp.bc.asn1.pkcs.IssuerAndSerialNumber;
import com.meltevo.kgsp.bc.asn1.pkcs.PKCSObjectIdentifiers;
import com.meltevo.kgsp.bc.asn1.x509.AlgorithmIdentifier;
import com.meltevo.kgsp.bc.asn1.x509.Certificate;
import com.meltevo.kgsp.bc.cert.X509CertificateHolder;
import com.meltevo.kgsp.bc.util.encoders.Base64;
import com.meltevo.kgsp.core.exception.KcException;
import com.meltevo.kgsp.core.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class Pkcs7SignParser {

    /**
     * Holds the values of one signer: the raw signature bytes, both algorithm identifiers, the
     * encoded authenticated and unauthenticated attribute sets, and the message digest found among
     * the authenticated attributes.
     */
    public class Pkcs7SignInfo {
        protected X509CertificateHolder signCert;
        protected byte[] signData;
        protected AlgorithmIdentifier digestAid;
        protected AlgorithmIdentifier encryptDigestAid;
        protected byte[] authAttrData;
        protected byte[] oriDigestData;

        protected byte[] unauthAttrData;

        public Pkcs7SignInfo() {
        }

        /**
         * Copies values out of a SignerInfo; signCert stays null here and is set afterwards by the
         * parser when the message carries certificates.
         */
        public Pkcs7SignInfo(SignerInfo sf) throws KcException {
            this.signData = sf.getEncryptedDigest().getOctets();
            this.digestAid = sf.getDigestAlgorithm();
            this.encryptDigestAid = sf.getDigestEncryptionAlgorithm();

            ASN1Set authAttrs = sf.getAuthenticatedAttributes();
            if (null != authAttrs) {
                int nsize = authAttrs.size();
                Attribute attr = null;
                // If several messageDigest attributes appear, the last one wins, and only the
                // first value of each is read; when none is present, oriDigestData stays null.
                for (int i = 0; i < nsize; i++) {
                    attr = Attribute.getInstance(authAttrs.getObjectAt(i));
                    if (PKCSObjectIdentifiers.pkcs_9_at_messageDigest.equals(attr.getAttrType())) {
                        this.oriDigestData = ASN1OctetString.getInstance(attr.getAttributeValues()[0]).getOctets();
                    }
                }

                try {
                    // authAttrData is the encoding of the whole attribute set as stored, not of
                    // each attribute; an encoding failure is reported as code 100150.
                    this.authAttrData = authAttrs.getEncoded();
                } catch (Exception e) {
                    throw new KcException(100150, "parse p7 sign: get auth attrs encode failed");
                }
            }

            ASN1Set unauthAttrs = sf.getUnauthenticatedAttributes();
            if (null != unauthAttrs) {
                try {
                    this.unauthAttrData = unauthAttrs.getEncoded();
                } catch (Exception e) {
                    throw new KcException(100150, "parse p7 sign: get unauth attrs encode failed");
                }
            }
        }

        public void setSignCert(X509CertificateHolder signCert) {
            this.signCert = signCert;
        }

        public void setSignData(byte[] signData) {
            this.signData = signData;
        }

        public void setDigestAid(AlgorithmIdentifier digestAid) {
            this.digestAid = digestAid;
        }

        public void setEncryptDigestAid(AlgorithmIdentifier encryptDigestAid) {
            this.encryptDigestAid = encryptDigestAid;
        }

        public void setAuthAttrData(byte[] authAttrData) {
            this.authAttrData = authAttrData;
        }

        public void setOriDigestData(byte[] oriDigestData) {
            this.oriDigestData = oriDigestData;
        }

        public X509CertificateHolder getSignCert() {
            return signCert;
        }

        public byte[] getSignData() {
            return signData;
        }

        public AlgorithmIdentifier getDigestAid() {
            return digestAid;
        }

        public AlgorithmIdentifier getEncryptDigestAid() {
            return encryptDigestAid;
        }

        public byte[] getAuthAttrData() {
            return authAttrData;
        }

        public byte[] getOriDigestData() {
            return oriDigestData;
        }

        public byte[] getUnauthAttrData() {
            return unauthAttrData;
        }

        public void setUnauthAttrData(byte[] unauthAttrData) {
            this.unauthAttrData = unauthAttrData;
        }
    }

    /**
     * Results of the last parse, reset by clear at the start of each parse.
     */
    private byte[] oriData;
    private ASN1ObjectIdentifier dataContentType;
    private ASN1ObjectIdentifier contentType;
    /**
     * One entry per SignerInfo, in message order; getSignInfos returns this live list, which the
     * next parse empties.
     */
    private List<Pkcs7SignInfo> signInfos = new ArrayList<Pkcs7SignInfo>();

    public byte[] getOriData() {
        return oriData;
    }

    public ASN1ObjectIdentifier getDataContentType() {
        return dataContentType;
    }

    public ASN1ObjectIdentifier getContentType() {
        return this.contentType;
    }

    public List<Pkcs7SignInfo> getSignInfos() {
        return signInfos;
    }

    public void parse(byte[] signData) throws KcException {
        // Clearing first keeps results from an earlier message out of this one; if parsing then
        // fails, the fields stay filled only up to the failing step.
        this.clear();

        if (StringUtil.isEmpty(signData)) { 
            throw new KcException(100001, "parse p7 sign: sign data is empty");
        }
        // 'M' starts the Base64 text of a DER sequence
        if (signData[0] == 77) {
            // Any other first byte is treated as raw DER and passed to the reader unchanged.
            signData = Base64.decode(signData);
        }

        ContentInfo cinfo = null;
        try {
            // Only IOException from the reader is wrapped, as code 100159.
            cinfo = ContentInfo.getInstance(new ASN1InputStream(signData).readObject());
        } catch (IOException e) {
            throw new KcException(100159, "parse p7 sign: parse sign data failed", e);
        }

        this.contentType = cinfo.getContentType();
        SignedData sd = SignedData.getInstance(cinfo.getContent());

        ContentInfo dataContent = sd.getEncapContentInfo();
        this.dataContentType = dataContent.getContentType();

        // A detached message has no inner content, so oriData is null in that case.
        this.oriData = this.parseOriData(dataContent);

        int nsize = sd.getSignerInfos().size();
        SignerInfo sf = null;
        ASN1Set certs = null;
        Pkcs7SignInfo signInfo = null;
        for (int i = 0; i < nsize; i++) {
            sf = SignerInfo.getInstance(sd.getSignerInfos().getObjectAt(i));
            // The same certificates set is read for every signer; without it, signCert stays null
            // and the caller must supply the certificate.
            certs = sd.getCertificates();

            signInfo = new Pkcs7SignInfo(sf);
            if (certs != null) {
                signInfo.setSignCert(this.findSignCert(sf, certs));
            }

            this.signInfos.add(signInfo);
        }
    }

    protected void clear() {
        this.signInfos.clear();
        this.oriData = null;
        this.contentType = null;
        this.dataContentType = null;
    }

    /**
     * Returns null when the encapsulated content is absent, as in a detached signature.
     */
    protected byte[] parseOriData(ContentInfo dataContent) {
        ASN1OctetString octets = ASN1OctetString.getInstance(dataContent.getContent());
        return  null == octets ? null : octets.getOctets();
    }

    protected X509CertificateHolder findSignCert(SignerInfo sf, ASN1Set certs) throws KcException {
        if (null == certs) {
            return null;
        }

        // The signer identifier is read as issuer and serial number, the form Pkcs7SignBuilder
        // writes.
        IssuerAndSerialNumber isn = IssuerAndSerialNumber.getInstance(sf.getSID().getId());
        X509CertificateHolder certHolder = null;

        Enumeration ec = certs.getObjects();
        while(ec.hasMoreElements()) {
            certHolder = new X509CertificateHolder(Certificate.getInstance(ec.nextElement()));
            // A certificate matches only when both the serial number and the issuer name are
            // equal, and the first match wins. certHolder is reset after each miss, so the method
            // returns null when no certificate matches.
            if (isn.getCertificateSerialNumber().getValue().equals(certHolder.getSerialNumber()) 
                && isn.getName().equals(certHolder.getIssuer())) {
                break;
            }
            certHolder = null;
        }

        return certHolder;
    }

    @Override
    public String toString() {
        // Assumes a successful parse, because contentType and dataContentType are dereferenced
        // directly; oriData bytes are turned into text with the platform default charset.
        StringBuffer sbuffer = new StringBuffer();
        sbuffer.append("content-type: " + contentType.getId() + "\n");
        sbuffer.append("data-content-type: " + dataContentType.getId() + "\n");
        sbuffer.append("oridata: ");
        if (StringUtil.isNotEmpty(oriData)) {
            sbuffer.append(new String(oriData));
        }
        sbuffer.append("\n");
        return sbuffer.toString();
    }

}
