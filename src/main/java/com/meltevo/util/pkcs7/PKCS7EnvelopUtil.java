/*
 * Builds and reads PKCS#7/CMS enveloped data for a single recipient certificate. The three
 * createEnvelop overloads each add one key-transport RecipientInfo that names the certificate by
 * issuer and serial, add an EncryptedContentInfo, and return a DER-encoded ContentInfo. Parsing
 * walks the bytes into a ContentInfo, then an EnvelopedData, then the first RecipientInfo and the
 * EncryptedContentInfo. Only the first RecipientInfo is ever read. parseEnvelop fully decrypts,
 * with the RSA key store given to the constructor and 3DES-CBC. parseEnvelopKey, parseEnvelopData
 * and parseEnvelopDataCzis only copy out the wrapped key, IV, ciphertext and algorithm names into
 * an EnvelopResult, which the caller decrypts separately.
 */
package com.meltevo.util.pkcs7;

import com.meltevo.kgsp.bc.asn1.ASN1EncodableVector;
import com.meltevo.kgsp.bc.asn1.ASN1InputStream;
import com.meltevo.kgsp.bc.asn1.ASN1Integer;
import com.meltevo.kgsp.bc.asn1.ASN1ObjectIdentifier;
import com.meltevo.kgsp.bc.asn1.ASN1Sequence;
import com.meltevo.kgsp.bc.asn1.ASN1Set;
import com.meltevo.kgsp.bc.asn1.DEROctetString;
import com.meltevo.kgsp.bc.asn1.DERSequence;
import com.meltevo.kgsp.bc.asn1.DERSet;
import com.meltevo.kgsp.bc.asn1.cms.CMSObjectIdentifiers;
import com.meltevo.kgsp.bc.asn1.cms.EncryptedContentInfo;
import com.meltevo.kgsp.bc.asn1.cms.EnvelopedData;
import com.meltevo.kgsp.bc.asn1.cms.IssuerAndSerialNumber;
import com.meltevo.kgsp.bc.asn1.cms.KeyTransRecipientInfo;
import com.meltevo.kgsp.bc.asn1.cms.RecipientIdentifier;
import com.meltevo.kgsp.bc.asn1.cms.RecipientInfo;
import com.meltevo.kgsp.bc.asn1.pkcs.ContentInfo;
import com.meltevo.kgsp.bc.asn1.pkcs.PKCSObjectIdentifiers;
import com.meltevo.kgsp.bc.asn1.x500.X500Name;
import com.meltevo.kgsp.bc.asn1.x509.AlgorithmIdentifier;
import com.meltevo.kgsp.bc.asn1.x509.X509Name;
import com.meltevo.kgsp.bc.asn1.x509.X509NameTokenizer;
import com.meltevo.kgsp.bc.cert.X509CertificateHolder;
import com.meltevo.kgsp.bc.cms.CMSAlgorithm;
import com.meltevo.kgsp.bc.crypto.engines.DESedeEngine;
import com.meltevo.kgsp.bc.crypto.modes.CBCBlockCipher;
import com.meltevo.kgsp.bc.crypto.paddings.PaddedBufferedBlockCipher;
import com.meltevo.kgsp.bc.crypto.params.KeyParameter;
import com.meltevo.kgsp.bc.util.encoders.Base64;
import com.meltevo.kgsp.core.cert.KcCertStore;
import com.meltevo.kgsp.core.cert.KcRSACertStore;
import com.meltevo.kgsp.core.cert.KcRSAKeyStore;
import com.meltevo.kgsp.core.crypto.KcRSA;
import com.meltevo.kgsp.core.crypto.KcTripleDES;
import com.meltevo.kgsp.core.exception.KcException;
import com.meltevo.kgsp.czis.asn1.CzSm2EnvelopedData;
import com.meltevo.kgsp.czis.asn1.CzSm2RecipientInfo;
import com.meltevo.kgsp.czis.util.DnAndSerialUtil;
import com.meltevo.util.cms.CmsAlgorithm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Map;

import javax.crypto.spec.IvParameterSpec;

/**
 * pkcs7 worker
 */
public class PKCS7EnvelopUtil {

	/**
	 * Holds the private-key RSA helper over decryptStore. Only the one-argument constructor sets
	 * it, and only the instance parseEnvelop uses it to unwrap the content key.
	 */
	private KcRSA rsa = null;
	private KcCertStore decryptStore;// 解密证书库
	private X509CertificateHolder certHolder = null;

	/**
	 * The store is cast to KcRSAKeyStore, so a store of any other type fails here with
	 * ClassCastException rather than later during decryption.
	 */
	public PKCS7EnvelopUtil(KcCertStore decrypt) {
		this.decryptStore = decrypt;
		rsa = new KcRSA((KcRSAKeyStore) this.decryptStore);
	}

