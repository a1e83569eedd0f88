/*
 * Wraps one SSL client socket, created from a given SSLContext, as a Channel. Open connects with a
 * single timeout that bounds both connecting and reading, the stream getters expose the socket,
 * and close releases it. The socket and the last-update and busy state come from ChannelTimeout.
 * Open must succeed before the stream or TCP_NODELAY methods are used, since they call the socket
 * directly. Failures are logged and rethrown as KcSvsChannelException.
 */
package com.meltevo.kgsp.svs.channel;

import com.meltevo.kgsp.svs.exception.KcSvsChannelException;
import com.meltevo.kgsp.svs.log.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.SocketException;

import javax.net.ssl.SSLContext;

/**
 * SSL管道实现类
 * 
 * <br/>
 */
public class SSLSocketChannel extends ChannelTimeout implements Channel {
	public static final int DEFAULT_RECV_TIMEOUT = 30000;
	private String remoteHost = null;
	private int remotePort = 5000;
	private int timeout = DEFAULT_RECV_TIMEOUT;
	/**
	 * It is volatile, so a flag set by one thread is seen by others that call isOpen.
	 */
	private volatile boolean isOpen = false;

	private SSLContext context = null;

	public SSLSocketChannel(String host, int port,
			SSLContext context) {
		this(host, port, -1, context);
	}

	public SSLSocketChannel(String host, int port,
			int timeout, SSLContext context) {
		this.remoteHost = host;
		this.remotePort = port;
		// Zero or a negative value, such as the -1 from the three-argument constructor, keeps the
		// 30000 ms default.
		if (timeout > 0) {
			this.timeout = timeout;
		}

		this.context = context;
	}

	@Override
	public boolean isOpen() {
		return this.isOpen;
	}

	@Override
	public void open() throws KcSvsChannelException {
		if (isOpen()) {
			return;
		}

		// If connect throws, the assignment below is never reached and the channel stays closed.
		connect();

		isOpen = true;
	}

	@Override
	public void close() throws KcSvsChannelException {
		if (!isOpen() || null == this.socket) {
			return;
		}

		// The prefix is captured before closing, because toString afterwards would report a null
		// socket.
		String logPrefix = toString();
		try {
			this.socket.close();
			this.socket = null;

			LogUtil.info("%s: closed", logPrefix);
		} catch (Exception e) {
			this.socket = null;

			LogUtil.error("%s: close failed: %s", logPrefix, e.getMessage());

			throw new KcSvsChannelException(150304, e);
		}

		setLastUpdate(0);
		isOpen = false;
	}

	@Override
	public String getHost() {
		return remoteHost;
	}

	@Override
	public int getPort() {
		return remotePort;
	}

	@Override
	public InputStream getInputStream() throws KcSvsChannelException {
		try {
			return socket.getInputStream();
		} catch (IOException e) {
			LogUtil.error("%s: getInputStream failed: %s", toString(),
					e.getMessage());
			throw new KcSvsChannelException(150306, e);
		}
	}

	@Override
	public OutputStream getOutputStream() throws KcSvsChannelException {
		try {
			return socket.getOutputStream();
		} catch (IOException e) {
			LogUtil.error("%s: getOutputStream failed: %s", toString(),
					e.getMessage());
			throw new KcSvsChannelException(150307, e);
		}
	}

	public void setTcpNoDelay(boolean val) throws KcSvsChannelException {
		try {
			socket.setTcpNoDelay(val);
		} catch (SocketException e) {
			throw new KcSvsChannelException(150308, e);
		}
	}

	public boolean getTcpNoDelay() throws KcSvsChannelException {
		try {
			return socket.getTcpNoDelay();
		} catch (SocketException e) {
			throw new KcSvsChannelException(150308, e);
		}
	}

	private void connect() throws KcSvsChannelException {
		if (null != socket && !socket.isClosed()) {
			return;
		}

		try {
			LogUtil.info("%s: starting connect", toString());

			// The factory socket starts unconnected. With SSLSocket the handshake begins on the
			// first read or write, so handshake failures surface during stream I/O rather than
			// here.
			this.socket = this.context.getSocketFactory().createSocket();

			this.socket.connect(new InetSocketAddress(remoteHost, remotePort),
					timeout);

			// Each read blocks for at most timeout ms, 30000 by default, before a
			// SocketTimeoutException.
			this.socket.setSoTimeout(timeout);
			this.socket.setTcpNoDelay(true);

			setLastUpdate(System.currentTimeMillis());

			isOpen = true;

			LogUtil.info("%s: connect successful", toString());
		} catch (Exception e) {
			LogUtil.error("%s: connect failed: %s", toString(), e.getMessage());

			// 关闭socket
			if (null != this.socket) {
				try {
					this.socket.close();
				} catch (IOException ignored) {
				}
				// Dropping the reference lets a later connect build a fresh socket instead of
				// returning early.
				this.socket = null;
			}

			throw new KcSvsChannelException(150301, e);
		}
	}

	public String getLocalAddress() {
			if (null == socket || socket.isClosed()) {
				return "";
			}

			return socket.getLocalAddress().getHostAddress() + ":"
					+ socket.getLocalPort();
	}

	@Override
	public String toString() {
		StringBuffer sbuf = new StringBuffer();

		// Before open this gives "[sock is null] [0][isbusy:0]", written in lower case here,
		// unlike SocketChannel.
		if (null == socket) {
			sbuf.append("[sock is null] ");
		} else if (socket.isClosed()) {
			sbuf.append("[sock is closed] ");
		} else if (!socket.isConnected()) {
			sbuf.append("[sock is unconnected] ");
		} else {
			sbuf.append("[" + getLocalAddress() + "]");
		}

		sbuf.append("[" + getLastUpdate() + "]");

		if (isBusy()) {
			sbuf.append("[isbusy:1]");
		} else {
			sbuf.append("[isbusy:0]");
		}

		return sbuf.toString();
	}
}
