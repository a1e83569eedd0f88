/*
 * Keeps reusable channels in a lock-free queue that the constructor fills with initialedSize
 * factory channels, opening each one that is not already open. pop takes channels from the head of
 * the queue, reopens closed ones and closes and drops any that have been idle longer than maxIdle.
 * When the queue runs dry, pop hands out a new factory channel instead. push returns a channel to
 * the queue unless the queue already holds initialedSize entries. clean drains the queue and
 * closes every channel in it.
 */
package com.meltevo.kgsp.svs.channel.pool;

import com.meltevo.kgsp.svs.channel.Channel;
import com.meltevo.kgsp.svs.channel.ChannelFactory;
import com.meltevo.kgsp.svs.exception.KcSvsChannelException;
import com.meltevo.kgsp.svs.log.LogUtil;

import java.util.concurrent.ConcurrentLinkedQueue;

public class ConcurrentLinkedQueueChannelPool implements ChannelPool {

	private static final int SOCK_CLIENT_POOL_DEFAULT_CORE_SIZE = 30;

	/**
	 * Idle limit in milliseconds: 5 * 60 * 1000 = 300000, which is five minutes.
	 */
	private static final int SOCK_CLIENT_POOL_DEFAULT_IDLE = 5 * 60 * 1000;

	private ConcurrentLinkedQueue<Channel> pool = null;

	private int initialedSize = 0;

	private int maxIdle = SOCK_CLIENT_POOL_DEFAULT_IDLE;

	private int popRetryTimes = -1;

	private ChannelFactory channelFactory;

	public ConcurrentLinkedQueueChannelPool(ChannelFactory channelFactory) {
		this(channelFactory, -1);
	}

	public ConcurrentLinkedQueueChannelPool(ChannelFactory channelFactory, int initialedSize) {
		this(channelFactory, initialedSize, -1);
	}

	public ConcurrentLinkedQueueChannelPool(ChannelFactory channelFactory, int initialedSize, int popRetryTimes) {
		// A non-positive size falls back to 30, so the shorter constructors, which pass -1, always
		// start with 30 channels.
		if (initialedSize <= 0) {
			this.initialedSize = SOCK_CLIENT_POOL_DEFAULT_CORE_SIZE;
		} else {
			this.initialedSize = initialedSize;
		}
		this.popRetryTimes = popRetryTimes;
		this.channelFactory = channelFactory;
		pool = new ConcurrentLinkedQueue<Channel>();
		for (int i = 0; i < this.initialedSize; i++) {
			Channel channel = this.channelFactory.newChannel();
			if (!channel.isOpen()) {
				// A failed open is only logged and the channel is still queued; pop tries to open
				// it again when it is taken.
				try {
					channel.open();
				} catch (KcSvsChannelException e) {
					LogUtil.error("%s, %s: open failed: %s",
							toString(),
							channel.toString(),
							e.getMessage());
				}
				LogUtil.debug("%s, open, %s",
						toString(),
						channel.toString());
			}
			pool.offer(channel);
		}
	}

	/**
	 * Queues one more factory channel without opening it; pop opens it when the channel is taken.
	 */
	protected void scale() {
		Channel channel = channelFactory.newChannel();
		pool.offer(channel);
		LogUtil.debug(toString() + ", scale, " + channel.toString());
	}

