/*
 * Keeps an array of TcpSockClient objects that share one host, port and timeout, and hands them
 * out and takes them back by setting each one's busy flag. An init overload fills the array and
 * records the remote settings. pop reuses those settings when every client is busy and the array
 * must grow, up to maxSize. pop and push both call clean_idle first, which passes maxIdleSec to
 * each client's close_timeout. setRetry stores retry settings so later clients get them too, and
 * clean closes every client and drops the array.
 */
package com.meltevo.kgsp.core.sock.client;

import com.meltevo.kgsp.bc.util.encoders.Base64;
import com.meltevo.kgsp.core.util.LogUtil;

public class SockClientPool {

	//SockClientPool支持的最大长连接数量
	private static final int SOCKCLIENTPOOL_MAX_SIZE = 200;
	//SockClientPool的默认大小
	private static final int SOCKCLIENTPOOL_DEFAULT_SIZE = 30;
	//SockClientPool存在socket的默认最大空闲时间，单位秒
	private static final int SOCKCLIENTPOOL_DEFAULT_IDLE_SEC = 300; //5分钟

	/**
	 * Null until an init overload or setConcurrent runs. While the array exists, every slot holds
	 * a client, and the loops below rely on that.
	 */
	private TcpSockClient[] socks = null;
	/**
	 * Upper bound for growth in pop; the array may start smaller or larger than this.
	 */
	private int maxSize=SOCKCLIENTPOOL_MAX_SIZE;
	/**
	 * Zero or less makes clean_idle do nothing.
	 */
	private int maxIdleSec=SOCKCLIENTPOOL_DEFAULT_IDLE_SEC;

	private String remoteHost;
	private int remotePort;
	private int timeoutSec;

	/**
	 * Set by setRetry and never cleared; checked wherever a client is created.
	 */
	private boolean isRetry=false;
	private int retryTimes;
	private int retryWaitSec;

	/*
	 * 初始化
	 * 
	 * @param host 主机地址
	 * @param port 端口
	 * @param timeout_sec 接收超时时间
	 * 
	 * @return 无
	 */
	public synchronized void init(String host, int port, int timeout_sec) {
		// This overload always uses the default size of 30 and leaves maxSize untouched.
		int nsize=SOCKCLIENTPOOL_DEFAULT_SIZE;

		socks = new TcpSockClient[nsize];
		for (int i = 0; i < nsize; i++) {
			socks[i] = new TcpSockClient(host, port, timeout_sec);
			if (isRetry) socks[i].setRetry(retryTimes, retryWaitSec);
		}
		remoteHost = host;
		remotePort = port;
		timeoutSec = timeout_sec;
	}

	/*
	 * 初始化TcpSockClient数组
	 * 
	 * @param host 主机地址
	 * @param port 端口
	 * @param timeout_sec 接收超时时间
	 * @param nconcurrent 并发连接数
	 * 
	 * @return 无
	 */
	public synchronized void init(String host, int port, int timeout_sec, int nconcurrent) {
		int nsize = 0;

		// Zero or negative falls back to 30. Above 200, maxSize is raised as well, so 250 gives
		// 250 slots and a limit of 250. Counts up to 200 leave maxSize as it was.
		if (nconcurrent <= 0)
			nsize=SOCKCLIENTPOOL_DEFAULT_SIZE;
		else if (nconcurrent<=SOCKCLIENTPOOL_MAX_SIZE)
			nsize=nconcurrent;
		else {
			nsize=nconcurrent;
			maxSize=nconcurrent;
		}

		socks = new TcpSockClient[nsize];
		for (int i = 0; i < nsize; i++) {
			socks[i] = new TcpSockClient(host, port, timeout_sec);
			if (isRetry) socks[i].setRetry(retryTimes, retryWaitSec);
		}
		remoteHost = host;
		remotePort = port;
		timeoutSec = timeout_sec;
	}

	/*
	 * 初始化
	 * 
	 * @param host 主机地址
	 * @param port 端口
	 * @param timeout_sec 接收超时时间
	 * @param nconcurrent 并发连接数
	 * @param nmax_size 最大连接数
	 * 
	 * @return 无
	 */
	public synchronized void init(String host, int port, int timeout_sec, int nconcurrent, int nmax_size) {
		int nsize = 0;

		if (nconcurrent <= 0)
			nsize=SOCKCLIENTPOOL_DEFAULT_SIZE;
		else
			nsize=nconcurrent;

		socks = new TcpSockClient[nsize];
		for (int i = 0; i < nsize; i++) {
			socks[i] = new TcpSockClient(host, port, timeout_sec);
			if (isRetry) socks[i].setRetry(retryTimes, retryWaitSec);
		}
		remoteHost = host;
		remotePort = port;
		timeoutSec = timeout_sec;
		// The limit is never below the requested count: nconcurrent 10 with nmax_size 5 gives
		// maxSize 10.
		if (nmax_size>nconcurrent)
			maxSize=nmax_size;
		else
			maxSize=nconcurrent;
	}

