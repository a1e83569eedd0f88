/*
 * Reverses the signed-and-enveloped message: parses a ContentInfo, recovers the content key from
 * the first recipient the encryptor factory can resolve, decrypts the content and optionally
 * verifies a signature. verifyAndDec runs these steps in that order because the key and IV rebuild
 * the cipher wrapper that both the content and the encrypted signatures need. The two factories
 * map identifiers from the message to local encryptors and signers, and a null from either means
 * the entry is skipped. The Result pairs the plaintext with the verification outcome.
 */
package com.meltevo.kgsp.svs.pkcs7;

import com.meltevo.kgsp.bc.asn1.ASN1Set;
import com.meltevo.kgsp.bc.asn1.DEROctetString;
import com.meltevo.kgsp.bc.asn1.cms.ContentInfo;
import com.meltevo.kgsp.bc.asn1.cms.EncryptedContentInfo;
import com.meltevo.kgsp.bc.asn1.cms.IssuerAndSerialNumber;
import com.meltevo.kgsp.bc.asn1.cms.KeyTransRecipientInfo;
import com.meltevo.kgsp.bc.asn1.cms.RecipientInfo;
import com.meltevo.kgsp.bc.asn1.cms.SignerIdentifier;
import com.meltevo.kgsp.bc.asn1.cms.SignerInfo;
import com.meltevo.kgsp.bc.asn1.x509.AlgorithmIdentifier;
import com.meltevo.kgsp.core.crypto.KcSigner;
import com.meltevo.kgsp.core.exception.KcException;
import com.meltevo.kgsp.svs.exception.KcSvsPkcs7Exception;

public class PKCS7SignAndEnvelopedParser{
	private KcSvsEncryptorWrapperFactory encryptorWrapperFactory;
	private KcSvsSignerFactory              signerFactory;

	/**
	 * isTrusted is false both when verification fails and when needVerify skipped it.
	 */
	public class Result {
		private byte[] plainData;
		private boolean isTrusted;
		public Result(byte[] plainData, boolean isTrusted) {
			this.plainData = plainData;
			this.isTrusted = isTrusted;
		}

		public byte[] getPlainData() {
			return plainData;
		}

		public boolean isTrusted() {
			return isTrusted;
		}
	}
	//default verify sign data，otherwise not check sign info and cert
	boolean needVerify = true;

	/**
	 * needVerify overrides the field's true default, so a caller can skip signature checks and
	 * still get the plaintext, with isTrusted false.
	 */
	public PKCS7SignAndEnvelopedParser(KcSvsEncryptorWrapperFactory encryptorWrapperFactory,
							 KcSvsSignerFactory signerFactory, boolean needVerify) {
		this.encryptorWrapperFactory = encryptorWrapperFactory;
		this.signerFactory              = signerFactory;

		this.needVerify = needVerify;
	}

	private byte[] decryptKey(ASN1Set recipientInfos) throws KcException {
		KcSvsEncryptorWrapper encryptor = null;

		int size = recipientInfos.size();
		byte[] key = null;
		for (int i = 0; i < size; i++) {
			RecipientInfo recipientInfo = RecipientInfo.getInstance(recipientInfos.getObjectAt(i));
			// Only the untagged key-transport choice is handled; any tagged recipient choice is
			// rejected with 150007.
			if (recipientInfo.isTagged()){
				throw new KcSvsPkcs7Exception(150007, "P7SignAndEvp: recipient type unknown");
			}

			KeyTransRecipientInfo keyTransRecipientInfo = KeyTransRecipientInfo.getInstance(recipientInfo.getInfo());
			
			IssuerAndSerialNumber isn = (IssuerAndSerialNumber)keyTransRecipientInfo.getRecipientIdentifier().getId();
			AlgorithmIdentifier encAlg = keyTransRecipientInfo.getKeyEncryptionAlgorithm();
			
			// Recipients are tried in order: one the factory cannot resolve is skipped, and the
			// loop stops at the first it can resolve, so a decrypt failure there is fatal instead
			// of moving on to the next.
			encryptor = encryptorWrapperFactory.create(isn, encAlg.getAlgorithm());
			
			if (encryptor == null){
				continue;
			}
			
			try {
				key = encryptor.getEncryptor().decrypt(keyTransRecipientInfo.getEncryptedKey().getOctets());
				break;
			} catch (KcException e) {
				throw new KcSvsPkcs7Exception(150008, "P7SignAndEvp: decrypt encKey", e);
			}
		}
			
		// encryptor is null here only when no recipient was resolved, including an empty set,
		// which gives 150006.
		if (encryptor == null) {
			throw new KcSvsPkcs7Exception(150006, "P7SignAndEvp: find encrypt error");
		}
		return key;
	}

