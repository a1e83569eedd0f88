/*
 * Checks HttpUtil's JSON POST and GET against an SvsStubServer started once for the class on a
 * port chosen by the system. The server is stopped after all tests. The error test aims at a port
 * on which nothing listens.
 */
package com.meltevo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.meltevo.lib.com.alibaba.fastjson.JSONObject;
import com.meltevo.svs.exception.Svs2ClientException;
import com.meltevo.svs.stub.SvsStubServer;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * HttpUtil 以 JSON 向服务替身发 POST / GET
 */
public class HttpUtilTest {

    private static SvsStubServer server;
    private static String base;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the system choose a free port; getPort() reads back the real one to build
        // the base URL.
        server = SvsStubServer.start(0);
        base = "http://127.0.0.1:" + server.getPort();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void postAndGetJson() throws Exception {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Accept", "application/json");
        // The request body is passed as a JSON string; it asks for 16 random bytes.
        HttpResultDto post = HttpUtil.doPost(base + "/svs/api/genRandom", headers, null,
                "{\"mode\":1,\"randomLength\":16,\"serviceName\":\"default\"}");
        assertEquals(200, post.getStatus());
        JSONObject body = JSONObject.parseObject(post.getResponseEntity());
        assertEquals(0, body.getIntValue("errorCode"));
        // 16 bytes in hex are 32 characters.
        assertEquals(32, body.getString("hexRandom").length());

        Map<String, String> params = new HashMap<String, String>();
        params.put("from", "http util");
        // The GET passes no headers, only query parameters.
        HttpResultDto get = HttpUtil.doGet(base + "/svs/api/check", null, params);
        assertEquals(200, get.getStatus());
        assertEquals(0, JSONObject.parseObject(get.getResponseEntity()).getIntValue("errorCode"));
        assertTrue(get.getHeaders().length > 0);
    }

    @Test
    public void errorsReported() throws Exception {
        // 连不上：POST 抛异常，GET 返回 null
        ServerSocket s = new ServerSocket(0);
        String closed = "http://127.0.0.1:" + s.getLocalPort();
        s.close();
        assertNull(HttpUtil.doGet(closed + "/svs/api/check", null, null));
        try {
            HttpUtil.doPost(closed + "/svs/api/genRandom", null, null, "{}");
            fail();
        } catch (Svs2ClientException e) {
            // The refused POST must surface as Svs2ClientException with errorNo 500.
            assertEquals(500, e.getErrorNo());
        }
    }
}
