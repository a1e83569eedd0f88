/*
 * Checks the CZ SM2 message formats end to end with one self-signed SM2 certificate, issued once
 * for the class: signed data with a timestamp, digital envelopes, standalone timestamps, and also
 * the RSA PKCS#7 builders. Signing and decryption use a KcSM2KeyStore that holds the certificate
 * and private key, while verification and encryption use a KcSM2CertStore that holds only the
 * certificate, so each round trip crosses from one holder to the other. Parsed structures are then
 * checked field by field and through their JSON toString output.
 */
package com.meltevo.kgsp.czis.crypt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.meltevo.kgsp.bc.asn1.ASN1Sequence;
import com.meltevo.kgsp.bc.asn1.ASN1UTCTime;
import com.meltevo.kgsp.bc.asn1.DEROctetString;
import com.meltevo.kgsp.bc.asn1.DERTaggedObject;
import com.meltevo.kgsp.bc.asn1.cms.CMSObjectIdentifiers;
import com.meltevo.kgsp.bc.asn1.cms.ContentInfo;
import com.meltevo.kgsp.bc.asn1.cms.SignedData;
import com.meltevo.kgsp.bc.asn1.cms.SignerInfo;
import com.meltevo.kgsp.bc.asn1.x509.AlgorithmIdentifier;
import com.meltevo.kgsp.bc.cert.X509CertificateHolder;
import com.meltevo.kgsp.bc.crypto.digests.SM3Digest;
import com.meltevo.kgsp.bc.util.Arrays;
import com.meltevo.kgsp.bc.util.encoders.Base64;
import com.meltevo.kgsp.core.cert.KcRSACertStore;
import com.meltevo.kgsp.core.cert.KcRSAKeyStore;
import com.meltevo.kgsp.core.cert.KcSM2CertStore;
import com.meltevo.kgsp.core.cert.KcSM2KeyStore;
import com.meltevo.kgsp.core.cms.RSACertIssue;
import com.meltevo.kgsp.core.cms.SM2CertIssue;
import com.meltevo.kgsp.core.crypto.KcRSA;
import com.meltevo.kgsp.core.crypto.KcSM2;
import com.meltevo.kgsp.core.crypto.KcSM2Encryptor;
import com.meltevo.kgsp.core.crypto.KcSM2Signer;
import com.meltevo.kgsp.core.crypto.KcSM4;
import com.meltevo.kgsp.core.exception.KcException;
import com.meltevo.kgsp.czis.asn1.CzObjectIndentifiers;
import com.meltevo.kgsp.czis.asn1.CzSm2EnvelopedData;
import com.meltevo.kgsp.czis.asn1.CzSm2RecipientInfo;
import com.meltevo.kgsp.czis.asn1.CzSm2ServerInfo;
import com.meltevo.kgsp.czis.asn1.CzSm2SignedData;
import com.meltevo.kgsp.czis.asn1.CzSm2SigningTime;
import com.meltevo.kgsp.czis.asn1.CzSm2TimeStampInfo;
import com.meltevo.kgsp.czis.util.DnAndSerialUtil;
import com.meltevo.kgsp.svs.crypto.KcRsaEncrpytor;
import com.meltevo.kgsp.tsa.tsp.resp.TimeStampRespDerBuilder;
import com.meltevo.lib.com.alibaba.fastjson.JSON;
import com.meltevo.lib.com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * CZ SM2 签名数据签名后验签并解析, CZ 数字信封加密后解密, CZ 时间戳签名后验证, toString 输出 JSON
 */
public class CzSm2CryptTest {

    /**
     * Shared by every test and issued in issueSm2Cert before any test runs.
     */
    private static X509CertificateHolder cert;
    private static KcSM2KeyStore keyStore;

    @BeforeClass
    public static void issueSm2Cert() throws Exception {
        KcSM2 sm2 = new KcSM2();
        sm2.generateKeyPair();
        SM2CertIssue issuer = new SM2CertIssue();
        issuer.setCertDn("CN=czis, C=CN");
        issuer.setIssuerKeyPair(sm2);
        // Self-signed, so the issuer DN is the subject DN set above, and certRef's DN part is that
        // DN.
        cert = issuer.issueSelfSignedCert();
        keyStore = new KcSM2KeyStore(cert, sm2.getPrivateKey());
    }

