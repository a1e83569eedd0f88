/*
 * Wraps another load balancer and keeps the nodes it finds dead out of it. Nodes added while alive
 * go straight to the wrapped balancer; dead ones are deleted from it and queued in failNode.
 * chooseServiceNode asks the wrapped balancer up to ten times, queues any dead pick and starts the
 * health thread. Every three seconds that thread pings the queued nodes and returns recovered ones
 * to the wrapped balancer. getAllServiceNodes reports both sets.
 */
package com.meltevo.kgsp.svs.loadbalance;

import com.meltevo.kgsp.svs.log.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

public class ServiceNodeMonitor implements LoadBalancer, ServiceNodeStatusMonitor {
    private LoadBalancer loadBalancer;
    private final HealthCheck healthCheck;
    private Thread healthCheckThread;
    private final List<ServiceNode> failNode = Collections.synchronizedList(new LinkedList<ServiceNode>());

    public ServiceNodeMonitor(LoadBalancer loadBalancer){
        this.loadBalancer = loadBalancer;
        this.healthCheck = new HealthCheck();
    }

    public void setLoadBalancer(LoadBalancer lb) {
        this.loadBalancer = lb;
    }

    public LoadBalancer getLoadBalancer() {
        return loadBalancer;
    }

    @Override
    public void addServiceNode(ServiceNode serviceNode) {
        // Unlike the dead path, an alive node is only forwarded, never queued.
        if( serviceNode.isAlive() ) {
            loadBalancer.addServiceNode(serviceNode);
            return;
        }
        loadBalancer.delServiceNode(serviceNode);
        failNode.add(serviceNode);
    }

    @Override
    public void delServiceNode(ServiceNode serviceNode) {
        // Only forwards the removal; the node is not queued for health checks.
        loadBalancer.delServiceNode(serviceNode);
    }

    @Override
    public ServiceNode chooseServiceNode() {
        // With no wrapped balancer there is nothing to ask, so null comes back before any try.
        if(loadBalancer == null) {
            return null;
        }
        ServiceNode serviceNode = null;
        int count = 0;
        // count runs 0 to 9 for ten calls; when all ten fail, the exit check leaves count at 11,
        // so the warning below fires.
        while(serviceNode == null && count++ < 10) {
            serviceNode = loadBalancer.chooseServiceNode();
            if(serviceNode == null) {
                continue;
            }
            if(serviceNode.isAlive()) {
                LogUtil.debug("service node is alive:%s", serviceNode.getId());
                return serviceNode;
            }
            // move the dead node to the fail list and start the background health check
            LogUtil.debug("service node not alive:%s", serviceNode.getId());
            loadBalancer.delServiceNode(serviceNode);
            failNode.add(serviceNode);
            // start() does nothing while a health thread is already running.
            this.start();
            serviceNode = null;
            continue;
        }
        if (count >= 10) {

            LogUtil.warn("No available alive servers after 10 tries from load balancer: "
                    + loadBalancer);
        }
        return serviceNode;
    }

    @Override
    public void addServiceNodes(List<ServiceNode> serviceNodes) {
        for(ServiceNode serviceNode : serviceNodes) {
            addServiceNode(serviceNode);
        }
    }

    @Override
    public List<ServiceNode> getAllServiceNodes(){
        List<ServiceNode> serviceNodes=new ArrayList<ServiceNode>();
        // Builds a new list with the wrapped balancer's nodes first, then the queued dead ones.
        serviceNodes.addAll(loadBalancer.getAllServiceNodes());
        serviceNodes.addAll(failNode);
        return serviceNodes;
    }

    private class HealthCheck implements Runnable {
        @Override
        public void run() {
            long healthCheckIntervalMs=3000;
            long healthCheckIntervalNanos = healthCheckIntervalMs * 1000000l;


            LogUtil.info("health check start!");
            while (true) {

                // The first ping happens at least three seconds after the thread starts; stop()
                // cuts the park short by interrupting it.
                LockSupport.parkNanos(healthCheckIntervalNanos);
                // An empty queue ends the thread; the next dead pick in chooseServiceNode starts a
                // new one.
                if(failNode.size()==0) {

                    LogUtil.info("health check stop!");
                    break;
                }
                if (Thread.currentThread().isInterrupted()) {
                    LogUtil.info("health check stop!");
                    break;
                }
                for (int i=0;i < failNode.size();i++) {
                    ServiceNode node=failNode.get(i);
                    Ping ping = node.getPing()==null?new BasePing():node.getPing();
                    boolean health = ping.isAlive(node);
                    if (health) {
                        node.setAlive(true);
                        // Recovered nodes go to the wrapped balancer directly, not through this
                        // class's addServiceNode.
                        loadBalancer.addServiceNode(node);
                        failNode.remove(i);

                    }

                }
            }
        }
    }

    @Override
    public synchronized int start(){
        // Synchronized, together with stop(), so start and stop calls do not race over
        // healthCheckThread.
        if (healthCheckThread==null||!healthCheckThread.isAlive()){
            healthCheckThread =new Thread(healthCheck);
            healthCheckThread.setName("check-node-health");
            healthCheckThread.start();
        }
        return 0;
    }

    @Override
    public synchronized int stop(){
        if (healthCheckThread!=null&&healthCheckThread.isAlive()){
            healthCheckThread.interrupt();
        }
        return 0;
    }
}
