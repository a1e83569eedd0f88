/*
 * Chooses a PKCS#10 builder by key pair type: RSA pairs get the plain builder, SM2 pairs
 * GMPkcs10Builder, and any other type, null included, raises KcException.
 */
package com.meltevo.kgsp.core.pkcs;

import com.meltevo.kgsp.core.crypto.KcAsymmetricKeyPair;
import com.meltevo.kgsp.core.crypto.KcRSA;
import com.meltevo.kgsp.core.crypto.KcSM2;
import com.meltevo.kgsp.core.exception.KcException;

public class Pkcs10BuilderFactory {

	public static Pkcs10Builder createPkcs10Builder(KcAsymmetricKeyPair keyPair)
			throws KcException {
		if (keyPair instanceof KcRSA)
			return new Pkcs10Builder(keyPair);

		if (keyPair instanceof KcSM2)
			return new GMPkcs10Builder(keyPair);

		throw new KcException(100130,
				"create pkcs10 builder failed");
	}
}
