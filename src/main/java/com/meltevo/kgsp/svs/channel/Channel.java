package com.meltevo.kgsp.svs.channel;

import com.meltevo.kgsp.svs.exception.KcSvsChannelException;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * 管道接口
 * 
 * <br/>
 */
public interface Channel {
	/**
	 * 判断连接是否超时
	 * 
	 * @param timeoutMs
	 *            超时参数
	 * @return 超时返回true, 否则返回false
	 */
	boolean isTimeout(int timeoutMs);

	/**
	 * 设置管道忙碌状态
	 * 
	 * @param status
	 *            忙碌状态
	 */
	void setBusy(boolean status);

	/**
	 * 判断管道是否打开
	 * 
	 * @return 打开返回true，否则返回false
	 */
	boolean isOpen();

	/**
	 * 打开管道
	 * 
	 * 如果管道已经打开，会直接返回
	 * 
	 * @throws KcSvsChannelException
	 */
	void open() throws KcSvsChannelException;

	/**
	 * 关闭管道
	 * 
	 * 如果管道已经关闭，会直接返回
	 * 
	 * @throws KcSvsChannelException
	 */
	void close() throws KcSvsChannelException;

	/**
	 * 返回服务器地址
	 * 
	 * @return hostname
	 */
	String getHost();

	/**
	 * 返回服务器端口号
	 * 
	 * @return port
	 */
	int getPort();

	/**
	 * 获取输入字节流
	 * 
	 * @return 输入字节流
	 * @throws KcSvsChannelException
	 */
	InputStream getInputStream() throws KcSvsChannelException;

	/**
	 * 获取输出字节流
	 * 
	 * @return 输出字节流
	 * @throws KcSvsChannelException
	 */
	OutputStream getOutputStream() throws KcSvsChannelException;

	/**
	 * 获取Socket对象
	 * 
	 * @return socket
	 */
	Socket getSocket();

}
