package com.meltevo.kgsp.svs.channel;

/**
 * 管道工厂类
 * 
 * <br/>
 */
public interface ChannelFactory {
	/**
	 * 创建管道实例
	 * 
	 * @return 管道实例
	 */
	public Channel newChannel();
}
