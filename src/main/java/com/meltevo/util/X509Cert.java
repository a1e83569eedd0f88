/*
 * Parses an X.509 certificate, given as DER bytes or Base64 text, with the bundled ASN.1 classes
 * and reports its public-key algorithm and key length in bytes. getCertType maps the subject
 * public-key algorithm identifier to "SM2" or "RSA" and throws for anything else.
 * getPubKeyByteSize uses that type to choose how to measure the key.
 */
package com.meltevo.util;

import com.meltevo.kgsp.bc.asn1.ASN1InputStream;
import com.meltevo.kgsp.bc.asn1.ASN1Primitive;
import com.meltevo.kgsp.bc.asn1.gm.GMObjectIdentifiers;
import com.meltevo.kgsp.bc.asn1.pkcs.PKCSObjectIdentifiers;
import com.meltevo.kgsp.bc.asn1.pkcs.RSAPublicKey;
import com.meltevo.kgsp.bc.asn1.x509.AlgorithmIdentifier;
import com.meltevo.kgsp.bc.asn1.x509.Certificate;
import com.meltevo.kgsp.bc.asn1.x509.SubjectPublicKeyInfo;
import com.meltevo.kgsp.bc.asn1.x9.X9ObjectIdentifiers;
import com.meltevo.kgsp.bc.crypto.params.ECPublicKeyParameters;
import com.meltevo.kgsp.bc.crypto.util.PublicKeyFactory;
import com.meltevo.kgsp.bc.util.encoders.Base64;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

public class X509Cert {


    private Certificate x509 = null;


    public X509Cert(byte[] cert) throws IOException {
        ASN1InputStream asn1Is = new ASN1InputStream(cert);
        // Only the first ASN.1 object in the buffer is read.
        ASN1Primitive ans1Obj = asn1Is.readObject();

        x509 = Certificate.getInstance(ans1Obj);

        asn1Is.close();
    }


    public X509Cert(String b64Cert) throws IOException {
        // Decodes the Base64 text and parses the resulting bytes as DER.
        this(Base64.decode(b64Cert));
    }


    public SubjectPublicKeyInfo getSubjectPubKeyInfo() {
        return x509.getSubjectPublicKeyInfo();
    }


    public int getPubKeyByteSize() throws NoSuchAlgorithmException, IOException {
        int byteSize = 0;
        SubjectPublicKeyInfo pubKeyInfo = x509.getSubjectPublicKeyInfo();
        if (getCertType().equalsIgnoreCase("SM2")) {
            ECPublicKeyParameters ecPubKey = (ECPublicKeyParameters) PublicKeyFactory.createKey(pubKeyInfo);
            // Rounds the curve's field size up to whole bytes: a 256-bit field gives (256+7)/8 =
            // 32.
            byteSize = (ecPubKey.getParameters().getCurve().getFieldSize() + 7) / 8;
        } else if (getCertType().equalsIgnoreCase("RSA")) {
            RSAPublicKey rsaPubKey = RSAPublicKey.getInstance(pubKeyInfo.parsePublicKey());
            // Rounds the modulus length up to bytes: a 2048-bit modulus gives 256, and a 2047-bit
            // one also gives 256.
            byteSize = (rsaPubKey.getModulus().bitLength() + 7) / 8;
        }

        return byteSize;
    }


    public String getCertType() throws NoSuchAlgorithmException {
        String certType = null;
        AlgorithmIdentifier algId = x509.getSubjectPublicKeyInfo().getAlgorithm();

        // Both the SM2 curve identifier and the generic EC public-key identifier are reported as
        // "SM2".
        if (algId.getAlgorithm().equals(GMObjectIdentifiers.sm2p256v1) || algId.getAlgorithm().equals(X9ObjectIdentifiers.id_ecPublicKey)) {
            certType = "SM2";
        } else if (algId.getAlgorithm().equals(PKCSObjectIdentifiers.rsaEncryption)) {
            certType = "RSA";
        } else {
            throw new NoSuchAlgorithmException("unknown algorithm id " + algId);
        }

        return certType;
    }
}
