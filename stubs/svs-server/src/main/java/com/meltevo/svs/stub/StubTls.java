/*
 * Stand-in for the SVS server (not the real product), written for this project's tests and tries.
 * This class is its TLS side: an https listener (JDK HttpsServer) whose RSA server certificate is issued by
 * the stand-in's own RSA CA, and the files a client needs for enableHttps: the CA certificate and a client
 * PKCS#12 (the default RSA key, also issued by that CA) for two-way TLS.
 */
package com.meltevo.svs.stub;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.OutputStream;
import java.io.Writer;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.concurrent.ExecutorService;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

final class StubTls {

    /** password of the client PKCS#12 written next to the CA certificate */
    static final String CLIENT_PASSWORD = "123456";

    private final HttpsServer https;
    final File caFile;
    final File clientFile;

    /**
     * Starts the https listener on 127.0.0.1:port (0 = a free port). The CA certificate ({@code tls-ca.crt},
     * PEM) and the client PKCS#12 ({@code tls-client.p12}) are written to {@code dir} (a temporary folder when
     * null). With {@code clientAuth} a client must present a certificate issued by the RSA CA.
     */
    StubTls(StubKeyStore keys, String clientAlias, File dir, int port, final boolean clientAuth,
            ExecutorService pool, HttpHandler handler) throws Exception {
        StubKeyStore.Entry ca = keys.findTrusted(StubKeyStore.CA_RSA, null, null);
        JcaX509CertificateConverter conv = new JcaX509CertificateConverter();
        X509Certificate caCert = conv.getCertificate(ca.cert);

        // server key and certificate (127.0.0.1 / localhost), signed by the RSA CA
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(2048);
        KeyPair kp = g.generateKeyPair();
        long now = System.currentTimeMillis();
        X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(ca.cert.getSubject(),
                new BigInteger(1, StubCrypto.random(8)).setBit(62).clearBit(63), new Date(now - 24L * 3600 * 1000),
                new Date(now + 3650L * 24 * 3600 * 1000), new X500Name(StubKeyStore.DN_BASE + ",CN=127.0.0.1"),
                kp.getPublic());
        b.addExtension(Extension.basicConstraints, false, new BasicConstraints(false));
        b.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.keyEncipherment));
        b.addExtension(Extension.extendedKeyUsage, false, new ExtendedKeyUsage(KeyPurposeId.id_kp_serverAuth));
        b.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[] {
            new GeneralName(GeneralName.iPAddress, "127.0.0.1"), new GeneralName(GeneralName.dNSName, "localhost")}));
        X509CertificateHolder cert = b.build(new JcaContentSignerBuilder("SHA256withRSA")
                .setProvider(StubKeyStore.BC).build(ca.key));

        char[] pwd = CLIENT_PASSWORD.toCharArray();
        KeyStore ks = keyStore(kp.getPrivate(), pwd, conv.getCertificate(cert), caCert);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pwd);
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("ca", caCert);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), StubCrypto.RANDOM);

        // files for the client
        boolean temp = dir == null;
        if (temp) {
            dir = Files.createTempDirectory("svs-stub-tls").toFile();
            dir.deleteOnExit();
        }
        dir.mkdirs();
        caFile = new File(dir, "tls-ca.crt");
        Writer w = new FileWriter(caFile);
        try {
            JcaPEMWriter pw = new JcaPEMWriter(w);
            pw.writeObject(ca.cert);
            pw.flush();
        } finally {
            w.close();
        }
        clientFile = new File(dir, "tls-client.p12");
        StubKeyStore.Entry client = keys.findOwn(clientAlias, null, null);
        if (client != null && !client.sm2) {
            OutputStream out = new FileOutputStream(clientFile);
            try {
                keyStore(client.key, pwd, conv.getCertificate(client.cert), caCert).store(out, pwd);
            } finally {
                out.close();
            }
        }
        if (temp) {
            caFile.deleteOnExit();
            clientFile.deleteOnExit();
        }

        https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 2048);
        https.setHttpsConfigurator(new HttpsConfigurator(ctx) {
            @Override
            public void configure(HttpsParameters params) {
                SSLParameters p = getSSLContext().getDefaultSSLParameters();
                p.setNeedClientAuth(clientAuth);
                params.setSSLParameters(p);
            }
        });
        https.setExecutor(pool);
        https.createContext("/", handler);
        https.start();
    }

    private static KeyStore keyStore(PrivateKey key, char[] pwd, X509Certificate... chain) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null, null);
        ks.setKeyEntry("tls", key, pwd, chain);
        return ks;
    }

    int getPort() {
        return https.getAddress().getPort();
    }

    void stop() {
        https.stop(0);
    }
}