	/**
	 * With this constructor both decryptStore and rsa stay null. parseEnvelop then throws "not
	 * find decrypt store", while the extract-only parse methods still work because they never
	 * unwrap the key.
	 */
	public PKCS7EnvelopUtil() {
	}

	/**
	 * Checks only that the first component from the tokenizer contains '='. The whole string, not
	 * the token, is then handed to X509Name with the reverse flag set. If the tokenizer yields no
	 * component, or the first has no '=', it throws IllegalArgumentException.
	 */
	public static X509Name toX509Name(String dirName) {
		X509NameTokenizer nTok = new X509NameTokenizer(dirName);
		boolean isCnFirst = true;

		if (nTok.hasMoreTokens()) {
			String token = nTok.nextToken();
			int index = token.indexOf('=');
			if (index == -1) {
				throw new IllegalArgumentException("badly formated directory string");
			}
			// Takes the attribute type before '=', e.g. "CN" from "CN=Test".
			String name = token.substring(0, index);
			if (name.equalsIgnoreCase("CN")) {
				isCnFirst = true;
			} else {
				isCnFirst = false;
			}
			return new X509Name(true, dirName);
		} else {
			throw new IllegalArgumentException("badly formated directory string");
		}
	}

	/**
	 * create pkcs#7 envelop data
	 * @param encrypCert user encryption certificate
	 * @param oridata plain data
	 * @return envelop data
	 * @throws PKCS7Exception p7 envelop data creating failed
	 */
	public static byte[] createEnvelop(X509CertificateHolder encrypCert, byte[] oridata) throws PKCS7Exception {
		// Both the certificate and the plaintext are required. An empty plaintext array is still
		// accepted.
		if (null == encrypCert || null == oridata) {
			throw new IllegalArgumentException();
		}
		// The recipient is identified by issuer name and serial, which getIssuerDnAndSN and
		// parseEnvelopKey later read back from the same structure.
		IssuerAndSerialNumber isn = new IssuerAndSerialNumber(encrypCert.getIssuer(), encrypCert.getSerialNumber());

		KcTripleDES des = new KcTripleDES("CBC");
		byte[] key = des.generateKey();
		// This IV is replaced on the next step by generateIV(8, false). That 8-byte value is the
		// one passed to encrypt and written into the algorithm parameters, so encryption and the
		// stored parameters always agree.
		byte[] iv = des.generateIV();
		// 8byte
		iv = generateIV(8, false);

		byte[] encryptkey = null;
		try {
			// Wraps the freshly generated 3DES key with the certificate's public key. Any failure,
			// such as an unusable certificate key, is rethrown as PKCS7Exception.
			encryptkey = new KcRSA(new KcRSACertStore(encrypCert)).encryptByPubKey(key);
		} catch (Exception exp) {
			throw new PKCS7Exception(exp);
		}

		// Key encryption is always labelled rsaEncryption, which is the only key algorithm
		// parseEnvelop and parseEnvelopKey accept.
		KeyTransRecipientInfo recinfo = new KeyTransRecipientInfo(new RecipientIdentifier(isn), new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption), new DEROctetString(encryptkey));

		ASN1EncodableVector recinfos = new ASN1EncodableVector();
		recinfos.add(new RecipientInfo(recinfo));

		byte[] encdata = null;
		try {
			encdata = des.encrypt(oridata, key, iv);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Stores the IV as the OCTET STRING parameter of the DES-EDE3-CBC identifier. parseEnvelop
		// reads the IV back from exactly here.
		EncryptedContentInfo enccont = new EncryptedContentInfo(CMSObjectIdentifiers.data, new AlgorithmIdentifier(CMSAlgorithm.DES_EDE3_CBC, new DEROctetString(iv)), new DEROctetString(encdata));

		// A null version lets the library compute it from the contents. The parsers in this class
		// reject anything but version 0.
		EnvelopedData evpdata = new EnvelopedData(null, new DERSet(recinfos), enccont, (ASN1Set) null);

		ContentInfo p7 = new ContentInfo(CMSObjectIdentifiers.envelopedData, evpdata);
		try {
			return p7.getEncoded("DER");
		} catch (IOException e) {
			throw new PKCS7Exception("p7 envelop build failed", e);
		}
	}

