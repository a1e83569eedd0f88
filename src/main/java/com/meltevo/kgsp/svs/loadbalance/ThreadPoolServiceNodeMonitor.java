/*
 * Wraps a delegate LoadBalancer so that callers only ever receive nodes reported alive. A dead
 * node is removed from the delegate and handed to a HealthCheckTask on a thread pool that starts
 * on first need. The task pings the node, puts it back into the delegate once the ping succeeds,
 * and otherwise resubmits itself after a one-second pause. The volatile pool field is shared by
 * callers and tasks; start and stop are synchronized to create or shut it down.
 */
package com.meltevo.kgsp.svs.loadbalance;

import com.meltevo.kgsp.svs.log.LogUtil;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 带线程池的服务节点监控，服务节点由线程池中的线程进行检活并管理
 *
 */
public class ThreadPoolServiceNodeMonitor implements LoadBalancer, ServiceNodeStatusMonitor {
    // 负载均衡的实现策略，默认提供了随机算法的类
    private LoadBalancer loadBalancer;
    // 心跳监测的线程池
    private volatile ThreadPoolExecutor pool = null;
    // 并发线程数
    private int corePoolSize = 1;
    /**
     * Evaluated at field initialisation from the initial corePoolSize, so it is 2. With the
     * unbounded queue used in start, ThreadPoolExecutor never grows past corePoolSize, so health
     * checks run one at a time.
     */
    private int maximumPoolSize = corePoolSize * 2;

    // 使用默认WeightRandomLoadBalancer算法
    public ThreadPoolServiceNodeMonitor() {
        this.loadBalancer = new WeightRandomLoadBalancer();
    }

    // 用户自己实现的LoadBalancer接口的类
    public ThreadPoolServiceNodeMonitor(LoadBalancer loadBalancer) {
        this.loadBalancer = loadBalancer;
    }

    @Override
    public void addServiceNode(ServiceNode serviceNode) {
		// A dead node is first removed from the delegate, so the delegate never offers it again
		// until a health check re-adds it.
		if (serviceNode.isAlive()) {
			loadBalancer.addServiceNode(serviceNode);
		} else {
			loadBalancer.delServiceNode(serviceNode);
			healthCheck(serviceNode);
		}
    }

    @Override
    public void delServiceNode(ServiceNode serviceNode) {
        loadBalancer.delServiceNode(serviceNode);
    }

    @Override
    public ServiceNode chooseServiceNode() {
        if (loadBalancer == null) {
            LogUtil.error("loadBalancer is null!");
            return null;
        }
        // 获取服务节点
        ServiceNode serviceNode = null;
        // 最多尝试10次来找到一个存活的服务节点:
        int count = 0;
        // Post-increment compares the old value, so the body runs at most 10 times. A dead or null
        // pick consumes a try. When the loop runs out, count is 11 and serviceNode is null.
        while (serviceNode == null && count++ < 10) {
            // 从负载均衡接口的类实现中得到服务节点
            serviceNode = loadBalancer.chooseServiceNode();
            // 判断是否有空节点
            if (serviceNode == null) {
                continue;
            } else if (serviceNode.isAlive()) {// 判断服务节点是否存活:
                LogUtil.debug("service node is alive:%s", serviceNode.toString());
                return serviceNode;
            } else {// 既不为null也不存活，将其从列表中删除并交给检活任务
                LogUtil.debug("service node not alive:%s", serviceNode.toString());
                // The node is not alive here, so addServiceNode takes its removal and health-check
                // branch; resetting to null keeps the loop going.
                addServiceNode(serviceNode);
                serviceNode = null;
            }
        }
        if (count >= 10) {
            LogUtil.warn("No available alive servers after 10 tries from load balancer: " + loadBalancer);
        }
        return serviceNode;
    }

    @Override
    public void addServiceNodes(List<ServiceNode> serviceNodes) {
        for (ServiceNode serviceNode : serviceNodes) {
            addServiceNode(serviceNode);
        }
    }

    @Override
    public List<ServiceNode> getAllServiceNodes() {
        return loadBalancer.getAllServiceNodes();
    }

    private class HealthCheckTask implements Runnable {
        ServiceNode serviceNode;
        Ping ping;

        HealthCheckTask(ServiceNode serviceNode) {
            this.serviceNode = serviceNode;
         }

        @Override
        public void run() {
            LogUtil.info("health check task start!");
            LogUtil.info(serviceNode.toString());
            // 判断节点联通状态
            ping = serviceNode.getPing() == null ? new BasePing() : serviceNode.getPing();
            boolean health = ping.isAlive(serviceNode);
            LogUtil.info("health is " + health);
            // Success marks the node alive and returns it to the delegate; the task is not
            // resubmitted, so checking for this node stops.
            if (health) {// 活着
                // 设为活着
                serviceNode.setAlive(true);
                // 加入负载均衡池
                loadBalancer.addServiceNode(serviceNode);
                LogUtil.info("health check task stop!");
            } else {
			    // 线程池仍在运行时重新提交本检活任务
			    if (pool != null && !pool.isShutdown()) {
			    	// 隔一段时间再检，不空转
			    	try {
			    		// The pause occupies the pool's thread, so other queued checks wait behind
			    		// it.
			    		Thread.sleep(1000);
			    	} catch (InterruptedException e) {
			    		// An interrupt, such as shutdownNow from stop, ends the task without
			    		// resubmitting it; the node stays out of the delegate.
			    		return;
			    	}
			    	// Resubmitting the same instance puts it at the tail of the queue, so checks
			    	// for several dead nodes take turns.
			    	pool.execute(this);
			    }
		        LogUtil.info("health check task stop!");
		    }
        }
    }
	
    private void healthCheck(ServiceNode serviceNode) {
		// 初始化线程池
		if (pool == null || pool.isShutdown()) {
			start();
		}
		// Each call queues a new task, so reporting the same dead node twice gives two checks for
		// it.
		pool.execute(new HealthCheckTask(serviceNode));
	}

    @Override
	public synchronized int start() {
		// 初始化线程池
		if (pool != null && !pool.isShutdown()) {
			LogUtil.warn("ThreadPool is running.");
		} else {
			// Keep-alive of zero applies only to threads above the core size.
			pool = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
		}
		return 0;
	}

    @Override
	public synchronized int stop() {
		if (pool != null && !pool.isShutdown()) {
			// Running tasks are interrupted and queued checks are dropped; their nodes return only
			// if added again.
			pool.shutdownNow();
		}
		return 0;
	}
}
