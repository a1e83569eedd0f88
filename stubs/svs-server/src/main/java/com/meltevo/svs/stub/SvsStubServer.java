/*
 * Stand-in for the SVS server (not the real product), written for this project's tests and tries.
 * This class is the HTTP/1.1 side: JDK com.sun.net.httpserver on 127.0.0.1, keep-alive, a thread pool,
 * JSON bodies; the settings; start / stop for tests; main for `java -jar svs-server-stub-2.0.0.jar`.
 */
package com.meltevo.svs.stub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Settings (system properties, or {@code key=value} program arguments, or the {@link Properties} given to
 * {@link #start(Properties)}; the "svs.stub." prefix may be left out in arguments):
 * <ul>
 * <li>svs.stub.port: listening port on 127.0.0.1 (default 5000; 0 = any free port). A bare number argument
 * is the port too.</li>
 * <li>svs.stub.keyDir: folder of keys ({@code <alias>.pem}); missing keys are made and saved there.
 * Without it, keys are made in memory at each start.</li>
 * <li>svs.stub.sm2Alias / svs.stub.rsaAlias: the default SM2 / RSA key aliases (testuser_sm2 /
 * testuser_rsa).</li>
 * <li>svs.stub.aliases: more keys, comma separated {@code name:SM2|RSA[:expired]}.</li>
 * <li>svs.stub.appKey / svs.stub.appSecret: when both are set, every request must carry a valid BSS-Token;
 * svs.stub.tokenWindow: allowed clock skew in seconds (default 300).</li>
 * <li>svs.stub.threads: worker threads (default 64).</li>
 * <li>svs.stub.tlsPort: also listen with TLS (https) on this port (0 = any free port; unset = no TLS). Its RSA
 * certificate is issued by the stand-in's RSA CA; the CA certificate ({@code tls-ca.crt}) and a client PKCS#12
 * of the RSA key ({@code tls-client.p12}, password 123456) are written to keyDir (else a temporary folder), see
 * {@link #getTlsCaFile()}. svs.stub.tlsClientAuth=true: a client certificate issued by that CA is required.</li>
 * </ul>
 */
public final class SvsStubServer {

    public static final String PREFIX = "svs.stub.";
    public static final int DEFAULT_PORT = 5000;

    private final HttpServer http;
    private final ExecutorService pool;
    private final StubKeyStore keys;
    private StubTls tls;

    private SvsStubServer(HttpServer http, ExecutorService pool, StubKeyStore keys) {
        this.http = http;
        this.pool = pool;
        this.keys = keys;
    }

    /** starts a server on 127.0.0.1:port (0 = a free port) with the other settings from system properties */
    public static SvsStubServer start(int port) throws Exception {
        Properties p = new Properties();
        p.setProperty(PREFIX + "port", String.valueOf(port));
        return start(p);
    }

    /** starts a server; settings not in {@code settings} come from system properties */
    public static SvsStubServer start(Properties settings) throws Exception {
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        // keep client connections open long (the client pools them) and allow many idle ones; read once
        // by the JDK when its first HttpServer starts
        defaultProperty("sun.net.httpserver.idleInterval", "3600");
        defaultProperty("sun.net.httpserver.maxIdleConnections", "20000");
        defaultProperty("sun.net.httpserver.nodelay", "true");

        int port = Integer.parseInt(setting(settings, "port", String.valueOf(DEFAULT_PORT)));
        String dir = setting(settings, "keyDir", "");
        List<String> aliases = new ArrayList<String>();
        aliases.add(setting(settings, "sm2Alias", "testuser_sm2") + ":SM2");
        aliases.add(setting(settings, "rsaAlias", "testuser_rsa") + ":RSA");
        for (String a : setting(settings, "aliases", "").split(",")) {
            if (!a.trim().isEmpty()) {
                aliases.add(a.trim());
            }
        }
        StubKeyStore keys = StubKeyStore.create(dir.isEmpty() ? null : new File(dir), aliases);
        final SvsEndpoints endpoints = new SvsEndpoints(keys, setting(settings, "appKey", ""),
                setting(settings, "appSecret", ""), Long.parseLong(setting(settings, "tokenWindow", "300")));

        int threads = Integer.parseInt(setting(settings, "threads", "64"));
        final AtomicInteger n = new AtomicInteger();
        ThreadPoolExecutor pool = new ThreadPoolExecutor(threads, threads, 60, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r, "svs-stub-" + n.incrementAndGet());
                        t.setDaemon(true);
                        return t;
                    }
                });
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 2048);
        http.setExecutor(pool);
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(endpoints, ex);
            }
        };
        http.createContext(setting(settings, "contextPath", "/"), handler);
        http.start();
        SvsStubServer server = new SvsStubServer(http, pool, keys);
        String tlsPort = setting(settings, "tlsPort", "");
        if (!tlsPort.isEmpty()) {
            server.tls = new StubTls(keys, setting(settings, "rsaAlias", "testuser_rsa"),
                    dir.isEmpty() ? null : new File(dir), Integer.parseInt(tlsPort),
                    Boolean.parseBoolean(setting(settings, "tlsClientAuth", "false")), pool, handler);
        }
        return server;
    }

    private static void serve(SvsEndpoints endpoints, HttpExchange ex) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            String path = ex.getRequestURI().getPath();
            JSONObject resp = endpoints.handle(path, body, ex.getRequestHeaders().getFirst("BSS-Token"));
            int status = resp.getIntValue("errorCode") == StubCrypto.ERR_PATH ? 404 : 200;
            byte[] out = resp.toJSONString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            ex.sendResponseHeaders(status, out.length);
            OutputStream os = ex.getResponseBody();
            os.write(out);
            os.close();
        } finally {
            ex.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    private static void defaultProperty(String key, String value) {
        if (System.getProperty(key) == null) {
            System.setProperty(key, value);
        }
    }

    private static String setting(Properties p, String name, String def) {
        String v = p == null ? null : p.getProperty(PREFIX + name, p.getProperty(name));
        if (v == null) {
            v = System.getProperty(PREFIX + name);
        }
        return v == null || v.trim().isEmpty() ? def : v.trim();
    }

    /** the port it listens on */
    public int getPort() {
        return http.getAddress().getPort();
    }

    /** the TLS port, or -1 without svs.stub.tlsPort */
    public int getTlsPort() {
        return tls == null ? -1 : tls.getPort();
    }

    /** the CA certificate (PEM) that issued the TLS certificate, for enableHttps; null without TLS */
    public File getTlsCaFile() {
        return tls == null ? null : tls.caFile;
    }

    /** the client PKCS#12 (password 123456) issued by that CA, for enableHttps; null without TLS */
    public File getTlsClientFile() {
        return tls == null ? null : tls.clientFile;
    }

    /** stops listening and ends the worker threads */
    public void stop() {
        if (tls != null) {
            tls.stop();
        }
        http.stop(0);
        pool.shutdownNow();
    }

    /** one line per key and allow-list entry: alias, kind, DN, hex serial number, end of validity */
    public String describe() {
        StringBuilder sb = new StringBuilder();
        sb.append("own keys (myCertInfo, sign / decrypt):\n");
        for (StubKeyStore.Entry e : keys.ownEntries()) {
            line(sb, e);
        }
        sb.append("allow list (allowListCertInfo, trusted):\n");
        for (StubKeyStore.Entry e : keys.trustedEntries()) {
            line(sb, e);
        }
        return sb.toString();
    }

    private static void line(StringBuilder sb, StubKeyStore.Entry e) {
        sb.append(String.format("  %-14s %-3s %-4s sn=%-17s dn=%s notAfter=%tF%n", e.alias, e.sm2 ? "SM2" : "RSA",
                e.ca ? "CA" : e.tsa ? "TSA" : "", e.hexSn(), e.dn(), e.cert.getNotAfter()));
    }

    /**
     * {@code java -jar svs-server-stub-2.0.0.jar [port] [key=value ...]}, e.g. {@code 5000 keyDir=/tmp/svs-keys
     * appKey=k appSecret=s}; settings may also be given as -Dsvs.stub.*.
     */
    public static void main(String[] args) throws Exception {
        Properties p = new Properties();
        for (String a : args) {
            String s = a.replaceFirst("^-+", "");
            if (s.matches("\\d+")) {
                p.setProperty(PREFIX + "port", s);
            } else if (s.contains("=")) {
                String k = s.substring(0, s.indexOf('='));
                p.setProperty(k.startsWith(PREFIX) ? k : PREFIX + k, s.substring(s.indexOf('=') + 1));
            } else {
                System.err.println("ignored argument: " + a + " (expected [port] [key=value ...])");
            }
        }
        final SvsStubServer server = start(p);
        System.out.println("SVS server stand-in (for tests and tries, not the real SVS) on http://127.0.0.1:"
                + server.getPort() + (setting(p, "appKey", "").isEmpty() ? "" : " (BSS-Token required)"));
        if (server.getTlsPort() >= 0) {
            System.out.println("TLS on https://127.0.0.1:" + server.getTlsPort() + ", CA certificate "
                    + server.getTlsCaFile() + ", client PKCS#12 " + server.getTlsClientFile() + " (password "
                    + StubTls.CLIENT_PASSWORD + ")");
        }
        System.out.print(server.describe());
        System.out.println("endpoints: " + Arrays.toString(ENDPOINTS));
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                server.stop();
            }
        });
    }

    static final String[] ENDPOINTS = {"GET /svs/api/check", "/svs/api/genRandom", "/svs/api/myCertInfo",
        "/svs/api/allowListCertInfo", "/svs/api/exportMyCert", "/svs/api/exportAllowListCert", "/svs/api/signData",
        "/svs/api/verifySignedData", "/svs/api/signDataByDigest", "/svs/api/verifySignedDataByDigest",
        "/svs/api/signMessage", "/svs/api/verifySignedMessage", "/svs/api/signMessageDetach",
        "/svs/api/verifySignedMessageDetach", "/svs/api/signMessageDetachByDigest",
        "/svs/api/verifySignedMessageDetachByDigest", "/svs/api/encryptData", "/svs/api/decryptData",
        "/svs/api/rawEncrypt", "/svs/api/rawDecrypt", "/svs/api/rawSign", "/svs/api/rawVerify",
        "/svs/api/newCipherBySn", "/svs/api/genSymm", "/svs/api/importSymm",
        "/svs/api/symmEncrypt", "/svs/api/symmDecrypt", "/svs/api/symmEncryptInit", "/svs/api/symmEncryptUpdate",
        "/svs/api/symmEncryptFinal", "/svs/api/symmDecryptInit", "/svs/api/symmDecryptUpdate",
        "/svs/api/symmDecryptFinal", "/svs/api/encryptSymmKey", "/svs/api/decryptSymmKey", "/svs/api/signCmac",
        "/svs/api/verifyCmac", "/svs/api/certStatus", "/svs/api/verifyCert", "/svs/api/addAllowListCert",
        "/svs/api/delAllowListCert", "/svs/api/encryptAndSignData", "/svs/api/decryptAndVerifyData",
        "/tsa/api/signer", "/tsa/api/verifier", "/admin/mgr/sys/state/json[/{host}]"};
}
