package com.meltevo.kgsp.svs.loadbalance;

/**
 * Strategy whose choose() picks one ServiceNode, using a LoadBalancer and a status monitor set on
 * it beforehand.
 */
public interface Rule {
    ServiceNode choose();

    void setLoadBalancer(LoadBalancer loadBalancer);
    LoadBalancer getLoadBalancer();

    void setServiceNodeMonitor(ServiceNodeStatusMonitor listener);
    ServiceNodeStatusMonitor getServiceNodeMonitor();
}
