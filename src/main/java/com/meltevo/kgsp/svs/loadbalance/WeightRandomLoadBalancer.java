/*
 * Picks a service node at random, with each node's chance in proportion to a share looked up in
 * the innerWeight table by its weight. Nodes are kept in a synchronized list, and totalWeight
 * holds the sum of their shares. Adding, removing and reweighting a node all adjust that sum, so
 * chooseServiceNode can draw a number in 1..totalWeight and walk the list, subtracting each node's
 * share until the number falls inside one.
 */
package com.meltevo.kgsp.svs.loadbalance;

import com.meltevo.kgsp.svs.log.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

// AbstractLoadBalancer为LoadBalancer接口的抽象实现
/**
 * 加权的随机负载均衡
 *
 */
public class WeightRandomLoadBalancer extends AbstractLoadBalancer {
	/**
	 * A node's weight is used as the index into this table, and a weight past the last index is
	 * clamped to it; index 0 gives 0, so a weight-0 node adds nothing to totalWeight and is never
	 * chosen.
	 */
	private static final int[] innerWeight = { 0, 88761, 71755, 56483, 46273, 36291, 29154, 23254, 18705, 14949, 11916,
			9548, 7620, 6100, 4904, 3906, 3121, 2501, 1991, 1586, 1277, 1024, 820, 655, 526, 423, 335, 272, 215, 172,
			137, 110, 87, 70, 56, 45, 36, 29, 23, 18, 15 };
	/**
	 * Sum of the innerWeight shares of the listed nodes, kept in step by add, delete and the
	 * weight changes.
	 */
	private int totalWeight = 0;

	// 服务列表
	private final List<ServiceNode> serverList;
	// 随机负载均衡可直接使用的原生随机类
	private final Random random;

	/**
	 * 初始化一个空的加权随机负载均衡
	 */
	public WeightRandomLoadBalancer() {
		random = new Random();
		// 可以初始化一个线程安全的ArrayList
		serverList = Collections.synchronizedList(new ArrayList<ServiceNode>());
	}

	@Override
	// 返回一个服务请求对象
	public synchronized ServiceNode chooseServiceNode() {
		// 服务列表没有服务，直接返回null
		if (serverList.isEmpty()) {
			LogUtil.warn("Don not have server available!");
			return null;
		}
		ServiceNode server = null;
		// 用于计算的时的随机数
		long randomTotal = 0;
		int randomNum = 0;
		// 服务列表的Size
		int size = serverList.size();
		int weight = 0;
		// 这里用循环是想取个毫无规律的randomNum,得到的值会很大，取余运算，随机计算在totalWeight范围内的某个值
		for (int i = 0; i < 8; i++) {
			randomTotal = (long) (randomTotal + random.nextInt(255) * Math.pow(10, i));
		}
		// Checked after the draw: with every node at weight 0 the sum is zero, and the remainder
		// below would divide by zero.
		if (totalWeight <= 0) {
			LogUtil.warn("Don not have server available!");
			return null;
		}
		// The remainder lies in 0..totalWeight-1, so adding 1 gives 1..totalWeight.
		randomNum = (int) (randomTotal % totalWeight + 1);
		LogUtil.debug("randomNum = randomTotal:%d %% totalWeight:%d + 1 = %d", randomTotal, totalWeight, randomNum);
		// Example: weights 1 and 2 give shares 88761 and 71755, total 160516; randomNum 100000 is
		// above the first share, drops to 11239, and lands in the second node.
		for (int i = 0; i < size; i++) {
			server = serverList.get(i);// 取出服务，判断权重
			// Same clamp as when the node was added, so the share here matches what was counted
			// into totalWeight.
			weight = server.getWeight() < innerWeight.length ? server.getWeight() : innerWeight.length - 1;
			LogUtil.debug("randomNum:%d <= innerWeight[%d]:%d ? %b", randomNum, weight, innerWeight[weight],
					randomNum <= innerWeight[weight]);
			// 这里是随机权重的精髓：比如第一个服务的权重占比30%，那么随机数在总权重的计算下，有30%的概率落入 (randomNum -
			// 服务1的权重) &&(随机数 - 服务1的权重) <= 服务2的权重
			if (randomNum > 0 && randomNum <= innerWeight[weight]) {
				LogUtil.debug("choose service node:%s", server.toString());
				return server;
			} else {
				// 在权重值中剔除当前的权重值
				randomNum = (randomNum - innerWeight[weight]);
				LogUtil.debug("randomNum -= innerWeight[%d]:%d = %d", weight, innerWeight[weight], randomNum);
			}
		}
		// Reached when randomNum is larger than the sum of all shares walked.
		return null;
	}

