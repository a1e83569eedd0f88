/*
 * Selects the load balancer used to spread calls. There is only the DEFAULT constant, which holds
 * a WeightRandomLoadBalancer.
 */
package com.meltevo.svs.client.enums;

import com.meltevo.kgsp.svs.loadbalance.LoadBalancer;
import com.meltevo.kgsp.svs.loadbalance.WeightRandomLoadBalancer;

public enum LoadBalancerAlg {
    /** 默认 */
    DEFAULT(-1, "", new WeightRandomLoadBalancer());

    private int valueInt;
    private String valueStr;
    private LoadBalancer loadBalancer;

    private LoadBalancerAlg(int valueInt, String valueStr, LoadBalancer loadBalancer) {
        this.valueInt = valueInt;
        this.valueStr = valueStr;
        this.loadBalancer = loadBalancer;
    }

    public int value() {
        return this.valueInt;
    }

    public String defName() {
        return this.valueStr;
    }

    /**
     * @return 负载均衡器
     */
    public LoadBalancer loadBalancer() {
        return this.loadBalancer;
    }

    /**
     * @return 枚举，找不到返回 DEFAULT
     */
    public static LoadBalancerAlg valueOf(int value) {
        // With DEFAULT as the only constant, any code either matches it (-1) or falls back to it,
        // so this always returns DEFAULT.
        for (LoadBalancerAlg e : LoadBalancerAlg.values()) {
            if (e.valueInt == value) {
                return e;
            }
        }
        return DEFAULT;
    }


    public static LoadBalancerAlg nameOf(String defName) {
        // As with valueOf, every input, null included, ends up at DEFAULT.
        for (LoadBalancerAlg e : LoadBalancerAlg.values()) {
            if (e.valueStr.equals(defName)) {
                return e;
            }
        }
        return DEFAULT;
    }
}
