/*
 * Builds a DER-encoded PKCS#7 signed-and-enveloped message from plaintext. The content is
 * encrypted with the block cipher wrapper, and the wrapper's symmetric key is encrypted once for
 * each recipient encryptor. Each signer's signature over the plaintext is itself encrypted with
 * the same wrapper before it goes into its SignerInfo. signAndEnc calls buildContentInfo, which
 * calls buildSignAndEvpData to assemble the recipient infos, digest algorithms, encrypted content,
 * optional certificates and signer infos. Fields are set only by the constructors, so one builder
 * reuses the same signers, recipients and cipher wrapper on every call.
 */
package com.meltevo.kgsp.svs.pkcs7;

import com.meltevo.kgsp.bc.asn1.ASN1EncodableVector;
import com.meltevo.kgsp.bc.asn1.ASN1InputStream;
import com.meltevo.kgsp.bc.asn1.ASN1ObjectIdentifier;
import com.meltevo.kgsp.bc.asn1.ASN1Set;
import com.meltevo.kgsp.bc.asn1.DEROctetString;
import com.meltevo.kgsp.bc.asn1.DERSet;
import com.meltevo.kgsp.bc.asn1.cms.ContentInfo;
import com.meltevo.kgsp.bc.asn1.cms.EncryptedContentInfo;
import com.meltevo.kgsp.bc.asn1.cms.IssuerAndSerialNumber;
import com.meltevo.kgsp.bc.asn1.cms.KeyTransRecipientInfo;
import com.meltevo.kgsp.bc.asn1.cms.RecipientIdentifier;
import com.meltevo.kgsp.bc.asn1.cms.RecipientInfo;
import com.meltevo.kgsp.bc.asn1.cms.SignerIdentifier;
import com.meltevo.kgsp.bc.asn1.cms.SignerInfo;
import com.meltevo.kgsp.bc.asn1.pkcs.PKCSObjectIdentifiers;
import com.meltevo.kgsp.bc.asn1.x509.AlgorithmIdentifier;
import com.meltevo.kgsp.bc.cert.X509CertificateHolder;
import com.meltevo.kgsp.core.cert.KcSM2CertStore;
import com.meltevo.kgsp.core.crypto.KcEncryptor;
import com.meltevo.kgsp.core.crypto.KcSigner;
import com.meltevo.kgsp.core.exception.KcException;
import com.meltevo.kgsp.svs.exception.KcSvsPkcs7Exception;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PKCS7SignAndEnvelopedBuilder {
	/**
	 * Signers whose signatures fill the signerInfos set; each also adds its digest algorithm to
	 * the de-duplicated digestAlgorithms set.
	 */
	private List<KcSigner>         signers;
	/**
	 * Recipients; each receives its own copy of the block cipher key, encrypted with its encryptor
	 * and tagged with its encId.
	 */
	private List<KcSvsEncryptorWrapper>    encryptors;
	/**
	 * Certificates for the optional [0] field; the single-signer constructor leaves this null, and
	 * the field is then omitted from the encoding.
	 */
	private List<X509CertificateHolder> chains;

	/**
	 * Defaults are the standard PKCS#7 OIDs for the inner content and the outer ContentInfo; the
	 * single-signer constructor swaps both for the GM variants when the signer certificate is SM2.
	 */
	private ASN1ObjectIdentifier encContentOid = PKCSObjectIdentifiers.data;
	private ASN1ObjectIdentifier contentOid    = PKCSObjectIdentifiers.signedAndEnvelopedData;
	/**
	 * Supplies the content algorithm, key and IV, and encrypts both the content and every
	 * signature.
	 */
	private KcSvsCipherWrapper blockCipherWrapper;

	public PKCS7SignAndEnvelopedBuilder(KcSigner signer, KcSvsEncryptorWrapper encryptorWrapper, KcSvsCipherWrapper blockCipherWrapper) {
		X509CertificateHolder cert = signer.getSignerCert();
		//生成为标准或国密格式的PKCS7
		if (KcSM2CertStore.isSM2Cert(cert)) {
			encContentOid = GMPKCSObjectIdentifiers.sm2Data;
			contentOid = GMPKCSObjectIdentifiers.signedAndEnvelopedData;
		}

		//单个加密证书和签名产生PKCS7
		this.signers = new ArrayList<KcSigner>();
		signers.add(signer);

		this.encryptors = new ArrayList<KcSvsEncryptorWrapper>();
		encryptors.add(encryptorWrapper);

		this.blockCipherWrapper = blockCipherWrapper;
	}

	/**
	 * Lists and OIDs are stored as given with no checks; a null chains skips the certificate
	 * field, while a null signers or encryptors list would throw NullPointerException once
	 * buildSignAndEvpData iterates it.
	 */
	public PKCS7SignAndEnvelopedBuilder(List<KcSigner> signers, List<KcSvsEncryptorWrapper> encryptors, List<X509CertificateHolder> chains,
					  ASN1ObjectIdentifier encContentOid, ASN1ObjectIdentifier contentOid, KcSvsCipherWrapper blockCipherWrapper) {
		this.signers   = signers;
		this.encryptors = encryptors;
		this.chains		 = chains;

		this.encContentOid  = encContentOid;
		this.contentOid     = contentOid;
		this.blockCipherWrapper = blockCipherWrapper;
	}

	/**
	 * encrypt the block
	 * @param cipherWrapper the data cipher wrapper
	 * @param plainTxt the plain text
	 * @return the encrypted text
	 */
	private byte[] encrypt(KcSvsCipherWrapper cipherWrapper, byte[] plainTxt) throws KcSvsPkcs7Exception {
		return cipherWrapper.encrypt(plainTxt);
	}

	/**
	 * Calculate signdata
	 */
	private byte[] calcSignData(KcSvsCipherWrapper cipherWrapper, KcSigner signer, byte[] ori) throws KcSvsPkcs7Exception{
		byte[] signData = null;
		try {
			signData = signer.sign(ori);
		} catch (KcException e) {
			throw new KcSvsPkcs7Exception(150003, "p7SignAndEvp: sign error",e);
		}
		// The signature covers the plaintext and is then encrypted with the content cipher, so a
		// reader must recover the content key before it can check any signature.
		return encrypt(cipherWrapper, signData);
	}

	/**
	 * Calculate cipher block
	 */
	private byte[] calcCipherTxt(KcSvsCipherWrapper cipherWrapper, byte[] ori) throws KcSvsPkcs7Exception {
		return encrypt(cipherWrapper, ori);
	}

	/**
	 * Calculate the encrypt key
	 */
	private byte[] calcEncKey(KcEncryptor encryptor, byte[] key) throws KcSvsPkcs7Exception {
		byte[] encKey = null;
		try {
			encKey = encryptor.encrypt(key);
		} catch (KcException e) {
			// Key-encryption failures get code 150004, separate from signing failures (150003), so
			// callers can tell which step failed.
			throw new KcSvsPkcs7Exception(150004, "p7SignAndEvp: encypt key", e);
		}
		return encKey;
	}

	/**
	 * build EncryptedContentInfo
	 */
	private EncryptedContentInfo buildEncryptedContentInfo(byte[] iv, ASN1ObjectIdentifier encContentOid, ASN1ObjectIdentifier cipherAlg, byte[] encdata) {
		AlgorithmIdentifier encAlg = null;
		// A non-null IV is carried as an OCTET STRING parameter of the content algorithm, which is
		// where the parser reads it back; with no IV the parameters are absent.
		if (iv != null){
			encAlg = new AlgorithmIdentifier(cipherAlg, new DEROctetString(iv));
		} else {
			encAlg = new AlgorithmIdentifier(cipherAlg, null);
		}

		return new EncryptedContentInfo(encContentOid, encAlg, new DEROctetString(encdata));
	}

	/**
	 * build singinfo
	 */
	private SignerInfo buildSignerInfo(KcSigner signer, byte[] signData) throws KcSvsPkcs7Exception {

		ASN1EncodableVector digestAlgorithms = new ASN1EncodableVector();
		digestAlgorithms.add(signer.getDigestAlgId());
		X509CertificateHolder cert = signer.getSignerCert();
		ASN1EncodableVector certs = new ASN1EncodableVector();


		try {
			certs.add(new ASN1InputStream(cert.getEncoded()).readObject());
		} catch (Exception e) {
			throw new KcSvsPkcs7Exception(150002, "p7SignAndEvp: signerInfo add sign cert failed",e);
		}
		// The signer is identified by its certificate's issuer and serial number; the parser looks
		// signers up by that serial.
		IssuerAndSerialNumber isn = new IssuerAndSerialNumber(cert.getIssuer(), cert.getSerialNumber());

		// Digest and signature algorithm IDs come from the signer; authenticated attributes are
		// taken from ASN1Set.getInstance(null), and the trailing null leaves out unauthenticated
		// attributes.
		return new SignerInfo(new SignerIdentifier(isn), signer.getDigestAlgId(),
				ASN1Set.getInstance(null), signer.getEncryptAlgId(),
				new DEROctetString(signData), null);
	}

	/**
	 * build encry info
	 */
	private RecipientInfo buildKeyTransRecipientInfo(KcEncryptor encryptor, ASN1ObjectIdentifier encAlgId, byte[] encryptKey) {
		X509CertificateHolder encryptCert = encryptor.getEncCert();
		RecipientInfo recipientInfo = null;

		IssuerAndSerialNumber isn = new IssuerAndSerialNumber(encryptCert.getIssuer(), encryptCert.getSerialNumber());

		// The key-encryption algorithm comes from the wrapper's encId rather than from the
		// certificate, and is encoded with no parameters.
		KeyTransRecipientInfo recinfo = new KeyTransRecipientInfo(new RecipientIdentifier(isn), new AlgorithmIdentifier(encAlgId), new DEROctetString(encryptKey));
		recipientInfo = new RecipientInfo(recinfo);

		return recipientInfo;
	}

	/**
	 * build recipientInfos
	 */
	private ASN1Set buildRecipientInfos(List<KcSvsEncryptorWrapper> encryptors, byte[] key) throws KcSvsPkcs7Exception {
		ASN1EncodableVector vector = new ASN1EncodableVector();
		KcSvsEncryptorWrapper encryptorWrapper = null;
		RecipientInfo recipientInfo = null;
		byte[] encKey = null;

		Iterator<KcSvsEncryptorWrapper> it = encryptors.iterator();
		while (it.hasNext()) {
			encryptorWrapper = it.next();
			// The same symmetric key is encrypted separately for each recipient, so any one of
			// them can recover it; an empty list yields an empty set.
			encKey = calcEncKey(encryptorWrapper.getEncryptor(), key);

			recipientInfo = buildKeyTransRecipientInfo(encryptorWrapper.getEncryptor(), encryptorWrapper.getEncId(), encKey);
			vector.add(recipientInfo);
		}

		return new DERSet(vector);
	}

	/**
	 * build signerinfos
	 */
	private ASN1Set buildSignerInfos(List<KcSigner> signers, byte[] ori,
					KcSvsCipherWrapper cipherWrapper) throws KcSvsPkcs7Exception {
		ASN1EncodableVector vector = new ASN1EncodableVector();
		KcSigner signer           = null;
		SignerInfo signerInfo = null;
		byte[]     signData   = null;

		Iterator<KcSigner> it = signers.iterator();
		while (it.hasNext()) {
			signer = it.next();
			// Each signer signs the plaintext ori, not the ciphertext.
			signData = calcSignData(cipherWrapper, signer, ori);

			signerInfo = buildSignerInfo(signer, signData);
			vector.add(signerInfo);
		}

		return new DERSet(vector);
	}

	/**
	 * build digestAlgs
	 */
	private ASN1Set buildDigestAlgs(List<KcSigner> signers) {
		ASN1EncodableVector vector = new ASN1EncodableVector();

		KcSigner signer = null;
		AlgorithmIdentifier digestAlg = null;

		ArrayList<AlgorithmIdentifier> algs = new ArrayList<AlgorithmIdentifier>();

		Iterator<KcSigner> it = signers.iterator();
		while (it.hasNext()) {
			signer = it.next();
			digestAlg = signer.getDigestAlgId();

			// contains relies on AlgorithmIdentifier equality, so signers sharing a digest add it
			// once: digests A, A, B produce the two-element set {A, B}.
			if (!algs.contains(digestAlg)) {
				vector.add(digestAlg);
				algs.add(digestAlg);
			}
		}

		return new DERSet(vector);
	}

	/**
	 * build extendcerts
	 */
	private ASN1Set buildExtendCerts(List<X509CertificateHolder> chains) {
		Iterator<X509CertificateHolder> it = chains.iterator();
		ASN1EncodableVector vector = new ASN1EncodableVector();

		while (it.hasNext()) {
			X509CertificateHolder cert = it.next();
			// Each certificate goes in as its full Certificate structure.
			vector.add(cert.toASN1Structure());
		}

		return new DERSet(vector);
	}

	/**
	 * build signed and enveloped data
	 */
	protected SignedAndEnvelopedData buildSignAndEvpData(byte[] ori) throws KcSvsPkcs7Exception {

		// Content is encrypted before the recipient and signer sets are built; all three steps use
		// the same blockCipherWrapper.
		byte[] encData = calcCipherTxt(blockCipherWrapper, ori);
		EncryptedContentInfo encryptedContentInfo = buildEncryptedContentInfo(blockCipherWrapper.getIv(), encContentOid, blockCipherWrapper.getAlgId(), encData);

		// getKey exposes the raw symmetric key so it can be wrapped for each recipient.
		ASN1Set recipientInfos = buildRecipientInfos(encryptors, blockCipherWrapper.getKey());
		ASN1Set signerInfos    = buildSignerInfos(signers, ori, blockCipherWrapper);
		ASN1Set digestAlgs 		 = buildDigestAlgs(signers);

		ASN1Set extendCerts = null;
		if (chains != null) {
			extendCerts = buildExtendCerts(chains);
		}

		// A null extendCerts makes SignedAndEnvelopedData omit the [0] field.
		return new SignedAndEnvelopedData(recipientInfos, digestAlgs, encryptedContentInfo, extendCerts, signerInfos);
	}

	protected ContentInfo buildContentInfo(byte[] ori) throws KcSvsPkcs7Exception {
		SignedAndEnvelopedData sed = buildSignAndEvpData(ori);
		// contentOid is the standard or GM signedAndEnvelopedData OID, chosen together with
		// encContentOid.
		return new ContentInfo(contentOid, sed);
	}

	/**
	 * sign and enveloped message
	 */
	public byte[] signAndEnc(byte[] ori) throws KcSvsPkcs7Exception {
		ContentInfo contentInfo = buildContentInfo(ori);

		try {
			// Requesting DER gives a definite-length encoding even though SignedAndEnvelopedData
			// builds a BERSequence; an encoding failure is rethrown as 150005.
			return contentInfo.getEncoded("DER");
		} catch (IOException e) {
			throw new KcSvsPkcs7Exception(150005, "p7SignAndEvp: der encoding", e);

		}
	}
}
