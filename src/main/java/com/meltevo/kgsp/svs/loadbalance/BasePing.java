/*
 * Probes a node by opening a plain TCP connection to its host and port and closing it at once.
 * True means only that the port accepted a connection, not that the service answered.
 */
package com.meltevo.kgsp.svs.loadbalance;

import com.meltevo.kgsp.svs.log.LogUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class BasePing implements Ping {
    @Override
    public boolean isAlive(ServiceNode node) {
        String hostname = node.getHost();
        int port = node.getPort();
        // Connect timeout in milliseconds, so an unreachable host can hold isAlive for about three
        // seconds.
        int timeout = 3000;
        Socket socket = new Socket();
        boolean isConnected = false;
        try {
            socket.connect(new InetSocketAddress(hostname, port), timeout);
            isConnected = socket.isConnected();
        } catch (IOException e) {
            // Any connect failure, an unknown host or a timeout included, is logged here and
            // leaves the result false.
            LogUtil.error("socket connect failed:" + hostname + " " + port, e);
        } finally {
            try {
                // Closing in finally releases the socket whether or not the connect succeeded.
                socket.close();
            } catch (IOException e) {
                LogUtil.error("socket close failed:" + hostname + " " + port, e);
            }
        }
        return isConnected;
    }
}
