/*
 * Opens an SM2/SM4 digital envelope. The first recipient's SM2-encrypted key is decrypted with the
 * supplied KcSM2Encryptor, and that key decrypts the SM4 content into the caller's stream. An SM3
 * digest of the plaintext, gathered as it is written, must then match the digest stored in the
 * envelope. The byte-array decrypt wraps the stream version.
 */
package com.meltevo.kgsp.czis.crypt;

import com.meltevo.kgsp.bc.asn1.ASN1Sequence;
import com.meltevo.kgsp.bc.asn1.ASN1Set;
import com.meltevo.kgsp.bc.asn1.cms.ContentInfo;
import com.meltevo.kgsp.bc.asn1.gm.GMObjectIdentifiers;
import com.meltevo.kgsp.bc.asn1.x509.AlgorithmIdentifier;
import com.meltevo.kgsp.bc.crypto.Digest;
import com.meltevo.kgsp.bc.util.encoders.Hex;
import com.meltevo.kgsp.core.crypto.KcBlockCipher;
import com.meltevo.kgsp.core.crypto.KcDigestUtil;
import com.meltevo.kgsp.core.crypto.KcSM2Encryptor;
import com.meltevo.kgsp.core.crypto.KcSM4;
import com.meltevo.kgsp.core.exception.KcException;
import com.meltevo.kgsp.core.io.KcDigestOutputStream;
import com.meltevo.kgsp.czis.asn1.CzObjectIndentifiers;
import com.meltevo.kgsp.czis.asn1.CzSm2EnvelopedData;
import com.meltevo.kgsp.czis.asn1.CzSm2RecipientInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class CzSm2EnvelopedDataDecrypter {
	protected KcSM2Encryptor decrypter;
	/**
	 * SM3 digest that the output stream updates with each decrypted byte; its final value is
	 * compared with the envelope's digestData.
	 */
	protected Digest digestOpr = KcDigestUtil.findDigest("SM3");

	public CzSm2EnvelopedDataDecrypter(KcSM2Encryptor decrypter) throws KcException {
		this.decrypter = decrypter;
	}

	public boolean decrypt(ContentInfo cinfo, OutputStream os) throws KcException {

		CzSm2EnvelopedData evp = CzSm2EnvelopedData.getInstance(ASN1Sequence.getInstance(cinfo.getContent()));

		ASN1Set set = evp.getRecipientInfos();
		// only one recipientInfo
		CzSm2RecipientInfo ri = CzSm2RecipientInfo.getInstance((ASN1Sequence) set.getObjectAt(0)
				.toASN1Primitive());

		AlgorithmIdentifier ai = ri.getKeyEncryptionAlgorithm();
		// The key-encryption algorithm must be sm2encrypt; any other OID aborts with code 120011
		// before the private key is used.
		if (!ai.getAlgorithm().equals(GMObjectIdentifiers.sm2encrypt)) {
			throw new KcException(120011, "symc encrypting algorithm not matched (expected:"
					+ GMObjectIdentifiers.sm2encrypt.toString() + " ; real:" + ai.toString() + ")");
		}

		byte[] oplEnc = ri.getEncryptedKey().getOctets();
		// The stored key ciphertext is converted by oplToGm into the layout decrypter.decrypt
		// takes, and the result is the raw SM4 key.
		byte[] gmEnc = KcSM2Encryptor.oplToGm(oplEnc);
		byte[] key = decrypter.decrypt(gmEnc);

		ai = evp.getContentEncryptionAlgorithm();
		// The content algorithm is checked only after the key is unwrapped; a non-SM4 OID also
		// reports 120011.
		if (!ai.getAlgorithm().equals(CzObjectIndentifiers.sm4)) {
			throw new KcException(120011, "symc decrypting algorithm not matched (expected:"
					+ CzObjectIndentifiers.sm4.toString() + " ; real:" + ai.toString() + ")");
		}

		KcDigestOutputStream dos = new KcDigestOutputStream(os, digestOpr);

		KcBlockCipher cipher = new KcSM4("ECB");

		byte[] encData = evp.getEncryptedContent().getOctets();
		ByteArrayInputStream is = new ByteArrayInputStream(encData);

		try {
			// Any exception from the cipher is rethrown as KcException 100136.
			cipher.decrypt(is, dos, key);
		}
		catch (Exception e) {
			throw new KcException(100136, "cipher decrypting error ", e);
		}

		byte[] ddata = new byte[dos.getDigest().getDigestSize()];
		dos.getDigest().doFinal(ddata, 0);
		byte[] edata = evp.getDigestData().getOctets();

		// The plaintext has already been written to os when this check runs, so on a 120012
		// mismatch the caller should drop what it received.
		if (!Arrays.equals(ddata, edata)) {
			throw new KcException(120012, "evp digest unmatched (expected:"
					+ Hex.toHexString(edata) + " ; real:" + Hex.toHexString(ddata) + ")");
		}

		// Returns true on every path that does not throw.
		return true;
	}

	public byte[] decrypt(ContentInfo cinfo) throws KcException {
		// Buffers the whole plaintext in memory; the same checks and exceptions as the stream
		// version apply.
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		decrypt(cinfo, os);
		return os.toByteArray();
	}

}
