/*
 * Converts SM2 signatures between the raw 64-byte form (r then s, each a 32-byte big-endian value)
 * and the DER form (a SEQUENCE of two INTEGERs). gmToOpl and oplToGm are inverses for values that
 * fit in 32 bytes. toFixed32 restores the fixed width that BigInteger's minimal encoding drops.
 * main converts one raw signature with gmToOpl and verifies it against a certificate.
 */
package com.meltevo.kgsp.svs.util;

import com.meltevo.kgsp.bc.asn1.ASN1EncodableVector;
import com.meltevo.kgsp.bc.asn1.ASN1Integer;
import com.meltevo.kgsp.bc.asn1.ASN1Sequence;
import com.meltevo.kgsp.bc.asn1.DERSequence;
import com.meltevo.kgsp.bc.util.Arrays;
import com.meltevo.kgsp.bc.util.encoders.Base64;
import com.meltevo.kgsp.core.cert.KcSM2CertStore;
import com.meltevo.kgsp.core.crypto.KcSM2Signer;
import com.meltevo.kgsp.core.exception.KcException;
import com.meltevo.kgsp.core.util.X509CertUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;

public class RawSignGm2OplUtil {

    public static byte[] gmToOpl(byte[] gmSign) {
        // Bytes 0 to 31 are r and bytes 32 to 63 are s, so the input is expected to be exactly 64
        // bytes.
        byte[] rBytes = Arrays.copyOfRange(gmSign, 0, 32);
        byte[] sBytes = Arrays.copyOfRange(gmSign, 32, 64);

        // Signum 1 keeps each half positive; for example, an r whose first byte is 0x80 would
        // otherwise read as negative, and its DER INTEGER gains a leading 0x00 byte instead.
        ASN1Integer r = new ASN1Integer(new BigInteger(1, rBytes));
        ASN1Integer s = new ASN1Integer(new BigInteger(1, sBytes));

        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(r);
        v.add(s);

        ASN1Sequence seq = new DERSequence(v);

        byte[] oplSign = null;
        try {
            oplSign = seq.getEncoded("DER");
        } catch (IOException e) {
            // An encoding failure is only printed, and the caller receives null.
            e.printStackTrace();
        }
        return oplSign;
    }

    public static byte[] oplToGm(byte[] oplSign) {
        ASN1Sequence seq = ASN1Sequence.getInstance(oplSign);
        ASN1Integer r = (ASN1Integer) seq.getObjectAt(0);
        ASN1Integer s = (ASN1Integer) seq.getObjectAt(1);

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        BigInteger bi = r.getValue();
        byte[] biarray = toFixed32(bi.toByteArray());
        // toByteArray gives 33 bytes when the top bit is set, with a leading 0x00 sign byte, or
        // fewer than 32 when the value has leading zeros. After padding, writing the last 32 bytes
        // handles both cases: a 33-byte array is read from offset 1, a padded one from offset 0.
        os.write(biarray, biarray.length - 32, 32);
        bi = s.getValue();
        biarray = toFixed32(bi.toByteArray());
        os.write(biarray, biarray.length - 32, 32);
        return os.toByteArray();
    }

    // left-pads a shorter big-endian value with zeros to 32 bytes
    private static byte[] toFixed32(byte[] value) {
        if (value.length >= 32) {
            return value;
        }
        byte[] fixed = new byte[32];
        System.arraycopy(value, 0, fixed, 32 - value.length, value.length);
        return fixed;
    }

    public static void main(String[] args) throws KcException {
        String b64Gm = "QfZb7OFH2T1VIDtok4jzTgspLmybEmzrvFHSC4KZ9sBje/atCTPMCWk9+cs8D5sawIa84WRGZlQSVHfNskyscg==";
        byte[] gmSign = Base64.decode(b64Gm);
        byte[] oplSign = gmToOpl(gmSign);

        String b64Cert = "MIIBvzCCAWKgAwIBAgIMG08AAAAABXaZMomBMAwGCCqBHM9VAYN1BQAwKDELMAkGA1UEBhMCQ04xGTAXBgNVBAMMEFN1YkNBX1NNMl8xOTA3MTAwHhcNMjIwNzA2MTYwMDAwWhcNMjcwNzA2MTU1OTU5WjAOMQwwCgYDVQQDDAN0dHQwWTATBgcqhkjOPQIBBggqgRzPVQGCLQNCAAR2EK7aCZLikcSsu2raNCrxPtBlAOc/yZZAxWcl2s1PYIvZVDR4Wm9dc/DF4OXTq680maJiQpfCcCwnrDqucNiPo4GJMIGGMAwGA1UdEwQFMAMBAQAwFgYDVR0lAQH/BAwwCgYIKwYBBQUHAwEwCwYDVR0PBAQDAgDAMBEGCWCGSAGG+EIBAQQEAwIAQDAfBgNVHSMEGDAWgBTtcSbKG458yuzmAmC8UE5M7w3qQDAdBgNVHQ4EFgQUbKyQx7zU3lbpSXhgzOzzwlo3AsowDAYIKoEcz1UBg3UFAANJADBGAiEAhwIP7oQeTHJkjq2b+Nnc+Fb6i58IYC2fm5lWCY+/0eMCIQDjGlqvs9Y1KrykCzJkXjjK06w1djcZX4gW8a3RaLxAtQ==";
        KcSM2Signer kcSM2Signer = new KcSM2Signer(new KcSM2CertStore(X509CertUtil.parseCertData(b64Cert.getBytes())));
        // verify takes the DER form, which is why the raw signature is converted first.
        boolean verify = kcSM2Signer.verify("123".getBytes(), oplSign);
        System.out.println(verify);
    }
}
