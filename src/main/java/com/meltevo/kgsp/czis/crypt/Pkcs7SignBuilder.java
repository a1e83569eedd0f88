/*
 * Wraps an already computed signature value into a DER-encoded PKCS#7/CMS signed data message with
 * one signer and its certificate. A time stamp token, taken from a time stamp response, can be
 * attached as an unsigned attribute. The three-argument build creates the signer info from the
 * certificate store and the constructor's algorithm identifiers, then hands it to the
 * four-argument build. That method assembles the digest algorithms, the certificate, the content
 * info and the signer info. The inner and outer type identifiers come from overridable getters,
 * which default to data and signedData.
 */
package com.meltevo.kgsp.czis.crypt;

import com.meltevo.kgsp.bc.asn1.ASN1EncodableVector;
import com.meltevo.kgsp.bc.asn1.ASN1InputStream;
import com.meltevo.kgsp.bc.asn1.ASN1ObjectIdentifier;
import com.meltevo.kgsp.bc.asn1.ASN1Set;
import com.meltevo.kgsp.bc.asn1.DEROctetString;
import com.meltevo.kgsp.bc.asn1.DERSequence;
import com.meltevo.kgsp.bc.asn1.DERSet;
import com.meltevo.kgsp.bc.asn1.cms.CMSObjectIdentifiers;
import com.meltevo.kgsp.bc.asn1.cms.ContentInfo;
import com.meltevo.kgsp.bc.asn1.cms.IssuerAndSerialNumber;
import com.meltevo.kgsp.bc.asn1.cms.SignedData;
import com.meltevo.kgsp.bc.asn1.cms.SignerIdentifier;
import com.meltevo.kgsp.bc.asn1.cms.SignerInfo;
import com.meltevo.kgsp.bc.asn1.x509.AlgorithmIdentifier;
import com.meltevo.kgsp.bc.cert.X509CertificateHolder;
import com.meltevo.kgsp.core.cert.KcCertStore;
import com.meltevo.kgsp.core.exception.KcException;
import com.meltevo.kgsp.core.util.StringUtil;
import com.meltevo.kgsp.czis.asn1.CzObjectIndentifiers;
import com.meltevo.kgsp.tsa.tsp.resp.TimeStampRespDerParser;
import com.meltevo.kgsp.tsa.tsp.token.TimeStampTokenDerBuilder;

import java.io.IOException;

/**
 * pkcs#7 sign builder
 *
 */
public class Pkcs7SignBuilder extends TimeStampTokenDerBuilder {

	/**
	 * Source of the signer certificate, used for issuer, serial and the certificates set.
	 */
	private KcCertStore certStore;

	/**
	 * Digest and signature algorithms written into the signer info created by the three-argument
	 * build.
	 */
	protected AlgorithmIdentifier digAlgorithm;
	protected AlgorithmIdentifier digEncAlgorithm;

	private ASN1ObjectIdentifier contentType = CMSObjectIdentifiers.signedData;
	private ASN1ObjectIdentifier dataContentType = CMSObjectIdentifiers.data;

	public Pkcs7SignBuilder(final KcCertStore certStore, AlgorithmIdentifier digAlgorithm, AlgorithmIdentifier digEncAlgorithm) {
		this.certStore = certStore;
		this.digAlgorithm = digAlgorithm;
		this.digEncAlgorithm = digEncAlgorithm;

	}

	public byte[] build(final byte[] signData, final byte[] timeStampData, final boolean isDetach) throws KcException {

		if (StringUtil.isEmpty(signData)) {
			throw new KcException(100001, "signData null");
		}

		ASN1EncodableVector unauthenticatedAttributes = null;
		DERSet unauthAttrs = null;
		// When time stamp response bytes are given, the token is extracted and added as one
		// attribute: a sequence of the time stamp token identifier and a set holding the token.
		if (StringUtil.isNotEmpty(timeStampData)) {
			TimeStampRespDerParser parser = new TimeStampRespDerParser(timeStampData);
			// add timeStampToken
			unauthenticatedAttributes = new ASN1EncodableVector();
			ASN1EncodableVector v = new ASN1EncodableVector();
			v.add(CzObjectIndentifiers.timeStampToken);
			v.add(new DERSet(parser.getTsToken()));

			unauthenticatedAttributes.add(new DERSequence(v));

			// Stays null without time stamp data, so the signer info then has no unsigned
			// attributes.
			unauthAttrs = new DERSet(unauthenticatedAttributes);
		}

		IssuerAndSerialNumber isn = new IssuerAndSerialNumber(certStore.getCert().getIssuer(), this.certStore.getCert().getSerialNumber());

		// No signed attributes are passed, and signData is stored unchanged as the signature
		// value.
		SignerInfo sinfo = new SignerInfo(new SignerIdentifier(isn), this.digAlgorithm, ASN1Set.getInstance(null), this.digEncAlgorithm,
		        new DEROctetString(signData), unauthAttrs);

		// No content bytes are passed on, so the four-argument build accepts this call only when
		// isDetach is true.
		return build(null, certStore.getCert(), sinfo, isDetach);
	}

	public byte[] build(final byte[] oriData, final X509CertificateHolder cert, final SignerInfo sinfo, final boolean isDetach)
	        throws KcException {

		// Content is required only for an attached signature; a detached build ignores oriData.
		if (!isDetach && StringUtil.isEmpty(oriData)) {
			throw new KcException(100153, "p7 sign builder: no origin data");
		}
		if (null == cert) {
			throw new KcException(100155, "p7 sign builder: no sign cert");
		}

		// digest
		ASN1EncodableVector digestAlgorithms = new ASN1EncodableVector();
		// The digest algorithm set holds only this one signer's algorithm.
		digestAlgorithms.add(sinfo.getDigestAlgorithm());
		// cert
		ASN1EncodableVector certs = new ASN1EncodableVector();
		try {
			// The certificate is re-parsed from its encoding into an ASN.1 object for the
			// certificates set; a parse failure becomes a KcException.
			certs.add(new ASN1InputStream(cert.getEncoded()).readObject());
		} catch (Exception e) {
			throw new KcException(100157, "p7 sign builder: add sign cert failed", e);
		}
		// content info
		ContentInfo cinfo = null;
		if (isDetach) {
			// Detached: the content info carries only its type, so whoever verifies must supply
			// the data separately.
			cinfo = new ContentInfo(getDataContentType(), null);
		} else {
			cinfo = new ContentInfo(getDataContentType(), new DEROctetString(oriData));
		}
		// signInfo
		ASN1EncodableVector sinfos = new ASN1EncodableVector();
		sinfos.add(sinfo);

		// No CRLs are included; the certificates and signer info sets each hold one element.
		SignedData sdata = new SignedData(new DERSet(digestAlgorithms), cinfo, new DERSet(certs), null, new DERSet(sinfos));

		ContentInfo p7 = new ContentInfo(getContentType(), sdata);

		try {
			return p7.getEncoded("DER");
		} catch (IOException e) {
			throw new KcException(100158, "p7 sign build failed", e);
		}
	}

	/**
	 * Overrides the parent builder's hook; setContentType lets a caller change the outer type
	 * written into the message.
	 */
	@Override
	public ASN1ObjectIdentifier getContentType() {
		return contentType;
	}

	public void setContentType(final ASN1ObjectIdentifier contentType) {
		this.contentType = contentType;
	}

	@Override
	public ASN1ObjectIdentifier getDataContentType() {
		return dataContentType;
	}

	public void setDataContentType(final ASN1ObjectIdentifier dataContentType) {
		this.dataContentType = dataContentType;
	}
}