	/**
	 * create pkcs#7 envelop data
	 * @param encrypCert user encryption certificate
	 * @param oridata plain data
	 * @param encryptkey encrypted key
	 * @param key key
	 * @return envelop data
	 * @throws PKCS7Exception p7 envelop data creating failed
	 */
	public static byte[] createEnvelop(X509CertificateHolder encrypCert, byte[] oridata, byte[] encryptkey, byte[] key) throws PKCS7Exception {
		// Only the certificate and plaintext are null-checked. The caller must supply key as the
		// 3DES key and encryptkey as that same key already wrapped for this certificate, since
		// nothing here ties the two together.
		if (null == encrypCert || null == oridata) {
			throw new IllegalArgumentException();
		}
		IssuerAndSerialNumber isn = new IssuerAndSerialNumber(encrypCert.getIssuer(), encrypCert.getSerialNumber());

		KcTripleDES des = new KcTripleDES("CBC");
		// Unlike the two-argument overload, the IV comes directly from KcTripleDES and is recorded
		// unchanged in the algorithm parameters.
		byte[] iv = des.generateIV();
		KeyTransRecipientInfo recinfo = new KeyTransRecipientInfo(new RecipientIdentifier(isn), new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption), new DEROctetString(encryptkey));

		ASN1EncodableVector recinfos = new ASN1EncodableVector();
		recinfos.add(new RecipientInfo(recinfo));

		byte[] encdata = null;
		try {
			encdata = des.encrypt(oridata, key, iv);
		} catch (Exception e) {
			e.printStackTrace();
		}

		EncryptedContentInfo enccont = new EncryptedContentInfo(CMSObjectIdentifiers.data, new AlgorithmIdentifier(CMSAlgorithm.DES_EDE3_CBC, new DEROctetString(iv)), new DEROctetString(encdata));

		EnvelopedData evpdata = new EnvelopedData(null, new DERSet(recinfos), enccont, (ASN1Set) null);

