/*
 * Supplies connection settings to channel clients, reading each one from ClientConfig on every
 * call and using a built-in default when the configured value is empty or not positive. The host
 * list is parsed from a comma-separated string into maps with "host" and "port" keys. The
 * load-balancer and ping strategies are built from the configured names.
 */
package com.meltevo.svs.client.channel;

import com.meltevo.kgsp.core.util.StringUtil;
import com.meltevo.kgsp.svs.loadbalance.LoadBalancer;
import com.meltevo.kgsp.svs.loadbalance.Ping;
import com.meltevo.kgsp.svs.log.LogUtil;
import com.meltevo.svs.client.channel.loadbalancer.ChannelPing;
import com.meltevo.svs.client.config.ClientConfig;
import com.meltevo.svs.client.enums.LoadBalancerAlg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractChannelClient implements ChannelClient {


    /**
     * 服务器默认端口
     */
    private static final int defaultPort = 5000;
    /**
     * 默认负载均衡算法
     */
    private static final String defaultLoadBalancerName = "WeightRandomLoadBalancer";
    /**
     * 默认Ping连通性测试处理算法
     */
    private static final String defaultPingName = "ChannelPing";

    /**
     * 默认重试次数
     */
    private int defaultRetryCount = 3;

    /**
     * 默认重试等待时间
     */
    private int defaultRetryWait = 1000;


    /**
     * A configured count of zero or less falls back to 3 retries; getRetryWait does the same with
     * a wait of 1000.
     */
    public int getRetryTimes() {
        int value = ClientConfig.getConnectionRetryTimes();
        if (value <= 0) {
            value = defaultRetryCount;
        }
        return value;
    }

    public int getRetryWait() {
        int value = ClientConfig.getConnectionRetryWait();
        if (value <= 0) {
            value = defaultRetryWait;
        }
        return value;
    }

    public String getLoadBalancerName() {
        String value = ClientConfig.getLoadBalancerName();
        if (StringUtil.isEmpty(value)) {
            value = defaultLoadBalancerName;
        }
        return value;
    }


    /**
     * The configured name, or WeightRandomLoadBalancer when it is empty, is resolved through
     * LoadBalancerAlg; what happens on an unknown name depends on nameOf.
     */
    public LoadBalancer getLoadBalancer() {
        return LoadBalancerAlg.nameOf(getLoadBalancerName()).loadBalancer();
    }


    public String getPingName() {
        String value = ClientConfig.getPingName();
        if (StringUtil.isEmpty(value)) {
            value = defaultPingName;
        }
        return value;
    }


    public Ping getPing() {
        // Both branches return a new ChannelPing, so any configured ping name yields that
        // strategy.
        if (defaultPingName.equalsIgnoreCase(getPingName())) {
            return new ChannelPing();
        }
        return new ChannelPing();
    }


    public List<Map<String, Object>> getRemoteHosts() {
        List<Map<String, Object>> mapList = new ArrayList<>();
        String value = ClientConfig.getRemoteHosts();
        if (StringUtil.isEmpty(value)) {
            LogUtil.error("remote hosts is null");
            return mapList;
        }

        String[] hosts = value.split(",");

        if (hosts == null || hosts.length == 0) {
            LogUtil.error("remote hosts is null");
            return mapList;
        }

        for (String host : hosts) {
            // Each entry is split on colons. "hostA:6000" gives host "hostA" and port 6000, while
            // "hostA" alone, or an entry with more than one colon, keeps the default port 5000 and
            // takes the text before the first colon as the host.
            String[] parts = host.split(":");
            String ip = parts[0];

            int port = defaultPort;
            if (parts.length == 2) {
                port = parsePort(parts[1]);
            }
            Map<String, Object> map = new HashMap<>();
            map.put("host", ip);
            map.put("port", port);
            mapList.add(map);
        }
        return mapList;
    }

    /**
     * A non-numeric value such as "abc" keeps the default 5000; a number outside 1 to 65535 is
     * logged but still returned unchanged.
     */
    private int parsePort(String number) {
        int port = defaultPort;

        try {
            port = Integer.parseInt(number);
        } catch (NumberFormatException ex) {
            LogUtil.error("Unable to convert input string : %s to int", number);
        }

        if (port < 1 || port > 65535) {
            LogUtil.error("Port number input error:%s", number);
        }

        return port;
    }

}
