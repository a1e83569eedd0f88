/*
 * Makes channels to one fixed host and port. The timeout and SSL switch are read from ClientConfig
 * on every newChannel call, so later config changes reach later channels. The SSLContext is built
 * once from the configured CA and signing certificate, then reused for the factory's lifetime.
 */
package com.meltevo.svs.client.channel;

import com.meltevo.kgsp.svs.channel.Channel;
import com.meltevo.kgsp.svs.channel.ChannelFactory;
import com.meltevo.kgsp.svs.channel.DefaultSSLContextFactory;
import com.meltevo.kgsp.svs.channel.SSLSocketChannel;
import com.meltevo.kgsp.svs.channel.SocketChannel;
import com.meltevo.svs.client.config.ClientConfig;

import javax.net.ssl.SSLContext;

/**
 * SVS服务管道工厂，超时和https设置取自ClientConfig
 */
public class SvsChannelFactory implements ChannelFactory {

    private final String host;
    private final int port;
    private SSLContext sslContext;

    public SvsChannelFactory(String host, int port) {
        this.host = host;
        this.port = port;
    }

    @Override
    public Channel newChannel() {
        int timeout = ClientConfig.getConnectionTimeout();
        if (ClientConfig.getSslIsusessl()) {
            return new SSLSocketChannel(host, port, timeout, getSslContext());
        }
        return new SocketChannel(host, port, timeout);
    }

    /**
     * synchronized so that concurrent newChannel calls build the context at most once. Certificate
     * settings changed in ClientConfig after the first build do not reach this factory.
     */
    private synchronized SSLContext getSslContext() {
        if (sslContext == null) {
            sslContext = new DefaultSSLContextFactory(ClientConfig.getSslCaCertPath(),
                    ClientConfig.getSslSignCertPath(), ClientConfig.getSslSignCertPassword()).getSslContext();
        }
        return sslContext;
    }
}
