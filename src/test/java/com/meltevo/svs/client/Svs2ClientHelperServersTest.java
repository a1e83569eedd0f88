/*
 * Tests Svs2ClientHelper with several local SvsStubServer instances at once: spreading requests
 * over nodes, failing over when one stops, taking it back when it returns, context paths, and TLS
 * with CA and client certificates. Each test starts its own servers through start, which records
 * them for tearDown, while the two TLS servers live for the whole class. setUp saves the
 * ClientConfig statics and the shared load balancer's nodes, and tearDown puts them back, so tests
 * may change them. who identifies which server answered by the serial of the certificate it
 * returns, since each server has its own keys.
 */
package com.meltevo.svs.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.meltevo.kgsp.svs.channel.Channel;
import com.meltevo.kgsp.svs.channel.DefaultChannelFactory;
import com.meltevo.kgsp.svs.channel.DefaultSSLContextFactory;
import com.meltevo.kgsp.svs.channel.SSLSocketChannel;
import com.meltevo.kgsp.svs.loadbalance.LoadBalancer;
import com.meltevo.svs.client.Svs2ClientHelper.SvsResultData;
import com.meltevo.svs.client.config.ClientConfig;
import com.meltevo.svs.client.enums.LoadBalancerAlg;
import com.meltevo.svs.stub.SvsStubServer;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * initServers 多个服务器，LbHttpClient 经连接池和负载均衡分发请求；节点停止后转到其他节点，恢复后重新使用；
 * enableHttps 以签发服务器证书的CA（和客户端证书）走TLS
 */
public class Svs2ClientHelperServersTest {

    /** TLS 替身：tls 要求客户端证书；otherTls 的CA没有签发 tls 的证书 */
    private static SvsStubServer tls;
    private static SvsStubServer otherTls;

    /**
     * This is a singleton, so settings made here carry into other tests unless they are put back.
     */
    private final Svs2ClientHelper helper = Svs2ClientHelper.getInstance();
    private static final List<SvsStubServer> servers = new ArrayList<SvsStubServer>();

    // 静态状态，测试后恢复
    private final LoadBalancer lb = LoadBalancerAlg.DEFAULT.loadBalancer();
    /**
     * This is the handle from StubServer.takeShared; restore() in tearDown returns what setUp took
     * out.
     */
    private StubServer.Shared shared;
    private int savedTimeout;
    private int savedPoolSize;
    private int savedRetryTimes;
    private int savedRetryWait;
    private boolean savedSsl;
    private String savedCa;
    private String savedSign;
    private String savedSignPwd;

    @BeforeClass
    public static void startTls() throws Exception {
        // start records every server in servers, and that list is cleared right after, so tearDown
        // after each test leaves these two running.
        tls = start("tlsPort=0", "tlsClientAuth=true");
        otherTls = start("tlsPort=0");
        // 这两个在 @AfterClass 停
        servers.clear();
    }

    @AfterClass
    public static void stopTls() {
        tls.stop();
        otherTls.stop();
    }

    @Before
    public void setUp() {
        savedTimeout = ClientConfig.getConnectionTimeout();
        savedPoolSize = ClientConfig.getConnectionPoolInitialedSize();
        savedRetryTimes = ClientConfig.getConnectionRetryTimes();
        savedRetryWait = ClientConfig.getConnectionRetryWait();
        savedSsl = ClientConfig.getSslIsusessl();
        savedCa = ClientConfig.getSslCaCertPath();
        savedSign = ClientConfig.getSslSignCertPath();
        savedSignPwd = ClientConfig.getSslSignCertPassword();
        // 共用的负载均衡器里其他测试的节点先移出；initServers 只在没有客户端时才建客户端，只连本测试的服务器
        shared = StubServer.takeShared();
        // Two pooled connections per node, a short retry wait and two retries keep each failover
        // to a bounded number of attempts.
        ClientConfig.setConnectionPoolInitialedSize(2);
        ClientConfig.setConnectionRetryWait(20);
        helper.setRetry(2);
        helper.setTimeout(3000, 3000);
    }

    @After
    public void tearDown() {
        shared.restore();
        for (SvsStubServer s : servers) {
            s.stop();
        }
        servers.clear();
        ClientConfig.setConnectionTimeout(savedTimeout);
        ClientConfig.setConnectionPoolInitialedSize(savedPoolSize);
        ClientConfig.setConnectionRetryTimes(savedRetryTimes);
        ClientConfig.setConnectionRetryWait(savedRetryWait);
        ClientConfig.setSslIsusessl(savedSsl);
        ClientConfig.setSslCaCertPath(savedCa);
        ClientConfig.setSslSignCertPath(savedSign);
        ClientConfig.setSslSignCertPassword(savedSignPwd);
    }

