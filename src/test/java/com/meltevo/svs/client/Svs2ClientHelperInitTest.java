/*
 * Checks Svs2ClientHelper.init against YAML files written to a temporary folder. A usable file
 * must set the context path, pool size and remote host in the static ClientConfig, open pooled
 * connections to a local listening socket, and send logging to the configured folder. An empty or
 * malformed file must be refused without changing the context path. The helper singleton,
 * ClientConfig and the logger are all static, so setUp records the values a test can change and
 * tearDown puts them back, cleans the logger and closes the socket, so the next test starts from
 * the same state.
 */
package com.meltevo.svs.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.meltevo.kgsp.svs.log.LogUtil;
import com.meltevo.svs.client.config.ClientConfig;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * init(yaml配置文件) 得到上下文路径、日志文件、ClientConfig 配置值，并连向 ingressUrl 的地址
 */
public class Svs2ClientHelperInitTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The singleton instance, so any state init leaves in it is seen by later tests in the same
     * run.
     */
    private final Svs2ClientHelper helper = Svs2ClientHelper.getInstance();
    private ServerSocket server;

    // 静态状态，测试后恢复
    private StubServer.Shared shared;
    private String savedContextPath;
    private int savedPoolSize;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port on the loopback address. The 5-second accept
        // timeout makes the test fail with a SocketTimeoutException, instead of hanging, if the
        // pool opens fewer connections than expected.
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        server.setSoTimeout(5000);
        savedContextPath = ClientConfig.getContextPath();
        savedPoolSize = ClientConfig.getConnectionPoolInitialedSize();
        // init 只在没有客户端时才建连接池
        shared = StubServer.takeShared();
    }

    @After
    public void tearDown() throws Exception {
        shared.restore();
        ClientConfig.setContextPath(savedContextPath);
        ClientConfig.setConnectionPoolInitialedSize(savedPoolSize);
        LogUtil.clean();
        server.close();
    }

    /**
     * init takes a file path, so the text is written as UTF-8 to a new temporary file and that
     * file's path is returned.
     */
    private String yaml(String text) throws Exception {
        File f = tmp.newFile();
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f.getPath();
    }

    @Test
    public void yamlConfigFileInit() throws Exception {
        File logDir = tmp.newFolder("log");
        int port = server.getLocalPort();
        // The expected context path comes from joining the ingressUrl path "/bss" with the prefix
        // "svs", giving "/bss/svs". Host and port give the remote-host string checked below.
        String conf = yaml("kcsp:\n"
                + "  ingressUrl: http://127.0.0.1:" + port + "/bss\n"
                + "  svs:\n"
                + "    prefix: svs\n"
                + "    log_file_location: '" + logDir.getPath() + "'\n"
                + "    connectionPoolInitialedSize: 2\n");

        assertTrue(helper.init(conf));
        assertEquals("/bss/svs", ClientConfig.getContextPath());
        assertEquals(2, ClientConfig.getConnectionPoolInitialedSize());
        assertTrue(ClientConfig.getRemoteHosts().startsWith("127.0.0.1:" + port));
        assertNotNull(Svs2ClientHelper.client);
        // 连接池按配置数向 ingressUrl 的地址建连接
        for (int i = 0; i < 2; i++) {
            // Each accept blocks until one pooled connection arrives. Two accepts match
            // connectionPoolInitialedSize 2.
            Socket s = server.accept();
            s.close();
        }

        // 日志写到 <log_file_location>/svsclient.log（JUL轮转个数>1时文件名后加 ".0"）
        LogUtil.info("logged after yaml init");
        LogUtil.clean();
        // The file is read only after LogUtil.clean(). On failure, the assertion message prints
        // the whole log.
        String log = new String(Files.readAllBytes(new File(logDir, "svsclient.log.0").toPath()), "UTF-8");
        assertTrue(log, log.contains("logged after yaml init"));
    }

    @Test
    public void unusableConfigRefused() throws Exception {
        // 空文件
        assertFalse(helper.init(yaml("")));
        // ingressUrl 不是URL
        assertFalse(helper.init(yaml("kcsp:\n  ingressUrl: 127.0.0.1:5000/bss\n")));
        // After both refused inits, no client exists and the context path saved in setUp is
        // unchanged. This holds even though the second file has a "/bss" path, so a refused file
        // is not partly applied.
        assertNull(Svs2ClientHelper.client);
        assertEquals(savedContextPath, ClientConfig.getContextPath());
    }
}
