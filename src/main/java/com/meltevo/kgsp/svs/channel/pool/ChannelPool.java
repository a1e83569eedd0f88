/*
 * Declares the operations of a pool that hands out, takes back and clears channels.
 */
package com.meltevo.kgsp.svs.channel.pool;

import com.meltevo.kgsp.svs.channel.Channel;

public interface ChannelPool {
	
	Channel pop();

	void push(Channel channel);

	void clean();

}