	@Override
	public Channel pop() {
		if (null == pool) {
			return null;
		}
		Channel channel;
		// Each polled channel leaves the queue for good unless it is returned, so timed-out
		// channels closed below shrink the pool until push refills it.
		while ((channel = pool.poll()) != null) {
			if (!channel.isOpen()) {
				try {
					channel.open();
				} catch (KcSvsChannelException e) {
					LogUtil.error("%s, %s: open failed: %s",
							toString(),
							channel.toString(),
							e.getMessage());
				}
				LogUtil.debug("%s, open, %s",
						toString(),
						channel.toString());
			}
			// maxIdle is in milliseconds; a channel within the limit is marked busy and returned
			// at once.
			if (!channel.isTimeout(maxIdle)) {
				channel.setBusy(true);
				LogUtil.debug("%s, pop, %s",
						toString(),
						channel.toString());
				return channel;
			} else {
				try {
					channel.close();
				} catch (KcSvsChannelException e) {
					LogUtil.error("%s, %s: close failed: %s",
							toString(),
							channel.toString(),
							e.getMessage());
				}
				LogUtil.debug("%s, maxIdle %s, close timeout, %s",
						toString(),
						maxIdle,
						channel.toString());
			}
		}
		// pool exhausted: hand out a fresh channel that is not kept in the pool
		channel = channelFactory.newChannel();
		// Only this fallback path checks for a null channel from the factory; a null is logged and
		// returned to the caller.
		if (channel != null && !channel.isOpen()) {
			try {
				channel.open();
			} catch (KcSvsChannelException e) {
				LogUtil.error("%s, %s: open failed: %s",
						toString(),
						channel.toString(),
						e.getMessage());
			}
		}
		if (channel != null) {
			channel.setBusy(true);
			LogUtil.debug("%s, pop after scaling %s",
					toString(),
					channel.toString());
		} else {
			LogUtil.error("%s, pop null %s",
					toString(),
					channel);
		}
		return channel;

	}

	@Override
	public void push(Channel channel) {
		if (channel == null) {
			LogUtil.error("%s, pushed sock null", toString());
			return;
		}
		channel.setBusy(false);
		// push caps the queue at initialedSize: with a size of 30 and 30 channels queued, the 31st
		// push closes its channel instead. Extra channels created by pop's fallback are disposed
		// of this way.
		if (pool.size() >= initialedSize) {
			try {
				channel.close();
			} catch (KcSvsChannelException e) {
				LogUtil.error("%s, %s: close failed: %s",
						toString(),
						channel.toString(),
						e.getMessage());
			}
			return;
		}
		pool.offer(channel);
		LogUtil.debug("%s, pushed %s",
				toString(),
				channel.toString());
	}

	/**
	 * close and remove all the channels in the pool
	 */
	@Override
	public synchronized void clean() {
		if (null == pool) {
			return;
		}
		Channel channel;
		while ((channel = pool.poll()) != null) {
			LogUtil.debug("%s, clean close, %s",
					toString(),
					channel.toString());
			try {
				channel.close();
			} catch (KcSvsChannelException e) {
				LogUtil.error("%s, %s: close failed: %s",
						toString(),
						channel.toString(),
						e);
			}
		}
	}

	/**
	 * Changes only the cap used by push; channels already queued are neither added nor removed.
	 */
	public void setInitialedSize(int initialedSize) {
		if (initialedSize <= 0) {
			this.initialedSize = SOCK_CLIENT_POOL_DEFAULT_CORE_SIZE;
		} else {
			this.initialedSize = initialedSize;
		}
	}

	/**
	 * Takes seconds but stores milliseconds, so 120 becomes 120000; getMaxIdleTime returns that
	 * millisecond value.
	 */
	public void setMaxIdleTime(int seconds) {
		this.maxIdle = seconds * 1000;
	}

	public int getMaxIdleTime() {
		return this.maxIdle;
	}

	public int getInitialedSize() {
		if (null == pool) {
			return 0;
		}
		return this.initialedSize;
	}

	public int getCurSize() {
		if (null == pool) {
			return 0;
		}
		return pool.size();
	}

	@Override
	public String toString() {
		StringBuilder buff = new StringBuilder();
		if (null == pool) {
			buff.append("[pool is null] ");
			return buff.toString();
		}
		// Includes the calling thread's id, the current queue size and the cap, to tell
		// interleaved log lines apart.
		buff.append(
				"[" + Thread.currentThread().getId() + "][pool]" +
						"[cur " + getCurSize() + " initialed " + getInitialedSize() + "]");
		return buff.toString();
	}
}