    /**
     * Each server listens on a free port unless a setting overrides it. Each "key=value" splits at
     * the first '=' and becomes svs.stub.key, so "contextPath=/gw" sets svs.stub.contextPath to
     * /gw.
     */
    private static SvsStubServer start(String... settings) throws Exception {
        Properties p = new Properties();
        p.setProperty("svs.stub.port", "0");
        for (String s : settings) {
            p.setProperty("svs.stub." + s.substring(0, s.indexOf('=')), s.substring(s.indexOf('=') + 1));
        }
        SvsStubServer s = SvsStubServer.start(p);
        servers.add(s);
        return s;
    }

    /** 哪个服务器答的：各替身的密钥不同，按导出证书的序列号认 */
    private static String who(SvsResultData r, SvsStubServer... candidates) throws Exception {
        if (r.m_errno != 0) {
            return "errno " + r.m_errno;
        }
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(r.m_b64Cert)));
        // The trailing space keeps a serial from matching a longer one that starts with it, such
        // as sn=1A against sn=1AB.
        String sn = "sn=" + cert.getSerialNumber().toString(16).toUpperCase() + " ";
        for (int i = 0; i < candidates.length; i++) {
            if (candidates[i] != null && candidates[i].describe().contains(sn)) {
                // Candidate 0 gives "a" and candidate 1 gives "b"; null candidates are skipped.
                return String.valueOf((char) ('a' + i));
            }
        }
        return "?";
    }

    private List<String> ask(int n, SvsStubServer... candidates) throws Exception {
        List<String> l = new ArrayList<String>();
        for (int i = 0; i < n; i++) {
            // Each call fetches testuser_rsa's signing certificate, whose serial shows which
            // server answered.
            l.add(who(helper.cdbGetSignCert("testuser_rsa"), candidates));
        }
        return l;
    }

    @Test
    public void severalServersSpreadFailoverAndReturn() throws Exception {
        SvsStubServer a = start();
        SvsStubServer b = start();
        int portA = a.getPort();
        assertTrue(helper.initServers("127.0.0.1:" + portA, "127.0.0.1:" + b.getPort()));

        // 两个节点都答；同权重的节点各得约一半
        List<String> l = ask(20, a, b);
        assertTrue(l.toString(), l.contains("a") && l.contains("b"));
        assertEquals(20, Collections.frequency(l, "a") + Collections.frequency(l, "b"));
        int picks = 0;
        // This samples the load balancer directly: 20000 picks over two equal nodes should land
        // near 10000 on a, and the 9000 to 11000 band allows 1000 either way.
        for (int i = 0; i < 20000; i++) {
            if (lb.chooseServiceNode().getPort() == portA) {
                picks++;
            }
        }
        assertTrue("node a picked " + picks + " of 20000", picks > 9000 && picks < 11000);

        // a 停了：落到 a 的那次请求重试后失败，a 标为不可用交给检活；之后都由 b 答
        a.stop();
        l = ask(10, a, b);
        assertTrue(l.toString(), Collections.frequency(l, "b") >= 9);
        for (String w : l) {
            // At most one request fails, with 1219 or 1220: the one routed to a before a was
            // marked down.
            assertTrue(l.toString(), w.equals("b") || w.equals("errno 1219") || w.equals("errno 1220"));
        }

        // a 在原端口回来：检活任务连上后重新加入，再被用到
        SvsStubServer a2 = start("port=" + portA);
        String w = null;
        // Up to 150 tries, 20 ms apart, give the check task about three seconds plus request time
        // to take a back.
        for (int i = 0; i < 150 && !"a".equals(w); i++) {
            w = who(helper.cdbGetSignCert("testuser_rsa"), a2, b);
            assertTrue(w, w.equals("a") || w.equals("b"));
            Thread.sleep(20);
        }
        assertEquals("a", w);
    }

    @Test
    public void noLiveNode() throws Exception {
        SvsStubServer s = start();
        // Starting and then stopping a server yields a port with nothing listening.
        s.stop();
        assertTrue(helper.initServers("127.0.0.1:" + s.getPort()));
        // 第一次请求连不上（重试后失败），节点标为不可用；之后没有可用节点
        SvsResultData r = helper.cdbGetSignCert("testuser_rsa");
        assertTrue("errno " + r.m_errno, r.m_errno == 1219 || r.m_errno == 1220);
        r = helper.cdbGetSignCert("testuser_rsa");
        // With the only node marked down, the next call fails with 1218.
        assertEquals(1218, r.m_errno);
        assertEquals("No service node is available", r.m_message);
    }

    @Test
    public void contextPathOnCmac() throws Exception {
        // 服务器只在 /gw 下服务：CMAC 也须带上下文路径
        assertTrue(helper.initServers("127.0.0.1:" + start("contextPath=/gw").getPort()));
        // This server answers only under /gw.
        helper.setContextPath("/gw");
        byte[] data = "Hello,world!".getBytes();
        try {
            SvsResultData mac = helper.signCmac(data);
            assertEquals(0, mac.m_errno);
            assertEquals(0, helper.verifyCmac(data, mac.m_cmacData).m_errno);
        } finally {
            // The context path is reset because the helper singleton is shared with the other
            // tests.
            helper.setContextPath("");
        }
    }

    @Test
    public void httpsWithCaAndClientCert() throws Exception {
        // 服务器要求客户端证书；信任签发服务器证书的CA，出示同一CA签发的客户端证书
        helper.enableHttps(tls.getTlsCaFile().getPath(), tls.getTlsClientFile().getPath(), "123456");
        assertTrue(helper.initServers("127.0.0.1:" + tls.getTlsPort()));
        // Both requests reach tls, the only candidate.
        assertEquals(Arrays.asList("a", "a"), ask(2, tls));
    }

    @Test
    public void channelFactoriesUseTheGivenCertificates() throws Exception {
        // 服务器要求客户端证书：证书文件或证书库都交给TLS上下文
        String ca = tls.getTlsCaFile().getPath();
        String p12 = tls.getTlsClientFile().getPath();
        // The first path hands the factory the file paths and the password.
        assertEquals("HTTP/1.1 200", check(new DefaultChannelFactory("127.0.0.1", tls.getTlsPort(), 3000, true,
                ca, p12, "123456").newChannel()));

        // The second path loads the same CA certificate and PKCS#12 client certificate into key
        // stores in memory.
        KeyStore caStore = KeyStore.getInstance(KeyStore.getDefaultType());
        caStore.load(null, null);
        caStore.setCertificateEntry("ca", CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(Files.readAllBytes(tls.getTlsCaFile().toPath()))));
        KeyStore signStore = KeyStore.getInstance("PKCS12");
        signStore.load(new ByteArrayInputStream(Files.readAllBytes(tls.getTlsClientFile().toPath())), "123456".toCharArray());
        assertEquals("HTTP/1.1 200", check(new SSLSocketChannel("127.0.0.1", tls.getTlsPort(), 3000,
                new DefaultSSLContextFactory(caStore, signStore, "123456").getSslContext())));
    }

    /** 经管道发一个健康检查请求，返回应答的状态行开头 */
    private static String check(Channel channel) throws Exception {
        channel.open();
        try {
            OutputStream os = channel.getOutputStream();
            os.write("GET /svs/api/check HTTP/1.0\r\nHost: 127.0.0.1\r\n\r\n".getBytes("UTF-8"));
            os.flush();
            // Twelve bytes are exactly "HTTP/1.1 200", so only the version and status code are
            // compared.
            byte[] buf = new byte[12];
            int n = channel.getInputStream().read(buf);
            return new String(buf, 0, n, "UTF-8");
        } finally {
            // The channel is closed in finally so that a failed read does not leave the TLS
            // connection open.
            channel.close();
        }
    }

    @Test
    public void httpsUntrustedServerRefused() throws Exception {
        // 信任的是另一个替身的CA，它没有签发这个服务器的证书：握手失败
        helper.enableHttps(otherTls.getTlsCaFile().getPath(), tls.getTlsClientFile().getPath(), "123456");
        assertTrue(helper.initServers("127.0.0.1:" + tls.getTlsPort()));
        SvsResultData r = helper.cdbGetSignCert("testuser_rsa");
        // The failed handshake is reported as 1219, with the JDK's PKIX path validation message.
        assertEquals(1219, r.m_errno);
        assertTrue(r.m_message, r.m_message.contains("PKIX"));
    }
}