		ContentInfo p7 = new ContentInfo(CMSObjectIdentifiers.envelopedData, evpdata);
		try {
			return p7.getEncoded("DER");
		} catch (IOException e) {
			throw new PKCS7Exception("p7 envelop build failed", e);
		}
	}

	/**
	 * Builds a throwaway instance around the store on every call, so the RSA helper is created
	 * each time.
	 */
	public static byte[] parseEnvelop(KcCertStore store, byte[] evpdata) throws PKCS7Exception {
		PKCS7EnvelopUtil envutil = new PKCS7EnvelopUtil(store);
		return envutil.parseEnvelop(evpdata);
	}

	/**
	 * get recipient (receiver) issuer distinguish name
	 * @param evpdata envelop data
	 * @return issuer distinguish name
	 * @throws PKCS7Exception p7 envelop data parsing failed
	 */
	public static X500Name getRecipientIssuerDN(byte[] evpdata) throws PKCS7Exception {
		// Returns the issuer name from the first recipient's IssuerAndSerialNumber.
		return getIssuerDnAndSN(evpdata).getName();
	}

	/**
	 * get recipient (receiver) serial number
	 * @param evpdata envelop data
	 * @return serial number
	 * @throws PKCS7Exception p7 envelop data parsing failed
	 */
	public static BigInteger getRecipientSN(byte[] evpdata) throws PKCS7Exception {
		// getPositiveValue reads the serial bytes as an unsigned number, so a serial encoded with
		// a leading 0x00 still yields the plain positive value.
		return getIssuerDnAndSN(evpdata).getSerialNumber().getPositiveValue();
	}

	/**
	 * get issuer<br>
	 * IssuerAndSerialNumber<br>
	 * IssuerAndSerialNumer serialNumber<br>
	 * @param evpdata
	 * @return IssuerAndSerialNumber
	 * @throws PKCS7Exception parsing failed
	 */
	protected static IssuerAndSerialNumber getIssuerDnAndSN(byte[] evpdata) throws PKCS7Exception {
		// A null input is a caller error (IllegalArgumentException), while malformed bytes become
		// PKCS7Exception.
		if (null == evpdata) {
			throw new IllegalArgumentException();
		}
		ContentInfo cinfo = null;
		try {
			cinfo = ContentInfo.getInstance(new ASN1InputStream(evpdata).readObject());
		} catch (Exception exp) {
			throw new PKCS7Exception(exp);
		}

		// Rejects any outer content type other than envelopedData, reporting its OID.
		if (!cinfo.getContentType().equals(CMSObjectIdentifiers.envelopedData)) {
			throw new PKCS7Exception("illegal content type " + cinfo.getContentType().getId());
		}

		EnvelopedData edata = EnvelopedData.getInstance(cinfo.getContent());
		if (null == edata) {
			throw new PKCS7Exception("parse envelopedData error");
		}
		// Only version 0 is accepted, which matches an envelope whose recipients are all keyTrans
		// with issuerAndSerialNumber and which has no originator or attributes.
		if (edata.getVersion().getValue().intValue() != 0) {
			throw new PKCS7Exception("unsupported envelopedData version " + edata.getVersion().getValue().intValue());
		}

		// recipient info
		// RecipientInfos. of type RecipientInfo
		// KeyTransRecipientInfo. defined by a transport mechanism
		// RecipientIdentifier issuerAndSerialNumber
		/*
		 * KeyTransRecipientInfo ::= SEQUENCE { version CMSVersion, -- always
		 * set to 0 rid RecipientIdentifier, keyEncryptionAlgorithm
		 * KeyEncryptionAlgorithmIdentifier, encryptedKey EncryptedKey }
		 */
		KeyTransRecipientInfo recinfo = KeyTransRecipientInfo.getInstance(edata.getRecipientInfos().getObjectAt(0));

		// Re-encodes the recipient identifier and parses it as IssuerAndSerialNumber. A recipient
		// identified any other way does not decode this way, and the error surfaces as
		// PKCS7Exception.
		try {
			return IssuerAndSerialNumber.getInstance(new ASN1InputStream(recinfo.getRecipientIdentifier().getEncoded("DER")).readObject());
		} catch (Exception exp) {
			throw new PKCS7Exception(exp);
		}
	}

	/**
	 * parse certificate of base64 encoding
	 * @param b64Cert base64 certificate
	 * @return certificate X509Certificate[]
	 */
	public static X509Certificate[] parseB64Cert(String b64Cert) {
		// Decodes the Base64 text, then hands the DER bytes to parseDerCert, so it returns an
		// array just as that method does.
		return parseDerCert(Base64.decode(b64Cert.getBytes()));
	}

	/**
	 * Parsing Certificate Chain
	 * @param derCert certificate chain
	 * @return X509Certificate[]
	 */
	public static X509Certificate[] parseDerCert(byte[] derCert) {

		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			// generateCertificates reads every certificate it finds in the stream, so a chain
			// yields several entries in the order the factory returns them.
			Collection col = cf.generateCertificates(new ByteArrayInputStream(derCert));

			int clen = col.size();
			// The array is sized from the collection, so toArray fills it in place. Empty input
			// that parses yields a zero-length array.
			X509Certificate[] x509s = new X509Certificate[clen];
			col.toArray(x509s);
			return x509s;
		} catch (Exception exp) {
			// Every parsing failure, checked or not, is turned into IllegalArgumentException, with
			// the cause folded into the message.
			throw new IllegalArgumentException("parse der cert  - " + exp);
		}
	}

	/**
	 * KcTripleDES to decryption
	 * @param deskey DESKey
	 * @param enccont
	 * @param ivparam
	 * @return
	 * @throws PKCS7Exception
	 */
	public static byte[] parseEnvelopData(byte[] deskey, byte[] enccont, byte[] ivparam) throws PKCS7Exception {

		try {
			KcTripleDES des = new KcTripleDES("CBC");
			// Decrypts with caller-supplied parts, for example the envelop_key (once unwrapped),
			// envelop_content and envelop_ivparam values of an EnvelopResult. Any failure becomes
			// PKCS7Exception.
			return des.decrypt(enccont, deskey, ivparam);
		} catch (Exception exp) {
			throw new PKCS7Exception(exp);
		}
	}

	/**
	 * 3des-cbc逆运算
	 */
	public static byte[] decrypt(byte[] key, byte[] secretdata, byte[] ivparam) throws Exception {
		// ivparam is read in the XOR loop below, so it is required here too.
		if (null == key || null == secretdata) {
			throw new IllegalArgumentException();
		}
		// PaddedBufferedBlockCipher defaults to PKCS#7 padding, and doFinal removes it.
		PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new DESedeEngine()));
		// The key is given without an IV, so CBC starts from its zero IV. In CBC only the first
		// plaintext block depends on the IV; every later block depends on the preceding ciphertext
		// block, so only the first 8 bytes need correcting.
		cipher.init(false, new KeyParameter(key));
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		// getOutputSize is an upper bound. processBytes can hold back the last block for padding,
		// and doFinal then writes the rest, so both outputs are collected into bout.
		byte[] outblock = new byte[cipher.getOutputSize(secretdata.length)];

		int outlen = cipher.processBytes(secretdata, 0, secretdata.length, outblock, 0);

		if (outlen > 0)
			bout.write(outblock, 0, outlen);

		outlen = cipher.doFinal(outblock, 0);
		if (outlen > 0)
			bout.write(outblock, 0, outlen);

		byte[] oridata = bout.toByteArray();

		// the cipher ran with a zero IV, so XOR the first block with the real IV
		byte[] head = new byte[8];
		for (int i = 0; i < ivparam.length; i++) {
			// Worked example: IV byte 0x5A with decrypted byte 0x3C gives 0x66, the same as
			// decrypting with the IV in place. The loop runs over ivparam.length while head has 8
			// bytes, so it expects an 8-byte IV and at least 8 plaintext bytes.
			head[i] = (byte) (ivparam[i] ^ oridata[i]);
		}
		// 将前8个字节换成异或计算后的值
		System.arraycopy(head, 0, oridata, 0, head.length);
		// Returns the plaintext with its first block corrected.
		return oridata;
	}

	/**
	 * With flag false the array is returned as allocated, all zero bytes. With flag true it is
	 * filled from SecureRandom. blockLen sets the length, e.g. 8 for 3DES.
	 */
	private static byte[] generateIV(int blockLen, boolean flag) {
		byte[] rand = new byte[blockLen];
		if (flag) {
			// need random
			SecureRandom sr = new SecureRandom();
			sr.nextBytes(rand);
		}
		IvParameterSpec iv = new IvParameterSpec(rand);
		return iv.getIV();
	}

	/**
	 * Assembles an envelope from content and a key that the caller has already encrypted. Every
	 * OID comes from oidMap under the keys "encrypt_type", "digest_type", "contentInfo_type" and
	 * "enveloped_type", and a missing key simply passes null on.
	 */
	public static byte[] createEnvelop(X509CertificateHolder encrypCert, byte[] encData,
			byte[] encryptkey, byte[] iv, Map< String, ASN1ObjectIdentifier > oidMap)
					throws PKCS7Exception, KcException {

		// iv is the one input allowed to be null.
		if (null == encrypCert || null == encData || null == encryptkey || null == oidMap)
			throw new IllegalArgumentException();

		IssuerAndSerialNumber isn = new IssuerAndSerialNumber(encrypCert.getIssuer(), encrypCert.getSerialNumber());

		KeyTransRecipientInfo recinfo = new KeyTransRecipientInfo(new RecipientIdentifier(isn),
				new AlgorithmIdentifier(oidMap.get("encrypt_type")), new DEROctetString(encryptkey));

		ASN1EncodableVector recinfos = new ASN1EncodableVector();
		recinfos.add(new RecipientInfo(recinfo));

		EncryptedContentInfo encCont = null;
		// Without an IV the content algorithm carries no parameters, which parseEnvelopData and
		// parseEnvelopDataCzis report as ECB. With an IV they report CBC.
		if (null == iv) {
			// The "digest_type" entry is what becomes the content-encryption algorithm OID.
			encCont = new EncryptedContentInfo(oidMap.get("contentInfo_type"),
					new AlgorithmIdentifier(
							oidMap.get("digest_type"), null),
					new DEROctetString(encData));
		} else {
			encCont = new EncryptedContentInfo(oidMap.get("contentInfo_type"),
					new AlgorithmIdentifier(
							oidMap.get("digest_type"), new DEROctetString(iv)),
					new DEROctetString(encData));
		}

		EnvelopedData evpdata = new EnvelopedData(null, new DERSet(recinfos), encCont, (ASN1Set) null);

		// The outer content type comes from the map instead of the fixed envelopedData OID. Only
		// parseEnvelopData and parseEnvelopDataCzis tolerate a type other than envelopedData,
		// mapping it to envelop_certAlg.
		ContentInfo p7 = new ContentInfo(oidMap.get("enveloped_type"), evpdata);

		try {
			return p7.getEncoded("DER");
		} catch (IOException e) {
			throw new PKCS7Exception("p7 envelop build failed", e);
		}
	}

	/**
	 * Full decryption path: it unwraps the 3DES key with rsa, then decrypts the content with the
	 * IV from the algorithm parameters. It accepts only rsaEncryption with DES-EDE3-CBC, as
	 * produced by the first two createEnvelop overloads.
	 */
	public byte[] parseEnvelop(byte[] evpdata) throws PKCS7Exception {
		if (null == evpdata) {
			throw new IllegalArgumentException();
		}
		// 如果没有decryptstore，抛出异常
		if (null == this.decryptStore) {
			throw new PKCS7Exception("not find decrypt store");
		}

		ContentInfo cinfo = null;
		try {
			cinfo = ContentInfo.getInstance(new ASN1InputStream(evpdata).readObject());
		} catch (Exception exp) {
			throw new PKCS7Exception(exp);
		}

		if (!cinfo.getContentType().equals(CMSObjectIdentifiers.envelopedData)) {
			throw new PKCS7Exception("illegal content type " + cinfo.getContentType().getId());
		}

		EnvelopedData edata = EnvelopedData.getInstance(cinfo.getContent());
		if (null == edata) {
			throw new PKCS7Exception("parse envelopedData error");
		}
		if (edata.getVersion().getValue().intValue() != 0) {
			throw new PKCS7Exception("unsupported envelopedData version " + edata.getVersion().getValue().intValue());
		}

		// recipient info
		// RecipientInfos. of type RecipientInfo
		// KeyTransRecipientInfo. defined by a transport mechanism
		// RecipientIdentifier issuerAndSerialNumber
		/*
		 * KeyTransRecipientInfo ::= SEQUENCE { version CMSVersion, -- always
		 * set to 0 rid RecipientIdentifier, keyEncryptionAlgorithm
		 * KeyEncryptionAlgorithmIdentifier, encryptedKey EncryptedKey }
		 */
		KeyTransRecipientInfo recinfo = KeyTransRecipientInfo.getInstance(edata.getRecipientInfos().getObjectAt(0));

		// Checked before any private-key operation, so an unsupported envelope fails without using
		// the key store.
		if (!recinfo.getKeyEncryptionAlgorithm().getAlgorithm().equals(PKCSObjectIdentifiers.rsaEncryption)) {
			throw new PKCS7Exception("unsupported encrypt key alg " + recinfo.getKeyEncryptionAlgorithm().getAlgorithm());
		}

		byte[] encryptkey = recinfo.getEncryptedKey().getOctets();
		byte[] key = null;
		try {
			// Uses the RSA helper created from the store given to the constructor, so the envelope
			// must be addressed to that store's key pair.
			key = rsa.decryptByPrivKey(encryptkey);
		} catch (Exception exp) {
			throw new PKCS7Exception(exp);
		}

		EncryptedContentInfo enccont = edata.getEncryptedContentInfo();
		// Any other content algorithm, including ones that createEnvelop with oidMap may write, is
		// rejected here.
		if (!enccont.getContentEncryptionAlgorithm().getAlgorithm().equals(CMSAlgorithm.DES_EDE3_CBC)) {
			throw new PKCS7Exception("unsupported encrypt content alg " + enccont.getContentEncryptionAlgorithm().getAlgorithm());
		}
		try {
			byte[] secData = enccont.getEncryptedContent().getOctets();
			KcTripleDES des = new KcTripleDES("CBC");
			// The IV actually used is the one read from the algorithm parameters on the next step,
			// not this freshly generated one.
			byte[] iv = des.generateIV();
			// 8byte
			iv = DEROctetString.getInstance(enccont.getContentEncryptionAlgorithm().getParameters()).getOctets();
			return des.decrypt(secData, key, iv);
		} catch (Exception exp) {
			throw new PKCS7Exception(exp);
		}
	}

	/**
	 * Extracts the recipient serial, the still-wrapped key, the IV and the ciphertext without
	 * decrypting anything, so it needs no key store. The algorithm-name fields of the result stay
	 * null.
	 */
	public EnvelopResult parseEnvelopKey(byte[] evpdata) throws PKCS7Exception {
		EnvelopResult result = new EnvelopResult();
		if (null == evpdata) {
			throw new IllegalArgumentException();
		}

		ContentInfo cinfo = null;
		try {
			cinfo = ContentInfo.getInstance(new ASN1InputStream(evpdata).readObject());
		} catch (Exception exp) {
			throw new PKCS7Exception(exp);
		}

		if (!cinfo.getContentType().equals(CMSObjectIdentifiers.envelopedData)) {
			throw new PKCS7Exception("illegal content type " + cinfo.getContentType().getId());
		}

		EnvelopedData edata = EnvelopedData.getInstance(cinfo.getContent());
		if (null == edata) {
			throw new PKCS7Exception("parse envelopedData error");
		}
		if (edata.getVersion().getValue().intValue() != 0) {
			throw new PKCS7Exception("unsupported envelopedData version " + edata.getVersion().getValue().intValue());
		}

		// Reads raw positions: element 1 of a KeyTransRecipientInfo is its recipient identifier,
		// and element 1 of an IssuerAndSerialNumber is the serial. The casts throw
		// ClassCastException, not PKCS7Exception, when the identifier has a different shape.
		ASN1Sequence reci = (ASN1Sequence) edata.getRecipientInfos().getObjectAt(0).toASN1Primitive();
		ASN1Sequence certinfo = (ASN1Sequence) reci.getObjectAt(1);
		ASN1Integer certsn = (ASN1Integer) certinfo.getObjectAt(1);
		// Worked example: serial 0x80 gives toByteArray {0x00, 0x80}, so cert_sn is "0080".
		result.cert_sn = printHexString(certsn.getPositiveValue().toByteArray());

		KeyTransRecipientInfo recinfo = KeyTransRecipientInfo.getInstance(edata.getRecipientInfos().getObjectAt(0));

		if (!recinfo.getKeyEncryptionAlgorithm().getAlgorithm().equals(PKCSObjectIdentifiers.rsaEncryption)) {
			throw new PKCS7Exception("unsupported encrypt key alg " + recinfo.getKeyEncryptionAlgorithm().getAlgorithm());
		}

		byte[] encryptkey = recinfo.getEncryptedKey().getOctets();
		// The key is still encrypted for the recipient and has to be unwrapped by the caller.
		result.envelop_key = encryptkey;

		EncryptedContentInfo enccont = edata.getEncryptedContentInfo();
		if (!enccont.getContentEncryptionAlgorithm().getAlgorithm().equals(CMSAlgorithm.DES_EDE3_CBC)) {
			throw new PKCS7Exception("unsupported encrypt content alg " + enccont.getContentEncryptionAlgorithm().getAlgorithm());
		}

		// The parameters must be an OCTET STRING holding the IV, as written by the createEnvelop
		// overloads.
		DEROctetString ivparameters = (DEROctetString) enccont.getContentEncryptionAlgorithm().getParameters();
		byte[] ivparam = ivparameters.getOctets();
		result.envelop_content = enccont.getEncryptedContent().getOctets();
		result.envelop_ivparam = ivparam;
		return result;
	}

	/**
	 * Converts each byte to two uppercase hex digits, padding single digits with a zero. For
	 * example, {0x0A, 0xFF} becomes "0AFF", and an empty array gives an empty string.
	 */
	public String printHexString(byte[] b) {
		String ret = "";
		for (int i = 0; i < b.length; i++) {
			String hex = Integer.toHexString(b[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			ret = ret + hex.toUpperCase();
		}
		return ret;
	}

	/**
	 * Reads the seven-field SM2 envelope layout through CzSm2EnvelopedData, filling the same
	 * EnvelopResult fields as parseEnvelopData. It is reached from parseEnvelopData when the
	 * content has seven elements.
	 */
	public EnvelopResult parseEnvelopDataCzis(byte[] evpdata) throws PKCS7Exception {
		EnvelopResult result = new EnvelopResult();

		if (null == evpdata) {
			throw new PKCS7Exception("evpdata is null ");
		}
		// Parses the bytes directly, without the ASN1InputStream wrapping, so decoding errors
		// propagate unwrapped.
		ContentInfo cinfo = ContentInfo.getInstance(evpdata);
		CzSm2EnvelopedData evp = CzSm2EnvelopedData.getInstance(ASN1Sequence.getInstance(cinfo.getContent()));
		ASN1Set set = evp.getRecipientInfos();
		CzSm2RecipientInfo ri = CzSm2RecipientInfo.getInstance((ASN1Sequence) set.getObjectAt(0).toASN1Primitive());
		byte[] oplEnc = ri.getEncryptedKey().getOctets();
		// The recipient reference is an OCTET STRING whose bytes are read as text in the platform
		// charset. DnAndSerialUtil then parses that text to get the hex serial.
		String certref = new String(ri.getIssuerAndSerialNumber().getOctets());
		result.cert_sn = DnAndSerialUtil.getInstance(certref).getHexSerial();

		CmsAlgorithm cms = new CmsAlgorithm();

		// The outer content type OID is mapped through CmsAlgorithm to a name. An unmapped OID is
		// rejected rather than leaving envelop_certAlg null.
		String certAlg = cms.getValue(cinfo.getContentType());
		if (null == certAlg) {
			throw new PKCS7Exception("parseEvpKey get alg null ");
		}
		result.envelop_certAlg = certAlg;

		result.envelop_key = oplEnc;

		String alg = cms.getValue(evp.getContentEncryptionAlgorithm().getAlgorithm());
		if (null == alg) {
			throw new PKCS7Exception("parseEvpKey get alg null ");
		}
		// Splits a name of the form NAME_MODE at the last underscore, e.g. "ABC_CBC" into "ABC"
		// and "CBC". A name without an underscore makes substring throw
		// StringIndexOutOfBoundsException.
		int lastIndex = alg.lastIndexOf("_");
		result.envelop_algName = alg.substring(0, lastIndex);
		result.envelop_algMode = alg.substring(lastIndex + 1);

		// 判断算法模式，如果有IV,是CBC模式，如果没有IV是 ECB模式
		DEROctetString ivparameters = (DEROctetString) evp.getContentEncryptionAlgorithm().getParameters();
		byte[] ivparam = null;
		// The mode taken from the name is always overwritten: the presence of IV parameters
		// decides CBC, and their absence decides ECB.
		if (null != ivparameters) {
			result.envelop_algMode = "CBC";
			ivparam = ivparameters.getOctets();
		} else {
			result.envelop_algMode = "ECB";
		}

		result.envelop_content = evp.getEncryptedContent().getOctets();
		result.envelop_ivparam = ivparam;
		return result;
	}

	/**
	 * Extracts envelope fields without decrypting. Like parseEnvelopDataCzis, it accepts any outer
	 * content type that CmsAlgorithm can name, not just envelopedData.
	 */
	public EnvelopResult parseEnvelopData(byte[] evpdata) throws PKCS7Exception {
		EnvelopResult result = new EnvelopResult();
		if (null == evpdata) {
			throw new IllegalArgumentException();
		}

		ContentInfo cinfo = null;
		try {
			cinfo = ContentInfo.getInstance(new ASN1InputStream(evpdata).readObject());
		} catch (Exception exp) {
			throw new PKCS7Exception(exp);
		}
		ASN1Sequence p7Seq = ASN1Sequence.getInstance(cinfo.getContent());
		// A standard EnvelopedData has at most five fields, so seven elements marks the SM2
		// layout. The input is then reparsed from the original bytes by parseEnvelopDataCzis.
		int p7Len = p7Seq.size();
		// a 7-element content is handled as the CZIS SM2 envelope
		if (p7Len == 7) {
			return parseEnvelopDataCzis(evpdata);
		}
		CmsAlgorithm cms = new CmsAlgorithm();

		String certAlg = cms.getValue(cinfo.getContentType());
		if (null == certAlg) {
			throw new PKCS7Exception("parseEvpKey get alg null ");
		}
		result.envelop_certAlg = certAlg;

		EnvelopedData edata = EnvelopedData.getInstance(cinfo.getContent());
		if (null == edata) {
			throw new PKCS7Exception("parse envelopedData error");
		}
		if (edata.getVersion().getValue().intValue() != 0) {
			throw new PKCS7Exception("unsupported envelopedData version " + edata.getVersion().getValue().intValue());
		}

		// Same positional walk as parseEnvelopKey: recipient identifier, then serial.
		ASN1Sequence reci = (ASN1Sequence) edata.getRecipientInfos().getObjectAt(0).toASN1Primitive();
		ASN1Sequence certinfo = (ASN1Sequence) reci.getObjectAt(1);
		ASN1Integer certsn = (ASN1Integer) certinfo.getObjectAt(1);
		result.cert_sn = printHexString(certsn.getPositiveValue().toByteArray());

		KeyTransRecipientInfo recinfo = KeyTransRecipientInfo
				.getInstance(edata.getRecipientInfos().getObjectAt(0));

		// Unlike parseEnvelopKey, the key-encryption algorithm is not checked, so non-RSA wrapped
		// keys pass through.
		byte[] encryptkey = recinfo.getEncryptedKey().getOctets();
		result.envelop_key = encryptkey;

		EncryptedContentInfo enccont = edata.getEncryptedContentInfo();

		// The content algorithm is not restricted here. It only has to be known to CmsAlgorithm.
		String alg = cms.getValue(enccont.getContentEncryptionAlgorithm().getAlgorithm());
		if (null == alg) {
			throw new PKCS7Exception("parseEvpKey get alg null ");
		}
		int lastIndex = alg.lastIndexOf("_");
		result.envelop_algName = alg.substring(0, lastIndex);
		result.envelop_algMode = alg.substring(lastIndex + 1);

		// 判断算法模式，如果有IV,是CBC模式，如果没有IV是 ECB模式
		DEROctetString ivparameters = (DEROctetString) enccont.getContentEncryptionAlgorithm().getParameters();
		byte[] ivparam = null;
		if (null != ivparameters) {
			result.envelop_algMode = "CBC";
			ivparam = ivparameters.getOctets();
		} else {
			result.envelop_algMode = "ECB";
		}

		result.envelop_content = enccont.getEncryptedContent().getOctets();
		result.envelop_ivparam = ivparam;
		return result;
	}

	/**
	 * Result carrier filled field by field by the extract-only parse methods. As a non-static
	 * inner class, each instance belongs to an instance of the outer class.
	 */
	public class EnvelopResult {

		/**
		 * Content-encryption key as found in the recipient info, still wrapped for the recipient.
		 */
		public byte[] envelop_key = null;
		/**
		 * Recipient certificate serial as uppercase hex.
		 */
		public String cert_sn = null;
		public byte[] envelop_content = null;
		/**
		 * IV bytes, or null when the algorithm carries no parameters, which marks ECB.
		 */
		public byte[] envelop_ivparam = null;
		public String envelop_algName = null;
		/**
		 * "CBC" or "ECB", decided by whether IV parameters are present.
		 */
		public String envelop_algMode = null;
		/**
		 * Name mapped from the outer content type OID. It is set only by parseEnvelopData and
		 * parseEnvelopDataCzis.
		 */
		public String envelop_certAlg = null;
	}

}
