/*
 * Basic connection checks against the shared stub: health, random generation, certificate lists
 * and export, and existence lookup. tokenCheckedByServer starts a second stub on a free port that
 * requires an app key and secret. It uses StubServer.takeShared to point a fresh client only at
 * that stub. In finally it clears the token settings, restores the shared state and stops that
 * stub.
 */
package com.meltevo.svs.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.meltevo.kgsp.bc.cert.X509CertificateHolder;
import com.meltevo.kgsp.bc.util.encoders.Base64;
import com.meltevo.svs.client.Svs2ClientHelper.SvsResultData;
import com.meltevo.svs.client.config.ClientConfig;
import com.meltevo.svs.client.template.BssTemplate;
import com.meltevo.svs.stub.SvsStubServer;

import java.util.Properties;

import org.junit.Test;

/**
 * 按主机端口初始化与令牌, 随机数, 证书列表, 证书导出与存在判断, 健康检查（SVS服务替身）
 */
public class Svs2ClientHelperConnectTest {

    @Test
    public void initByHostAndPortThenCheckAndRandom() throws Exception {
        Svs2ClientHelper helper = StubServer.helper();
        assertEquals(0, helper.healthyCheck().m_errno);

        SvsResultData r = helper.genRandom(16);
        assertEquals(0, r.m_errno);
        // 16 random bytes come back as 32 hex characters. The value itself is the assert message,
        // so a failed match shows what was returned.
        assertTrue(r.m_hexRandom, r.m_hexRandom.matches("[0-9A-Fa-f]{32}"));
        // 长度越界在本地拒绝
        assertEquals(1101, helper.genRandom(513).m_errno);
    }

    @Test
    public void certListsAndExport() throws Exception {
        Svs2ClientHelper helper = StubServer.helper();
        SvsResultData aliases = helper.cdbGetSignCertAliasList();
        assertEquals(0, aliases.m_errno);
        assertTrue(aliases.m_certs.contains("testuser_rsa"));

        // 导出签名证书，其DN在签名证书列表中；可信列表导出同一证书
        String b64 = helper.cdbGetSignCert("testuser_rsa").m_b64Cert;
        // The certificate list reports subject DNs and not aliases, so the exported certificate is
        // parsed to get its DN for the lookup.
        String dn = new X509CertificateHolder(Base64.decode(b64)).getSubject().toString();
        assertTrue(helper.cdbGetSignCertList().m_certs.contains(dn));
        assertTrue(helper.cdbGetCertAliasList().m_certs.contains("testuser_rsa"));
        // The trusted-list export and the sign-certificate export must give the same bytes. The
        // comparison is done after decoding, so differences in Base64 formatting do not matter.
        assertArrayEquals(Base64.decode(b64), Base64.decode(helper.cdbGetVerifyCert("testuser_rsa").m_b64Cert));

        assertTrue(helper.cdbCertExist("testuser_sm2"));
        assertFalse(helper.cdbCertExist("no_such_alias"));
    }

    @Test
    public void tokenCheckedByServer() throws Exception {
        Svs2ClientHelper helper = StubServer.helper();
        Properties p = new Properties();
        // Port 0 lets the system pick a free port, which getPort then reads back for initServers.
        p.setProperty("svs.stub.port", "0");
        p.setProperty("svs.stub.appKey", "app01");
        p.setProperty("svs.stub.appSecret", "secret01");
        SvsStubServer server = SvsStubServer.start(p);

        // 只让新客户端连向要求令牌的服务替身：暂时移出已有节点，测试后恢复
        StubServer.Shared shared = StubServer.takeShared();
        try {
            assertTrue(helper.initServers("127.0.0.1:" + server.getPort()));

            // Without a token the request fails. The right secret then succeeds, and a wrong one
            // fails with a message that names the BSS-Token header.
            assertNotEquals(0, helper.genRandom(8).m_errno);
            helper.setToken("app01", "secret01");
            assertEquals(0, helper.genRandom(8).m_errno);
            helper.setToken("app01", "wrong");
            SvsResultData r = helper.genRandom(8);
            assertNotEquals(0, r.m_errno);
            assertTrue(r.m_message, r.m_message.contains("BSS-Token"));
        } finally {
            // Token settings live both in the global config and in the shared BssTemplate headers.
            // Both are cleared before the shared client is put back.
            ClientConfig.setAppKey("default", null);
            ClientConfig.setAppSecret("default", null);
            BssTemplate.getInstance().getHeaders().remove("BSS-Token");
            shared.restore();
            server.stop();
        }
    }
}
