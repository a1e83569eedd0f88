/*
 * Wraps one plain TCP client socket as a Channel. Open connects to the remote host with a timeout
 * that bounds both the connect and each read, the stream getters hand out the socket's streams,
 * and close releases it. The socket field and the last-update and busy state come from the
 * inherited ChannelTimeout. Open must succeed before the stream or TCP_NODELAY methods are called,
 * since they use the socket without a null check. Errors are logged and rethrown as
 * KcSvsChannelException carrying a numeric code.
 */
package com.meltevo.kgsp.svs.channel;

import com.meltevo.kgsp.svs.exception.KcSvsChannelException;
import com.meltevo.kgsp.svs.log.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

/**
 * Socket管道实现类
 *
 * <br/>
 */
public class SocketChannel extends ChannelTimeout implements Channel {
    public static final int DEFAULT_RECV_TIMEOUT = 30000;
    private String remoteHost = null;
    private int remotePort = 5000;
    private int timeout = DEFAULT_RECV_TIMEOUT;
    private volatile boolean isOpen = false;

    public SocketChannel(String host, int port, int timeout) {
        this.remoteHost = host;
        this.remotePort = port;
        // Only a positive timeout replaces the 30000 ms default, so 0 or -1 becomes 30000.
        if (timeout > 0) {
            this.timeout = timeout;
        }
    }

    @Override
    public boolean isOpen() {
        return this.isOpen;
    }

    @Override
    public void open() throws KcSvsChannelException {
        // Repeated open calls on an open channel do nothing, and connect also returns early while
        // a socket exists and is not closed.
        if (isOpen()) {
            return;
        }

        connect();

        this.isOpen = true;
    }

    @Override
    public void close() throws KcSvsChannelException {
        // A channel that was never opened, or is already closed, is left alone without error.
        if (!isOpen() || null == this.socket) {
            return;
        }

        String logPrefix = toString();
        try {
            this.socket.close();
            this.socket = null;

            LogUtil.info("%s: closed", logPrefix);
        } catch (Exception e) {
            // The reference is dropped even on failure, and the throw skips the lastUpdate reset
            // and the isOpen clear below.
            this.socket = null;

            LogUtil.error("%s: close failed: %s", logPrefix, e.getMessage());

            throw new KcSvsChannelException(150304, e);
        }

        // Resets the timestamp stamped at connect back to 0.
        this.setLastUpdate(0);
        this.isOpen = false;
    }

    @Override
    public String getHost() {
        return this.remoteHost;
    }

    @Override
    public int getPort() {
        return this.remotePort;
    }

    @Override
    public InputStream getInputStream() throws KcSvsChannelException {
        try {
            // If open has not succeeded, socket is still null, so this throws NullPointerException
            // rather than KcSvsChannelException.
            return this.socket.getInputStream();
        } catch (IOException e) {
            LogUtil.error("%s: getInputStream failed: %s", this.toString(),
                e.getMessage());

            throw new KcSvsChannelException(150306, e);
        }
    }

    @Override
    public OutputStream getOutputStream() throws KcSvsChannelException {
        try {
            return this.socket.getOutputStream();
        } catch (IOException e) {
            LogUtil.error("%s: getOutputStream failed: %s", this.toString(),
                e.getMessage());

            throw new KcSvsChannelException(150307, e);
        }
    }

    public void setTcpNoDelay(boolean val) throws KcSvsChannelException {
        try {
            this.socket.setTcpNoDelay(val);
        } catch (SocketException e) {
            throw new KcSvsChannelException(150308, e);
        }
    }

    public boolean getTcpNoDelay() throws KcSvsChannelException {
        try {
            return this.socket.getTcpNoDelay();
        } catch (SocketException e) {
            throw new KcSvsChannelException(150308, e);
        }
    }

    private void connect() throws KcSvsChannelException {
        if (null != this.socket && !this.socket.isClosed()) {
            return;
        }

        try {
            LogUtil.info("%s: starting connect", this.toString());
            LogUtil.info("ip:%s,port:%s",
                remoteHost,
                remotePort);

            // A new unconnected Socket lets the connect call below apply the timeout, whereas a
            // socket built with host and port would connect without one.
            this.socket = new Socket();

            this.socket.connect(new InetSocketAddress(this.remoteHost,
                    this.remotePort), this.timeout);

            this.socket.setSoTimeout(this.timeout);
            // Nagle's algorithm is turned off so that small writes go out at once, and
            // setTcpNoDelay can change this later.
            this.socket.setTcpNoDelay(true);

            // Stamps the connect time in milliseconds, which toString reads back through
            // getLastUpdate.
            this.setLastUpdate(System.currentTimeMillis());

            this.isOpen = true;

            LogUtil.info("%s: connect successful", this.toString());
        } catch (Exception e) {
            LogUtil.error("%s: connect failed: %s", this.toString(),
                e.getMessage());

            // 关闭socket
            if (null != this.socket) {
                try {
                    this.socket.close();
                } catch (IOException ignored) {
                }
                this.socket = null;
            }

            throw new KcSvsChannelException(150301, e);
        }
    }

    public String getLocalAddress() {
        // Returns an empty string when there is no live socket, and otherwise the local address
        // and port joined by a colon.
        if (null == this.socket || this.socket.isClosed()) {
            return "";
        }

        return this.socket.getLocalAddress().getHostAddress() + ":"
                + this.socket.getLocalPort();
    }

    @Override
    public String toString() {
        StringBuffer sbuf = new StringBuffer();

        if (null == this.socket) {
            sbuf.append("[sock is null] ");
        } else if (this.socket.isClosed()) {
            sbuf.append("[sock is closed] ");
        } else if (!this.socket.isConnected()) {
            sbuf.append("[sock is unconnected] ");
        } else {
            sbuf.append("[" + this.getLocalAddress() + "]");
        }

        sbuf.append("[" + this.getLastUpdate() + "]");

        if (this.isBusy()) {
            sbuf.append("[isBusy:1]");
        } else {
            sbuf.append("[isBusy:0]");
        }

        return sbuf.toString();
    }
}
