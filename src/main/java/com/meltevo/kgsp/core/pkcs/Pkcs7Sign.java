/*
 * Produces and checks PKCS#7 signed-data blobs. Signing takes the private key and certificate from
 * the store, creates a signer and a builder from that key the first time they are needed, and
 * keeps both in fields for later calls. It then signs either the raw data or an encoded set of
 * authenticated attributes that carries the data's digest. Verification parses the blob and picks
 * the embedded or caller-supplied content. Every signer entry must verify, and where attributes
 * are present the messageDigest attribute must also match a hash of the content. Because the
 * cached signer's digest algorithm is changed in place, one call's settings carry into the next.
 */
package com.meltevo.kgsp.core.pkcs;

import com.meltevo.kgsp.bc.asn1.ASN1EncodableVector;
import com.meltevo.kgsp.bc.asn1.ASN1Integer;
import com.meltevo.kgsp.bc.asn1.ASN1OctetString;
import com.meltevo.kgsp.bc.asn1.ASN1Set;
import com.meltevo.kgsp.bc.asn1.ASN1UTCTime;
import com.meltevo.kgsp.bc.asn1.BERSequence;
import com.meltevo.kgsp.bc.asn1.BERSet;
import com.meltevo.kgsp.bc.asn1.DEROctetString;
import com.meltevo.kgsp.bc.asn1.cms.Attribute;
import com.meltevo.kgsp.bc.asn1.cms.Attributes;
import com.meltevo.kgsp.bc.asn1.cms.IssuerAndSerialNumber;
import com.meltevo.kgsp.bc.asn1.cms.SignerIdentifier;
import com.meltevo.kgsp.bc.asn1.cms.SignerInfo;
import com.meltevo.kgsp.bc.asn1.oiw.OIWObjectIdentifiers;
import com.meltevo.kgsp.bc.asn1.pkcs.PKCSObjectIdentifiers;
import com.meltevo.kgsp.bc.cert.X509CertificateHolder;
import com.meltevo.kgsp.bc.crypto.Digest;
import com.meltevo.kgsp.bc.crypto.digests.SM3Digest;
import com.meltevo.kgsp.bc.operator.DefaultAlgorithmNameFinder;
import com.meltevo.kgsp.bc.util.Arrays;
import com.meltevo.kgsp.core.cert.KcCertStore;
import com.meltevo.kgsp.core.cert.KcKeyStore;
import com.meltevo.kgsp.core.crypto.KcDigestUtil;
import com.meltevo.kgsp.core.crypto.KcSigner;
import com.meltevo.kgsp.core.crypto.KcSignerFactory;
import com.meltevo.kgsp.core.exception.KcException;
import com.meltevo.kgsp.core.util.StringUtil;

import java.io.IOException;
import java.util.Date;
import java.util.List;

public class Pkcs7Sign {
	
	/**
	 * Source of the signing certificate; the signing methods need it to be a KcKeyStore so the
	 * private key can be read, while verification never reads it.
	 */
	private KcCertStore certStore;
	/**
	 * Created from the private key on the first signing call and reused afterwards; if it is set
	 * before verify, that one signer checks every entry instead of one built from each entry's
	 * certificate.
	 */
	private KcSigner signer;
	/**
	 * Created once from the private key on the first signing call; the detach flag only chooses
	 * which of its methods builds the output.
	 */
	private Pkcs7SignBuilder builder;
	
	public Pkcs7Sign(){
	}
	
	public Pkcs7Sign(KcCertStore store){
		certStore = store;
	}
	
	public Pkcs7Sign(KcKeyStore store){
		certStore = store;
	}
	
	public KcCertStore getCertStore() {
		return certStore;
	}
	
	public void setCertStore(KcCertStore certStore) {
		this.certStore = certStore;
	}
	
	public KcSigner getSigner() {
		return signer;
	}
	
	public void setSigner(KcSigner signer) {
		this.signer = signer;
	}
	
	public Pkcs7SignBuilder getBuilder() {
		return builder;
	}
	
	public void setBuilder(Pkcs7SignBuilder builder) {
		this.builder = builder;
	}
	
