/*
 * Opens a PKCS#7 enveloped data message given as DER bytes, not Base64. A KcEncryptor unwraps the
 * content key from the first recipient info. The content is then decrypted with a padded block
 * cipher chosen by the message's own algorithm identifier. Parse failures, an empty recipient set
 * and cipher or padding errors are all thrown as KcException.
 */
package com.meltevo.kgsp.czis.crypt;

import com.meltevo.kgsp.bc.asn1.ASN1InputStream;
import com.meltevo.kgsp.bc.asn1.ASN1OctetString;
import com.meltevo.kgsp.bc.asn1.ASN1Set;
import com.meltevo.kgsp.bc.asn1.cms.EncryptedContentInfo;
import com.meltevo.kgsp.bc.asn1.cms.EnvelopedData;
import com.meltevo.kgsp.bc.asn1.cms.KeyTransRecipientInfo;
import com.meltevo.kgsp.bc.asn1.pkcs.ContentInfo;
import com.meltevo.kgsp.bc.asn1.x509.AlgorithmIdentifier;
import com.meltevo.kgsp.bc.crypto.CipherParameters;
import com.meltevo.kgsp.bc.crypto.paddings.PaddedBufferedBlockCipher;
import com.meltevo.kgsp.bc.crypto.params.KeyParameter;
import com.meltevo.kgsp.bc.crypto.util.CipherFactory;
import com.meltevo.kgsp.core.crypto.KcEncryptor;
import com.meltevo.kgsp.core.exception.KcException;

import java.io.IOException;
import java.util.Arrays;

/**
 * envelopedData decrypt
 *
 */
public class Pkcs7EnvelopedDecrypter {

	private KcEncryptor decrypter = null;

	public Pkcs7EnvelopedDecrypter(final KcEncryptor decrypter) {
		this.decrypter = decrypter;
	}

	/**
	 * must in der encoded
	 */
	public byte[] decrypt(byte[] evpdata) throws KcException {
		byte[] plainData = null;
		try {
			ASN1InputStream asn1Is = new ASN1InputStream(evpdata);
			ContentInfo cinfo = ContentInfo.getInstance(asn1Is.readObject());
			Object obj = cinfo.getContent();
			EnvelopedData evp = EnvelopedData.getInstance(obj);

			ASN1Set recipSet = evp.getRecipientInfos();
			if (recipSet.size() <= 0) {
				throw new KcException(120033, "[envelopedDat formation]: no recipientInfo");
			}
			// Only the first recipient is tried, and it is read as key transport; the decrypter's
			// private key must match that recipient.
			KeyTransRecipientInfo recip = KeyTransRecipientInfo.getInstance(recipSet.getObjectAt(0));
			ASN1OctetString encKeyOctetStr = recip.getEncryptedKey();
			byte[] encKey = decrypter.decrypt(encKeyOctetStr.getOctets());

			EncryptedContentInfo encryptedContentInfo = evp.getEncryptedContentInfo();
			AlgorithmIdentifier cipherAlg = encryptedContentInfo.getContentEncryptionAlgorithm();

			CipherParameters params = new KeyParameter(encKey);
			// CipherFactory builds the cipher and takes the IV from the algorithm identifier plus
			// the unwrapped key; the cast expects a padded block cipher such as the DES-EDE3-CBC
			// produced by Pkcs7EnvelopedData.
			PaddedBufferedBlockCipher paddedCihper = (PaddedBufferedBlockCipher) CipherFactory.createContentCipher(false, params, cipherAlg);

			ASN1OctetString encOctStr = encryptedContentInfo.getEncryptedContent();
			byte[] encData = encOctStr.getOctets();

			// getOutputSize reserves room for the worst case before padding is known, e.g. 24
			// encrypted bytes reserve 24 plaintext bytes.
			int outLen = paddedCihper.getOutputSize(encData.length);

			plainData = new byte[outLen];

			outLen = paddedCihper.processBytes(encData, 0, encData.length, plainData, 0);

			try {
				// doFinal flushes the last block and strips the padding; any failure there is
				// rethrown as a KcException.
				outLen += paddedCihper.doFinal(plainData, outLen);
			} catch (Exception e) {
				throw new KcException(100136, "block cipher: process cipher failed", e);
			}
			// drop the space reserved for the removed padding
			if (outLen < plainData.length) {
				// E.g. 24 bytes reserved but 19 written after padding removal gives a 19-byte
				// result.
				plainData = Arrays.copyOf(plainData, outLen);
			}

		} catch (IOException e) {
			throw new KcException(120002, "read asn.1 data of evpdata", e);
		}

		return plainData;
	}

}
