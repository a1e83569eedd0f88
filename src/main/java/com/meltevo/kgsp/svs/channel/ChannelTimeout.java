package com.meltevo.kgsp.svs.channel;

import java.net.Socket;

/**
 * 管道超时类
 * 
 * <br/>
 */
public abstract class ChannelTimeout {
	private long lastUpdate = 0;
	private boolean isBusy = false;
	protected Socket socket = null;

	/**
	 * 获取最后更新时间
	 * 
	 * @return 最后更新时间
	 */
	public long getLastUpdate() {
		return lastUpdate;
	}

	/**
	 * 设置最后更新时间
	 * 
	 * @param lastUpdate
	 *            最后更新时间
	 */
	public void setLastUpdate(long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	/**
	 * 获取管道闲忙状态
	 * 
	 * @return 管道闲忙状态
	 */
	public boolean isBusy() {
		return isBusy;
	}

	/**
	 * 设置管道闲忙状态
	 * 
	 * @param isBusy
	 *            ：是否占用
	 */
	public void setBusy(boolean isBusy) {
		this.isBusy = isBusy;
	}

	/**
	 * 获取Socket对象
	 * 
	 * @return socket
	 */
	public Socket getSocket() {
		return socket;
	}

	/**
	 * 判断连接超时
	 * 
	 * @param timeout
	 *            超时参数
	 * @return 超时返回true,否则返回false
	 */
	public boolean isTimeout(int timeout) {
		// A zero or negative timeout disables the check, so the channel never times out.
		if (timeout <= 0) {
			return false;
		}

		// 如果管道忙碌或者连接不可用返回false
		if (isBusy || null == socket || socket.isClosed()
				|| 0 == lastUpdate) {
			// A busy, closed or never-updated channel (lastUpdate still 0) never counts as timed
			// out.
			return false;
		}

		// 计算连接距离最后一次数据交互的时间间隔
		long elapsedMs = System.currentTimeMillis() - lastUpdate;

		// Strictly greater: elapsed 5000 ms with timeout 5000 is not yet timed out.
		if (elapsedMs > timeout) {
			return true;
		}

		return false;
	}
}