	private byte[] decSignData(byte[] encSignData, KcSvsCipherWrapper cipherWrapper) throws KcSvsPkcs7Exception {
		return cipherWrapper.decrypt(encSignData);
	}

	private boolean verify(byte[] plainData, KcSvsCipherWrapper cipherWrapper, ASN1Set signerInfos) throws KcException {
		int size = signerInfos.size();
		KcSigner signer = null;
		byte[] key = null;
		
		for (int i = 0; i < size; i++) {
			SignerInfo signerInfo = SignerInfo.getInstance(signerInfos.getObjectAt(i));
			SignerIdentifier sid = signerInfo.getSID();
			IssuerAndSerialNumber isn = IssuerAndSerialNumber.getInstance(sid.getId());
			//retrieve subcert info
			String hexSn =  isn.getSerialNumber().getPositiveValue().toString(16);
			signer = signerFactory.create(hexSn);
			
			if (signer == null){
				continue;
			}

			//set signer algid
			signer.setDigestAlgId(signerInfo.getDigestAlgorithm());
			
			// The builder encrypted each signature with the content cipher, so it is decrypted
			// with the same wrapper first.
			byte[] signData = decSignData(signerInfo.getEncryptedDigest().getOctets(), cipherWrapper);
			try {
				// The first signer the factory resolves decides the result and later signer infos
				// are not checked; if none resolves the method returns false.
				return signer.verify(plainData, signData);
			} catch (KcException e) {
				throw new KcSvsPkcs7Exception(150009, "P7SignAndEvp: verify exception",e );
			}
		}
		return false;
	}

	public PKCS7SignAndEnvelopedParser.Result verifyAndDec(byte[] sedData) throws KcException {
		ContentInfo contentInfo = ContentInfo.getInstance(sedData);
		SignedAndEnvelopedData sed = SignedAndEnvelopedData.getInstance(contentInfo.getContent());

		ASN1Set recipientInfos = sed.getRecipientInfos();
		byte[]     key           = decryptKey(recipientInfos);
		byte[]     iv						 = null;

		EncryptedContentInfo encryptedContentInfo = sed.getEncryptedContentInfo();
		AlgorithmIdentifier encAlg = encryptedContentInfo.getContentEncryptionAlgorithm();
		// The IV, when present, is the OCTET STRING parameter of the content algorithm.
		if (encAlg.getParameters() != null){
			iv = DEROctetString.getInstance(encAlg.getParameters()).getOctets();
		}

		KcSvsCipherWrapper cipherWrapper = new KcSvsCipherWrapper(key, iv, encAlg.getAlgorithm());

		byte[] plainData = cipherWrapper.decrypt(encryptedContentInfo.getEncryptedContent().getOctets());

		ASN1Set signerInfos = sed.getSignerInfos();
		
		boolean isTrusted = false;
		if (needVerify) {
			isTrusted = verify(plainData, cipherWrapper, signerInfos);
		}

		return new PKCS7SignAndEnvelopedParser.Result(plainData, isTrusted);
	}
}