	/**
	 * Signs the raw data directly with no authenticated attributes, then has the builder wrap
	 * data, signature and certificate into the PKCS#7 structure.
	 */
	public byte[] sign(byte[] oriData, boolean isDetach, String digestAlg) throws KcException{
		// instanceof is also false for a null store, so a missing store ends here with 100151
		// rather than a NullPointerException.
		if (!(certStore instanceof KcKeyStore)) {
			throw new KcException(100151, "p7 sign: no key");
		}
		
		KcKeyStore keyStore = (KcKeyStore)certStore;
		
		if ( null == builder) {
			builder = Pkcs7SignBuilderFactory.createBuilderByPrivateKey(keyStore.getPrivateKey());
		}
		
		if (null == signer) {
			signer = KcSignerFactory.createSignerByPrivateKey(keyStore.getPrivateKey());
		}
		
		// The algorithm is set on the cached signer, so a later call that passes null keeps using
		// it.
		if( null != digestAlg ){
			signer.setDigestAlg(digestAlg);
		}
		
		byte[] signData = signer.sign(oriData);
		byte[] p7Sign = null;
		if ( isDetach ) {
			p7Sign = builder.buildDetach(oriData, signData, certStore.getCert(), signer);
		}
		else {
			p7Sign = builder.buildAttach(oriData, signData, certStore.getCert(), signer);
		}
		
		return p7Sign;
	}

	public byte[] sign(byte[] oriData, boolean isDetach) throws KcException{
	    return sign(oriData, isDetach, null);
	}
	
	public byte[] sign(byte[] oriData, String digestAlg) throws KcException{
	    return sign(oriData, false, digestAlg);
	}
	
	/**
	 * Defaults to attached output and whatever digest algorithm the cached signer already holds.
	 */
	public byte[] sign(byte[] oriData) throws KcException{
		return sign(oriData, false);
	}
	
	public byte[] detachSign(byte[] oriData) throws KcException{
		return sign(oriData, true);
	}

    public byte[] detachSign(byte[] oriData, String digestAlg) throws KcException{
        return sign(oriData, true, digestAlg);
    }


	public boolean verify(byte[] signData) throws KcException{
		return verify(null, signData);
	}
	