	@Override
	public void addServiceNodes(List<ServiceNode> serviceNodes) {
		for (ServiceNode serviceNode : serviceNodes) {
			addServiceNode(serviceNode);
		}
	}

	@Override
	public List<ServiceNode> getAllServiceNodes() {
		return serverList;
	}

	@Override
	public synchronized void addServiceNode(ServiceNode serviceNode) {
		// Null is ignored; otherwise any node with the same id is removed first, taking its share
		// out of totalWeight, so re-adding a node replaces it instead of counting it twice.
		if (serviceNode == null) {
			return;
		}
		// 每一次插入之前都先删除一次
		delServiceNode(serviceNode);
		// 这里会将本服务的权重加进去
		totalWeight += innerWeight[serviceNode.getWeight() < innerWeight.length ? serviceNode.getWeight() : innerWeight.length - 1];
		serverList.add(serviceNode);
		LogUtil.debug("add service node id:%s", serviceNode.getId());
		LogUtil.debug("service node list size:%s", serverList.size());
	}

	@Override
	public synchronized void delServiceNode(ServiceNode serviceNode) {
		if (serviceNode == null) {
			return;
		}
		ServiceNode node = null;
		// Matches on id and subtracts the listed node's own share, which may differ from the
		// argument's weight; a null entry ends the scan.
		for (int i = 0; i < serverList.size(); i++) {
			node = serverList.get(i);
			if (node == null) {
				return;
			} else if (node.getId().equals(serviceNode.getId())) {
				totalWeight -= innerWeight[node.getWeight() < innerWeight.length ? node.getWeight() : innerWeight.length - 1];
				serverList.remove(i);
				LogUtil.debug("del service node id:%s", serviceNode.getId());
				LogUtil.debug("service node list size:%s", serverList.size());
			}
		}
	}

	/**
	 * Raises the weight of the listed node with the argument's id by one, keeping it in
	 * 0..innerWeight.length-2, that is 0..39; a step outside is undone and logged. Example: 38
	 * becomes 39, but 39 would become 40 and is put back.
	 */
	public void increaseWeight(ServiceNode serviceNode) {
		int weight = 0;
		int currentWeight = 0;
		for (ServiceNode server : serverList) {
			if (server.getId().equals(serviceNode.getId())) {
				currentWeight = server.getWeight();
				server.setWeight(currentWeight + 1);
				weight = server.getWeight();
				if (weight >= innerWeight.length - 1) {
					LogUtil.warn("weight is already the mix:%d", weight);
					server.setWeight(currentWeight);
					return;
				} else if (weight < 0) {
					LogUtil.warn("weight is already the min:%d", weight);
					server.setWeight(currentWeight);
					return;
				} else {
					// Swap the old share for the new one so totalWeight still equals the sum of
					// all shares.
					totalWeight -= innerWeight[currentWeight];
					totalWeight += innerWeight[weight];
				}
			} else {
				LogUtil.warn("Don not have service node:%s", serviceNode.toString());
			}
		}
	}

	/**
	 * Same as increaseWeight but one lower, so a node at 0 stays at 0.
	 */
	public void decreaseWeight(ServiceNode serviceNode) {
		int weight = 0;
		int currentWeight = 0;
		for (ServiceNode server : serverList) {
			if (server.getId().equals(serviceNode.getId())) {
				currentWeight = server.getWeight();
				server.setWeight(currentWeight - 1);
				weight = server.getWeight();
				if (weight >= innerWeight.length - 1) {
					LogUtil.warn("weight is already the mix:%d", weight);
					server.setWeight(currentWeight);
					return;
				} else if (weight < 0) {
					LogUtil.warn("weight is already the min:%d", weight);
					server.setWeight(currentWeight);
					return;
				} else {
					totalWeight -= innerWeight[currentWeight];
					totalWeight += innerWeight[weight];
				}
			} else {
				LogUtil.warn("Don not have service node:%s", serviceNode.toString());
			}
		}
	}
}
