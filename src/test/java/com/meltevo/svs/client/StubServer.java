/*
 * Test helper that starts one shared SVS stub per JVM and returns the initialised Svs2ClientHelper
 * singleton. It also offers a save-and-restore pair for tests that need a client pointing
 * somewhere else. takeShared detaches the default load balancer's nodes, the static client and the
 * remote host list, so a later init builds a fresh client. Shared.restore undoes this and is meant
 * to run afterwards in a finally block.
 */
package com.meltevo.svs.client;

import static org.junit.Assert.assertTrue;

import com.meltevo.kgsp.svs.channel.pool.ChannelPool;
import com.meltevo.kgsp.svs.loadbalance.LoadBalancer;
import com.meltevo.kgsp.svs.loadbalance.ServiceNode;
import com.meltevo.svs.client.channel.LbHttpClient;
import com.meltevo.svs.client.config.ClientConfig;
import com.meltevo.svs.client.enums.LoadBalancerAlg;
import com.meltevo.svs.stub.SvsStubServer;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户端测试共用：在测试JVM内启动一次SVS服务替身（stubs/svs-server，127.0.0.1:5000），
 * 并像用户一样以 init(host, port, timeout) 初始化 Svs2ClientHelper（init 总是连接5000端口）
 */
public final class StubServer {

    /**
     * Stays null until the first helper() call. Because helper() is synchronized, the null check
     * and the start happen once even if test classes call it concurrently.
     */
    private static SvsStubServer server;

    private StubServer() {
    }

    public static synchronized Svs2ClientHelper helper() throws Exception {
        if (server == null) {
            server = SvsStubServer.start(SvsStubServer.DEFAULT_PORT);
            // The init result is asserted, so a failed connection stops the first test here and
            // does not show up later as errors from other calls.
            assertTrue(Svs2ClientHelper.getInstance().init("127.0.0.1", 5000, 10));
        }
        return Svs2ClientHelper.getInstance();
    }

    /**
     * 取出共用的客户端、服务器列表和 LoadBalancerAlg.DEFAULT 的全部节点：之后 init/initServers 新建客户端，
     * 只连测试给的服务器；测试后以 restore() 放回
     */
    public static Shared takeShared() {
        Shared shared = new Shared();
        // Shared captures the nodes in its field initialisers before this loop runs. That order is
        // what lets restore add back the same nodes that are removed here.
        for (ServiceNode node : shared.nodes) {
            shared.lb.delServiceNode(node);
        }
        Svs2ClientHelper.client = null;
        ClientConfig.setRemoteHosts(null);
        return shared;
    }

    public static final class Shared {
        /**
         * Field initialisers run when Shared is constructed, so all four fields record the state
         * just before takeShared clears it.
         */
        private final LoadBalancer lb = LoadBalancerAlg.DEFAULT.loadBalancer();
        private final List<ServiceNode> nodes = new ArrayList<ServiceNode>(lb.getAllServiceNodes());
        private final LbHttpClient client = Svs2ClientHelper.client;
        private final String hosts = ClientConfig.getRemoteHosts();

        /** 停掉测试建的客户端，清理并移出测试加入的节点，放回取出的节点、客户端和服务器列表 */
        public void restore() {
            if (Svs2ClientHelper.client != null) {
                Svs2ClientHelper.client.clean();
            }
            // Loops over a copy so that removing nodes does not disturb the iteration. Only nodes
            // missing from the snapshot, meaning those added during the test, have their pools
            // cleaned and are removed.
            for (ServiceNode node : new ArrayList<ServiceNode>(lb.getAllServiceNodes())) {
                if (!nodes.contains(node)) {
                    ((ChannelPool) node.getRes()).clean();
                    lb.delServiceNode(node);
                }
            }
            // The original nodes are added back only after the test's nodes are gone, which leaves
            // the balancer as it was before takeShared.
            for (ServiceNode node : nodes) {
                lb.addServiceNode(node);
            }
            Svs2ClientHelper.client = client;
            ClientConfig.setRemoteHosts(hosts);
        }
    }
}
