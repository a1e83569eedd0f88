package com.meltevo.kgsp.svs.loadbalance;

/**
 * Contract for a liveness probe on one ServiceNode; BasePing implements it with a TCP connect.
 */
public interface Ping {
    /**
     * 检查服务器是否存活
     */
    boolean isAlive(ServiceNode node);
}