    private static CzSm2ServerInfo srvInfo() {
        CzSm2ServerInfo si = new CzSm2ServerInfo();
        si.setServer(new DEROctetString("svs01".getBytes()));
        // Server name plus the current time; the name reappears in Base64 in the JSON checks.
        si.setTime(new ASN1UTCTime(new Date()));
        return si;
    }

    /**
     * The reference format found in envelopes and timestamps is the issuer DN, a semicolon, then
     * the serial in uppercase hex; for example, serial 0x1a2b gives "<DN>;1A2B".
     */
    private static String certRef() {
        return cert.getIssuer().toString() + ";" + cert.getSerialNumber().toString(16).toUpperCase();
    }

    @Test
    public void signedDataSignVerifyAndParse() throws Exception {
        byte[] data = "Hello,czis!".getBytes("UTF-8");
        CzSm2Pkcs7Signer signer = new CzSm2Pkcs7Signer(new KcSM2Signer(keyStore), srvInfo());
        // Setting a timestamp signer makes sign attach timestamp info, which getTimeStampInfo
        // returns below.
        signer.setTssigner(new KcSM2Signer(keyStore));
        ContentInfo ci = ContentInfo.getInstance(signer.sign(new ByteArrayInputStream(data), false, true).getEncoded("DER"));
        assertEquals(CzObjectIndentifiers.signContentType, ci.getContentType());

        // The verifier's signer is built without a key store and still succeeds, consistent with
        // the certificate carried in the signed data; other content makes the same check fail.
        assertTrue(new CzSm2Pkcs7Verifier(new KcSM2Signer()).verify(new ByteArrayInputStream(data), ci));
        assertFalse(new CzSm2Pkcs7Verifier(new KcSM2Signer()).verify(new ByteArrayInputStream("other".getBytes()), ci));

        CzSm2SignedData sd = CzSm2SignedData.getInstance((ASN1Sequence) ci.getContent().toASN1Primitive());
        // The embedded certificate is byte for byte the issued one.
        assertArrayEquals(cert.getEncoded(), sd.getCertificate().getEncoded());
        // 被签名的是 SM3(原文) || SM3(serverInfo [+ 时间戳])
        assertTrue(new KcSM2Signer(new KcSM2CertStore(cert)).verify(sd.getSignSrcData(data), sd.getEncryptedDigest().getEncoded("DER")));
        CzSm2TimeStampInfo tsi = sd.getTimeStampInfo();
        assertNotNull(tsi);
        // The timestamp info also verifies on its own against the certificate.
        assertTrue(new CzSm2TimeStampVerifier(new KcSM2Signer(new KcSM2CertStore(cert))).verify(tsi));
        // 签名源中的时间戳为 DER 的 [1]（约230字节：A1 81 len），与 BouncyCastle 的编码相同
        byte[] srv = Arrays.concatenate(sd.getServerInfo().toDer(), new DERTaggedObject(true, 1, tsi).getEncoded("DER"));
        // SM3 output is 32 bytes, so bytes 32 to 64 of the signing source must equal SM3 over the
        // server info DER followed by the explicitly tagged timestamp.
        SM3Digest sm3 = new SM3Digest();
        sm3.update(srv, 0, srv.length);
        byte[] srvDigest = new byte[32];
        sm3.doFinal(srvDigest, 0);
        assertArrayEquals(srvDigest, Arrays.copyOfRange(sd.getSignSrcData(data), 32, 64));
        JSONObject json = JSON.parseObject(tsi.toString());
        // In JSON, the timestamp signer shows as the certRef string and the server name as Base64,
        // so "svs01" appears as c3ZzMDE=.
        assertEquals(certRef(), json.getString("issuerAndSerialNumber"));
        assertEquals(Base64.toBase64String("svs01".getBytes()), json.getJSONObject("serverInfo").getString("server"));
    }

