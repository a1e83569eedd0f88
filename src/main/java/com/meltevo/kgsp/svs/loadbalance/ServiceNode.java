/*
 * Describes one backend endpoint by host and port, with a string id, an alive flag, a weight, an
 * optional payload of type T and an optional Ping probe. The id and the alive flag are volatile,
 * so a change written by one thread is seen by other threads that read it. The other fields have
 * no such guarantee.
 */
package com.meltevo.kgsp.svs.loadbalance;

public class ServiceNode<T> {
    private String host;

    private int port;

    private volatile String id;

    private volatile boolean isAliveFlag;

    private int weight;

    private T res;

    /**
     * No constructor sets the probe, so it stays null until setPing is called.
     */
    private Ping ping;

    public ServiceNode(String host, int port) {
        this(host,port,null);
    }

    public ServiceNode(String host, int port, T res) {
        this.host = host;
        this.port = port;
        // The id is built once from the constructor arguments; for example, host svs-a and port
        // 9000 give svs-a:9000. A later setHost or setPort leaves it unchanged unless setId is
        // also called.
        this.id = host + ":" + port;
        // A new node starts out alive with weight 1, and the two-argument constructor leaves the
        // payload null.
        this.isAliveFlag = true;
        this.weight = 1;
        this.res = res;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setAlive(boolean isAliveFlag) {
        this.isAliveFlag = isAliveFlag;
    }

    public boolean isAlive() {
        return isAliveFlag;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public T getRes() {
        return res;
    }

    public void setRes(T res) {
        this.res = res;
    }

    public Ping getPing() {
        return ping;
    }

    public void setPing(Ping ping) {
        this.ping = ping;
    }

    @Override
    public String toString() {
        // The weight and the ping probe are left out of this text.
        return "ServiceNode{" +
                "host='" + host + '\'' +
                ", port=" + port +
                ", id='" + id + '\'' +
                ", isAliveFlag=" + isAliveFlag +
                ", res=" + res +
                '}';
    }
}
