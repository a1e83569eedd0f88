/*
 * Declares the pooled path a client takes: choose a service node, get its channel pool, pop a
 * channel, send the request and receive the response on that channel, then push the channel back
 * to the pool.
 */
package com.meltevo.svs.client.channel;

import com.meltevo.kgsp.svs.channel.Channel;
import com.meltevo.kgsp.svs.channel.pool.ChannelPool;
import com.meltevo.kgsp.svs.loadbalance.ServiceNode;
import com.meltevo.svs.bss.model.BaseReqModel;
import com.meltevo.svs.bss.model.BaseRespModel;
import com.meltevo.svs.client.BaseClient;

public interface ChannelClient extends BaseClient {


    /**
     * 选择可用节点
     */
    ServiceNode<ChannelPool> chooseServiceNode();

    ChannelPool getChannelPool(ServiceNode<ChannelPool> serviceNode);

    Channel popChannel(ChannelPool channelPool);

    void pushChannel(ChannelPool channelPool, Channel channel);

    BaseRespModel sendAndRecvByChannel(BaseReqModel baseReqModel, Channel channel);

}
