/*
 * Empty base for LoadBalancer implementations; subclasses must implement every interface method.
 */
package com.meltevo.kgsp.svs.loadbalance;

public abstract class AbstractLoadBalancer implements LoadBalancer {
}
