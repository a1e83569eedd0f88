/*
 * Contract for a component that takes service nodes singly or in bulk and is started and stopped,
 * with each of those two calls returning an int.
 */
package com.meltevo.kgsp.svs.loadbalance;

import java.util.List;

public interface ServiceNodeStatusMonitor {
    void addServiceNode(ServiceNode serviceNode);
    void addServiceNodes(List<ServiceNode> serviceNodes);

    int start();
    int stop();
}
