/*
 * Picks a service node through a load balancer, asking it up to ten times and returning the first
 * pick marked alive. Each dead pick is handed to the status monitor and the monitor is started.
 * Null comes back when every try fails or when either collaborator is null.
 */
package com.meltevo.kgsp.svs.loadbalance;

import com.meltevo.kgsp.svs.log.LogUtil;

public class BaseLoadBalancerRule extends AbstractLoadBalancerRule {
    @Override
    public ServiceNode choose() {
        return choose(this.getLoadBalancer(), this.getServiceNodeMonitor());
    }

    public ServiceNode choose(LoadBalancer lb ,ServiceNodeStatusMonitor listener) {
        if(lb == null || listener==null){
            return null;
        }
        ServiceNode serviceNode = null;
        int count = 0;
        // The post-increment gives exactly ten calls, for count 0 through 9; after the tenth
        // failed try the check reads 10 and leaves count at 11, so the warning below fires.
        while(serviceNode == null && count++ < 10) {
            serviceNode = lb.chooseServiceNode();
            if(serviceNode == null) {
                continue;
            }
            if(serviceNode.isAlive()) {
                LogUtil.debug("service node is alive:%s", serviceNode.getId());
                return serviceNode;
            }
            // hand the dead node to the monitor, which checks it in the background
            LogUtil.debug("service node not alive:%s", serviceNode.getId());
            listener.addServiceNode(serviceNode);
            listener.start();
            serviceNode = null;
            continue;
        }
        if (count >= 10) {

            LogUtil.warn("No available alive servers after 10 tries from load balancer: "
                    + lb);
        }
        return serviceNode;
    }
}
