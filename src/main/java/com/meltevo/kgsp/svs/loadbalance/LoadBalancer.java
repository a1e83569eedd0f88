/*
 * Contract for a pool of ServiceNode entries that can be added singly or in bulk, removed, listed,
 * and chosen from one at a time.
 */
package com.meltevo.kgsp.svs.loadbalance;

import java.util.List;

public interface LoadBalancer{
    void addServiceNode(ServiceNode serviceNode);

    void delServiceNode(ServiceNode serviceNode);

    ServiceNode chooseServiceNode();

    void addServiceNodes(List<ServiceNode> serviceNodes);

    List<ServiceNode> getAllServiceNodes();
}
