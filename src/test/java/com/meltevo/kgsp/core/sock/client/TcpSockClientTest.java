/*
 * Exercises TcpSockClient and SockClientPool against an in-process loopback server whose behaviour
 * each test tunes through two counters. The accept thread counts connections and hands each socket
 * to its own thread running serve. serve splits every reply into two writes, so the client has to
 * keep reading until the end marker, and dropFirst makes the next connections close without
 * replying, which drives the retry paths. JUnit builds a fresh instance per test, so both counters
 * start at zero in every test.
 */
package com.meltevo.kgsp.core.sock.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.meltevo.kgsp.core.exception.KcException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * TcpSockClient / SockClientPool 对本机(127.0.0.1)报文服务器收发, 按结束标志读完应答, 断线后重试
 */
public class TcpSockClientTest {

    private static final String REQ = "<msg><msg_head><msg_id>1007</msg_id></msg_head><msg_body>abc</msg_body></msg>";

    private ServerSocket server;
    private int port;
    // 前几个连接读完请求后直接断开
    private final AtomicInteger dropFirst = new AtomicInteger();
    private final AtomicInteger connections = new AtomicInteger();

    @Before
    public void startServer() throws Exception {
        // Port 0 takes any free port, which is read back into port for the clients.
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        port = server.getLocalPort();
        Thread t = new Thread(new Runnable() {
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket s = server.accept();
                        connections.incrementAndGet();
                        new Thread(new Runnable() {
                            public void run() {
                                serve(s);
                            }
                        }).start();
                    } catch (Exception e) {
                        return;
                    }
                }
            }
        });
        // A daemon thread cannot keep the JVM alive; closing the server in stopServer makes accept
        // throw, and the loop returns.
        t.setDaemon(true);
        t.start();
    }

    @After
    public void stopServer() throws Exception {
        server.close();
    }

    // 每读到一个以</msg>结尾的请求, 分两次写回应答(中间停顿), 应答以</msg>结尾
    private void serve(Socket s) {
        try {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            ByteArrayOutputStream req = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                req.write(buf, 0, n);
                // The whole buffer is decoded after each read, because the end marker may be split
                // across two reads.
                if (!req.toString("UTF-8").endsWith("</msg>")) {
                    continue;
                }
                // getAndDecrement checks and counts down in one step; with dropFirst at 2, the
                // first two complete requests are dropped and the third is answered.
                if (dropFirst.getAndDecrement() > 0) {
                    s.close();
                    return;
                }
                out.write("<msg><resp>".getBytes("UTF-8"));
                out.flush();
                Thread.sleep(50);
                // The echoed number is the request's byte count: REQ is 77 ASCII bytes, so the
                // reply is <msg><resp>echo:77</resp></msg>.
                out.write(("echo:" + req.size() + "</resp></msg>").getBytes("UTF-8"));
                out.flush();
                // The buffer is reset so that a second request on the same connection is counted
                // from zero.
                req.reset();
            }
            s.close();
        } catch (Exception e) {
        }
    }

    @Test
    public void clientAndPoolReadReplyUntilEndMarker() throws Exception {
        TcpSockClient client = new TcpSockClient("127.0.0.1", port, 5);
        String expected = "<msg><resp>echo:" + REQ.length() + "</resp></msg>";
        assertEquals(expected, new String(client.sendAndRecv(REQ, "</msg>"), "UTF-8"));
        // 同一连接再发一次
        assertEquals(expected, new String(client.sendAndRecv(REQ, "</msg>"), "UTF-8"));
        // Two requests through one client opened only one connection.
        assertEquals(1, connections.get());
        client.close();

        SockClientPool pool = new SockClientPool();
        pool.init("127.0.0.1", port, 5, 2);
        for (int i = 0; i < 3; i++) {
            TcpSockClient c = pool.pop();
            assertEquals(expected, new String(c.sendAndRecv(REQ, "</msg>"), "UTF-8"));
            pool.push(c);
        }
        // 连接被复用
        assertEquals(2, connections.get());
        pool.clean();
    }

    @Test
    public void retriesAfterServerDropsConnection() throws Exception {
        dropFirst.set(2);
        TcpSockClient client = new TcpSockClient("127.0.0.1", port, 5, 3, 0);
        String reply = new String(client.sendAndRecv(REQ, "</msg>"), "UTF-8");
        assertEquals("<msg><resp>echo:" + REQ.length() + "</resp></msg>", reply);
        // Two dropped connections plus the one that answered make three.
        assertEquals(3, connections.get());
        client.close();

        // 重试次数用完后报 100215
        dropFirst.set(100);
        // dropFirst at 100 drops every connection this call opens, and with the fourth argument at
        // 1 it ends in the error below.
        TcpSockClient once = new TcpSockClient("127.0.0.1", port, 5, 1, 0);
        try {
            once.sendAndRecv(REQ, "</msg>");
            fail("expected failure");
        } catch (KcException e) {
            assertEquals(100215, e.getErrorNo());
        }
    }

    @Test
    public void replyOfWholeBuffersEndsAtReadTimeout() throws Exception {
        // 无结束标志, 应答恰为 8192 字节且不断开: 读超时即结束, 不丢弃不重发
        final ServerSocket full = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    Socket s = full.accept();
                    s.getInputStream().read(new byte[1024]);
                    s.getOutputStream().write(new byte[8192]);
                    // Holding the socket open for 5 seconds keeps end-of-stream from ending the
                    // client's read.
                    Thread.sleep(5000);
                    s.close();
                } catch (Exception e) {
                }
            }
        });
        t.setDaemon(true);
        t.start();
        TcpSockClient client = new TcpSockClient("127.0.0.1", full.getLocalPort(), 1, 1, 0);
        // Without an end marker, exactly the 8192 bytes sent come back.
        assertEquals(8192, client.sendAndRecv(REQ).length);
        client.close();
        full.close();
    }

    @Test
    public void poolRefusesBeyondMaxSize() throws Exception {
        SockClientPool pool = new SockClientPool();
        pool.init("127.0.0.1", port, 5, 1, 1);
        TcpSockClient c = pool.pop();
        assertNotNull(c);
        // With the last init argument at 1, a second pop while the first client is still out
        // returns null.
        assertNull(pool.pop());
        pool.push(c);
        // push returns the client to the pool, and the next pop hands back that same instance.
        assertSame(c, pool.pop());
    }
}
