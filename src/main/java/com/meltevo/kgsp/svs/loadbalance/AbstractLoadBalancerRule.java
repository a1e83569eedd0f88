/*
 * Base for Rule implementations that stores the LoadBalancer and the ServiceNodeStatusMonitor a
 * rule works with, and leaves choose() to subclasses. Both references are null until their setters
 * are called, so they must be set before choose() can use them.
 */
package com.meltevo.kgsp.svs.loadbalance;

public abstract class AbstractLoadBalancerRule implements Rule {
    private LoadBalancer loadBalancer;
    private ServiceNodeStatusMonitor serviceNodeMonitor;

    @Override
    public LoadBalancer getLoadBalancer() {
        return loadBalancer;
    }

    @Override
    public void setLoadBalancer(LoadBalancer loadBalancer) {
        this.loadBalancer = loadBalancer;
    }

    @Override
    public ServiceNodeStatusMonitor getServiceNodeMonitor() {
        return serviceNodeMonitor;
    }

    @Override
    public void setServiceNodeMonitor(ServiceNodeStatusMonitor serviceNodeMonitor) {
        this.serviceNodeMonitor = serviceNodeMonitor;
    }
}