	/*
	 * 设置重连设置
	 * 
	 * @param nretry 重试最大次数
	 * @param retry_wait_sec 每次重试之间的等待秒数
	 * 
	 * @return 无
	 */
	public void setRetry(int nretry, int retry_wait_sec) {
		isRetry=true;
		retryTimes=nretry;
		retryWaitSec=retry_wait_sec;

		// Before init there is no array, so the settings are only stored and applied as clients
		// are created.
		if (null != socks) {
			int nsize=socks.length;
			for (int i = 0; i < nsize; i++) {
				socks[i].setRetry(retryTimes, retryWaitSec);
			}
		}
	}

	/*
	 * 清除socket连接
	 * 
	 * @param 无
	 * 
	 * @return 无
	 */
	public synchronized void clean() {
		if (null == socks) return;

		for (int i =0; i < socks.length; i++) {
			socks[i].close();
			socks[i]=null;
		}
		// After this, pop returns null and the size getters return 0 until the pool is rebuilt.
		socks=null;
	}

	/*
	 * 清除socket空闲连接
	 * 
	 * @param 无
	 * 
	 * @return 无
	 */
	public synchronized void clean_idle() {
		if (null == socks) return;
		if (maxIdleSec<=0) return;

		for (int i =0; i < socks.length; i++) {
			socks[i].close_timeout(maxIdleSec);
		}
	}

	/*
	 * 从连接池取一个对象
	 * 
	 * @param 无
	 * 
	 * @return 连接池中的连接，可能为null
	 */
	public synchronized TcpSockClient pop() {
		if (null == socks) return null;

		// Idle checks run on every pop, before a free client is chosen.
		clean_idle();

		// Takes the first client whose busy flag is false, scanning from index 0.
		for (int i=0; i < socks.length; i++) {
			if (socks[i].isBusy()) continue;
			socks[i].setBusy(true);
			LogUtil.info(toString()+", poped "+socks[i].toString());
			return socks[i];
		}

		// Every client is busy and the array has reached maxSize, so the caller gets null and must
		// handle it.
		if (socks.length>=maxSize) {
			LogUtil.info(toString()+", pool is full");
			return null; //pool is full
		}

		//pool have space
		int nsize=0;
		// Doubles the array but caps it at maxSize: 10 slots with a limit of 200 grow to 20, while
		// 150 slots grow to 200 rather than 300.
		if (socks.length*2<maxSize)
			nsize=socks.length*2;
		else
			nsize=maxSize;

		TcpSockClient[] tmp=new TcpSockClient[nsize];
		for (int i=0; i < socks.length; i++)
			tmp[i]=socks[i];
		for (int i=socks.length; i < nsize; i++) {
			tmp[i] = new TcpSockClient(remoteHost, remotePort, timeoutSec);
			if (isRetry) tmp[i].setRetry(retryTimes, retryWaitSec);
		}
		// nsize now holds the old length, which is the index of the first new client handed out
		// below.
		nsize=socks.length;
		socks=tmp;

		socks[nsize].setBusy(true);
		LogUtil.info(toString()+", poped "+socks[nsize].toString());
		return socks[nsize];
	}

	/*
	 * 将连接加到连接池
	 * 
	 * @param sock 连接
	 * 
	 * @return 无
	 */
	public synchronized void push(TcpSockClient sock) {
		// Only the busy flag is reset; the connection itself is left for the next pop.
		sock.setBusy(false);
		LogUtil.info(toString()+", pushed "+sock.toString());

		clean_idle();
	}

	/*
	 * 设置连接池的并发连接数
	 * 
	 * @param nconcurrent 并发连接数
	 * 
	 * @return 无
	 */
	public void setConcurrent(int nconcurrent) {
		// Closes and drops every existing client first, including any still held by a caller from
		// pop.
		clean();

		int nsize = 0;

		// Unlike init, a count up to 200 also resets maxSize to 200, and zero or negative keeps
		// the current maxSize. New clients reuse the host, port and timeout saved by init.
		if (nconcurrent <= 0)
			nsize=SOCKCLIENTPOOL_DEFAULT_SIZE;
		else if (nconcurrent<=SOCKCLIENTPOOL_MAX_SIZE) {
			nsize=nconcurrent;
			maxSize=SOCKCLIENTPOOL_MAX_SIZE;
		}
		else {
			nsize=nconcurrent;
			maxSize=nconcurrent;
		}

		socks = new TcpSockClient[nsize];
		for (int i = 0; i < nsize; i++) {
			socks[i] = new TcpSockClient(remoteHost, remotePort, timeoutSec);
			if (isRetry) socks[i].setRetry(retryTimes, retryWaitSec);
		}
	}