    @Test
    public void envelopeEncryptThenDecrypt() throws Exception {
        byte[] plain = new byte[5000];
        for (int i = 0; i < plain.length; i++) {
            // The byte values cycle through 0 to 255, and 5000 bytes span many 16-byte SM4 blocks.
            plain[i] = (byte) i;
        }
        // Encryption needs only the public side: an SM2 encryptor over the certificate store plus
        // the certificate in Base64, together with an SM4 object built for ECB.
        CzSm2EnvelopedDataEncrypter encrypter = new CzSm2EnvelopedDataEncrypter(new KcSM4("ECB"),
                new KcSM2Encryptor(new KcSM2CertStore(cert)), Base64.toBase64String(cert.getEncoded()));
        byte[] der = encrypter.encrypt(plain, "svs01".getBytes(), "ext".getBytes()).getEncoded("DER");

        ContentInfo ci = ContentInfo.getInstance(der);
        assertEquals(CzObjectIndentifiers.envContentType, ci.getContentType());
        // Opening the envelope needs the private key, so it goes through the key store.
        assertArrayEquals(plain, new CzSm2EnvelopedDataDecrypter(new KcSM2Encryptor(keyStore)).decrypt(ci));

        CzSm2EnvelopedData evp = CzSm2EnvelopedData.getInstance(ASN1Sequence.getInstance(ci.getContent()));
        CzSm2RecipientInfo ri = CzSm2RecipientInfo.getInstance(ASN1Sequence.getInstance(evp.getRecipientInfos().getObjectAt(0)));
        // The recipient's issuerAndSerialNumber is an octet string holding the certRef text in
        // UTF-8, which DnAndSerialUtil parses back to the hex serial.
        String ref = new String(ri.getIssuerAndSerialNumber().getOctets(), "UTF-8");
        assertEquals(certRef(), ref);
        assertEquals(cert.getSerialNumber().toString(16).toUpperCase(), DnAndSerialUtil.getInstance(ref).getHexSerial());

        JSONObject json = JSON.parseObject(evp.toString());
        // extendData and serverInfo.server keep the bytes passed to encrypt, shown as Base64.
        assertEquals(Base64.toBase64String("ext".getBytes()), json.getString("extendData"));
        assertEquals(Base64.toBase64String("svs01".getBytes()), json.getJSONObject("serverInfo").getString("server"));
        assertEquals(ref, JSON.parseObject(json.getJSONArray("recipientInfos").getString(0)).getString("issuerAndSerialNumber"));

        // 密文被改动: 解密失败(补位错误或摘要不符)
        byte[] enc = evp.getEncryptedContent().getOctets();
        // This flips the lowest bit of the 20th byte from the end of the ciphertext.
        enc[enc.length - 20] ^= 1;
        evp.setEncryptedContent(new DEROctetString(enc));
        try {
            new CzSm2EnvelopedDataDecrypter(new KcSM2Encryptor(keyStore))
                    .decrypt(new ContentInfo(CzObjectIndentifiers.envContentType, evp));
            fail("tampered envelope accepted");
        } catch (KcException expected) {
        }
    }

    @Test
    public void timeStampSignThenVerify() throws Exception {
        Date when = new Date();
        // This signs the given digest bytes with a signing time and a server name.
        CzSm2TimeStampInfo tsi = new CzSm2TimeStampSigner(new KcSM2Signer(keyStore)).sign("digest".getBytes(), when, "svs01".getBytes());
        // The round trip through DER means verification runs on a parsed copy, which shows the
        // encoding keeps everything the signature covers.
        CzSm2TimeStampInfo parsed = CzSm2TimeStampInfo.getInstance(ASN1Sequence.getInstance(tsi.toDer()));
        CzSm2TimeStampVerifier verifier = new CzSm2TimeStampVerifier(new KcSM2Signer(new KcSM2CertStore(cert)));
        assertTrue(verifier.verify(parsed));

        JSONObject json = JSON.parseObject(parsed.toString());
        // The JSON carries signingTime with its OID.
        assertEquals(CzObjectIndentifiers.signingTime.getId(), json.getJSONObject("signingTime").getString("oid"));

        // 预设的时间戳也在签名源中
        byte[] data = "Hello,czis!".getBytes("UTF-8");
        CzSm2Pkcs7Signer signer = new CzSm2Pkcs7Signer(new KcSM2Signer(keyStore), srvInfo());
        // setTs supplies a finished timestamp instead of a timestamp signer.
        signer.setTs(tsi);
        ContentInfo ci = ContentInfo.getInstance(signer.sign(new ByteArrayInputStream(data), false, false).getEncoded("DER"));
        assertTrue(new CzSm2Pkcs7Verifier(new KcSM2Signer()).verify(new ByteArrayInputStream(data), ci));

        // 改动签名时间后验证失败
        parsed.setSignTime(new CzSm2SigningTime(new ASN1UTCTime(new Date(when.getTime() - 3600000L))));
        // Moving the signing time back one hour (3600000 ms) breaks verification, so the time is
        // covered by the signature.
        assertFalse(verifier.verify(parsed));
    }

