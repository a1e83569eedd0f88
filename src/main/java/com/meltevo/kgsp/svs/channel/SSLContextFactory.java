/*
 * Builds a client TLS context from protected fields set before the call: a PKCS#12 client
 * certificate and a CA certificate file, or already loaded key stores when those paths are empty.
 * getSslContext re-reads the files on every call, and a file path takes precedence over the
 * matching key store. Any failure is reported only through the log and a null result.
 */
package com.meltevo.kgsp.svs.channel;

import com.meltevo.kgsp.svs.log.LogUtil;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * TLS上下文工厂
 *
 * <br/>
 */
public abstract class SSLContextFactory {
    /**
     * TLS协议
     */
    protected String protocol = "TLS";

    /**
     * 服务器签发CA证书文件（PEM或DER），为空时使用JDK默认的信任证书
     */
    protected String caCertPath = null;

    /**
     * 客户端签名证书文件（PKCS#12），为空时不做客户端认证
     */
    protected String signCertPath = null;

    /**
     * 客户端签名证书密码
     */
    protected String signCertPassword = null;

    /**
     * 服务器签发CA证书库，caCertPath为空时使用
     */
    protected KeyStore caKeystore = null;

    /**
     * 客户端签名证书库，signCertPath为空时使用
     */
    protected KeyStore signKeystore = null;

    /**
     * 创建TLS上下文
     *
     * @return TLS上下文，失败时返回null（连接时报错）
     */
    public SSLContext getSslContext() {
        try {
            KeyManager[] keyManagers = null;
            // A null password becomes an empty array, and the same array unlocks both the PKCS#12
            // file and its private key in the key manager factory.
            char[] password = signCertPassword == null ? new char[0]
                    : signCertPassword.toCharArray();
            // Locals shadow the fields, so a store loaded from a file here does not replace the
            // configured key store for later calls.
            KeyStore signKeystore = this.signKeystore;
            if (signCertPath != null && signCertPath.length() > 0) {
                signKeystore = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(signCertPath)) {
                    signKeystore.load(in, password);
                }
            }
            // With neither a file nor a key store, keyManagers stays null and the context presents
            // no client certificate.
            if (signKeystore != null) {
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(
                        KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(signKeystore, password);
                keyManagers = kmf.getKeyManagers();
            }

            TrustManager[] trustManagers = null;
            KeyStore caKeystore = this.caKeystore;
            if (caCertPath != null && caCertPath.length() > 0) {
                caKeystore = KeyStore.getInstance(KeyStore.getDefaultType());
                // load(null, null) initializes an empty store; entries cannot be added before it.
                caKeystore.load(null, null);
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                try (InputStream in = new FileInputStream(caCertPath)) {
                    int i = 0;
                    // generateCertificates reads every certificate in the file, so a bundle of
                    // three CA certificates is stored as ca0, ca1 and ca2.
                    for (Certificate cert : cf.generateCertificates(in)) {
                        caKeystore.setCertificateEntry("ca" + (i++), cert);
                    }
                }
            }
            // A null trust manager array makes SSLContext.init fall back to the JDK default trust
            // store.
            if (caKeystore != null) {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(
                        TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(caKeystore);
                trustManagers = tmf.getTrustManagers();
            }

            SSLContext context = SSLContext.getInstance(protocol);
            context.init(keyManagers, trustManagers, null);
            return context;
        } catch (Exception e) {
            // Failures in file reading, store loading or the protocol lookup all end here, and
            // callers see only null.
            LogUtil.error("create SSLContext failed: %s", e.getMessage());
            return null;
        }
    }
}
