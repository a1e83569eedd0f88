/*
 * Packs one certificate and its private key into a password-protected, DER-encoded PKCS#12 PFX.
 * The key becomes a shrouded bag encrypted by SHA/three-key triple DES PBE and goes into a plain
 * data container, while the certificate bag sits in an RC2-40 PBE encrypted container. The whole
 * PFX is then given a MAC keyed from the same password. Both bags carry the same local key id so
 * readers can pair key and certificate.
 */
package com.meltevo.kgsp.core.pkcs;

import com.meltevo.kgsp.bc.asn1.DERBMPString;
import com.meltevo.kgsp.bc.asn1.DEROctetString;
import com.meltevo.kgsp.bc.asn1.pkcs.PKCSObjectIdentifiers;
import com.meltevo.kgsp.bc.asn1.pkcs.PrivateKeyInfo;
import com.meltevo.kgsp.bc.cert.X509CertificateHolder;
import com.meltevo.kgsp.bc.crypto.engines.DESedeEngine;
import com.meltevo.kgsp.bc.crypto.engines.RC2Engine;
import com.meltevo.kgsp.bc.crypto.modes.CBCBlockCipher;
import com.meltevo.kgsp.bc.crypto.util.PrivateKeyInfoFactory;
import com.meltevo.kgsp.bc.pkcs.PKCS12PfxPdu;
import com.meltevo.kgsp.bc.pkcs.PKCS12PfxPduBuilder;
import com.meltevo.kgsp.bc.pkcs.PKCS12SafeBag;
import com.meltevo.kgsp.bc.pkcs.PKCS12SafeBagBuilder;
import com.meltevo.kgsp.bc.pkcs.PKCSException;
import com.meltevo.kgsp.bc.pkcs.bc.BcPKCS12MacCalculatorBuilder;
import com.meltevo.kgsp.bc.pkcs.bc.BcPKCS12PBEOutputEncryptorBuilder;
import com.meltevo.kgsp.core.crypto.KcAsymmetricKeyPair;

import java.io.IOException;

/**
 * pkcs12 pfx file builder class
 * 
 */
public class Pkcs12PfxBuilder {
	private X509CertificateHolder cert;
	private PrivateKeyInfo privateKeyInfo;

	public Pkcs12PfxBuilder(X509CertificateHolder cert,
			PrivateKeyInfo privateKeyInfo) {
		this.cert = cert;
		this.privateKeyInfo = privateKeyInfo;
	}

	/**
	 * Converts the pair's private key to PrivateKeyInfo; an encoding IOException propagates to the
	 * caller.
	 */
	public Pkcs12PfxBuilder(X509CertificateHolder cert,
			KcAsymmetricKeyPair keyPair) throws IOException {
		this.cert = cert;
		this.privateKeyInfo = PrivateKeyInfoFactory
				.createPrivateKeyInfo(keyPair.getPrivateKey());
	}

	public byte[] build(String password) throws IOException,
			PKCSException {
		// A null password throws NullPointerException here; the char array is reused for every
		// encryptor and the MAC.
		char[] pwd = password.toCharArray();

		// cert bag attributes
		PKCS12SafeBagBuilder certBagBuilder = new PKCS12SafeBagBuilder(cert);
		certBagBuilder.addBagAttribute(PKCSObjectIdentifiers.pkcs_9_at_friendlyName, new DERBMPString("user cert"));
		// The localKeyId here must equal the one on the key bag, or readers cannot match the
		// certificate to its key.
		certBagBuilder.addBagAttribute(PKCSObjectIdentifiers.pkcs_9_at_localKeyId,
				new DEROctetString("key".getBytes()));
		PKCS12SafeBag certSafeBag = certBagBuilder.build();

		// private key bag attributes
		PKCS12SafeBagBuilder privateKeyBagBuilder = new PKCS12SafeBagBuilder(
				privateKeyInfo, new BcPKCS12PBEOutputEncryptorBuilder(
						PKCSObjectIdentifiers.pbeWithSHAAnd3_KeyTripleDES_CBC,
						new CBCBlockCipher(new DESedeEngine())).build(pwd));
		privateKeyBagBuilder.addBagAttribute(
				PKCSObjectIdentifiers.pkcs_9_at_friendlyName,
				new DERBMPString("user Key"));
		privateKeyBagBuilder.addBagAttribute(
				PKCSObjectIdentifiers.pkcs_9_at_localKeyId,
				new DEROctetString("key".getBytes()));
		PKCS12SafeBag privateKeyBag = privateKeyBagBuilder.build();

		// Only the certificate is put in the encrypted container; the key bag is already encrypted
		// and is added separately as plain data.
		PKCS12SafeBag[] bks = new PKCS12SafeBag[1];

		bks[0] = certSafeBag;

		PKCS12PfxPduBuilder pbuild = new PKCS12PfxPduBuilder();
		pbuild.addEncryptedData(new BcPKCS12PBEOutputEncryptorBuilder(
				PKCSObjectIdentifiers.pbeWithSHAAnd40BitRC2_CBC,
				new CBCBlockCipher(new RC2Engine())).build(pwd), bks);

		pbuild.addData(privateKeyBag);

		// The MAC uses the same password, so one password both opens the containers and verifies
		// integrity.
		PKCS12PfxPdu pkcs12pfxpdu = pbuild.build(
				new BcPKCS12MacCalculatorBuilder(), pwd);

		return pkcs12pfxpdu.getEncoded("DER");
	}
}