    @Test
    public void rsaSignedDataAndEnvelope() throws Exception {
        KcRSA rsa = new KcRSA();
        // This is a 1024-bit RSA key pair, self-signed like the SM2 one.
        rsa.generateKeyPair(1024);
        RSACertIssue issuer = new RSACertIssue();
        issuer.setCertDn("CN=rsa, C=CN");
        issuer.setIssuerKeyPair(rsa);
        X509CertificateHolder rsaCert = issuer.issueSelfSignedCert();

        // Pkcs7SignBuilder: 外部给出的签名值与时间戳响应组成 detached PKCS#7
        byte[] token = new ContentInfo(CMSObjectIdentifiers.data, new DEROctetString("token".getBytes())).getEncoded("DER");
        // The builder gets a certificate store and the SHA-256 and RSA algorithm identifiers, but
        // no private key; it packages a signature value made elsewhere.
        Pkcs7SignBuilder builder = new Pkcs7SignBuilder(new KcRSACertStore(rsaCert),
                new AlgorithmIdentifier(com.meltevo.kgsp.bc.asn1.nist.NISTObjectIdentifiers.id_sha256),
                new AlgorithmIdentifier(com.meltevo.kgsp.bc.asn1.pkcs.PKCSObjectIdentifiers.rsaEncryption));
        // The timestamp response is built from a data ContentInfo wrapping "token".
        ContentInfo p7 = ContentInfo.getInstance(builder.build("sig".getBytes(), new TimeStampRespDerBuilder(token).build(), true));
        assertEquals(CMSObjectIdentifiers.signedData, p7.getContentType());
        SignedData sd = SignedData.getInstance(p7.getContent());
        assertEquals(CMSObjectIdentifiers.data, sd.getEncapContentInfo().getContentType());
        SignerInfo si = SignerInfo.getInstance(sd.getSignerInfos().getObjectAt(0));
        // The signer's encryptedDigest is exactly the supplied "sig" bytes.
        assertArrayEquals("sig".getBytes(), si.getEncryptedDigest().getOctets());
        // The first unauthenticated attribute is a SEQUENCE whose first element is the
        // timeStampToken OID.
        assertEquals(CzObjectIndentifiers.timeStampToken,
                ASN1Sequence.getInstance(si.getUnauthenticatedAttributes().getObjectAt(0)).getObjectAt(0));

        // Pkcs7EnvelopedData(3DES-CBC + RSA) 由 Pkcs7EnvelopedDecrypter 解开
        Pkcs7EnvelopedData evp = new Pkcs7EnvelopedData();
        evp.createCertHolder(rsaCert);
        // createCertHolder runs first to set the recipient, and encryptEnvelop then returns the
        // DER of a ContentInfo.
        byte[] der = evp.encryptEnvelop("Hello,envelope!".getBytes());
        assertEquals(CMSObjectIdentifiers.envelopedData, ContentInfo.getInstance(der).getContentType());
        // Decryption uses the RSA private key through KcRsaEncrpytor.
        byte[] plain = new Pkcs7EnvelopedDecrypter(new KcRsaEncrpytor(new KcRSAKeyStore(rsaCert, rsa.getPrivateKey()))).decrypt(der);
        assertEquals("Hello,envelope!", new String(plain));
    }
}
