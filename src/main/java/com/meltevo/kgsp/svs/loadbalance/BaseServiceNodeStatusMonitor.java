/*
 * Holds nodes found dead and revives them in the background. addServiceNode removes a dead node
 * from the load balancer and queues it in failNode. A thread started by start() wakes every three
 * seconds and pings each queued node; on success it marks the node alive, hands it back to the
 * balancer and dequeues it. The thread ends once the queue is empty or it is interrupted, so
 * start() must be called again after new failures.
 */
package com.meltevo.kgsp.svs.loadbalance;

import com.meltevo.kgsp.svs.log.LogUtil;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

public class BaseServiceNodeStatusMonitor implements ServiceNodeStatusMonitor {
    private LoadBalancer loadBalancer;
    private final HealthCheck healthCheck;
    private Thread healthCheckThread;
    private final List<ServiceNode> failNode = Collections.synchronizedList(new LinkedList<ServiceNode>());

    public BaseServiceNodeStatusMonitor(LoadBalancer loadBalancer){
        this.loadBalancer = loadBalancer;
        this.healthCheck = new HealthCheck();
    }

    public LoadBalancer getLoadBalancer() {
        return loadBalancer;
    }

    public void setLoadBalancer(LoadBalancer loadBalancer) {
        this.loadBalancer = loadBalancer;
    }

    @Override
    public void addServiceNode(ServiceNode serviceNode) {
        // Alive nodes are ignored here and are not added to the balancer.
        if( serviceNode.isAlive() ) {
            return;
        }
        loadBalancer.delServiceNode(serviceNode);
        failNode.add(serviceNode);
    }

    @Override
    public void addServiceNodes(List<ServiceNode> serviceNodes) {
        for(ServiceNode serviceNode : serviceNodes) {
            addServiceNode(serviceNode);
        }
    }

    private class HealthCheck implements Runnable {
        @Override
        public void run() {
            long healthCheckIntervalMs=3000;
            // 3000 ms times 1,000,000 gives 3,000,000,000 ns, which is beyond int range, so the
            // arithmetic stays in long.
            long healthCheckIntervalNanos = healthCheckIntervalMs * 1000000l;


            LogUtil.info("health check start!");
            while (true) {

                // Sleeps before the first check, so a node queued at start waits at least three
                // seconds; an interrupt from stop() ends the park early.
                LockSupport.parkNanos(healthCheckIntervalNanos);
                if(failNode.size()==0) {

                    LogUtil.info("health check stop!");
                    break;
                }
                // The interrupt flag stays set after park returns, which is how a stop() call is
                // noticed here.
                if (Thread.currentThread().isInterrupted()) {
                    LogUtil.info("health check stop!");
                    break;
                }
                for (int i=0;i < failNode.size();i++) {
                    ServiceNode node = failNode.get(i);
                    // Nodes without their own Ping fall back to a BasePing.
                    Ping ping = node.getPing()==null?new BasePing():node.getPing();
                    boolean health = ping.isAlive(node);
                    if (health) {
                        node.setAlive(true);
                        loadBalancer.addServiceNode(node);
                        failNode.remove(i);
                    }
                }
            }
        }
    }

    @Override
    public synchronized int start(){
        // Synchronized so concurrent callers cannot each spawn a thread; a finished thread is
        // replaced by a new one.
        if (healthCheckThread==null||!healthCheckThread.isAlive()){
            healthCheckThread =new Thread(healthCheck);
            healthCheckThread.setName("check-node-health");
            healthCheckThread.start();
        }
        return 0;
    }

    @Override
    public int stop(){
        if (healthCheckThread!=null&&healthCheckThread.isAlive()){
            healthCheckThread.interrupt();
        }
        return 0;
    }
}