	/**
	 * Returns false on the first entry that fails and true only when every entry passes; parse
	 * errors and content conflicts surface as KcException instead.
	 */
	public boolean verify(byte[] oriData, byte[] signData) throws KcException{
		Pkcs7SignParser parser = new Pkcs7SignParser();
		parser.parse(signData);
		
		// Embedded content wins; an absent or empty one is treated as detached, and the caller's
		// bytes are used instead.
		byte[] origin = parser.getOriData();
		if( null == origin || origin.length == 0 ){
			origin = oriData;
		}
		
		if( null == origin  ){
		    throw new KcException(100162, "verify p7 sign: ori data empty");
		}
		
		// When both the blob and the caller supply content, they must match byte for byte,
		// otherwise 100161 is thrown rather than false returned.
		if( StringUtil.isNotEmpty(oriData) && StringUtil.isNotEmpty(parser.getOriData()) ){
			if( !Arrays.areEqual(parser.getOriData(), oriData) ){
				throw new KcException(100161, "verify p7 sign: ori data unmatched");
			}
		}
		
		List<Pkcs7SignParser.Pkcs7SignInfo> signInfos = parser.getSignInfos();
		// With zero signer entries the loop does not run and the method returns true.
		int nsize = signInfos.size();
		Pkcs7SignParser.Pkcs7SignInfo signInfo = null;
		KcSigner signer = this.signer; 
		
		for (int i = 0; i < nsize; i++) {
			signInfo = signInfos.get(i);
			// Tests the field, not the local, so a preset signer is used for all entries, and the
			// digest id set below stays on it afterwards.
			if ( null == this.signer) {
				signer = KcSignerFactory.createSignerByCert(signInfo.signCert);
			}
			
			if (null != signInfo.digestAid) {
				signer.setDigestAlgId(signInfo.digestAid);
			}

			// Without attributes the signature covers the content itself.
			if (StringUtil.isEmpty(signInfo.authAttrData)) {
				if (!signer.verify(origin, signInfo.signData)) {
					return false;
				}
			} 
			else {
				byte[] authAttrData = signInfo.getAuthAttrData();
				// signed attributes are verified with the SET OF tag (0x31)
				authAttrData[0] = 49;

				if (!signer.verify(authAttrData, signInfo.signData)) {
					return false;
				}
				
				// The signature only covers the attributes, so this digest comparison is what ties
				// the content to them; a missing messageDigest attribute fails the entry.
				byte[] oriDigestData = getAuthAttrMessageDigest(authAttrData);
				if (null == oriDigestData) {
					return false;
				}
				
				// The hash algorithm is named from the entry's own digest OID, so each entry is
				// checked with the algorithm it declares.
				DefaultAlgorithmNameFinder finder = new DefaultAlgorithmNameFinder();
				String digestAlg = finder.getAlgorithmName(signInfo.digestAid);
				Digest digest = KcDigestUtil.findDigest(digestAlg);
				digest.update(origin, 0, origin.length);
				byte[] hash = new byte[digest.getDigestSize()];
				digest.doFinal(hash, 0);
				
				if (Arrays.areEqual(oriDigestData, hash)) {
					continue;
				}
				else{
					// SM3 message digest may be taken over Z(userId, curve params, public key) || data
					if( digest instanceof SM3Digest ){
						
						// Fixed byte strings fed, in this order, into the first hash below; their
						// values are used as given.
						byte[] userId = "1234567812345678".getBytes();
						byte[] nUserId = new byte[] {(byte) 0x00, (byte)0x80};
						byte[] curveA = new byte[] {(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xfe, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xfc};
						byte[] curveB = new byte[] {(byte) 0x28, (byte) 0xe9, (byte) 0xfa, (byte) 0x9e, (byte) 0x9d, (byte) 0x9f, (byte) 0x5e, (byte) 0x34, (byte) 0x4d, (byte) 0x5a, (byte) 0x9e, (byte) 0x4b, (byte) 0xcf, (byte) 0x65, (byte) 0x09, (byte) 0xa7, (byte) 0xf3, (byte) 0x97, (byte) 0x89, (byte) 0xf5, (byte) 0x15, (byte) 0xab, (byte) 0x8f, (byte) 0x92, (byte) 0xdd, (byte) 0xbc, (byte) 0xbd, (byte) 0x41, (byte) 0x4d, (byte) 0x94, (byte) 0x0e, (byte) 0x93};
						byte[] x_G = new byte[] {(byte) 0x32, (byte) 0xc4, (byte) 0xae, (byte) 0x2c, (byte) 0x1f, (byte) 0x19, (byte) 0x81, (byte) 0x19, (byte) 0x5f, (byte) 0x99, (byte) 0x04, (byte) 0x46, (byte) 0x6a, (byte) 0x39, (byte) 0xc9, (byte) 0x94, (byte) 0x8f, (byte) 0xe3, (byte) 0x0b, (byte) 0xbf, (byte) 0xf2, (byte) 0x66, (byte) 0x0b, (byte) 0xe1, (byte) 0x71, (byte) 0x5a, (byte) 0x45, (byte) 0x89, (byte) 0x33, (byte) 0x4c, (byte) 0x74, (byte) 0xc7};
						byte[] y_G = new byte[] {(byte) 0xbc, (byte) 0x37, (byte) 0x36, (byte) 0xa2, (byte) 0xf4, (byte) 0xf6, (byte) 0x77, (byte) 0x9c, (byte) 0x59, (byte) 0xbd, (byte) 0xce, (byte) 0xe3, (byte) 0x6b, (byte) 0x69, (byte) 0x21, (byte) 0x53, (byte) 0xd0, (byte) 0xa9, (byte) 0x87, (byte) 0x7c, (byte) 0xc6, (byte) 0x2a, (byte) 0x47, (byte) 0x40, (byte) 0x02, (byte) 0xdf, (byte) 0x32, (byte) 0xe5, (byte) 0x21, (byte) 0x39, (byte) 0xf0, (byte) 0xa0};
						// Parses the blob again and takes the certificate of the first entry,
						// whichever entry is being checked.
						Pkcs7SignParser pkcs7SignParser = new Pkcs7SignParser();
						pkcs7SignParser.parse(signData);
						X509CertificateHolder signCertHolder = pkcs7SignParser.getSignInfos().get(0).getSignCert();
						byte[] pk = signCertHolder.getSubjectPublicKeyInfo().getPublicKeyData().getOctets();
						// Skips the first byte of the key bits and takes the next two 32-byte
						// halves, so the key data must be at least 65 bytes long.
						byte[] x_a = new byte[32];
						System.arraycopy(pk, 1, x_a, 0, 32);
						byte[] x_b = new byte[32];
						System.arraycopy(pk, 33, x_b, 0, 32);
						// t1 is 2 + 16 + 6 × 32 = 210 bytes.
						byte[] t1 = byteMerger(nUserId,userId);
						t1 = byteMerger(t1,curveA);
						t1 = byteMerger(t1,curveB);
						t1 = byteMerger(t1,x_G);
						t1 = byteMerger(t1,y_G);
						t1 = byteMerger(t1,x_a);
						t1 = byteMerger(t1,x_b);
						// doFinal on the earlier hash reset this digest, so it starts clean here.
						digest.update(t1, 0, t1.length);
						byte[] z = new byte[digest.getDigestSize()];
						digest.doFinal(z, 0);
						// The second input is the 32-byte SM3 result followed by the content, so
						// its length is the content length plus 32.
						byte[] t2 = byteMerger(z,origin);
						digest = KcDigestUtil.findDigest("sm3");
						digest.update(t2, 0, t2.length);
						byte[] finalHash = new byte[digest.getDigestSize()];
						digest.doFinal(finalHash, 0);
						if (Arrays.areEqual(oriDigestData, finalHash)) {
							continue;
						}
					}
					// Reached when a non-SM3 hash mismatches or both SM3 forms mismatch.
					return false;
				}
			}
		}
		
		return true;
	}

	/**
	 * Concatenates two arrays into a new one; merging 2 bytes with 16 bytes gives 18, with the
	 * first array's bytes first.
	 */
	public static byte[] byteMerger(byte[] byte_1, byte[] byte_2){

		byte[] byte_3 = new byte[byte_1.length + byte_2.length];
		System.arraycopy(byte_1, 0, byte_3, 0, byte_1.length);
		System.arraycopy(byte_2, 0, byte_3, byte_1.length, byte_2.length);
		return byte_3;
	}

	/**
	 * Parses and discards the result, so its only effect is to throw KcException when the blob
	 * cannot be parsed.
	 */
	public static void dump(byte[] signData) throws KcException{
		Pkcs7SignParser parser = new Pkcs7SignParser();
		parser.parse(signData);
	}
	
	/**
	 * Hashes the data with the requested algorithm and places that hash in a fresh attribute set,
	 * stamped with the current time, before signing; a null algorithm is rejected with 100151, and
	 * null data fails on the length read.
	 */
	public byte[] signAttrs(byte[] oriData, boolean isDetach, String digestAlg) throws KcException{
		if (null == digestAlg) {
			throw new KcException(100151, "p7 sign: no key");
		}
		
		// Uses the same algorithm name that the 4-argument overload sets on the signer, so the
		// messageDigest attribute and the signer's digest id agree.
		Digest digest = KcDigestUtil.findDigest(digestAlg);
		digest.update(oriData, 0, oriData.length);
		byte[] hash = new byte[digest.getDigestSize()];
		digest.doFinal(hash, 0);
		
		Attributes attributes = createSignedAttrs(hash);
		return signAttrs(oriData, isDetach, digestAlg, attributes);
	}
	
	/**
	 * Signs a caller-supplied attribute set instead of the data; the data only reaches the builder
	 * as content.
	 */
	public byte[] signAttrs(byte[] oriData, boolean isDetach, String digestAlg, Attributes attributes) throws KcException{
		if (!(certStore instanceof KcKeyStore)) {
			throw new KcException(100151, "p7 sign: no key");
		}
		
		KcKeyStore keyStore = (KcKeyStore)certStore;
		if ( null == builder) {
			builder = Pkcs7SignBuilderFactory.createBuilderByPrivateKey(keyStore.getPrivateKey());
		}
		
		if (null == signer) {
			signer = KcSignerFactory.createSignerByPrivateKey(keyStore.getPrivateKey());
		}
		
		if( null != digestAlg ){
			signer.setDigestAlg(digestAlg);
		}
		
		// The signature covers this encoded SET; verify rebuilds the same bytes by setting the
		// first byte to the SET tag before checking.
		ASN1Set authAttrs = ASN1Set.getInstance(attributes);
		byte[] authAttrsData = null;
		try{
			authAttrsData = authAttrs.getEncoded();
		}
		catch(IOException exp){
			throw new KcException(100004, "p7 sign: encoded error");
		}
		
		byte[] signData = signer.sign(authAttrsData);
		
		X509CertificateHolder cert = certStore.getCert();
		// The entry names its signer by the issuer and serial number of the store's certificate.
		IssuerAndSerialNumber isn = new IssuerAndSerialNumber(cert.getIssuer(), cert.getSerialNumber());
		
		// Records the signer's current digest and encryption algorithm ids next to the attributes
		// and signature; the final null leaves out unsigned attributes.
		SignerInfo sinfo = new SignerInfo(new SignerIdentifier(isn),
			        signer.getDigestAlgId(), 
			        attributes,
			        signer.getEncryptAlgId(), 
			        new DEROctetString(signData), 
			        null);
		
		byte[] p7Sign = null;
		if ( isDetach ) {
			p7Sign = builder.build(oriData, certStore.getCert(), signer, sinfo, true);
		}
		else {
			p7Sign = builder.build(oriData, certStore.getCert(), signer, sinfo, false);
		}
		
		return p7Sign;
	}
	
	/**
	 * Returns the octets of the first value of the first messageDigest attribute, or null when
	 * there is none; the input must begin with the SET tag to parse as a set here.
	 */
	private byte[] getAuthAttrMessageDigest(byte[] authAttrData) {

		ASN1Set authAttrs = ASN1Set.getInstance(authAttrData);

		if (null != authAttrs) {
			int nsize = authAttrs.size();
			Attribute attr = null;
			
			for (int i = 0; i < nsize; i++) {
				attr = Attribute.getInstance(authAttrs.getObjectAt(i));
				if (PKCSObjectIdentifiers.pkcs_9_at_messageDigest.equals(attr.getAttrType())) {
					return ASN1OctetString.getInstance(attr.getAttributeValues()[0]).getOctets();
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Builds contentType, signingTime, messageDigest and smimeCapabilities in that order;
	 * signingTime takes the clock at call time, so two calls give different attributes and
	 * signatures.
	 */
	private Attributes createSignedAttrs(byte[] digestData){
        Attribute contenType = new Attribute(PKCSObjectIdentifiers.pkcs_9_at_contentType,
                                                new BERSet(PKCSObjectIdentifiers.data));
        Attribute signingTime = new Attribute(PKCSObjectIdentifiers.pkcs_9_at_signingTime,
                                                new BERSet(new ASN1UTCTime(new Date())));
        Attribute messageDigest = new Attribute(PKCSObjectIdentifiers.pkcs_9_at_messageDigest,
                                                new BERSet(new DEROctetString(digestData)));
        
        // The capabilities value is one sequence of five fixed entries, added below in a set
        // order.
        ASN1EncodableVector seqs = new ASN1EncodableVector();
        BERSequence contentEncryptionAlgorithms = new BERSequence(PKCSObjectIdentifiers.des_EDE3_CBC);
        
        ASN1EncodableVector digestAlg = new ASN1EncodableVector();
        digestAlg.add(PKCSObjectIdentifiers.RC2_CBC);
        digestAlg.add(new ASN1Integer(128L));
        BERSequence digestAlgorithms = new BERSequence(digestAlg);
        
        ASN1EncodableVector asymmetricEncryptionAlg = new ASN1EncodableVector();
        asymmetricEncryptionAlg.add(PKCSObjectIdentifiers.RC2_CBC);
        asymmetricEncryptionAlg.add(new ASN1Integer(64L));
        BERSequence asymmetricEncryptionAlgorithms = new BERSequence(asymmetricEncryptionAlg);
        
        BERSequence signatureAlgorithms = new BERSequence(OIWObjectIdentifiers.desCBC);

        ASN1EncodableVector signedAttr = new ASN1EncodableVector();
        signedAttr.add(PKCSObjectIdentifiers.RC2_CBC);
        signedAttr.add(new ASN1Integer(40L));
        BERSequence signedAttributes = new BERSequence(signedAttr);
        
        seqs.add(contentEncryptionAlgorithms);
        seqs.add(digestAlgorithms);
        seqs.add(asymmetricEncryptionAlgorithms);
        seqs.add(signatureAlgorithms);
        seqs.add(signedAttributes);
        
        Attribute smimeCapabilities = new Attribute(PKCSObjectIdentifiers.pkcs_9_at_smimeCapabilities,
                                                new BERSet(new BERSequence(seqs)));
        
        ASN1EncodableVector attributes = new ASN1EncodableVector();
        attributes.add(contenType);
        attributes.add(signingTime);
        attributes.add(messageDigest);
        attributes.add(smimeCapabilities);
        
		return new Attributes(attributes);
	}
	
	public static void main(String[] args) throws KcException {
	}
}
