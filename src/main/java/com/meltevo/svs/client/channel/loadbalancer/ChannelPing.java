/*
 * Liveness test for load-balanced nodes that reuses the node's own pooled connection when there is
 * one, rather than making a separate probe.
 */
package com.meltevo.svs.client.channel.loadbalancer;

import com.meltevo.kgsp.svs.channel.Channel;
import com.meltevo.kgsp.svs.channel.pool.ChannelPool;
import com.meltevo.kgsp.svs.exception.KcSvsChannelException;
import com.meltevo.kgsp.svs.loadbalance.BasePing;
import com.meltevo.kgsp.svs.loadbalance.Ping;
import com.meltevo.kgsp.svs.loadbalance.ServiceNode;
import com.meltevo.kgsp.svs.log.LogUtil;

/**
 * 通过节点的连接池检查服务器是否存活：取一个连接，未打开则打开，再放回；
 * 节点没有连接池时用TCP连接检查（BasePing）
 */
public class ChannelPing implements Ping {

    @Override
    public boolean isAlive(ServiceNode node) {
        if (!(node.getRes() instanceof ChannelPool)) {
            return new BasePing().isAlive(node);
        }
        ChannelPool pool = (ChannelPool) node.getRes();
        Channel channel = pool.pop();
        // A null from pop counts as a failed check.
        if (channel == null) {
            return false;
        }
        try {
            if (!channel.isOpen()) {
                channel.open();
            }
            return channel.isOpen();
        } catch (KcSvsChannelException e) {
            LogUtil.error("ping %s failed: %s", node.getId(), e.getMessage());
            return false;
        } finally {
            // The borrowed channel goes back to the pool whatever the outcome, including a failed
            // open, so a ping never takes entries out of the pool.
            pool.push(channel);
        }
    }
}
