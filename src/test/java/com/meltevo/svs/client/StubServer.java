package com.meltevo.svs.client;

import static org.junit.Assert.assertTrue;

import com.meltevo.svs.stub.SvsStubServer;

/**
 * 客户端测试共用：在测试JVM内启动一次SVS服务替身（stubs/svs-server，127.0.0.1:5000），
 * 并像用户一样以 init(host, port, timeout) 初始化 Svs2ClientHelper（init 总是连接5000端口）
 */
public final class StubServer {

    private static SvsStubServer server;

    private StubServer() {
    }

    public static synchronized Svs2ClientHelper helper() throws Exception {
        if (server == null) {
            server = SvsStubServer.start(SvsStubServer.DEFAULT_PORT);
            assertTrue(Svs2ClientHelper.getInstance().init("127.0.0.1", 5000, 10));
        }
        return Svs2ClientHelper.getInstance();
    }
}