	/*
	 * 设置socket最大空闲时间
	 * 
	 * @param seconds 秒数
	 * 
	 * @return 无
	 */
	public void setMaxIdleTime(int seconds) {
		// Takes effect on the next pop or push; zero or less turns idle cleanup off.
		maxIdleSec=seconds;
	}

	/*
	 * 获取socket最大空闲时间
	 * 
	 * @param 无
	 * 
	 * @return 空闲时间
	 */
	public int getMaxIdleTime() {
		return maxIdleSec;
	}

	/*
	 * 获取忙状态的连接数
	 * 
	 * @param 无
	 * 
	 * @return 忙状态的连接数
	 */
	public synchronized int getBusySize() {
		if (null == socks) return 0;

		int nbusy = 0;
		for (int i =0; i < socks.length; i++) {
			if (socks[i].isBusy()) nbusy++;
		}

		return nbusy;
	}

	/*
	 * 获取有效连接数
	 * 
	 * @param 无
	 * 
	 * @return 有效连接数
	 */
	public synchronized int getValidSize() {
		// Counts clients that are not closed, whether busy or idle.
		if (null == socks) return 0;

		int nvalid = 0;
		for (int i =0; i < socks.length; i++) {
			if (!socks[i].isClosed()) nvalid++;
		}

		return nvalid;
	}

	/*
	 * 获取连接池的数量
	 * 
	 * @param 无
	 * 
	 * @return 连接池的数量
	 */
	public synchronized int getSize() {
		if (null == socks) return 0;

		return socks.length;
	}
	

	/*
	 * 返回自身信息
	 * 
	 * @param 无
	 * 
	 * @return 连接池总数，连接忙状态数，有效连接数
	 */
	public synchronized String toString() {
		StringBuffer sbuf = new StringBuffer();

		if (null == socks) {
			sbuf.append("[pool is null] ");
			return sbuf.toString();
		}

		// The getters take this object's lock again, which Java allows for the thread already
		// holding it.
		sbuf.append("[pool total "+getSize()+
				", busy "+getBusySize()+
				", valid "+getValidSize()+"]");

		return sbuf.toString();
	}
	public synchronized String toMoreString() {
		StringBuffer sbuf = new StringBuffer();

		if (null == socks) {
			sbuf.append("[pool is null] ");
			return sbuf.toString();
		}

		sbuf.append("[pool total "+getSize()+
				", busy "+getBusySize()+
				", valid "+getValidSize()+"]");
		for (int i =0; i < socks.length; i++) {
			// Idle closed clients are skipped, but busy ones are listed even when closed.
			if (!socks[i].isBusy() && socks[i].isClosed()) continue;
			
			if (socks[i].isBusy())
				sbuf.append("\n[busy]");
			else
				sbuf.append("\n[idle]");
			if (socks[i].isClosed())
				sbuf.append("[closed]");
			else {
				sbuf.append("[connected]");
				sbuf.append(socks[i].toString());
			}
		}
		return sbuf.toString();
	}

	/**
	 * Builds one XML request carrying the base64 form of a short string and its length. It then
	 * pops a client, sends the request through it and pushes it back thirty times, printing the
	 * pool state each round.
	 */
	public static void main(String args[]) throws Exception {
		String oridata = "testdata";
		String b64ori = new String(Base64.encode(oridata.getBytes()));
		StringBuffer req = new StringBuffer();
		req.append("<?xml version=\"1.0\" encoding=\"gb2312\"?>");
		req.append("<msg><msg_head><msg_type>0</msg_type><msg_id>1007</msg_id><msg_sn>0</msg_sn><version>1</version></msg_head><msg_body>");
		req.append("<origin_data_len>");
		req.append(b64ori.length());
		req.append("</origin_data_len>");
		req.append("<origin_data>");
		req.append(b64ori);
		req.append("</origin_data>");
		req.append("</msg_body></msg>");
		
		//test connect pool
		SockClientPool scpool = new SockClientPool();
		// Starts with 10 clients. Each is pushed back before the next pop, so the first slot is
		// reused every round and the array stays at 10.
		scpool.init("192.168.171.8", 5000, 30, 10);
		System.out.println(scpool.toString());
		
		byte[] resp=null;
		TcpSockClient sclient = null;
		for (int i = 0; i<30; i++) {
			sclient = scpool.pop();
			resp = sclient.sendAndRecv(req.toString());
			System.out.println(scpool.toMoreString());
			scpool.push(sclient);
			
		}

		System.out.println(scpool.toMoreString());
		// Closes all clients before exit.
		scpool.clean();
	}
}
